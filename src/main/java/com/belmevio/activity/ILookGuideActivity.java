/*
 * Main screen of one tab of a community-service app: it reads the cached login and community
 * state, shows either the user's head image and a community picker or a login prompt, and routes
 * taps on a menu grid to other screens. Login state lives in the userid field and in
 * SharedPreferencesCache; most menu entries check it, and some also need a cached community id.
 * The picker is fed by getApiFindCommunity, whose response dealFindCommunity parses into the
 * parallel CommunityName and CommunityValue lists before addSpinnerValue rebuilds the adapter.
 * Choosing an entry writes its name and id back to the cache, and child screens returning result
 * codes 88 or 89 refresh or close this screen.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.belmevio.update.AdvertisingService;
import com.belmevio.update.myApplication;
import com.belmevio.update.uploadService;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ILookGuideActivity extends FinalBaseActivity {
	
	/**
	 * Each click attribute names the public method, taking a View, that handles taps on that
	 * button.
	 */
	@ViewInject(click="aplace_click",id = R.id.aplace_click) Button aplace_click;	
	@ViewInject(click="ativity_click",id = R.id.ativity_click) Button ativity_click;	
	@ViewInject(click="setting_click",id = R.id.setting_click) Button setting_click;
	@ViewInject(click="home_click",id = R.id.home_click) Button home_click;
	@ViewInject(id = R.id.index_img) ImageView index_img;
	@ViewInject(id = R.id.imageView1) ImageView imageView1;
	@ViewInject(id = R.id.imageView2) ImageView imageView2;
	@ViewInject(click="but_addToCommunity",id = R.id.but_addToCommunity) Button but_addToCommunity;
	@ViewInject(id = R.id.change_spinner) Spinner change_spinner;
	@ViewInject(id = R.id.LinearLayout_top) LinearLayout LinearLayout_top;
	@ViewInject(id = R.id.title_login) ImageView title_login;
	
	/**
	 * Rebuilt from CommunityName by addSpinnerValue and by onActivityResult, so it always wraps
	 * the current name list.
	 */
	private ArrayAdapter<String> CommunityAdapter;
	private ViewPager mViewPager;
	List<View> viewList;
	/**
	 * Kept so exitBy2Click can stop the same service it names; the field shares its name with the
	 * service class.
	 */
	Intent AdvertisingService;
	Intent updataService;
	private Button btng;
	String headImg="";
	private FinalBitmap fbHead;
	String account="";//会员的账号
	String userid = "";
	String communityid = "";
	myApplication sms = new myApplication();
	/**
	 * Display names for the picker; index i here matches the community id at index i of
	 * CommunityValue once dealFindCommunity has filled both lists.
	 */
	ArrayList<String> CommunityName=new ArrayList<String>();
	/**
	 * Community ids, filled in step with CommunityName; it stays empty while the picker shows only
	 * a placeholder entry.
	 */
	ArrayList<String> CommunityValue=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setting_click.setBackgroundResource(R.drawable.watchguide_selected);
		index_img.setImageResource(R.drawable.img4);
		fbHead = FinalBitmap.create(ILookGuideActivity.this);
		fbHead.configLoadingImage(R.drawable.button_user_help);
		fbHead.configLoadfailImage(R.drawable.button_user_help);
		headImg = SharedPreferencesCache.cacheGet("userheadimg", "", ILookGuideActivity.this);
		SharedPreferencesCache.cacheGet("versionsFind", "", ILookGuideActivity.this);
		AdvertisingService = new Intent(this, AdvertisingService.class);
		updataService=new Intent(this, uploadService.class);
		//判断是否登录
		account = SharedPreferencesCache.cacheGet("useraccount", "", ILookGuideActivity.this);
		
		// Checks are written as !"".equals(x) before the null test, so an empty or null cached
		// value both count as logged out.
		userid = SharedPreferencesCache.cacheGet("userid", "", this);
		communityid = SharedPreferencesCache.cacheGet("communityid", "", this);
		// Logged in: a usable community id (not empty, null or the text "null") triggers the list
		// fetch, otherwise the bar shows a placeholder and the join button.
		if(!"".equals(userid)&&null!=userid){
				//首先判断是否有社区ID
				if(!"".equals(communityid)&&null!=communityid&&!"null".equals(communityid)){
					//有社区ID则走获取社区列表
					CommunityName.clear();
					// The request is asynchronous; the picker first shows the empty list and is
					// refilled when dealFindCommunity runs.
					getApiFindCommunity();
				}else{
					//没有社区则提示
					CommunityName.clear();
					CommunityName.add("请先加入社区");
					LinearLayout_top.setVisibility(View.VISIBLE);
					but_addToCommunity.setVisibility(View.VISIBLE);
				}
				// Display uses the cached image address; the configured loading and failure images
				// cover an empty or bad address.
				fbHead.display(title_login, headImg);//登录后，加载用户头像
		}else{
			// Logged out: the community bar is hidden and the picker holds only the login
			// placeholder.
			LinearLayout_top.setVisibility(View.GONE);
			title_login.setImageResource(R.drawable.login_title);
			CommunityName.clear();
			CommunityName.add("请先登录");
		}
		title_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the cache again at tap time, so a community chosen in the picker since
				// onCreate is passed on as sqid.
				if (!"".equals(userid)&&null!=userid) {
					String id = SharedPreferencesCache.cacheGet("userid", "", ILookGuideActivity.this);
					String sqid = SharedPreferencesCache.cacheGet("communityid", "", ILookGuideActivity.this);
					Intent it=new Intent(ILookGuideActivity.this,PersonalManagementActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("userid", id);
					bundle.putString("sqid", sqid);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				} else {
					title_login();
				}
			}
		});

		//引导页
		LayoutInflater inflater1 = getLayoutInflater();
		View v1 = inflater1.inflate(R.layout.page_guide_menu, null);
		// The pager has a single page; MyPagerAdapter reads pages from this field.
		viewList = new ArrayList<View>();
		viewList.add(v1);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Builds the adapter from whatever CommunityName holds now, a placeholder or an empty list
		// waiting for the fetch.
		addSpinnerValue();
		// The false argument skips the selection animation; the listener is attached only after
		// this initial selection.
		change_spinner.setSelection(0, false);  
		change_spinner.setOnItemSelectedListener(new ItemSelectedListener());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Checks the cached userid rather than the field, so a login done elsewhere is seen here.
	 */
	public void but_addToCommunity(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
				// 进入社区选择
				Intent it=new Intent(this,PersonalCommunityActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("userid", userid);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			
		}else{
			showShortToast("请先登录");
		 }
		
	}
	/**
	 * Creates a fresh adapter each time so the spinner shows the current contents of
	 * CommunityName.
	 */
	public void addSpinnerValue() {
			CommunityAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
					CommunityName);
			//设置下拉列表风格
			CommunityAdapter.setDropDownViewResource(R.layout.myspinner_down_style);
			//设置适配器
			change_spinner.setAdapter(CommunityAdapter);
			
			if (!"".equals(userid)&&null!=userid) {
				String cname = SharedPreferencesCache.cacheGet("communityName", "", this);
				// getPosition looks up the cached community name in CommunityName; the last chosen
				// community is preselected when present.
				change_spinner.setSelection(CommunityAdapter.getPosition(cname));
			}else{
			  //没有登录时spinner的显示
				change_spinner.setSelection(CommunityAdapter.getPosition("请先登录"));
			}
			
		} 
	/**
	 * Shared click handler for the menu grid, dispatched on the tapped view's id. Evaluate,
	 * repairs, event and inform need a login and a cached community id; complain, advisory and
	 * help need only a login; the others open directly.
	 */
	public void index_button(View v) {
		

		// Built before the switch and filled only by the rent and sell cases, which differ by
		// Stype ("1" for rent, "0" for sale) and title.
		Intent itsell = new Intent(this, TenementSellListActivity.class);
		Bundle Bsell = new Bundle();
		switch (v.getId()) {

			case R.id.index_menu_seller:
				openActivity(SellerActivity.class);
				break;
			case R.id.index_menu_problem:
				openActivity(GuideProblemActivity.class);
				break;
			case R.id.index_menu_complain:
				if ("".equals(userid)||null==userid){
					showShortToast("请先登录！");
				}else{
					openActivity(ComplainActivity.class);
				}
				
				break;
			case R.id.index_menu_evaluate:
				// Unlike the complain case, this check also rejects the text "null" as a userid.
				if (!"".equals(userid)&&null!=userid&&!"null".equals(userid)) {
					// The community id is read from the cache, so a community picked in the
					// spinner counts even if the field still holds the old value.
					if("".equals(SharedPreferencesCache.cacheGet("communityid", "", this))||SharedPreferencesCache.cacheGet("communityid", "", this)==null){
						showShortToast("请先加入社区!");
					}else{
						openActivity(EvaluateActivity.class);
					}
				}else{
					showShortToast("请先登录！");
				}
				
				break;
		case R.id.index_rent_and_buy:
				openActivity(NeedRentAndBuyActivity.class);
				break;
		case R.id.index_menu_repairs:
			if (!"".equals(userid)&&null!=userid&&!"null".equals(userid)) {
				if("".equals(SharedPreferencesCache.cacheGet("communityid", "", this))||SharedPreferencesCache.cacheGet("communityid", "", this)==null){
					showShortToast("请先加入社区!");
				}else{
					openActivity(RepairsActivity.class);
				}
			}else{
				showShortToast("请先登录！");
			}
				
				break;
		case R.id.index_menu_down:
				openActivity(GuideDownActivity.class);
				break;
			case R.id.index_menu_advisory:
				if (!"".equals(userid)&&null!=userid) {
					openActivity(GuideConsultActivity.class);
				}else{
					showShortToast("请先登录！");
				}
				break;
			case R.id.index_menu_help:
				if (!"".equals(userid)&&null!=userid) {
					openActivity(HelpApplyActivity.class);
				}else{
					showShortToast("请先登录！");
				}
				
				break;
			case R.id.index_menu_event:
				if (!"".equals(userid)&&null!=userid&&!"null".equals(userid)) {
					if("".equals(SharedPreferencesCache.cacheGet("communityid", "", this))||SharedPreferencesCache.cacheGet("communityid", "", this)==null){
						showShortToast("请先加入社区!");
					}else{
						openActivity(CommunityActivity.class);
					}
				}else{
					showShortToast("请先登录！");
				}
				
				
				break;
			case R.id.index_menu_map:
				// Opens a fixed web address in the in-app page screen, passing url and title as
				// extras.
				Intent it = new Intent(this, DetailMoneyPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://map.baidu.com");
				bundle.putString("title", "地图");
				it.putExtras(bundle);
				startActivityForResult(it, 0);
				break;
			case R.id.index_menu_rent:
				Bsell.putString("title", "物业出租");
				Bsell.putString("Stype", "1");
				itsell.putExtras(Bsell);
				startActivityForResult(itsell, 0);
				break;
			case R.id.index_menu_sell:
				Bsell.putString("Stype", "0");
				Bsell.putString("title", "物业出售");
				itsell.putExtras(Bsell);
				startActivityForResult(itsell, 0);
				break;
				case R.id.index_menu_inform:
				if (!"".equals(userid)&&null!=userid&&!"null".equals(userid)) {
					if("".equals(SharedPreferencesCache.cacheGet("communityid", "", this))||SharedPreferencesCache.cacheGet("communityid", "", this)==null){
						showShortToast("请先加入社区!");
					}else{
						openActivity(InformActivity.class);
					}
				}else{
					showShortToast("请先登录！");
				}
				
				break;
			case R.id.index_menu_neighbour:
				// Launches another installed app by package name, or offers to download it when it
				// is absent.
				openOther("com.intsig.BizCardReader");
				break;
			case R.id.index_menu_vitasphere:
				Intent intent = new Intent(this, DetailMoneyPage.class);
				Bundle appBundle = new Bundle();
				appBundle.putString("url", "http://map.baidu.com");
				appBundle.putString("title", "便民生活圈");
				intent.putExtras(appBundle);
				startActivityForResult(intent, 0);
				break;
			case R.id.index_menu_survey:
				openActivity(GuideSurveyActivity.class);
				break;
			case R.id.index_menu_steward:
				openActivity(StewardActivity.class);
				break;
			case R.id.index_menu_care:
				openActivity(CarePeopleActivity.class);
				break;
				case R.id.personal_management_generatings:
					// This local userid hides the field and is read fresh from the cache.
					String userid = SharedPreferencesCache.cacheGet("userid", "", ILookGuideActivity.this);
					if(!"".equals(userid)){
						Intent its=new Intent(this,PersonalGeneratingActivity.class);
						Bundle bundles=new Bundle();
						its.putExtras(bundles);
						startActivityForResult(its, 0);
					}else{
						showShortToast("请先登录");
					}
					break;
					
			default:
				break;
		}

	}
	/**
	 * Listener that opens the community screen for the event menu id with none of the login or
	 * community checks made in index_button.
	 */
	protected class index_but implements View.OnClickListener {

		public void onClick(View v) {
				switch (v.getId()) {
				case R.id.index_menu_event:
					
				
					openActivity(CommunityActivity.class);
				
					break;
				default:
					break;
				}

		}
	}
	/**
	 * 引导页
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
	
		public void onPageScrollStateChanged(int arg0) {}
	
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	
		/**
		 * Page 0 highlights the first dot and any other page the second, so the two dots track at
		 * most two pages.
		 */
		public void onPageSelected(int arg0) {
	
			if (arg0 == 0) {
				imageView1.setImageResource(R.drawable.round);
				imageView2.setImageResource(R.drawable.round_gray);
			} else {
				imageView2.setImageResource(R.drawable.round);
				imageView1.setImageResource(R.drawable.round_gray);
			}
	
		}
	
	}
	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages come from the activity's viewList field. The constructor argument is not stored.
		 */
		public MyPagerAdapter(List<View> viewList) {}

		/**
		 * Uses the older View-based PagerAdapter callbacks; the page removed is looked up by
		 * position in viewList.
		 */
		public void destroyItem(View container, int position, Object object) {
			Log.d("k", "destroyItem");
			((ViewPager) container).removeView(viewList.get(position));
		}

		public void finishUpdate(View container) {
			Log.d("k", "finishUpdate");
		}

		public int getCount() {
			Log.d("k", "getCount");
			return viewList.size();
		}

		/**
		 * The page view itself is returned as the key, which is why isViewFromObject compares by
		 * identity.
		 */
		public Object instantiateItem(View container, int position) {
			Log.d("k", "instantiateItem");
			((ViewPager) container).addView(viewList.get(position), 0);
			return viewList.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			Log.d("k", "isViewFromObject");
			return view == object;
		}

		public void restoreState(Parcelable p, ClassLoader c) {
			Log.d("k", "restoreState");
		}

		/**
		 * Returning null means the adapter saves no state of its own.
		 */
		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		public void startUpdate(View container) {
			Log.d("k", "startUpdate");
		}
	}
	
	/**
	 * When the package is found, its launch intent is started and any exception is only logged;
	 * otherwise a dialog offers a download link.
	 */
	public void openOther(String bag) {
		if(isAvilible(this, bag)){
		try {
				Intent intent;
				intent = getPackageManager().getLaunchIntentForPackage(bag);
				startActivity(intent);
			} catch (Exception e) {

				Log.e("intent", String.valueOf(e.getMessage()));
			}}else{
				messageShow("http://gdown.baidu.com/data/wisegame/f309abcea03cbdb1/CamCard_134.apk");
			}
		
	}
	/**
	 * The confirm button opens url with the VIEW action, leaving the choice of handling app to the
	 * system; cancel only closes the dialog.
	 */
	public void messageShow(final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ILookGuideActivity.this);

		builder.setTitle("你没有安装‘名片全能王’软件");

		builder.setMessage("是否进行下载安装");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				Intent intent = new Intent();

				intent.setAction("android.intent.action.VIEW");

				Uri content_url = Uri.parse(url);

				intent.setData(content_url);

				startActivity(intent);

			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

			}

		});

		builder.create().show();

	}
	/**
	 * Lists every installed package with no extra flags and checks the name by exact match; a null
	 * list gives false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager
			 .getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> packageNames = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
			 String packName = packageInfos.get(i).packageName;
			 packageNames.add(packName);
			}
		}
		// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		return packageNames.contains(packageName);
	}
	/**
	 * Finishing after opening the login screen removes this screen from the back stack.
	 */
	public void title_login(){
		openActivity(loginActivity.class);
		finish();
	}
	/**
	 * Each tab button opens its screen and finishes this one, so tabs replace each other instead
	 * of stacking.
	 */
	public void aplace_click(View v){
		openActivity(IFindServiceActivity.class);
		finish();
	}
	public void ativity_click(View v){
		openActivity(IGoShoppingActivity.class);
		finish();
	}
	/**
	 * This is the tab marked selected in onCreate, so tapping it does nothing.
	 */
	public void setting_click(View v){
		
	}
	public void home_click(View v){
		openActivity(indexActivity.class);
		finish();
	}
	
	
	
	
	
	/**
	 * On confirm, userid is set to null so later checks on the field treat the user as logged out
	 * even before onCreate runs again.
	 */
	public void message_out() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ILookGuideActivity.this);
		builder.setMessage("确定要退出登录吗?");

		builder.setTitle("是否退出登录");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				userid=null;
				//清空登陆信息
				cleanLoginDatas();
				title_login.setImageResource(R.drawable.login_title);
				//点击退出登录后显示请先登录
				CommunityValue.clear();
				CommunityName.clear();
				CommunityName.add("请先登录");
				addSpinnerValue();
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

			}

		});

		builder.create().show();

	}
	
	// 清除登陆数据
	private void cleanLoginDatas() {
		//清空userid和account
		SharedPreferencesCache.clearCache("userid",ILookGuideActivity.this);
		// Eight keys are removed here, including useraccount, which exitBy2Click leaves in place.
		SharedPreferencesCache.clearCache("useraccount",ILookGuideActivity.this);
		//清空头像
		SharedPreferencesCache.clearCache("userheadimg",ILookGuideActivity.this);
		//清空用户余额
		SharedPreferencesCache.clearCache("user_money",ILookGuideActivity.this);
		//清空用户昵称 
		SharedPreferencesCache.clearCache("user_name",ILookGuideActivity.this);
		//清空用户积分
		SharedPreferencesCache.clearCache("pay_points",ILookGuideActivity.this);
		//清空社区id
		SharedPreferencesCache.clearCache("communityid",ILookGuideActivity.this);
		//清空社区名称
		SharedPreferencesCache.clearCache("communityName",ILookGuideActivity.this);
	
		
	}
	public void index_menu_help(View v){
		showShortToast("求助");
	}
	//按返回键退出程序
	private static Boolean isExit = false;

	/**
	 * Back key presses go to exitBy2Click; false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();

		}
		return false;
	}

	/**
	 * First back press sets isExit and starts a 2000 ms timer that resets it; a second press
	 * before the timer fires exits. Example: presses at 0 s and 1.5 s exit, while presses at 0 s
	 * and 2.5 s only show the hint twice.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			// isExit is static, so it is shared by every instance of this screen and reset from
			// the timer's own thread.
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();// 退出提示
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 超过两秒取消
				}
			}, 2000);

		} else {

			// Both services are stopped and the cached login keys cleared before the process is
			// ended with System.exit.
			stopService(updataService);
			stopService(AdvertisingService);
			finish();
			SharedPreferencesCache.clearCache("userid",ILookGuideActivity.this);
			//清空头像
			SharedPreferencesCache.clearCache("userheadimg",ILookGuideActivity.this);
			//清空用户余额
			SharedPreferencesCache.clearCache("user_money",ILookGuideActivity.this);
			//清空用户昵称 
			SharedPreferencesCache.clearCache("user_name",ILookGuideActivity.this);
			//清空用户积分
			SharedPreferencesCache.clearCache("pay_points",ILookGuideActivity.this);
			//清空社区id
			SharedPreferencesCache.clearCache("communityid",ILookGuideActivity.this);
			//清空社区名称
			SharedPreferencesCache.clearCache("communityName",ILookGuideActivity.this);
			System.exit(0);

		}
	}
	//找到社区列表
	public void getApiFindCommunity(){
		// Posts the userid; the raw response goes to dealFindCommunity on success, and a failure
		// only shows an error toast.
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community.example/api/findCommunityList", params,
				new AjaxCallBack<Object>() {
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dealFindCommunity(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast("网络连接出错");
				}
		});
		
	}
	/**
	 * Appends to both lists without clearing them, so callers clear first. A null response does
	 * nothing; bad JSON or a missing key lands in the catch and shows an error toast.
	 */
	public void dealFindCommunity(Object datas){
		try {
			if(datas!=null){
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// Example: datas [{"id":"7","name":"A"},{"id":"9","name":"B"}] appends A and B to
				// CommunityName and 7 and 9 to CommunityValue at matching indexes.
				if("1".equals(status)){
				JSONArray DataList = jsonData.getJSONArray("datas");
				for(int i=0;i<DataList.length();i++){
					JSONObject jsonObject2 = DataList.getJSONObject(i);
					String id = jsonObject2.getString("id");
					String name = jsonObject2.getString("name");
					CommunityValue.add(id);
					CommunityName.add(name);
				}
				}else{
					showShortToast(info);
				}
				// Runs for both success and a non-"1" status, so the spinner is rebuilt from
				// whatever the lists now hold.
				addSpinnerValue();	
			}
		
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			showShortToast("网络连接出错");
		}
	
	
}
	/**
	 * Result code 88 refreshes the community bar and the head image, and 89 closes this screen.
	 * Result code 88 re-reads the userid, communityid and head image from the cache first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(88==resultCode){
			userid = SharedPreferencesCache.cacheGet("userid", "", this);
			communityid = SharedPreferencesCache.cacheGet("communityid", "", this);
			headImg = SharedPreferencesCache.cacheGet("userheadimg", "", this);
			// The adapter is rebuilt before the branches below change CommunityName, so the
			// spinner shows later changes only after addSpinnerValue runs again.
			CommunityAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
					CommunityName);
			//设置下拉列表风格
			CommunityAdapter.setDropDownViewResource(R.layout.myspinner_down_style);
			//设置适配器
			change_spinner.setAdapter(CommunityAdapter);
			
			if (!"".equals(userid)&&null!=userid&&!"null".equals(userid)) {
				//首先判断是否有社区ID
				if(!"".equals(communityid)&&null!=communityid&&!"null".equals(communityid)){
					but_addToCommunity.setVisibility(View.GONE);
					// Both lists are cleared so the fetched communities replace the old entries
					// instead of being appended after them.
					CommunityName.clear();
					CommunityValue.clear();
					getApiFindCommunity();
					String cname = SharedPreferencesCache.cacheGet("communityName", "", this);
					change_spinner.setSelection(CommunityAdapter.getPosition(cname));
				}else{
					CommunityName.clear();
					CommunityName.add("请先加入社区");
					LinearLayout_top.setVisibility(View.VISIBLE);
					but_addToCommunity.setVisibility(View.VISIBLE);
				}
				fbHead.display(title_login, headImg);//登录后，加载用户头像
			
			}else{
				//没登录则隐藏社区栏
				LinearLayout_top.setVisibility(View.GONE);
				title_login.setImageResource(R.drawable.login_title);
				CommunityName.clear();
				CommunityName.add("请先登录");
				change_spinner.setSelection(CommunityAdapter.getPosition("请先登录"));
			}
		}
		// Checked separately from 88; a child screen can use this code to close this screen as
		// well.
		if(89==resultCode){
			finish();
		}
	}
	class ItemSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			//社区列表为空时不执行
			if(0==CommunityValue.size()||0==CommunityName.size()){
				return;
			}else{
				
			
			// Relies on the two lists sharing indexes: selecting position 1 after the fetch above
			// caches name B with id 9.
			String cname = CommunityName.get(position);
			String Cid = CommunityValue.get(position);
			SharedPreferencesCache.cacheSave("communityName", cname, ILookGuideActivity.this);
			SharedPreferencesCache.cacheSave("communityid", Cid, ILookGuideActivity.this);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
	
}
