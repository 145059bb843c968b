/*
 * Confirms a property fee payment: the charge id, user id and amount come in the extras, are
 * listed for the user, and are posted to the pay-charge endpoint when the confirm button is
 * tapped. The server's info message is toasted. Status 1 sets result code 1 and closes the screen;
 * any other status keeps the screen open.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.Common.Constants;
import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 物业缴费：显示收费编号和金额，点击缴费向服务器提交。成功时返回结果码1。
 */
public class PaymentSelectActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.listView1) ListView listView1;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.personal_change_but, click = "but") Button personal_change_but;

	/**
	 * These are kept from onCreate so the button handler sends exactly the values that were shown.
	 */
	String id;
	String userid;
	String charge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("缴费");

		Bundle bundle = this.getIntent().getExtras();
		id = bundle.getString("id");
		userid = bundle.getString("userid");
		charge = bundle.getString("charge");

		ArrayList<String> text = new ArrayList<String>();
		text.add("收费编号：" + id);
		text.add("缴费金额：" + charge + "元");
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, text));
		personal_change_but.setText("确认缴费");
		// The layout's action button is reused here as the confirm control and made visible.
		personal_change_but.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	public void but(View v) {
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("userid", userid);
		params.put("charge", charge);
		FinalHttp fh = new FinalHttp();
		fh.post(Constants.HTTP_URL + "mobilePayCharge", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// The button is disabled while the request runs, so repeated taps cannot post the
				// same payment twice; both completion callbacks turn it back on.
				personal_change_but.setEnabled(false);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				personal_change_but.setEnabled(true);
				try {
					// The reply must be JSON with string fields info and status; a parse error or
					// a missing field is only logged, so no toast appears and the screen stays
					// open.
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
				personal_change_but.setEnabled(true);
				showShortToast("网络连接出错");
			}
		});
	}
}
