/*
 * Collects a text comment and a 1–5 star score for a goods item and posts them to the server. The
 * item ids and display name come from the launching intent, and the user's name and account come
 * from the cache. The radio listener writes the score into fen, and personal_change_but checks the
 * text and score before calling EvaluateAdd. On a reply with status "1", the screen returns result
 * code 1 and finishes.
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

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GoodsEvaluateInfo extends FinalBaseActivity {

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
	
	/**
	 * gid and orgId come from the intent extras and are sent as the gid and oid parameters.
	 */
	String gid ;
	String orgId ;
	String thisUserid ;
	String thisAccount ;
	String thisUserName ;
	/**
	 * Chosen score: 0 until a radio button is checked, then 1–5.
	 */
	int  fen= 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_info);
		// The launching intent must carry extras with gid, orgId and name; name is shown as the
		// heading.
		Bundle bundle = getIntent().getExtras();
		gid = bundle.getString("gid");
		orgId = bundle.getString("orgId");
		String name = bundle.getString("name");
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",this);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",this);
		// Missing cache values default to "", so the name and account parameters may be sent
		// empty.
		thisUserName = SharedPreferencesCache.cacheGet("user_name", "",this);
		evaluate_title.setText(name);
		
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
		/**
		 * Checks run in order: empty text first, then a missing score. Only when both pass is the
		 * comment posted, with the score as a string, for example "4".
		 */
		public void personal_change_but(View v){
			String newdata = evaluate_text.getText() + "";
			// Whitespace-only text has length above 0, so it passes this check.
			if(newdata.length()<=0){
				showShortToast("评论内容不能为空");
			}else if(fen<=0){
				showShortToast("请选择评分");
			}else{
				EvaluateAdd(newdata,fen +"");
			}
		}
		
		/**
		 * 发表商品评论
		 * @param comment
		 * @param star
		 */
		public void EvaluateAdd(final String comment,final String star){
			
			AjaxParams params = new AjaxParams();
			
			params.put("gid",gid);
			params.put("oid",orgId);
			params.put("name",thisUserName);
			params.put("account", thisAccount);
			params.put("comment",comment);
			params.put("star",star);
			FinalHttp fh = new FinalHttp();
			// The reply is handled asynchronously; pressing the button again before it arrives
			// sends another post.
			fh.post("http://www.estate-service.example/api/mobileGoodsEvaluateAdd", params,new AjaxCallBack<Object>() {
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
					JSONObject jsonData = new JSONObject(datas.toString());
					String status = jsonData.getString("status");
					String info = jsonData.getString("info");
					showShortToast(info);
					if("1".equals(status)){
						Intent data=new Intent();
						// Result code 1 with an empty intent tells the caller the evaluation was
						// saved; any other status leaves the screen open with the info toast.
						setResult(1,data);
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
				// The buttons map to scores in order: radio0 gives 1 and radio4 gives 5. An id
				// outside these five leaves fen unchanged.
				switch(checkedId){
				case R.id.radio0:
					fen = 1;
					
					break;
				case R.id.radio1:
					fen=2;
					
					break;
					case R.id.radio2:
						fen=3;
						
						break;
					case R.id.radio3:
						fen=4;
						
						break;
					case R.id.radio4:
						fen=5;
						break;
					}
					
				}
			}
}
