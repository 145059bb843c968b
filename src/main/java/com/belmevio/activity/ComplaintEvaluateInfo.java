/*
 * Lets the user rate a complaint from 1 to 5 with an optional text, then posts the rating to the
 * server with FinalHttp. The complaint id comes from the starting Intent's extras, and the radio
 * group listener keeps the chosen rank in a shared string field. The submit button sends id, text
 * and rank together. On a reply with status "1" the screen returns result code 44 to its caller
 * and closes; any other status only shows the server's info message.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ComplaintEvaluateInfo extends FinalBaseActivity {

	private FinalBitmap fb;

	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(click = "personal_change_but", id = R.id.personal_change_but)
	Button personal_change_but;

	@ViewInject(id = R.id.evaluate_title)
	TextView evaluate_title;

	@ViewInject(id = R.id.evaluate_text)
	EditText evaluate_text;

	@ViewInject(id = R.id.radioGroup_score)
	RadioGroup radioGroup_score;

	String account;
	String userid;
	String ids = "";
	/**
	 * This is the rank sent when no radio button is touched. It stays "5" until a choice changes
	 * it.
	 */
	String evaluateParame = "5";
	String paramname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_info);

		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle
		String title = bundle.getString("title");
		String id = bundle.getString("id");
		ids = id;
		
		//获取系统保存的userid
		userid = SharedPreferencesCache.cacheGet("userid", "",this);
		//获取系统保存的用户名
		account = SharedPreferencesCache.cacheGet("useraccount",null,this);
		
		evaluate_title.setText(title);

		fb = FinalBitmap.create(this);// 初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.tab_profile_disabled);// 设置默认加载的图片
		fb.configLoadfailImage(R.drawable.button_user_help);// 设置加载失败的图片
		radioGroup_score.setOnCheckedChangeListener(new radio_score());

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("评价");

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

	public void personal_change_but(View v) {
		changeMyInfo();
	}

	public void changeMyInfo() {

		AjaxParams params = new AjaxParams();
		params.put("id", ids);	

		// Appending "" turns the Editable into a String, so an empty field sends an empty text.
		String texts = evaluate_text.getText() + "";
			
		params.put("text", texts);
		params.put("rank", evaluateParame);
		

		FinalHttp fh = new FinalHttp();
		// The callback runs once the request ends. A network failure only shows a toast and keeps
		// the screen open, so the user can submit again.
		fh.post("http://www.app-host.example/api/ComplaintEvaluateInfo", params, new AjaxCallBack<Object>() {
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
				// 请求成功时调用

				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 请求失败时调用

				showShortToast("网络连接出错");

			}

		});

	}

	public void dealMyDatas(Object datas) {

		if (datas != null) {

			try {
				// 分析JSON数据
				JSONObject jsonData = new JSONObject(datas.toString());
				// 分析最外层
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				// 根据内容的不同，区别对待
				if ("1".equals(status)) {
					// The Intent carries no extras, because ComplainNewsActivity reacts to the
					// code 44 alone.
					Intent data = new Intent();
					// 返回结果码44，上一个Activity据此刷新
			        this.setResult(44, data);
					
					finish();

				}

			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}

	}
	private class radio_score implements
	android.widget.RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Maps the five buttons in order to ranks; for example, checking radio2 stores "3". An
			// id outside these cases leaves the previous rank in place.
			switch (checkedId) {
			case R.id.radio0:				
				evaluateParame = "1";			
				break;

			case R.id.radio1:				
				evaluateParame = "2";
				break;

			case R.id.radio2:				
				evaluateParame = "3";
				break;

			case R.id.radio3:				
				evaluateParame = "4";
				break;

			case R.id.radio4:				
				evaluateParame = "5";
				break;
			}

		}
	}
}
