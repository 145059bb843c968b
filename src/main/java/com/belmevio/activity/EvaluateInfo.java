/*
 * Shows an evaluation screen whose heading text comes from the launching intent. It sets up a
 * FinalBitmap loader with loading and failure images and a score listener on the radio group.
 * changeMyInfo posts a single named field together with the cached userid and account. Its
 * callback passes the reply to dealMyDatas, which shows the server's info message and closes the
 * screen when the status is "1".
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

public class EvaluateInfo extends FinalBaseActivity {
	
	String userid ;
	String account ; 
	/**
	 * Image loader created in onCreate, with its placeholder and failure images configured there.
	 */
	private FinalBitmap fb;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	
	@ViewInject(click = "personal_change_but", id = R.id.personal_change_but)
	Button personal_change_but;

	@ViewInject(id = R.id.evaluate_text)
	EditText evaluate_text;
	@ViewInject(id = R.id.evaluate_title)
	TextView evaluate_title;
	//rediobutton
	@ViewInject(id = R.id.radioGroup_score)
	RadioGroup radioGroup_score;
	
	String paramname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_info);
		// The launching intent must carry extras; the "title" string fills the heading.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		String inputType = bundle.getString("id");
		userid = SharedPreferencesCache.cacheGet("userid", "",this);
		// The account defaults to null here, while userid defaults to "".
		account= SharedPreferencesCache.cacheGet("useraccount", null,this);
		evaluate_title.setText(title);

		// fb配置
		fb = FinalBitmap.create(this);// 初始化FinalBitmap模块
		fb.configLoadingImage(R.drawable.tab_profile_disabled);
		fb.configLoadfailImage(R.drawable.button_user_help);
		radioGroup_score.setOnCheckedChangeListener(new radio_score());
		// above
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
	
	 /**
		 * 返回
		 * 
		 * @param v
		 */
		public void back(View v) {
			finish();
		}
		public void personal_change_but(View v){
			String newdata ="" + evaluate_text.getText() ;
		}
	
		/**
		 * 修改个人信息
		 */
		public void changeMyInfo(final String paramname,final String paramvalue){
			
			// paramname is used as the request key and paramvalue as its value, so the field that
			// is changed is chosen by the caller.
			AjaxParams params = new AjaxParams();
			
			params.put(paramname,paramvalue);
			
			params.put("userid", userid);
			params.put("account", account);
			
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.estate-service.example/api/changeMyInfo", params,new AjaxCallBack<Object>() {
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
					// Success only means an HTTP reply arrived; dealMyDatas decides from the
					// status field whether to close.
					dealMyDatas(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast("网络连接出错");
				}
			});
			
		}
		
		/**
		 * 处理返回的参数
		 * @param datas
		 */
		public void dealMyDatas(Object datas){
			if (datas != null) {
				try {
					// The toast shows the server's info for any parsed reply; a parse failure is
					// only logged and the screen stays open.
					JSONObject jsonData = new JSONObject(datas.toString());
					String status = jsonData.getString("status");
					String info = jsonData.getString("info");
					showShortToast(info);
					if("1".equals(status)){
						finish();
					}
				} catch (Exception e) {
					Logger.debug(e.getMessage());
				}
			}
		}
		

		private class radio_score implements RadioGroup.OnCheckedChangeListener{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radio0:
					
					
					break;
				case R.id.radio1:
					
					
					break;
					case R.id.radio2:
						
						
						break;
					case R.id.radio3:
						
						
						break;
					case R.id.radio4:
						
						
						break;
					}
					
				}
			}
}
