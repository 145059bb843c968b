/*
 * Tops up an account balance: the amount the user types is posted with the id from the extras and
 * the stored user id and account to the recharge endpoint. The server's info message is toasted,
 * and status 1 returns result code 1 and closes the screen.
 */
package com.belmevio.activity;

import android.os.Bundle;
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
 * 余额充值：输入金额后向服务器提交充值，提示服务器返回的信息。
 */
public class RechargeMoneyAddActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.recharge_money) EditText recharge_money;
	@ViewInject(id = R.id.recharge_but, click = "recharge_but") Button recharge_but;

	/**
	 * This is read from the extras in onCreate; getExtras must not be null or onCreate fails.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_money_add_activity);
		id = getIntent().getExtras().getString("id");
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("余额充值");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	public void recharge_but(View v) {
		String money = recharge_money.getText().toString().trim();
		// Only a blank entry is rejected here; any other text, numeric or not, is sent as typed
		// after trimming.
		if ("".equals(money)) {
			showShortToast("请输入充值金额");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userid", SharedPreferencesCache.cacheGet("userid", "", this));
		params.put("account", SharedPreferencesCache.cacheGet("useraccount", "", this));
		params.put("money", money);
		FinalHttp fh = new FinalHttp();
		fh.post(Constants.HTTP_URL + "mobileRecharge", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The button stays disabled while the request runs, so one tap sends one recharge;
				// success and failure both turn it back on.
				recharge_but.setEnabled(false);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				recharge_but.setEnabled(true);
				try {
					// If the reply is not JSON or lacks info or status, the exception is only
					// logged and the screen stays open with the button enabled.
					JSONObject jsonData = new JSONObject(t.toString());
					showShortToast(jsonData.getString("info"));
					if ("1".equals(jsonData.getString("status"))) {
						setResult(1);
						finish();
					}
				} catch (Exception e) {
					Logger.debug(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				recharge_but.setEnabled(true);
				showShortToast("网络连接出错");
			}
		});
	}
}
