/*
 * Personal management screen: it reads the user id and community id passed in by the caller, then
 * sends each button to a child screen. Most handlers first check that the cached login user id is
 * non-empty, and some also need a cached community id; otherwise they show a toast instead of
 * navigating. Child screens get the user id from the intent, not from the cache. Leaving through
 * the back arrow or the hardware back key sets result 88, while confirming logout sets 89, clears
 * login data and opens the login screen.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人管理
 */

public class PersonalManagementActivity extends FinalBaseActivity{

	/* 获取控件 */
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	
	@ViewInject(id = R.id.ativity_click, click = "ativity_click")
	Button ativity_click;
	
	@ViewInject(id = R.id.aplace_click, click = "aplace_click")
	Button aplace_click;
	
	@ViewInject(id = R.id.setting_click, click = "setting_click")
	Button setting_click;
	
	@ViewInject(id = R.id.photo_buttom_click, click = "photo_buttom_click")
	ImageView	photo_buttom_click;
	
	@ViewInject(id = R.id.home_click, click = "home_click")
	Button	home_click;
	
	@ViewInject(id = R.id.personal_Out_login, click = "personal_Out_login")
	Button	personal_Out_login;

	/*个人登陆信息*/	
	private Button btng;
	
	/**
	 * Bound in home() only when a user is cached at creation time; btng is set the same way in
	 * generating(), so both stay null when nobody is logged in.
	 */
	private Button btn1;
	
	@ViewInject(id = R.id.personal_management_news, click = "news")
	Button	personal_management_news;
	
	@ViewInject(id = R.id.personal_management_log, click = "log")
	Button	personal_management_log;
	
	@ViewInject(id = R.id.personal_management_footprint, click = "footprint")
	Button	personal_management_footprint;

	@ViewInject(id = R.id.personal_management_stopCar, click = "stopCar")
	Button	personal_management_stopCar;
	
	@ViewInject(id = R.id.personal_management_consumption, click = "consumption")
	Button	personal_management_consumption;
	
	@ViewInject(id = R.id.personal_management_payment, click = "payment")
	Button	personal_management_payment;
	
	@ViewInject(id = R.id.personal_management_member, click = "member")
	Button	personal_management_member;
	
	@ViewInject(id = R.id.personal_management_community, click = "community")
	Button	personal_management_community;
	
	@ViewInject(id = R.id.personal_management_myOtherKa, click = "myOtherKa")
	Button	personal_management_myOtherKa;
	
	@ViewInject(id = R.id.personal_management_arrearage, click = "arrearage")
	Button	personal_management_arrearage;
	
	@ViewInject(id = R.id.personal_management_ChangeCommunity, click = "ChangeCommunity")
	Button	personal_management_ChangeCommunity;
	
	@ViewInject(id = R.id.personal_management_balance, click = "balance")
	Button	personal_management_balance;
	
