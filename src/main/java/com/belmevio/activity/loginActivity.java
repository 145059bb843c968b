package com.belmevio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.Common.Constants;
import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 会员登录：成功后保存登录信息并打开首页。
 */
public class loginActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.login_account) EditText login_account;
	@ViewInject(id = R.id.login_password) EditText login_password;
	@ViewInject(id = R.id.login_but, click = "login_but") Button login_but;

	/* 登录成功后保存的信息 */
	private static final String[] KEYS = { "userid", "useraccount", "userheadimg", "user_money", "user_name",
			"pay_points", "communityid", "communityName" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("会员登录");
		login_account.setText(SharedPreferencesCache.cacheGet("useraccount", "", this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/* 返回首页 */
	public void back(View v) {
		openActivity(indexActivity.class);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void login_but(View v) {
		String account = login_account.getText().toString().trim();
		String password = login_password.getText().toString();
		if ("".equals(account)) {
			showShortToast("请输入账号");
		} else if ("".equals(password)) {
			showShortToast("请输入密码");
		} else {
			login(account, password);
		}
	}

	public void login(String account, String password) {
		AjaxParams params = new AjaxParams();
		params.put("account", account);
		params.put("password", password);
		FinalHttp fh = new FinalHttp();
		fh.post(Constants.HTTP_URL + "mobileLogin", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				login_but.setEnabled(false);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				login_but.setEnabled(true);
				dealLogin(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				login_but.setEnabled(true);
				showShortToast("网络连接出错");
			}
		});
	}

	public void dealLogin(Object datas) {
		try {
			JSONObject jsonData = new JSONObject(datas.toString());
			String status = jsonData.getString("status");
			String info = jsonData.getString("info");
			if ("1".equals(status)) {
				JSONObject user = jsonData.getJSONObject("datas");
				for (String key : KEYS) {
					// JSON null（如未加入社区）保存为空串
					SharedPreferencesCache.cacheSave(key, user.isNull(key) ? "" : user.getString(key), this);
				}
				openActivity(indexActivity.class);
				finish();
			} else {
				showShortToast(info);
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			showShortToast("网络连接出错");
		}
	}
}
