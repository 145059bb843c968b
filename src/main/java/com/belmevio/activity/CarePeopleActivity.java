/*
 * Acts as the hub screen for special-group care. It reads the stored user and community ids once
 * in onCreate, then turns button taps into launches of other screens. index_button opens
 * CareInfoActivity with a title, a category id and filter extras chosen by the tapped view. down
 * opens service-guide screens, and the bottom bar switches to the home or personal pages.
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

public class CarePeopleActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;//头部的标题
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;// 右侧按钮变不见
	@ViewInject(click = "ativity_click", id = R.id.ativity_click)
	Button ativity_click;// 活动
	@ViewInject(click = "setting_click", id = R.id.setting_click)
	Button setting_click;// 更多设置
	@ViewInject(click = "home_click", id = R.id.home_click)
	Button home_click;// 首页
	@ViewInject(click = "aplace_click", id = R.id.aplace_click)
	Button aplace_click;// 个人管理
	@ViewInject(click = "photo_buttom_click", id = R.id.photo_buttom_click)
	ImageView photo_buttom_click;// 拍照
	@ViewInject(click = "down", id = R.id.service_guide_consult)
	Button service_guide_consult;
	@ViewInject(click = "down", id = R.id.service_guide_problem)
	Button service_guide_problem;
	@ViewInject(click = "down", id = R.id.service_guide_down)
	Button service_guide_down;
	@ViewInject(click = "down", id = R.id.service_guide_survey)
	Button service_guide_survey;
	
	String thisUserid;
	String thisCommunityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_people_activity);
		
		// Both ids default to an empty string when absent. index_button uses these cached values,
		// while down and aplace_click reread preferences at tap time.
		thisUserid=SharedPreferencesCache.cacheGet("userid", "", CarePeopleActivity.this);
		thisCommunityid=SharedPreferencesCache.cacheGet("communityid", "", CarePeopleActivity.this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("特殊人群关怀");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	// 底栏按钮
	public void aplace_click(View v) {
		String account = SharedPreferencesCache.cacheGet("useraccount", "",
				CarePeopleActivity.this);
		// An empty stored account is treated as not logged in, and only a toast is shown.
		if (!"".equals(account)) {
			// 取参数
			String id = SharedPreferencesCache.cacheGet("userid", "",
					CarePeopleActivity.this);
			Intent it = new Intent(CarePeopleActivity.this,
					PersonalManagementActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", id);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			// This screen is removed from the back stack once the personal page opens.
			this.finish();
		} else {
			showShortToast("请先登录!");
		}
	}

	public void ativity_click(View v) {

	}

	// 更多实现点击事件
	public void setting_click(View v) {

	}

	// 照相机
	public void photo_buttom_click(View v) {

	}

	public void home_click(View v) {
		this.openActivity(indexActivity.class);
		finish();
	}

	// 服务指南：咨询/问题/下载/调查，与ServiceGuideActivity相同
	public void down(View v) {
		switch (v.getId()) {
		case R.id.service_guide_consult:
			// Only the consult entry needs a non-empty stored userid, read at tap time. The other
			// three open regardless.
			if ("".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
				showShortToast("请先登录");
			} else {
				openActivity(GuideConsultActivity.class);
			}
			break;
		case R.id.service_guide_problem:
			openActivity(GuideProblemActivity.class);
			break;
		case R.id.service_guide_down:
			openActivity(GuideDownActivity.class);
			break;
		case R.id.service_guide_survey:
			openActivity(GuideSurveyActivity.class);
			break;
		}
	}
	
	//下方按钮
	
	/**
	 * 特殊人群关怀
	 * 发布信息73 文件中心69 知识库81
	 * 工作动态68 政策法规70 求助公告72
	 */
	public void index_button(View v) {
		// Every branch targets CareInfoActivity and fills the same six extras it reads in
		// onCreate: title, categoryId, memberId, orgId, communityid and type.
		Intent it = new Intent(CarePeopleActivity.this,
				CareInfoActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.care_people_info:
			// CareInfoActivity compares this exact title text to decide whether to show its
			// publish button.
			bundle.putString("title", "发布信息");
			bundle.putString("categoryId", "73");
			// Only the publish list is filtered by the current user and community. The other lists
			// send empty memberId, orgId and communityid.
			bundle.putString("memberId", thisUserid);
			bundle.putString("orgId", "");
			bundle.putString("communityid", thisCommunityid);
			String type="1";
			// type is "0" when a usable userid is cached and "1" otherwise. For example, userid ""
			// gives "1", while a stored id such as "15" gives "0". Every other list always sends
			// "1".
			if(!"".equals(thisUserid)&&thisUserid!=null&&!"null".equals(thisUserid)){
				type="0";
			}
			bundle.putString("type", type);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.care_people_file:
			// This title, not the category id, makes CareInfoActivity open rows as web pages
			// instead of the native detail screen.
			bundle.putString("title", "文件中心");
			bundle.putString("categoryId", "69");
			bundle.putString("memberId", "");
			bundle.putString("orgId", "");
			bundle.putString("communityid", "");
			bundle.putString("type", "1");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.care_people_study:
			bundle.putString("title", "知识库");
			bundle.putString("categoryId", "81");
			bundle.putString("memberId", "");
			bundle.putString("orgId", "");
			bundle.putString("communityid", "");
			bundle.putString("type", "1");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.care_people_work:
			bundle.putString("title", "工作动态");
			bundle.putString("categoryId", "68");
			bundle.putString("memberId", "");
			bundle.putString("orgId", "");
			bundle.putString("communityid", "");
			bundle.putString("type", "1");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.care_people_policy:
			bundle.putString("title", "政策法规");
			bundle.putString("categoryId", "70");
			bundle.putString("memberId", "");
			bundle.putString("orgId", "");
			bundle.putString("communityid", "");
			bundle.putString("type", "1");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		case R.id.care_people_help:
			bundle.putString("title", "求助公告");
			bundle.putString("categoryId", "72");
			bundle.putString("memberId", "");
			bundle.putString("orgId", "");
			bundle.putString("communityid", "");
			bundle.putString("type", "1");
			it.putExtras(bundle);
			startActivityForResult(it, 0);
			break;
		}
	}
}
