/*
 * Serves as a menu screen whose buttons open other screens of the app. Five guide buttons share
 * the down handler, which picks the target screen from the tapped view's id. The consult entry and
 * the personal-management entry first require a cached user id and show a toast when it is empty.
 * Two bottom-bar handlers close this screen after opening the next one, so it does not stay on the
 * back stack.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.annotation.view.ViewInject;

public class ServiceGuideActivity extends FinalBaseActivity{
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click="back",id = R.id.tv_above_return)
	ImageView tv_above_return;
	
	@ViewInject(click="down",id=R.id.service_guide_down)
	Button service_guide_down;
	
	@ViewInject(click="down",id=R.id.service_guide_consult)
	Button service_guide_consult;
	
	@ViewInject(click="down",id=R.id.service_guide_problem)
	Button service_guide_problem;
	
	@ViewInject(click="down",id=R.id.service_guide_survey)
	Button service_guide_survey;
	
	@ViewInject(click="down",id=R.id.service_guide_about)
	Button service_guide_about;
	
	@ViewInject(click="aplace_click",id = R.id.aplace_click)
	Button aplace_click;

	@ViewInject(click="ativity_click",id = R.id.ativity_click)
	Button ativity_click;

	@ViewInject(click="setting_click",id = R.id.setting_click)
	Button setting_click;

	@ViewInject(click="photo_buttom_click",id = R.id.photo_buttom_click)
	ImageView photo_buttom_click;

	@ViewInject(click="home_click",id = R.id.home_click)
	Button home_click;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.service_guide_activity);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("服务指南");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		this.finish();
	}
	
	/**
	 * 跳转指导信息/咨询/问题/调研/关于
	 * @param v
	 */
	public void down(View v){
		// The choice is made by the tapped view's id, and any id not listed reaches the default
		// case and does nothing.
		switch (v.getId()) {
		case R.id.service_guide_down:
			openActivity(GuideDownActivity.class);
			break;
		case R.id.service_guide_consult:
			// An empty cached userid means no one is logged in; of the five guide buttons, only
			// consult checks this.
			if("".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
				showShortToast("请先登录");
			}else{
				openActivity(GuideConsultActivity.class);
			}
			break;
		case R.id.service_guide_problem:
			openActivity(GuideProblemActivity.class);
			break;
		case R.id.service_guide_survey:
			openActivity(GuideSurveyActivity.class);
			break;
		case R.id.service_guide_about:
			openActivity(AboutUsActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 已登录时进入个人管理页面
	 */
	public void aplace_click(View v){
		if("".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			showShortToast("请先登录!");
		}else{
			// The id is read again from the cache after the empty check and passed on under the
			// key "userid".
			String id = SharedPreferencesCache.cacheGet("userid", "", this);
			Intent it = new Intent(ServiceGuideActivity.this, PersonalManagementActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid",id);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			// Finishing here means pressing back on the personal management screen does not come
			// back to this menu.
			finish();
		}
	
	}
	
	/**
	 * 点击活动进入社区购物页面
	 */
	public void ativity_click(View v){
		openActivity(CommunityShoppingActivity.class);
		// As with personal management, this menu closes once the shopping screen is opened.
		finish();
	}
	
	public void setting_click(View v){//设置
	}
	
	public void photo_buttom_click(View v){
	}
	
	public void home_click(View v){//home
		// The home button only closes this screen and returns to whatever screen opened it.
		finish();
	}

}
