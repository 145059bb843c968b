/*
 * Lets a signed-in user submit a secondary card. The confirm handler checks that both text fields
 * are non-empty. AddmyCade then posts them to the server together with the user and community ids
 * cached in onCreate, and dealMyDatas reads the JSON reply. The ids must be loaded before any
 * submission, since the request uses those fields as they stand. On status "1" the activity
 * returns result code 1 to its caller and closes; any other reply only shows the server's info
 * text.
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

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyOtherKaAddActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;
	@ViewInject(id = R.id.complain_title_edit)
	EditText complain_title_edit;
	@ViewInject(id = R.id.complain_info_edit)
	EditText complain_info_edit;

	String ThisUserid;
	String account;
	String thisCommunityid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_other_ka_add_activity);
		
		// Missing keys fall back to the given defaults, so userid and communityid become empty
		// strings rather than null.
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", MyOtherKaAddActivity.this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, MyOtherKaAddActivity.this);
		thisCommunityid = SharedPreferencesCache.cacheGet("communityid", "",MyOtherKaAddActivity.this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增副卡");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("确定");
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	
	/**
	 * 点击返回上一层级
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	public void but(View v){
		// Concatenating with "" turns the Editable into a String; a field holding only spaces
		// still passes the length check below.
		String otherAaccount=""+complain_title_edit.getText();
		String bodyCade=""+complain_info_edit.getText();
		
		if(otherAaccount.length()>=1 && bodyCade.length()>=1){
			AddmyCade(otherAaccount,bodyCade);
		}else{
			showShortToast("输入的内容不能为空！");
		}
		
		
	}
/**
 * The first field's text is sent as account and the second as codeid; the post is asynchronous, so
 * this returns before any reply arrives.
 */
public void AddmyCade(String otherAaccount,String bodyCade){
		
		AjaxParams params = new AjaxParams();
		params.put("userid", ThisUserid);
		params.put("communityid", thisCommunityid);
		params.put("account", otherAaccount);
		params.put("codeid", bodyCade);

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-service.example/api/addOtherKa", params,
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
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");

					}
				});

	}
/**
 * 处理返回的数据
 * 
 * @param datas
 */
public void dealMyDatas(Object datas) {

	if (datas != null) {
		try {
			JSONObject jsonData = new JSONObject(datas.toString());
			String status = jsonData.getString("status");
			String info = jsonData.getString("info");
			showShortToast(info);
			// Result code 1 is the value a caller can test to learn the card was added; any other
			// status keeps the screen open with the input intact.
			if ("1".equals(status)) {
				
				Intent data =new Intent();
				setResult(1,data);
				finish();
			          }
			
		} catch (Exception e) {
			// A reply that is not JSON or lacks status or info is only logged, and nothing is
			// shown to the user, because the toast comes after both keys are read.
			Logger.debug(e.getMessage());
		}

	}

}



}
