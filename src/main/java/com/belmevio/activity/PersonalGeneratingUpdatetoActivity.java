/*
 * Edits the power amount of one existing generating record. The record id and the current amount
 * come in the extras, and the amount is shown for editing. Saving posts the id, user id, community
 * id and new amount to the add-generating endpoint. On status 1 it sets result code 1 and closes;
 * otherwise the server's info toast is all the user sees.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
 * 修改发电：修改已提交或被退回的发电记录的发电量（发电接口带上记录id），成功返回结果码1。
 */
public class PersonalGeneratingUpdatetoActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.list_view_but, click = "list_view_but") Button list_view_but;
	@ViewInject(id = R.id.generating_text) EditText generating_text;

	/**
	 * Kept for the save request; it is the only value sent that comes neither from preferences nor
	 * from the input field.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_generating_updateto);
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		// 列表传来的发电量带有单位，如"12kcal"
		String generating = bundle.getString("generating");
		// replace removes every occurrence of the unit, not just one at the end; a missing extra
		// leaves the field empty instead of showing null.
		generating_text.setText(generating == null ? "" : generating.replace("kcal", ""));

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("修改发电");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("保存");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	public void list_view_but(View v) {
		// The input is trimmed first, so input of only spaces counts as empty and is rejected
		// before any request is made.
		String generating = generating_text.getText().toString().trim();
		if ("".equals(generating)) {
			showShortToast("发电量不能为空！");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		// The user and community ids come from shared preferences and are empty strings when
		// nothing is stored.
		params.put("userid", SharedPreferencesCache.cacheGet("userid", "", this));
		params.put("communityid", SharedPreferencesCache.cacheGet("communityid", "", this));
		params.put("generating", generating);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-service.example/api/addGenerating", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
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
				showShortToast("网络连接出错");
			}
		});
	}
}
