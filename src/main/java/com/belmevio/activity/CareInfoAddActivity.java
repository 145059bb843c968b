/*
 * Lets a logged-in user post a title and body as a new information item. The submit button checks
 * both fields, SendInfo posts them with the stored user id to AddReleaseInfoApi, and dealMyDatas
 * reads the reply. When the server accepts the post, the screen closes with result code 1 so that
 * CareInfoActivity reloads its list.
 */
package com.belmevio.activity;

import android.content.Intent;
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

public class CareInfoAddActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;//头部的标题
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.care_info_title)
	EditText care_info_title;
	@ViewInject(id = R.id.care_info_send)
	EditText care_info_send;
	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;// 右侧按钮
	String ThisUserid;
	String account;
	String gain_title;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_info_add_activity);
		// Defaults to an empty string when no user id is stored, and is sent as-is as the poster.
		ThisUserid=SharedPreferencesCache.cacheGet("userid", "", CareInfoAddActivity.this);
		account = SharedPreferencesCache.cacheGet("useraccount", null,
				CareInfoAddActivity.this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("信息发布");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("提交");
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
		String title=""+care_info_title.getText();
		String info=""+care_info_send.getText();
		// ""+getText() turns the editable text into a String. Whitespace-only input is not empty
		// and passes this check.
		if("".equals(title)||"".equals(info)){
			showShortToast("输入的内容不能为空！");
		}else{
			SendInfo(title,info);
		}
	}
	
	//发送
	public void SendInfo(String title,String  content) {
		AjaxParams params = new AjaxParams();
		// Matches the categoryId that CarePeopleActivity passes when it opens the publish list.
		params.put("categoryId", "73");//发布信息
		params.put("userid", ThisUserid);
		params.put("title", title);
		params.put("content", content);
		params.put("orgid", "");
		FinalHttp fh = new FinalHttp();
		fh.post(Constants.HTTP_URL+"AddReleaseInfoApi", params, new AjaxCallBack<Object>() {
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
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On network failure the screen stays open with the typed text kept, so the user
				// can submit again.
				showShortToast("网络连接出错");
			}
		});
	}

	// 数据处理
	public void dealMyDatas(Object datas) {
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// The server's info message is toasted for every parsed reply. Any status other
				// than "1" leaves the screen open.
				showShortToast(info);
				if("1".equals(status)){
					Intent data = new Intent();
					// Result code 1 is the value CareInfoActivity.onActivityResult checks before
					// reloading from page 0.
					setResult(1, data);
					finish();
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
				showShortToast("数据解析出错");
			}
		}
	}

}