	/*取得各个参数*/
	String userid;
	/**
	 * Both come from the launching intent. userid is sent on to each child screen, and both are
	 * placed in the home page query string.
	 */
	String sqid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_management_activity);
		
		// getExtras() returns null when the caller attached no extras, so this screen needs its
		// launcher to supply a bundle carrying userid and sqid.
		Bundle bundle = this.getIntent().getExtras();
		userid = bundle.getString("userid");
		sqid= bundle.getString("sqid");

		/* 头部部分 */
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		// The two calls after the header wire the home and QR buttons only when a user is logged
		// in. When nobody is logged in, each call shows its own toast, so two toasts appear on
		// opening.
		tv_above_title.setText("个人管理");
		/*我的家*/
		home();
		/*生成二维码*/
		generating();
		
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Result code 88 marks an ordinary exit. The logout path uses 89 instead, so the two ways of
	 * leaving return different codes.
	 */
	public void back(View v) {
		Intent data = new Intent();
		// 返回给请求页面的结果码
		setResult(88, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//当点击返回键时候
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hardware back mirrors back(): it sets result 88 and then finishes.
			Intent data = new Intent();
			// 返回给请求页面的结果码
			setResult(88, data);
			finish();
		}
		// Returns false for every key, including back after finishing, so this method never
		// reports the event as consumed.
		return false;
	}
			
	public void aplace_click(View v){

	}
	
	public void ativity_click(View v){
		// Opening the next screen and then finishing removes this screen from the back stack, so
		// returning from the shopping screen does not come back here.
		openActivity(CommunityShoppingActivity.class);
		finish();
	}

	public void setting_click(View v){
		openActivity(ServiceGuideActivity.class);
		
		finish();
	}
	
	public void photo_buttom_click(View v){
	}
	
	public void home_click(View v){
		// No setResult here, so the caller receives the default canceled result rather than 88 or
		// 89.
		finish();
	}
	
	/**
	 * 点击退出登陆
	 * @param v
	 */
	public void personal_Out_login(View v){
		this.message_out();
	
	}
	
	/**
	 *  是否退出弹出框
	 */
	
	public void message_out(){
		// Only the positive button acts. The negative listener is empty, so choosing it just
		// closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出登录吗?");
		builder.setTitle("是否退出登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*清空登陆信息,点击时候 做跳转*/
						indexActivity in = new indexActivity ();
						in.cleanLoginDatas();
							
						// Result 89 marks logout for the caller. finish() comes before
						// openActivity, yet the login screen still starts, because finish only
						// schedules this activity's teardown.
						Intent data = new Intent();
						// 返回给请求页面的结果码
						setResult(89, data);
						finish();
						
						openActivity(loginActivity.class);	
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
		builder.create().show();
	}
	
	/**
	 * 我的资料
	 * @param v
	 */
	public void news(View v){

		// Login is judged only by a non-empty userid in SharedPreferencesCache, not by the userid
		// field from the intent, although that field is the value forwarded to the child screen.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			// Request code 0 is used for every child screen launched from this class.
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
		
	}
	
	/**
	 * 日志
	 * @param v
	 */
	public void log(View v){
		// Same login gate and bundle shape as news(); only the target screen differs, as it also
		// does in footprint, stopCar, consumption, member and community.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalLogActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
	}
	/**
	 * 足迹
	 * @param v
	 */
	public void footprint(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalFootprintActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
		
	}
	/*车位管理*/
	public void stopCar(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalStopCarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
		
	}
	/*消费记录*/
	public void consumption(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalConsumptionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
	}
	
	/*缴费记录*/
	public void payment(View v){
		// Payment records need two checks in order: a cached user, then a cached community id. The
		// inner toast only appears for logged-in users without a community.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			if(!"".equals(SharedPreferencesCache.cacheGet("communityid", "", this))){
				Intent it = new Intent(this, PersonalPaymentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);	
				it.putExtras(bundle);
				startActivityForResult(it, 0x0);
			}else{
				this.showShortToast("您不是居民身份，请先加入社区！");
			}
			
		}else{
			this.showShortToast("请先登录");
		}
	}
 
	/*欠费记录*/
	public void arrearage(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			if(!"".equals(SharedPreferencesCache.cacheGet("communityid", "", this))){
				Intent it = new Intent(this, PersonalArrearageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);	
				it.putExtras(bundle);
				startActivityForResult(it, 0x0);
			}else{
				this.showShortToast("您不是居民身份，请先加入社区！");
			}
			
		}else{
			this.showShortToast("请先登录");
		}
	}

	public void balance(View v){
		// Needs login only, with no community check, unlike payment and arrearage.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			
			Intent it = new Intent(this, PersonalBalanceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
			
		}else{
			this.showShortToast("请先登录");
		}
	}
	/*会员中心*/
	public void member(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalMemberActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
		
	}
	
	/*社区管理*/
	public void community(View v){
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			Intent it = new Intent(this, PersonalCommunityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", userid);	
			it.putExtras(bundle);
			startActivityForResult(it, 0x0);
		}else{
			this.showShortToast("请先登录");
		}
	}
	
	/*切换社区*/
	public void ChangeCommunity(View v){
		// Launched with openActivity, so no userid bundle and no request code are passed, unlike
		// the startActivityForResult handlers above.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			
			if(!"".equals(SharedPreferencesCache.cacheGet("communityid", "", this))){
				openActivity(ChangeCommunityActivity.class);
			}else{
				this.showShortToast("请先加入社区");
			}

		}else{
			this.showShortToast("请先登录");
		}
	}
	
	/*使用他卡*/
		public void myOtherKa(View v){
			// Same two-step gate as ChangeCommunity, and also launched without extras.
			if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
				if(!"".equals(SharedPreferencesCache.cacheGet("communityid", "", this))){
					openActivity(MyOtherKaActivity.class);
				}else{
					this.showShortToast("请先加入社区");
				}

			}else{
				this.showShortToast("请先登录");
			}
		}
	
	
	/*我的家*/
	public void home(){	
		// The listener is attached only if a user is cached when onCreate runs. Logging in later
		// without recreating this screen leaves the button with no click handler.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
		btn1 = (Button) findViewById(R.id.personal_management_home);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(PersonalManagementActivity.this,
						DetailMoneyPage .class);
				Bundle bundle = new Bundle();
				// String concatenation turns a null userid or sqid into the text null in the
				// query, giving for example userid=null&sqid=null.
				bundle.putString("url", "http://www.community-portal.example/api/homemap?userid="+userid+"&sqid="+sqid);
				bundle.putString("title","我的家");
				it.putExtras(bundle);
				startActivityForResult(it, 0x0);
				}
		});
		}else{
			this.showShortToast("请先登录");
		}
		}
	/*生成二维码*/
	public void generating(){
        // Same creation-time login gate as home(). The QR screen receives an empty bundle, so this
        // screen passes it no user id.
        if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
 btng = (Button) findViewById(R.id.personal_management_generating);
 btng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(PersonalManagementActivity.this,
						PersonalGeneratingActivity.class);
				Bundle bundle = new Bundle();					   					   
				it.putExtras(bundle);
				startActivityForResult(it, 0x0);
				}
		});
        }else{
			this.showShortToast("请先登录");
		}
		}
	
}
