/*
 * Lets the user score a help request from 1 to 5, add a written comment and submit both. onCreate
 * reads the request id and heading from the launching intent, and the radio-group listener keeps
 * the rank field in step with the checked button. The submit button posts text, id and rank with
 * FinalHttp. dealMyDatas then reads the JSON reply, shows its message and closes the screen only
 * when the status is "1".
 */
package com.belmevio.activity;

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

/***
 * 求助评价页面
 * */
public class HelpApplyEvaluateActivity extends FinalBaseActivity {

	@ViewInject(click="personal_change_but",id = R.id.personal_change_but)
	Button personal_change_but;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click="back",id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.evaluate_title)
	TextView evaluate_title;
	@ViewInject(id = R.id.evaluate_text)
	EditText evaluate_text;
	@ViewInject(id = R.id.radioGroup_score)
	RadioGroup radioGroup_score;
	
	
	String paramname;
	String userid;
	String id;
	String account;
	/**
	 * Sent as a string from "1" to "5"; it starts at "5", so a submission made without touching
	 * the radio group sends the top score.
	 */
	String rank = "5";
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_info);

		// The launching intent must carry extras; getExtras returns null when there are none, and
		// the getString call would then throw a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		id = bundle.getString("id");

		// The cached user id falls back to "" and the account to null when nothing has been
		// stored.
		userid = SharedPreferencesCache.cacheGet( "userid", "", this);
		account = SharedPreferencesCache.cacheGet( "useraccount", null, this);
		
		evaluate_title.setText(title);
		// Placeholder images are set for while a bitmap loads and for when loading fails.
		fb = FinalBitmap.create(HelpApplyEvaluateActivity.this);// 初始化FinalBitmap模块

		fb.configLoadingImage(R.drawable.tab_profile_disabled);// 设置默认图片
		fb.configLoadfailImage(R.drawable.button_user_help);

		// Registered here so that every later change of the checked button rewrites rank before
		// submission.
		radioGroup_score.setOnCheckedChangeListener(new radio_score());
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("评价");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// 返回
		public void back(View v) {
			finish();
		}

	// 提交评价
	public void personal_change_but(View v) {
		
		// Concatenating with "" turns the Editable into a String; an empty box sends "".
		String text = evaluate_text.getText() + "";
		changeMyInfo(paramname,text);
	}
	
	
	/**
	 * 网络请求提交评价并接收数据
	 * 
	 * @param paramname
	 * @param text 评价内容
	 */
	public void changeMyInfo(String paramname,String text) {
	
		// The form holds the comment text, the request id from the intent and the current rank.
		AjaxParams params = new AjaxParams();

		params.put("text", text);
		params.put("id", id);
		params.put("rank", rank);
		
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.service.example/api/HelpApplyEvaluate", params,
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
						// Only a successful reply reaches dealMyDatas; on failure the screen stays
						// open with its input intact, so the user can submit again.
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}

				});
	}

	// 处理返回的数据 字符串
	public void dealMyDatas(Object datas) {
		// A null reply is ignored silently, with no toast.
		if (datas != null) {
			JSONObject jsonData;
			try {
				// A reply such as {"status":"1","info":"ok"} shows "ok" and closes the screen. Any
				// other status shows info and stays open. Non-JSON text or a missing key throws,
				// and the catch shows "提交失败".
				jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				
				showShortToast(info);
				
				if("1".equals(status)){
					finish();
				}

			} catch (Exception e) {
				Logger.debug(e.getMessage());
				showShortToast("提交失败");
			}
		}
	}
	
	
	// 切换评分
		private class radio_score implements RadioGroup.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 to radio4 map to "1" to "5"; any other id leaves rank unchanged.
				switch (checkedId) {
				case R.id.radio0:
					rank = "1";
					break;
				case R.id.radio1:
					rank = "2";
					break;
				case R.id.radio2:
					rank = "3";
					break;
				case R.id.radio3:
					rank = "4";
					break;
				case R.id.radio4:
					rank = "5";
					break;
	
				default:
					break;
				}
			}
		}

}
