package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.belmevio.update.uploadService;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：与三个栏目页（找服务、去购物、看指南）相同的顶部和底部栏，中间是进入各栏目的菜单。
 */
public class indexActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.index_img) ImageView index_img;
	@ViewInject(click = "home_click", id = R.id.home_click) Button home_click;
	@ViewInject(click = "ativity_click", id = R.id.ativity_click) Button ativity_click;
	@ViewInject(click = "aplace_click", id = R.id.aplace_click) Button aplace_click;
	@ViewInject(click = "setting_click", id = R.id.setting_click) Button setting_click;
	@ViewInject(id = R.id.title_login) ImageView title_login;
	@ViewInject(id = R.id.change_spinner) Spinner change_spinner;
	@ViewInject(id = R.id.LinearLayout_top) LinearLayout LinearLayout_top;
	@ViewInject(click = "but_addToCommunity", id = R.id.but_addToCommunity) Button but_addToCommunity;

	private FinalBitmap fbHead;
	Intent AdvertisingService;
	Intent updataService;
	String userid = "";

	// 社区spinner
	ArrayList<String> CommunityName = new ArrayList<String>();
	ArrayList<String> CommunityValue = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		home_click.setBackgroundResource(R.drawable.home_selected);
		index_img.setImageResource(R.drawable.img1);
		fbHead = FinalBitmap.create(this);
		fbHead.configLoadingImage(R.drawable.button_user_help);
		fbHead.configLoadfailImage(R.drawable.button_user_help);
		AdvertisingService = new Intent(this, AdvertisingService.class);
		updataService = new Intent(this, uploadService.class);

		title_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(userid)) {
					openActivity(loginActivity.class);
					finish();
				} else {
					Intent it = new Intent(indexActivity.this, PersonalManagementActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid", userid);
					bundle.putString("sqid", SharedPreferencesCache.cacheGet("communityid", "", indexActivity.this));
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}
			}
		});

		final View menu = LayoutInflater.from(this).inflate(R.layout.page_index_menu, null);
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(menu);
				return menu;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		showTop();
		change_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 只有从服务器取到的社区才保存为当前社区
				if (position < CommunityValue.size()) {
					SharedPreferencesCache.cacheSave("communityName", CommunityName.get(position), indexActivity.this);
					SharedPreferencesCache.cacheSave("communityid", CommunityValue.get(position), indexActivity.this);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/* 顶部：未登录时显示登录图标，已登录时显示头像和当前社区 */
	private void showTop() {
		userid = SharedPreferencesCache.cacheGet("userid", "", this);
		String communityid = SharedPreferencesCache.cacheGet("communityid", "", this);
		CommunityName.clear();
		CommunityValue.clear();
		but_addToCommunity.setVisibility(View.GONE);
		if ("".equals(userid)) {
			LinearLayout_top.setVisibility(View.GONE);
			title_login.setImageResource(R.drawable.login_title);
			CommunityName.add("请先登录");
		} else {
			LinearLayout_top.setVisibility(View.VISIBLE);
			fbHead.display(title_login, SharedPreferencesCache.cacheGet("userheadimg", "", this));
			if ("".equals(communityid) || "null".equals(communityid)) {
				CommunityName.add("请先加入社区");
				but_addToCommunity.setVisibility(View.VISIBLE);
			} else {
				getApiFindCommunity();
			}
		}
		addSpinnerValue();
	}

	/* 加载社区的下拉选项 */
	public void addSpinnerValue() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.myspinner, CommunityName);
		adapter.setDropDownViewResource(R.layout.myspinner_down_style);
		change_spinner.setAdapter(adapter);
		int position = adapter.getPosition(SharedPreferencesCache.cacheGet("communityName", "", this));
		change_spinner.setSelection(position < 0 ? 0 : position, false);
	}

	/* 获取用户的社区列表 */
	public void getApiFindCommunity() {
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community.example/api/findCommunityList", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jsonData = new JSONObject(t.toString());
					if ("1".equals(jsonData.getString("status"))) {
						JSONArray DataList = jsonData.getJSONArray("datas");
						for (int i = 0; i < DataList.length(); i++) {
							JSONObject item = DataList.getJSONObject(i);
							CommunityValue.add(item.getString("id"));
							CommunityName.add(item.getString("name"));
						}
					} else {
						showShortToast(jsonData.getString("info"));
					}
					addSpinnerValue();
				} catch (Exception e) {
					Logger.debug(e.getMessage());
					showShortToast("网络连接出错");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/* 首页菜单 */
	public void index_button(View v) {
		switch (v.getId()) {
		case R.id.index_home_service:
			aplace_click(v);
			break;
		case R.id.index_home_shopping:
			ativity_click(v);
			break;
		case R.id.index_home_guide:
			setting_click(v);
			break;
		}
	}

	/* 加入社区 */
	public void but_addToCommunity(View v) {
		Intent it = new Intent(this, PersonalCommunityActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("userid", userid);
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	/**
	 * 当前页，不做处理
	 */
	public void home_click(View v) {
	}

	public void ativity_click(View v) {
		openActivity(IGoShoppingActivity.class);
		finish();
	}

	public void aplace_click(View v) {
		openActivity(IFindServiceActivity.class);
		finish();
	}

	public void setting_click(View v) {
		openActivity(ILookGuideActivity.class);
		finish();
	}

	/**
	 * 清空登录信息。退出登录时PersonalManagementActivity在一个未启动的新实例上调用它，这时没有
	 * Context，就用SharedPreferencesCache记住的应用Context。
	 */
	public void cleanLoginDatas() {
		Context context = getBaseContext() != null ? this : null;
		String[] keys = { "userid", "useraccount", "userheadimg", "user_money", "user_name", "pay_points",
				"communityid", "communityName" };
		for (String key : keys) {
			SharedPreferencesCache.clearCache(key, context);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (88 == resultCode) {
			showTop();
		}
		// 退出登录
		if (89 == resultCode) {
			this.finish();
		}
	}

	/* 点击返回键时，两次点击退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	private static Boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000);
		} else {
			stopService(updataService);
			stopService(AdvertisingService);
			finish();
			// 与栏目页相同：保留useraccount
			String[] keys = { "userid", "userheadimg", "user_money", "user_name", "pay_points", "communityid",
					"communityName" };
			for (String key : keys) {
				SharedPreferencesCache.clearCache(key, this);
			}
			System.exit(0);
		}
	}
}
