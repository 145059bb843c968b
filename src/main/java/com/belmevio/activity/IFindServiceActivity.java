/*
 * Activity for the service tab: it reads login and community state from SharedPreferencesCache and
 * shows it in an avatar header and a community spinner. When a community is set,
 * getApiFindCommunity posts the user id, dealFindCommunity parses the reply into two parallel name
 * and id lists, and addSpinnerValue rebinds the spinner to those lists. index_button routes taps
 * on the service menu to other screens, checking login and sometimes community membership first.
 * onActivityResult reloads the shared fields when another screen returns result code 88. A double
 * press of back stops two services, clears cached login keys and ends the process.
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

public class IFindServiceActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.index_img)
	ImageView index_img;

	/**
	 * The click attribute names the public method of this class, taking a View, that receives taps
	 * on the injected button.
	 */
	@ViewInject(click = "home_click", id = R.id.home_click)
	Button home_click;

	@ViewInject(click = "ativity_click", id = R.id.ativity_click)
	Button ativity_click;

	@ViewInject(click = "aplace_click", id = R.id.aplace_click)
	Button aplace_click;

	@ViewInject(click = "setting_click", id = R.id.setting_click)
	Button setting_click;

	@ViewInject(id = R.id.title_login)
	ImageView title_login;

	@ViewInject(id = R.id.change_spinner)
	Spinner change_spinner;

	@ViewInject(id = R.id.imageView1)
	ImageView imageView1;

	@ViewInject(id = R.id.imageView2)
	ImageView imageView2;
	
	@ViewInject(id=R.id.LinearLayout_top)
	LinearLayout LinearLayout_top;
	
	@ViewInject(click="but_addToCommunity",id=R.id.but_addToCommunity)
	Button but_addToCommunity;
	
	private Button btng;  
	
	private ViewPager mViewPager; 
    /**
     * The page list belongs to this instance and onCreate fills it.
     */
    List<View> viewList;
	
	/**
	 * Avatar address read from the userheadimg preference and shown in title_login through fbHead.
	 */
	String headImg = "";
    private FinalBitmap fbHead;

	
	/**
	 * Empty means logged out; the evaluate, inform, event and repairs checks also treat the
	 * literal text "null" as logged out.
	 */
	String userid = "";

	/**
	 * Kept as a field so exitBy2Click can pass the same intent to stopService.
	 */
	Intent AdvertisingService;
	Intent updataService;

	myApplication sms = new myApplication();

	// 社区spinner
	private ArrayAdapter<String> CommunityAdapter;
	/**
	 * Parallel to CommunityValue: index i of each list describes the same community. When the list
	 * holds only a placeholder prompt, CommunityValue stays empty.
	 */
	ArrayList<String> CommunityName = new ArrayList<String>();
	ArrayList<String> CommunityValue = new ArrayList<String>();

	String account = "";
	
	 /**
	  * Empty, null or the text "null" all mean the user has not joined a community.
	  */
	 String communityid = ""; // 社区id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.index_activity);
		 // 退出后默认画面效果
	    overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		
		// Marks this tab's button as the selected one in the bottom bar.
		aplace_click.setBackgroundResource(R.drawable.findservice_select);
		index_img.setImageResource(R.drawable.img2);
		
		// The same drawable is shown while the avatar loads and when loading fails.
		fbHead = FinalBitmap.create(this);
		fbHead.configLoadingImage(R.drawable.button_user_help);
		fbHead.configLoadfailImage(R.drawable.button_user_help);
		
		headImg = SharedPreferencesCache.cacheGet("userheadimg","",IFindServiceActivity.this); 
		SharedPreferencesCache.cacheGet("versionsFind","",IFindServiceActivity.this);

		AdvertisingService = new Intent(IFindServiceActivity.this,AdvertisingService.class);
		updataService = new Intent(IFindServiceActivity.this, uploadService.class);
		
		account = SharedPreferencesCache.cacheGet("useraccount","",IFindServiceActivity.this);
		userid = SharedPreferencesCache.cacheGet("userid","",IFindServiceActivity.this);
		communityid = SharedPreferencesCache.cacheGet("communityid","",IFindServiceActivity.this);
		// Picks one of three states. Logged out hides the top bar and shows a login prompt. Logged
		// in with no community shows a join prompt and the join button. Logged in with a community
		// clears the names and starts an asynchronous fetch.
		if ("".equals(userid)|| userid == null) {
			LinearLayout_top.setVisibility(LinearLayout.GONE);
			title_login.setImageResource(R.drawable.login_title);
			CommunityName.clear();
			CommunityName.add("请先登录");
		} else {
		  if("".equals(communityid)||communityid==null||communityid.equals("null")){
			
			CommunityName.clear();
			CommunityName.add("请先加入社区");
			LinearLayout_top.setVisibility(LinearLayout.VISIBLE);
			but_addToCommunity.setVisibility(Button.VISIBLE);
		  } else {
			CommunityName.clear();
			// The request is asynchronous, so addSpinnerValue below first binds an empty list.
			// dealFindCommunity rebinds the spinner when the reply arrives.
			getApiFindCommunity();
		  }
			fbHead.display(title_login, headImg);
		}
		
		// The avatar opens login when logged out; title_login also finishes this activity.
		// Otherwise it opens personal management with the user and community ids re-read from
		// preferences, so values changed after onCreate are sent.
		title_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 if ("".equals(userid)|| userid == null) {
					 title_login();
				 } else {
				 String id = SharedPreferencesCache.cacheGet("userid","",IFindServiceActivity.this); 
	 			 String sqid = SharedPreferencesCache.cacheGet("communityid","",IFindServiceActivity.this); 
	 			 Intent it = new Intent(IFindServiceActivity.this, PersonalManagementActivity.class);
	 			 Bundle bundle = new Bundle();
	 			 bundle.putString("userid", id); 
	 			 bundle.putString("sqid", sqid); 
	 			 it.putExtras(bundle);
	 			 startActivityForResult(it, 0);
				 }
			}
		});
		
		//利用LayoutInflator获得View   
        getLayoutInflater();  
        // A single page is inflated, so the pager holds exactly one view.
        View v1= LayoutInflater.from(IFindServiceActivity.this).inflate(R.layout.page_service_menu, null);  
         //每个页面的view数据  
         viewList = new ArrayList<View>();  
         viewList.add(v1);  
         //填充ViewPager的数据适配器  
         mViewPager = (ViewPager) findViewById(R.id.viewpager);  
         mViewPager.setAdapter(new MyPagerAdapter(viewList));  
         mViewPager.setCurrentItem(0);  
         mViewPager.setOnPageChangeListener(new MyPageChangeListener());  
         
		// The adapter must be bound before the selection is set. The listener is attached last,
		// after the selection has been reset to the first entry.
		addSpinnerValue();
		// 初始spinner选中指定项
		change_spinner.setSelection(0, false);
		// 加载spinner选中事件
		change_spinner.setOnItemSelectedListener(new ItemSelectedListener());
	}

	 /**
	  * Saves the picked community's name and id under communityName and communityid. Both lists
	  * must be non-empty, so a placeholder-only spinner saves nothing. Example: names [A, B], ids
	  * [3, 7], position 1 saves B and 7.
	  */
	 class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (CommunityValue.size() != 0 && CommunityName.size() != 0) {

					String cname = CommunityName.get(position);
					String Cid = CommunityValue.get(position);
					SharedPreferencesCache.cacheSave("communityName", cname,
							IFindServiceActivity.this);
					SharedPreferencesCache.cacheSave("communityid", Cid,
							IFindServiceActivity.this);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/*
	 * 跳转到加入社区页面
	 */
	public void but_addToCommunity(View v){
		// Login is judged by the stored preference here, while the extra passed on is the userid
		// field.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", IFindServiceActivity.this))) {
			Intent it = new Intent(IFindServiceActivity.this,PersonalCommunityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
		} else {
			showShortToast("请先登录");
		}
	}

	/* 加载社区的下拉选项 */
	public void addSpinnerValue() {
		// A new adapter is built on every call and wraps CommunityName itself, so the spinner
		// shows whatever the list holds at bind time. Logged out selects the prompt entry;
		// otherwise the entry whose text matches the cached communityName is selected. Example:
		// cached B in [A, B] selects position 1.
		CommunityAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, CommunityName);

		// 把适配器添加到列表下拉
		CommunityAdapter.setDropDownViewResource(R.layout.myspinner_down_style);
		change_spinner.setAdapter(CommunityAdapter);
		if("".equals(userid)||userid==null){
		  change_spinner.setSelection(CommunityAdapter.getPosition("请先登录"));
		}else{
		  String cname = SharedPreferencesCache.cacheGet("communityName",	"", IFindServiceActivity.this);
		  change_spinner.setSelection(CommunityAdapter.getPosition(cname));
		}
	}

	/* 服务页面菜单按钮点击 */
	public void index_button(View v) {
		// Shared by the sell and rent cases, which differ only in the title and Stype extras (0
		// for sell, 1 for rent).
		Intent itsell = new Intent(IFindServiceActivity.this,TenementSellListActivity.class);
		Bundle Bsell = new Bundle();
		// Dispatches on the tapped view's id. Some entries open directly, some require login, and
		// some also require a stored community id.
		switch (v.getId()) {
		case R.id.index_menu_vitasphere: {
			// Opens a web page in DetailMoneyPage, passing the address and the title as extras.
			Intent intent = new Intent(IFindServiceActivity.this, DetailMoneyPage.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://map.baidu.com");
			bundle.putString("title", "便民生活圈");
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		}

		case R.id.index_menu_advisory:
			if ("".equals(userid)||userid==null) {
				showShortToast("请先登录！");
			} else {
				openActivity(GuideConsultActivity.class);
			}
			break;
		
		case R.id.index_menu_down:
			openActivity(GuideDownActivity.class);
			break;
			
		case R.id.index_menu_complain:
			if ("".equals(userid)||userid==null) {
				showShortToast("请先登录！");
			} else {
				openActivity(ComplainActivity.class);
			}
			break;
			
		case R.id.index_menu_help:
			if ("".equals(userid)||userid==null) {
				showShortToast("请先登录！");
			} else {
				openActivity(HelpApplyActivity.class);
			}
			break;
		 
		case R.id.index_menu_sell:
			Bsell.putString("Stype", "0");
			Bsell.putString("title", "物业出售");
			itsell.putExtras(Bsell);
			startActivityForResult(itsell, 0);
			break;
	    case  R.id.index_menu_rent:	
			Bsell.putString("title", "物业出租");
			Bsell.putString("Stype", "1");
			 itsell.putExtras(Bsell);
			 startActivityForResult(itsell, 0);
			break;	
			
		case R.id.index_menu_seller:
			openActivity(SellerActivity.class);
			break;
			
		case R.id.index_menu_map:
			/*百度部分*/
			Intent it = new Intent(IFindServiceActivity.this, DetailMoneyPage.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://map.baidu.com");
			bundle.putString("title", "地图");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
			
		case R.id.index_menu_evaluate:
			// communityid is re-read from preferences on each tap, so a community joined or picked
			// after onCreate counts without a reload.
			if ("".equals(userid) || userid == null|| "null".equals(userid)) {
				this.showShortToast("请先登录！");
			} else {
			     if("".equals(SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this))||SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this)==null){
			    	 this.showShortToast("请先加入社区!");
			     } else {
			    	 openActivity(EvaluateActivity.class);
			    }
			}
			break;

		case R.id.index_menu_inform:
			if ("".equals(userid) || userid == null|| "null".equals(userid)) {
				this.showShortToast("请先登录！");
			} else {
			     if("".equals(SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this))||SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this)==null){
			    	 this.showShortToast("请先加入社区!");
			     } else {
			    	 openActivity(InformActivity.class);
			     }
			}
			break;

		case R.id.index_menu_care:
			openActivity(CarePeopleActivity.class);
			break;

		case R.id.index_menu_event:
			if ("".equals(userid) || userid == null|| "null".equals(userid)) {
				this.showShortToast("请先登录！");
			} else {
				 if("".equals(SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this))||SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this)==null){
			    	 this.showShortToast("请先加入社区!");
			     } else {
				     openActivity(CommunityActivity.class);
			     }
			}
			break;

		case R.id.index_menu_steward:// 执勤管家
			openActivity(StewardActivity.class);
			break;

		case R.id.index_menu_repairs:
			if ("".equals(userid) || userid == null|| "null".equals(userid)) {
				this.showShortToast("请先登录！");
			} else {
				  if("".equals(SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this))||SharedPreferencesCache.cacheGet("communityid", "", IFindServiceActivity.this)==null){
			    	 this.showShortToast("请先加入社区!");
			     } else {
				    openActivity(RepairsActivity.class);
			     } 
			}
			break;

		case R.id.index_menu_neighbour:// 邻居网络
			// Launches another installed app by package name, or offers a download when it is
			// missing.
			openOther("com.intsig.BizCardReader");
			break;

		case R.id.index_menu_survey:// 小区调查
			openActivity(GuideSurveyActivity.class);
			break;
			
		case R.id.index_rent_and_buy:
			openActivity(NeedRentAndBuyActivity.class);
			break;

		case R.id.index_menu_problem:// 问题反馈
			openActivity(GuideProblemActivity.class);
			break;
			
		case R.id.personal_management_generatings:
			// A local variable read fresh from preferences is used here instead of the field. The
			// bundle passed on is empty.
			String userid=SharedPreferencesCache.cacheGet("userid", "", this);
			if (!"".equals(userid)) {
				Intent its = new Intent(IFindServiceActivity.this, PersonalGeneratingActivity.class);
				Bundle bundles = new Bundle();
				its.putExtras(bundles);
				startActivityForResult(its, 0);
			} else {
				showShortToast("请先登录");
			}
			
			break;
		}
	}

	/**
	 * When the package has no launch activity, getLaunchIntentForPackage returns null and
	 * startActivity then throws. That exception is caught and logged here rather than crashing.
	 */
	public void openOther(String bag) {
		if (isAvilible(this, bag)) {
			try {
				Intent intent = getPackageManager().getLaunchIntentForPackage(
						bag);
				startActivity(intent);
			} catch (Exception e) {
				Log.e("intent", String.valueOf(e.getMessage()));
			}
		} else {
			// When the package is not installed, a dialog offers a download link.
			this.messageShow("http://gdown.baidu.com/data/wisegame/f309abcea03cbdb1/CamCard_134.apk");
		}
	}

	// 消息提示方法
	public void messageShow(final String url) {
		// Confirm opens the given address with ACTION_VIEW, which hands it to whatever app handles
		// it. Cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你没有安装‘名片全能王’软件");
		builder.setMessage("是否进行下载安装");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	// 检测是否安装的方法
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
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
	  * Login replaces this screen rather than stacking on top of it.
	  */
	 public void title_login(){
		    openActivity(loginActivity.class);
		    this.finish();
		}

	/**
	 * Left empty because this activity is already the service tab.
	 */
	public void aplace_click(View v) {
	}
	
	/**
	 * The tab buttons finish this activity after opening the next tab, so tab screens do not pile
	 * up on the back stack.
	 */
	public void ativity_click(View v) {
		openActivity(IGoShoppingActivity.class);
		finish();
	}

	public void setting_click(View v) {
		openActivity(ILookGuideActivity.class);
		finish();
	}

	public void home_click(View v) {
		openActivity(indexActivity.class);
		finish();
	}
	
	/**
	 * Confirm clears the stored login and community keys and shows the login image. It then
	 * rebuilds the spinner with a single login prompt. Setting userid to null still counts as
	 * logged out, because each check also tests for null.
	 */
	public void message_out() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出登录吗?");
		builder.setTitle("是否退出登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				userid = null;
				cleanLoginDatas();
				
				title_login.setImageResource(R.drawable.login_title);

				CommunityName.clear();
				CommunityName.add("请先登录");

				addSpinnerValue();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Clears every cached user field plus the stored community id and name.
	 */
	private void cleanLoginDatas() {
		SharedPreferencesCache.clearCache("userid",IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("useraccount",IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("userheadimg", IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("user_money", IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("user_name", IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("pay_points", IFindServiceActivity.this);
		
		SharedPreferencesCache.clearCache("communityid", IFindServiceActivity.this);
		SharedPreferencesCache.clearCache("communityName", IFindServiceActivity.this);
	}

	/* 求助 */
	public void index_menu_help(View v) {
		showShortToast("求助");
	}
	
	/* 点击返回键时，两次点击退出 */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        // Returns false for every key without calling the superclass; the back key is routed to
        // exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitBy2Click();
        } 
        return false;
    }
	
    /**
     * Static, so the flag is shared by every instance of this activity. The timer thread resets it
     * to false 2000 ms after the first press.
     */
    private static Boolean isExit = false;  
    //退出操作
    private void exitBy2Click() {  
        // The first press arms the flag and shows a toast. A second press while the flag is armed
        // stops both services, finishes, clears cached user keys except useraccount, and ends the
        // process. Example: presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only
        // re-arm.
        Timer tExit = null;  
        if (!isExit) {  
            isExit = true; // 准备退出  
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();  
            tExit = new Timer();  
            tExit.schedule(new TimerTask() {  
                @Override  
                public void run() {  
                    isExit = false; // 取消退出  
                }  
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务  
  
        } else {  
        	stopService(updataService);
        	stopService(AdvertisingService);
            finish();
            SharedPreferencesCache.clearCache("userid",IFindServiceActivity.this);
            SharedPreferencesCache.clearCache("userheadimg", IFindServiceActivity.this);
    		SharedPreferencesCache.clearCache("user_money", IFindServiceActivity.this);
    		SharedPreferencesCache.clearCache("user_name", IFindServiceActivity.this);
    		SharedPreferencesCache.clearCache("pay_points", IFindServiceActivity.this);
    		SharedPreferencesCache.clearCache("communityid", IFindServiceActivity.this);
    		SharedPreferencesCache.clearCache("communityName", IFindServiceActivity.this);
            // Ends the whole process, so the clearing above must come first.
            System.exit(0);
        }  
    }
    
	/*获取数据库的社区信息*/
	public void getApiFindCommunity() {
	 	// Posts the userid field. A successful reply goes to dealFindCommunity; a failure shows a
	 	// network error toast. onStart and onLoading only call the superclass.
	 	String url = "http://www.community-service.example/api/findCommunityList";
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		
		FinalHttp fh = new FinalHttp();
		fh.post(url, params, new AjaxCallBack<Object>() {

			@Override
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
	 * 处理查询社区的数据
	 * 
	 * @param datas
	 */
	public void dealFindCommunity(Object datas) {
		try {
			if (datas != null) {
				// Expects an object with status, info and datas. When status is 1, each entry's id
				// and name are appended to the parallel lists; otherwise info is shown. Any parse
				// error or missing key lands in the catch block. Example: datas [{id:3,name:A}]
				// gives ids [3] and names [A].
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");

					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");
						// Entries are appended, not replaced, so callers clear the lists before
						// fetching.
						CommunityValue.add(id);
						CommunityName.add(name);
					}
				} else {
					showShortToast(info);
				}
				// Rebinds the spinner after both success and an error status.
				addSpinnerValue();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			showShortToast("网络连接出错");
		}
	}
	
    /**
     * 重写了ViewPager的数据适配器，填充数据用  
     */    
   public class MyPagerAdapter extends PagerAdapter {  
       /**
        * The argument is not stored. Every method reads the activity's viewList field.
        */
       public MyPagerAdapter(List<View> viewList) {  
       }  
   
       @Override  
       public void destroyItem(View container, int position, Object object) {  
           // Removes the page view for position from the pager.
           Log.d("k", "destroyItem");  
           ((ViewPager) container).removeView(viewList.get(position));  
       }  
   
       @Override  
       public void finishUpdate(View container) {  
           Log.d("k", "finishUpdate");  
       }  
   
       @Override  
       public int getCount() {  
           Log.d("k", "getCount");  
           return viewList.size();  
       }  
   
       @Override  
       public Object instantiateItem(View container, int position) {  
           Log.d("k", "instantiateItem");  
           ((ViewPager) container).addView(viewList.get(position), 0);  
           return viewList.get(position);  
       }  
   
       @Override  
       public boolean isViewFromObject(View view, Object object) {  
           Log.d("k", "isViewFromObject");  
           return view == object;  
       }  
   
       @Override  
       public void restoreState(Parcelable state, ClassLoader loader) {  
           Log.d("k", "restoreState");  
       }  
   
       @Override  
       public Parcelable saveState() {  
           Log.d("k", "saveState");  
           // Returning null means no adapter state is saved or restored.
           return null;  
       }  
   
       @Override  
       public void startUpdate(View container) {  
           Log.d("k", "startUpdate");  
       }  
	}  
   
	/**  
     * 重写了ViewPager的页面改变监听器，用于切换页面指示点  
     */    
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
   
        @Override  
        public void onPageScrollStateChanged(int position) {  
        }  
   
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
   
        @Override  
        public void onPageSelected(int position) {  
            // Page 0 lights the first indicator dot, and any other page lights the second.
            switch (position) {  
            case 0:{
                imageView1.setImageResource(R.drawable.round);  
                imageView2.setImageResource(R.drawable.round_gray); 
                break; 
            }  
            default:{
            	imageView2.setImageResource(R.drawable.round);
                imageView1.setImageResource(R.drawable.round_gray);  
    		    break;
            }	
            }  
        }  
    }
    
    /**
     * Handles only the event id and opens the community screen with no login or community check.
     */
    protected class index_but implements View.OnClickListener {
			 @Override
			 public void onClick(View v) {
		     switch (v.getId()) {
		     case R.id.index_menu_event:
		    	 openActivity(CommunityActivity.class);
		    	 break;
		     }
		   }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Result code 88 refreshes the header and spinner. It reloads the userid and communityid
	    // fields from preferences first.
	    if(88==resultCode){
			userid = SharedPreferencesCache.cacheGet("userid","",IFindServiceActivity.this);
			communityid = SharedPreferencesCache.cacheGet("communityid","",IFindServiceActivity.this);
			headImg = SharedPreferencesCache.cacheGet("userheadimg","",IFindServiceActivity.this);
			// The adapter is bound before the list is changed below.
			CommunityAdapter = new ArrayAdapter<String>(IFindServiceActivity.this, R.layout.myspinner, CommunityName);
			// 把适配器添加到列表下拉
			CommunityAdapter.setDropDownViewResource(R.layout.myspinner_down_style);
			change_spinner.setAdapter(CommunityAdapter);
			if("".equals(userid)||userid==null||userid.equals("null")){
			  LinearLayout_top.setVisibility(LinearLayout.GONE);
			  title_login.setImageResource(R.drawable.login_title);
			  CommunityName.clear();
			  CommunityName.add("请先登录");
			  change_spinner.setSelection(CommunityAdapter.getPosition("请先登录"));
			}else{
				if("".equals(communityid)||communityid==null||communityid.equals("null")){
				CommunityName.clear();
				CommunityName.add("请先加入社区");
				LinearLayout_top.setVisibility(LinearLayout.VISIBLE);
				but_addToCommunity.setVisibility(Button.VISIBLE);
				}
				else{
				// The list is cleared and refilled asynchronously. The selection by cached name
				// therefore runs before the reply, and dealFindCommunity rebinds the spinner when
				// the reply arrives.
				but_addToCommunity.setVisibility(Button.GONE);
				CommunityName.clear();
				CommunityValue.clear();
				getApiFindCommunity();
				String cname = SharedPreferencesCache.cacheGet("communityName",	"", IFindServiceActivity.this);
				change_spinner.setSelection(CommunityAdapter.getPosition(cname));
				}
				fbHead.display(title_login, headImg);
			}
		}
		
		//退出登录
		if(89==resultCode){
		  this.finish();
		}
	}
  	  
  
  
}
