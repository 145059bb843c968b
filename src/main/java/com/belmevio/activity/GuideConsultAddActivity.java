/*
 * Collects a new consultation (title, description, details, category and recipient) and posts it
 * to the service, returning result code 1 to the caller when the server answers with status 1. The
 * category comes back from ConsultType through onActivityResult, which sets typeid and typeValue.
 * The radio group sets receiveid to 0 or the cached community id. but validates the form and calls
 * addInfo, which disables the submit button while the request runs and hands the reply to
 * dealMyDatas.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class GuideConsultAddActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.consult_who)
	Spinner consult_who;
	@ViewInject(id = R.id.consult_type)
	Spinner consult_type;

	@ViewInject(id = R.id.radio0)
	RadioButton radio0;
	@ViewInject(id = R.id.radio1)
	RadioButton radio1;

	@ViewInject(id = R.id.consult_title)
	EditText consult_title;
	@ViewInject(id = R.id.consult_info)
	EditText consult_info;
	@ViewInject(id = R.id.consult_explain)
	EditText consult_explain;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;
	@ViewInject(id = R.id.consult_type_but)
	Button consult_type_but;

	/**
	 * typeValue and typeid stay unset until ConsultType returns a result; but refuses to submit
	 * while either is empty or null, and typeValue is what addInfo sends as subtype.
	 */
	String typeValue = "";
	String account;
	String ThisUserid;
	/**
	 * Recipient id sent with the consultation: 0 for the first radio option, the cached community
	 * id for the second.
	 */
	String receiveid = "0";
	String typeid;
	@ViewInject(id = R.id.consult_who_radioGroup)
	RadioGroup consult_who_radioGroup;

	String sexTop;

	String communityid;

	private ArrayAdapter<String> whoAdapter;
	/**
	 * Labels for the consult_who spinner; but reads only its selected row id.
	 */
	private static final String[] who = { "平台运营商", "社区物管" };

	private ArrayAdapter<String> typeAdapter;
	/**
	 * Labels for the consult_type spinner; its selection is never read, because the category sent
	 * comes from ConsultType.
	 */
	private static final String[] type = { "社区咨询", "物业咨询" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_consult_add);

		whoAdapter = new ArrayAdapter<String>(GuideConsultAddActivity.this,
				android.R.layout.simple_spinner_item, who);
		typeAdapter = new ArrayAdapter<String>(GuideConsultAddActivity.this,
				android.R.layout.simple_spinner_item, type);

		whoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		consult_who.setAdapter(whoAdapter);
		consult_type.setAdapter(typeAdapter);

		ThisUserid = SharedPreferencesCache
				.cacheGet("userid", "", GuideConsultAddActivity.this);
		// account and communityid default to null when not cached, unlike the user id, which
		// defaults to an empty string.
		account = SharedPreferencesCache.cacheGet("useraccount", null,
				GuideConsultAddActivity.this);

		communityid = SharedPreferencesCache.cacheGet("communityid", null,
				GuideConsultAddActivity.this);

		// Without a community id the second recipient option is hidden, leaving receiveid at 0.
		if ("".equals(communityid) || communityid == null) {
			radio1.setVisibility(View.GONE);
		}

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("咨询");
		list_view_but.setVisibility(View.VISIBLE);

		list_view_but.setText("提交");

		consult_type_but.setOnClickListener(new type_but());

		consult_who_radioGroup.setOnCheckedChangeListener(new radio_but());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	// Choose type
	private class type_but implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GuideConsultAddActivity.this,
					ConsultType.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "consult");
			intent.putExtras(bundle);
			// Request code 100 is not checked on return; onActivityResult reacts only to result
			// code 1.
			startActivityForResult(intent, 100);
		}
	}

	private class radio_but implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// The second option needs a cached user id that is neither empty nor the text "null",
			// plus a community id. Without a community id the first option is checked again, which
			// fires this listener and sets receiveid back to 0.
			switch (checkedId) {
			case R.id.radio0:
				receiveid = "0";
				break;
			case R.id.radio1:

				if (!"".equals(ThisUserid) && ThisUserid != null
						&& !"null".equals(ThisUserid)) {

					if (!"".equals(communityid) && communityid != null) {
						receiveid = communityid;
					} else {
						receiveid = "0";

						radio0.setChecked(true);
						showShortToast("您不是居民，不能选择此对象！");
					}

				} else {
					showShortToast("请先登录！");
				}

				break;

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On result code 1 the picker's extras supply the label shown on the button, typeid from
		// regionid and typeValue from regionpid.
		if (1 == resultCode) {
			String type = data.getExtras().getString("type");
			typeid = data.getExtras().getString("regionid");
			typeValue = data.getExtras().getString("regionpid");
			consult_type_but.setText(type);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// the Adder
	public void but(View v) {
		// Text fields are concatenated with an empty string to get plain strings; who is the
		// selected row id of consult_who written as text.
		String title = consult_title.getText() + "";
		String info = consult_info.getText() + "";
		String explain = consult_explain.getText() + "";

		String who = consult_who.getSelectedItemId() + "";

		// Any empty field or missing category shows a toast and sends nothing.
		if ("".equals(title) || "".equals(info) || "".equals(explain)
				|| "".equals(who) || "".equals(typeValue) || typeValue == null
				|| "".equals(typeid) || typeid == null) {
			showShortToast("输入的内容不能为空！");
		} else {
			addInfo(title, info, explain);
		}
	}

	// 提交咨询方法
	public void addInfo(String title, String descc, String contents) {
		// descc carries the info field and contents the explain field, the names
		// GuideConsultActivity reads back when it lists consultations.
		AjaxParams params = new AjaxParams();
		params.put("userid", ThisUserid);
		params.put("communityid", communityid);
		params.put("title", title);
		params.put("descc", descc);
		params.put("contents", contents);
		params.put("subtype", typeValue);
		params.put("type", "consult");
		params.put("receiveid", receiveid);

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.consult-service.example/api/addConsult", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// The submit button stays disabled until a failure, a non-1 status or a
						// parse error enables it again, so a second tap cannot start another post
						// while this one runs.
						list_view_but.setEnabled(false);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						list_view_but.setEnabled(false);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						list_view_but.setEnabled(true);
						showShortToast("网络连接出错");
					}

				});
	}

	/**
	 * Toasts the server's info text. Status 1 returns result code 1, which makes
	 * GuideConsultActivity reload page zero, and closes the screen. Any other status or a parse
	 * error enables the submit button again, and a null reply changes nothing.
	 */
	public void dealMyDatas(Object datas) {
		if (datas != null) {
			try {

				JSONObject jsonData = new JSONObject(datas.toString());

				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				showShortToast(info);

				if ("1".equals(status)) {

					Intent data = new Intent();
					setResult(1, data);

					finish();
				} else {
					list_view_but.setEnabled(true);
				}

			} catch (Exception e) {
				Logger.debug(e.getMessage());
				list_view_but.setEnabled(true);
			}
		}

	}

}
