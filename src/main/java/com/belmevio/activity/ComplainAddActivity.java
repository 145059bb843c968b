/*
 * Provides a form for filing a new complaint. The user picks a category from a spinner, fills in
 * three text fields, and the button posts them with the cached user and community ids. The
 * server's info message is toasted for every reply that parses. A reply with status "1" ends the
 * screen with result code 1, which makes ComplainActivity reload its list from page 0.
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

public class ComplainAddActivity extends FinalBaseActivity {
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;
	String gain_title;
	String id;
	String account;
	String ThisUserid;
	String thisCommunityid;
	@ViewInject(id = R.id.complain_who_spinner)
	Spinner complain_who_spinner;
	@ViewInject(id = R.id.complain_title_edit)
	EditText complain_title_edit;
	@ViewInject(id = R.id.complain_info_edit)
	EditText complain_info_edit;
	@ViewInject(id = R.id.complain_news_edit)
	EditText complain_news_edit;

	@ViewInject(id = R.id.complain_img1)
	TextView complain_img1;
	@ViewInject(id = R.id.complain_img2)
	TextView complain_img2;
	@ViewInject(id = R.id.complain_img3)
	TextView complain_img3;
	@ViewInject(id = R.id.complain_img4)
	TextView complain_img4;

	private ArrayAdapter<String> whoAdapter; // 投诉对象下拉框所用的adapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_add_activity);
		thisCommunityid = SharedPreferencesCache.cacheGet("communityid", "", this);

		 
		// A cached community id adds the third category. Without one only the first two are
		// offered, so positions 0 and 1 mean the same category in both cases.
		if (!"".equals(thisCommunityid) && !"null".equals(thisCommunityid) && thisCommunityid != null) {
			String who2[] = { "网站服务", "商铺服务", "物业服务" };
			whoAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, who2);
		}else{
			String who[] = { "网站服务", "商铺服务" };
			whoAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, who);	
		} 
		  
		
		
		whoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		complain_who_spinner.setAdapter(whoAdapter);
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增投诉");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("提交");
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

	/**
	 * For a spinner backed by an ArrayAdapter, getSelectedItemId returns the position, so who is
	 * "0", "1" or "2", the codes ComplainActivity turns back into labels. The emptiness check
	 * rejects only empty text; whitespace passes.
	 */
	public void but(View v) {
		long sum = complain_who_spinner.getSelectedItemId();
		String who =sum + "";
		String title = complain_title_edit.getText() + "";
		String info = complain_info_edit.getText() + "";
		String news = complain_news_edit.getText() + "";

		if ("".equals(title) || "".equals(info) || "".equals(news)
				|| "".equals(who)) {
			showShortToast("输入的内容不能为空！");
		} else {
			AddInfo(title, info, news, who);
		}
	}

	public void AddInfo(String title, String descc, String contents,
			String subtype) {
		AjaxParams params = new AjaxParams();
		// 需要在传递的参数都可以象下面的方式定义
		params.put("userid", ThisUserid);
		// This is an empty string when no community id was cached.
		params.put("communityid", thisCommunityid);
		params.put("orgid", "");
		params.put("shopid", "");
		params.put("title", title);
		params.put("descc", descc);
		params.put("contents", contents);
		params.put("type", "complaint");

		params.put("subtype", subtype);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.complaint-portal.example/api/complaintAddApi", params,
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
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On a network failure the form stays open with its input kept, so the
						// user can submit again.
						showShortToast("网络连接出错");
					}
				});
	}

	/**
	 * A status other than "1" keeps the form open with its input after the message is shown. Parse
	 * errors are only logged.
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
					// The result is set before finish so that ComplainActivity receives code 1 and
					// reloads from page 0.
					setResult(1, data);
					finish();
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}
	}
}
