/*
 * Shows the shopping tab of the home screen: a one-page ViewPager of menu buttons, a header with a
 * login avatar and a community spinner, and a bottom tab bar that switches to sibling screens.
 * onCreate reads the user and community ids from SharedPreferencesCache and picks one of three
 * states: logged out, logged in without a community, or logged in with one. In the last state
 * getApiFindCommunity posts the user id, and dealFindCommunity fills the parallel name/id lists
 * before addSpinnerValue rebinds the spinner. The spinner listener writes the chosen community
 * back to the cache, which index_button later reads to gate screens. onActivityResult repeats the
 * state choice when a child screen returns result code 88, and pressing back twice within two
 * seconds stops two services, clears cached login data and ends the process.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class IGoShoppingActivity extends FinalBaseActivity {

	/**
	 * Static, so it is shared by every instance of this activity. The first back press sets it,
	 * and a timer resets it after 2000 ms.
	 */
	private static Boolean isExit = false;

	@ViewInject(id = R.id.imageView1)
	ImageView imageView1;
	@ViewInject(id = R.id.imageView2)
	ImageView imageView2;
	@ViewInject(id = R.id.title_login)
	ImageView title_login;

	@ViewInject(id = R.id.index_img)
	ImageView index_img;

	private ViewPager mViewPager;
	List<View> viewList;
	/**
	 * Built in onCreate and only used to stop the two services when the app exits by double back
	 * press.
	 */
	Intent AdvertisingService, updataService;

	@ViewInject(click = "aplace_click", id = R.id.aplace_click)
	Button aplace_click;
	@ViewInject(click = "ativity_click", id = R.id.ativity_click)
	Button ativity_click;
	private Button btng;
	@ViewInject(id = R.id.LinearLayout_top)
	LinearLayout LinearLayout_top;
	@ViewInject(id = R.id.change_spinner)
	Spinner change_spinner;
	private ArrayAdapter<String> CommunityAdapter;
	@ViewInject(click = "but_addToCommunity", id = R.id.but_addToCommunity)
	Button but_addToCommunity;

	@ViewInject(click = "home_click", id = R.id.home_click)
	Button home_click;

	@ViewInject(click = "setting_click", id = R.id.setting_click)
	Button setting_click;

	private FinalBitmap fbHead;
	String headImg = "";

	String userid = "";
	String account = "";
	String communityid = "";

	myApplication sms = new myApplication();

	/**
	 * CommunityName and CommunityValue are parallel: index i in both describes the same community
	 * as filled by dealFindCommunity. When logged out or without a community, CommunityName holds
	 * a single prompt entry while CommunityValue stays empty, and the spinner listener relies on
	 * that to skip saving.
	 */
	ArrayList<String> CommunityName = new ArrayList<String>();
	ArrayList<String> CommunityValue = new ArrayList<String>();
	List<String> listNextId = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		ativity_click.setBackgroundResource(R.drawable.goshopping_selected);
		index_img.setImageResource(R.drawable.img3);
		fbHead = FinalBitmap.create(this);
		fbHead.configLoadingImage(R.drawable.button_user_help);
		fbHead.configLoadfailImage(R.drawable.button_user_help);
		headImg = SharedPreferencesCache.cacheGet("userheadimg", "", this);
		SharedPreferencesCache.cacheGet("versionsFind", "", this);

		AdvertisingService = new Intent(this, AdvertisingService.class);
		updataService = new Intent(this, uploadService.class);
		account = SharedPreferencesCache.cacheGet("useraccount", "", this);
		userid = SharedPreferencesCache.cacheGet("userid", "", this);
		communityid = SharedPreferencesCache.cacheGet("communityid", "", this);
		// The cache returns the default empty string when no user is stored, so an empty id means
		// logged out; the login prompt becomes the spinner's only entry.
		if ("".equals(userid) || userid == null) {
			LinearLayout_top.setVisibility(View.GONE);
			title_login.setImageResource(R.drawable.login_title);

			CommunityName.clear();
			CommunityName.add("请先登录");
		} else {
			// A cached community id is also treated as absent when it is the literal text "null".
			if ("".equals(communityid) || communityid == null
					|| "null".equals(communityid)) {

				CommunityName.clear();
				CommunityName.add("请先加入社区");
				LinearLayout_top.setVisibility(LinearLayout.VISIBLE);
				but_addToCommunity.setVisibility(Button.VISIBLE);
			} else {
				CommunityName.clear();
				// The request is asynchronous, so the spinner bound by addSpinnerValue below
				// starts empty; dealFindCommunity fills the lists and rebinds it when the response
				// arrives.
				getApiFindCommunity();
			}
			fbHead.display(title_login, headImg);
		}

		title_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the userid field rather than the cache, so after message_out sets it to
				// null a tap leads to the login screen.
				if ("".equals(userid) || userid == null) {
					title_login();
				} else {
					// Ids are re-read from the cache here, so a community picked in the spinner
					// since onCreate is the one passed on.
					String id = SharedPreferencesCache.cacheGet("userid", "",
							IGoShoppingActivity.this);
					String sqid = SharedPreferencesCache.cacheGet(
							"communityid", "", IGoShoppingActivity.this);
					Intent it = new Intent(IGoShoppingActivity.this,
							PersonalManagementActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", id);
					bundle.putString("sqid", sqid);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}

			}
		});
		getLayoutInflater();
		View shoppingMenuView = LayoutInflater.from(this).inflate(
				R.layout.page_shopping_menu, null);
		// Only one page is added, so getCount returns 1 and the pager never leaves page 0.
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(shoppingMenuView);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		addSpinnerValue();
		// The initial selection is applied before the listener is attached below.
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
	 * The login check reads the cache, but the id passed on is the userid field loaded in onCreate
	 * or onActivityResult.
	 */
	public void but_addToCommunity(View v) {
		String userids = SharedPreferencesCache.cacheGet("userid", "", this);
		if ("".equals(userids)) {
			showShortToast("请先登录");
		} else {
			Intent it = new Intent(this, PersonalCommunityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
		}

	}

	/**
	 * Creates a new adapter over the live CommunityName list on each call, so any change to the
	 * list since the last call appears. Logged-out users get the prompt selected; otherwise the
	 * cached communityName is looked up and selected.
	 */
	public void addSpinnerValue() {
		CommunityAdapter = new ArrayAdapter<String>(this, R.layout.myspinner,
				CommunityName);
		CommunityAdapter.setDropDownViewResource(R.layout.myspinner_down_style);

		change_spinner.setAdapter(CommunityAdapter);
		if ("".equals(userid) || userid == null) {
			change_spinner.setSelection(CommunityAdapter.getPosition("请先登录"));

		} else {
			String cname = SharedPreferencesCache.cacheGet("communityName",
					"", this);
			change_spinner.setSelection(CommunityAdapter.getPosition(cname));
		}

	}

	/** 社区选择，保存所选社区 **/
	class ItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// Skips saving when CommunityValue is empty. For example, in the logged-out state
			// CommunityName is the single prompt and CommunityValue is empty, so selecting the
			// prompt writes nothing. Otherwise position arg2 indexes both lists, which relies on
			// their parallel order.
			if (CommunityValue.size() != 0 && CommunityName.size() != 0) {
				String cname = CommunityName.get(arg2);
				String Cid = CommunityValue.get(arg2);
				SharedPreferencesCache.cacheSave("communityName", cname,
						IGoShoppingActivity.this);
				SharedPreferencesCache.cacheSave("communityid", Cid,
						IGoShoppingActivity.this);
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public class MyPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Page 0 highlights the first indicator dot and greys the second; any other page does the
		 * reverse.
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

	/**
	 * The constructor does not use its argument; every method reads the outer viewList field
	 * directly.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter(List<View> viewList) {

		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.d("k", "destroyItem");
			((ViewPager) arg0).removeView(viewList.get(arg1));
		}

		public void finishUpdate(View arg0) {
			Log.d("k", "finishUpdate");

		}

		public int getCount() {
			Log.d("k", "getCount");
			return viewList.size();
		}

		/**
		 * Adds the page view at child index 0 and returns the view itself as the page key, which
		 * isViewFromObject matches by identity.
		 */
		public Object instantiateItem(View arg0, int arg1) {
			Log.d("k", "instantiateItem");
			((ViewPager) arg0).addView(viewList.get(arg1), 0);
			return viewList.get(arg1);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			Log.d("k", "isViewFromObject");
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			Log.d("k", "restoreState");
		}

		/**
		 * Returning null means the adapter stores no state across configuration changes.
		 */
		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		public void startUpdate(View arg0) {
			Log.d("k", "startUpdate");
		}

	}

	/** 首页按扭点击 **/
	public void index_button(View v) {
		Intent itsell = new Intent(this, TenementSellListActivity.class);
		Bundle Bsell = new Bundle();

		Intent shopping = new Intent(this, IGoShoppingGoodsActivity.class);
		Bundle shoppingBundle = new Bundle();
		// Dispatches a menu button click by view id. Several entries require a logged-in user, and
		// some also require a cached community id, showing a toast instead of opening the screen
		// when a check fails.
		switch (v.getId()) {
		case R.id.index_menu_steward:
			openActivity(StewardActivity.class);
			break;
		case R.id.index_menu_care:
			openActivity(CarePeopleActivity.class);
			break;
		case R.id.index_menu_map:
			Intent it = new Intent(IGoShoppingActivity.this,
					DetailMoneyPage.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://map.baidu.com");
			bundle.putString("title", "地图");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.index_menu_advisory:
			if ("".equals(userid) || userid == null) {
				showShortToast("请先登录！");
			} else {
				openActivity(GuideConsultActivity.class);
			}
			break;
		case R.id.index_menu_help:
			if ("".equals(userid) || userid == null) {
				showShortToast("请先登录！");
			} else {
				openActivity(HelpApplyActivity.class);
			}
			break;
		case R.id.index_menu_complain:
			if ("".equals(userid) || userid == null) {
				showShortToast("请先登录！");
			} else {
				openActivity(ComplainActivity.class);
			}
			break;
		case R.id.index_menu_event:
			// Also rejects the literal text "null". The community id is read fresh from the cache
			// because spinner selections update it there and not in the field.
			if ("".equals(userid) || userid == null || "null".equals(userid)) {
				showShortToast("请先登录！");
			} else {
				if ("".equals(SharedPreferencesCache.cacheGet("communityid", "",
						this))
						|| SharedPreferencesCache.cacheGet("communityid", "",
								this) == null) {
					showShortToast("请先加入社区!");
				} else {
					openActivity(CommunityActivity.class);
				}
			}
			break;
		case R.id.index_rent_and_buy:
			openActivity(NeedRentAndBuyActivity.class);
			break;
		// Rent and sell share the same intent and bundle and differ only in the Stype value ("1"
		// versus "0") and the title.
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
		case R.id.index_menu_seller:
			openActivity(SellerActivity.class);
			break;
		case R.id.index_menu_inform:
			if ("".equals(userid) || userid == null || "null".equals(userid)) {
				showShortToast("请先登录！");
			} else {
				if ("".equals(SharedPreferencesCache.cacheGet("communityid", "",
						this))
						|| SharedPreferencesCache.cacheGet("communityid", "",
								this) == null) {
					showShortToast("请先加入社区!");
				} else {
					openActivity(InformActivity.class);
				}
			}
			break;
		case R.id.index_menu_repairs:
			if ("".equals(userid) || userid == null || "null".equals(userid)) {
				showShortToast("请先登录！");
			} else {
				if ("".equals(SharedPreferencesCache.cacheGet("communityid", "",
						this))
						|| SharedPreferencesCache.cacheGet("communityid", "",
								this) == null) {
					showShortToast("请先加入社区!");
				} else {
					openActivity(RepairsActivity.class);
				}
			}
			break;
		case R.id.index_menu_down:
			openActivity(GuideDownActivity.class);
			break;
		case R.id.index_menu_vitasphere:
			Intent intent = new Intent(IGoShoppingActivity.this,
					DetailMoneyPage.class);
			Bundle appBundle = new Bundle();
			appBundle.putString("url", "http://map.baidu.com");
			appBundle.putString("title", "便民生活圈");
			intent.putExtras(appBundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.index_menu_survey:
			openActivity(GuideSurveyActivity.class);
			break;
		case R.id.index_menu_problem:
			openActivity(GuideProblemActivity.class);
			break;
		case R.id.index_menu_neighbour:
			String packageName = "com.intsig.BizCardReader";
			openOther(packageName);
			break;
		case R.id.index_menu_evaluate:
			if ("".equals(userid) || userid == null || "null".equals(userid)) {
				showShortToast("请先登录！");
			} else {
				if ("".equals(SharedPreferencesCache.cacheGet("communityid", "",
						this))
						|| SharedPreferencesCache.cacheGet("communityid", "",
								this) == null) {
					showShortToast("请先加入社区!");
				} else {
					openActivity(EvaluateActivity.class);
				}
			}
			break;
		// The four shopping entries open the same goods screen and differ only in the pid string
		// they pass.
		case R.id.shopping_menu_food:
			shoppingBundle.putString("pid", "40");
			shopping.putExtras(shoppingBundle);
			startActivityForResult(shopping, 0);
			break;
		case R.id.shopping_menu_retail:
			shoppingBundle.putString("pid", "41");
			shopping.putExtras(shoppingBundle);
			startActivityForResult(shopping, 0);
			break;
		case R.id.shopping_menu_hairdressing:
			shoppingBundle.putString("pid", "42");
			shopping.putExtras(shoppingBundle);
			startActivityForResult(shopping, 0);
			break;
		case R.id.shopping_menu_service:
			shoppingBundle.putString("pid", "43");
			shopping.putExtras(shoppingBundle);
			startActivityForResult(shopping, 0);
			break;
		// Checks the cache rather than the field. The bundle attached to the intent is empty.
		case R.id.personal_management_generatings:
			String spuserid = SharedPreferencesCache.cacheGet("userid", "",
					this);
			if ("".equals(spuserid)) {
				showShortToast("请先登录");
			} else {

				Intent its = new Intent(this,PersonalGeneratingActivity.class);
				Bundle bundles = new Bundle();
				its.putExtras(bundles);
				startActivityForResult(its, 0);
				
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开其他应用
	 * 
	 * @param param
	 */
	public void openOther(String param) {
		// Launches the installed app through its launch intent, logging any exception thrown on
		// start; if the package is not installed, it shows the download prompt instead.
		if (isAvilible(this, param)) {
			try {
				Intent intent = this.getPackageManager()
						.getLaunchIntentForPackage(param);
				startActivity(intent);
			} catch (Exception e) {
				Log.e("intent", String.valueOf(e.getMessage()));
			}
		} else {
			String params = "http://gdown.baidu.com/data/wisegame/f309abcea03cbdb1/CamCard_134.apk";
			messageShow(params);

		}
	}

	/**
	 * Confirming hands the given address to whichever app handles ACTION_VIEW for it; cancelling
	 * only dismisses the dialog.
	 */
	public void messageShow(final String params) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你没有安装‘名片全能王’软件");
		builder.setMessage("是否进行下载安装");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();

				intent.setAction("android.intent.action.VIEW");

				Uri content_url = Uri.parse(params);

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

	/**
	 * Collects the names of all installed packages and checks membership with a linear
	 * List.contains, so the cost grows with the number of installed apps.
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

	/** 登陆页面 **/
	public void title_login() {
		// Finishing here keeps this screen off the back stack behind the login screen; the tab
		// handlers below do the same.
		openActivity(loginActivity.class);
		finish();
	}

	public void aplace_click(View v) {
		openActivity(IFindServiceActivity.class);
		finish();
	}

	/**
	 * This is the current tab, so the click does nothing.
	 */
	public void ativity_click(View v) {
	}

	public void setting_click(View v) {
		openActivity(ILookGuideActivity.class);
		finish();
	}

	public void home_click(View v) {
		openActivity(indexActivity.class);
		finish();
	}

	/** 退出登录 **/
	public void message_out() {
		// On confirm, the userid field is set to null so later click checks treat the user as
		// logged out. The cached login keys are cleared, and the spinner is rebuilt with only the
		// login prompt.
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

	protected class index_but implements View.OnClickListener {
		@Override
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
	 * Removes eight cached keys covering the user's identity, balances and selected community.
	 */
	private void cleanLoginDatas() {
		SharedPreferencesCache.clearCache("userid", this);
		SharedPreferencesCache.clearCache("useraccount", this);
		SharedPreferencesCache.clearCache("userheadimg", this);
		SharedPreferencesCache.clearCache("user_money", this);
		SharedPreferencesCache.clearCache("user_name", this);
		SharedPreferencesCache.clearCache("pay_points", this);
		SharedPreferencesCache.clearCache("communityid", this);
		SharedPreferencesCache.clearCache("communityName", this);
	}

	public void index_menu_help(View v) {
		showShortToast("求助");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base class handler is not called, so back presses go only through exitBy2Click. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			exitBy2Click(); // 调用双击退出函数
		return false;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		// A first press arms the flag and a timer that clears it after 2000 ms; the timer then
		// cancels itself. For example, with presses at 0 s and 1.5 s the second finds the flag set
		// and exits, while a second press at 2.5 s finds it cleared and re-arms instead.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			final Timer exitTimer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					exitTimer.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Exit path: stop both services, finish, clear cached session keys, then end the
			// process. Unlike cleanLoginDatas, this leaves "useraccount" in the cache.
			stopService(updataService);
			stopService(AdvertisingService);

			this.finish();
			SharedPreferencesCache.clearCache("userid", this);
			SharedPreferencesCache.clearCache("userheadimg", this);
			SharedPreferencesCache.clearCache("user_money", this);
			SharedPreferencesCache.clearCache("user_name", this);
			SharedPreferencesCache.clearCache("pay_points", this);
			SharedPreferencesCache.clearCache("communityid", this);
			SharedPreferencesCache.clearCache("communityName", this);
			System.exit(0);
		}
	}

	/**
	 * Posts the current userid. On success the raw response goes to dealFindCommunity; on failure
	 * a network-error toast is shown.
	 */
	public void getApiFindCommunity() {
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community.example/api/findCommunityList", params,
				new AjaxCallBack<Object>() {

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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}

				});
	}

	/**
	 * Expects JSON with "status", "info" and a "datas" array of objects with "id" and "name". With
	 * status "1", each pair is appended to both lists in the same order; for example, datas
	 * [{id:"7",name:"A"},{id:"9",name:"B"}] yields CommunityValue ["7","9"] and CommunityName
	 * ["A","B"]. Any other status shows info as a toast. A missing key throws a JSONException,
	 * which the catch reports as a network error.
	 */
	public void dealFindCommunity(Object datas) {

		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());

				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");

						CommunityValue.add(id);
						CommunityName.add(name);
					}

				} else {
					showShortToast(info);
				}
				// Runs for both status outcomes, so the spinner is rebound and the cached
				// community reselected once the lists are final.
				addSpinnerValue();

			}
		} catch (Exception ex) {
			Logger.debug(ex.getMessage());
			showShortToast("网络连接出错");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 88 makes the activity reload the user id, community id and avatar from the
		// cache and rebuild the header and spinner for the current state.
		if (88 == resultCode) {
			userid = SharedPreferencesCache.cacheGet("userid", "", this);
			communityid = SharedPreferencesCache.cacheGet("communityid", "",
					this);
			headImg = SharedPreferencesCache.cacheGet("userheadimg", "", this);

			CommunityAdapter = new ArrayAdapter<String>(this,
					R.layout.myspinner, CommunityName);
			CommunityAdapter
					.setDropDownViewResource(R.layout.myspinner_down_style);

			change_spinner.setAdapter(CommunityAdapter);
			if ("".equals(userid) || userid == null || "null".equals(userid)) {
				LinearLayout_top.setVisibility(View.GONE);
				title_login.setImageResource(R.drawable.login_title);

				CommunityName.clear();
				CommunityName.add("请先登录");
				change_spinner.setSelection(CommunityAdapter
						.getPosition("请先登录"));
			} else {
				if ("".equals(communityid) || communityid == null
						|| "null".equals(communityid)) {

					CommunityName.clear();
					CommunityName.add("请先加入社区");
					LinearLayout_top.setVisibility(LinearLayout.VISIBLE);
					but_addToCommunity.setVisibility(Button.VISIBLE);
				} else {
					// With a community set, both lists are cleared before refetching, because
					// dealFindCommunity appends rather than replaces. The fetch is asynchronous,
					// so the selection made just after runs against the still-empty list;
					// addSpinnerValue reapplies it once the response arrives.
					but_addToCommunity.setVisibility(Button.GONE);
					CommunityName.clear();
					CommunityValue.clear();
					getApiFindCommunity();
					String cname = SharedPreferencesCache.cacheGet(
							"communityName", "", this);
					change_spinner.setSelection(CommunityAdapter
							.getPosition(cname));
				}
				fbHead.display(title_login, headImg);
			}
		}
		// Result code 89 closes this screen as well.
		if (89 == resultCode) {
			finish();
		}
	}
}
