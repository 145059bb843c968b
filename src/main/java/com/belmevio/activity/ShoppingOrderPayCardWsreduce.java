/*
 * Collects a prepaid card number and password to pay one order. onCreate reads the order id,
 * amount and order number from the launching intent and the account from the preference cache. but
 * checks the inputs, getApiPayment posts them, and dealPayment reads the JSON reply. A "1" status
 * ends the screen with result code 4, and any other status shows the server's message. The confirm
 * button is disabled while a request is in flight.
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

public class ShoppingOrderPayCardWsreduce extends FinalBaseActivity {
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
	@ViewInject(id=R.id.order_account)EditText order_account;
	@ViewInject(id=R.id.order_money)TextView order_money;
	@ViewInject(id=R.id.order_num)TextView order_num;
	@ViewInject(id=R.id.order_key)EditText order_key;
	@ViewInject(id=R.id.order_ka)EditText order_ka;
	@ViewInject(id=R.id.order_but,click="but")Button order_but;
	
	/**
	 * Loaded in onCreate from the "useraccount" preference, or "" if it was never stored; this
	 * value, not the text typed into order_account, is what gets posted as account.
	 */
	String thisAccount;
	String oId;
	/**
	 * Shown in order_money and posted unchanged as the amtc parameter; no numeric parsing is done
	 * on it.
	 */
	String Omoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_order_pay_card_wsreduce);
				
		// The launching intent must carry extras, or getExtras returns null; any of the three keys
		// that is absent gives a null string, which shows up as "null" in the labels.
		Bundle bundle = getIntent().getExtras();
		oId = bundle.getString("oId");
		Omoney = bundle.getString("Omoney");
		String orderNum = bundle.getString("orderNum");		
		//设置支付金额和订单号
		order_money.setText("金额："+Omoney);
		order_num.setText("订单号："+orderNum);
		
		//得到当前用户账号
		thisAccount = SharedPreferencesCache.cacheGet("useraccount",  "", this);
				
		tv_above_return.setVisibility(View.VISIBLE);tv_above_click.setVisibility(View.GONE);tv_above_title.setText("一卡通支付");
		order_but.setText("确定");
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	//返回
	public void back(View v){
		this.finish();
	}
		
	//提交
	public void but(View v){
		// All three fields must be non-empty; order_account is only checked for content, and its
		// text is never sent.
		if(order_ka.getText().length()>0 && order_account.getText().length()>0 && order_key.getText().length()>0){
			getApiPayment(thisAccount,Omoney,""+order_ka.getText(),""+order_key.getText(),oId);
		}else{
			showShortToast("输入内容不能为空");
		}
	}
	
	//获取网络数据-订单支付
	public void getApiPayment(String account,String amtc,String cardId,String pwd,String oId){
		AjaxParams params = new AjaxParams();
		params.put("account", account);
		params.put("amtc", amtc);
		params.put("cardId", cardId);
		params.put("pwd", pwd);
		params.put("oId", oId);
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/MoblieCardWsreduce", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart(); 
				// Disabling at start keeps a second tap from posting a duplicate payment while
				// this request runs.
				order_but.setEnabled(false);
			}
			
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current); 
				order_but.setEnabled(false);
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t); 
				// The button stays disabled on a transport success; dealPayment enables it again
				// only when the server reports a non-"1" status, so a completed payment cannot be
				// resubmitted.
				order_but.setEnabled(false);
				dealPayment(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				// On a transport error the button is enabled again so the user can retry with the
				// same inputs.
				order_but.setEnabled(true);
			}
			
		});
	}
	//处理返回数据
	public void dealPayment(Object datas) {
		if(datas!=null){
			try {			
				// The reply must be a JSON object with string fields status and info; a missing
				// field or non-JSON text throws and falls to the catch below.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				
				if("1".equals(status)){	
					Intent data = new Intent(); 
					// Result code 4 with an empty intent reports success to the activity that
					// started this one for a result.
					setResult(4, data);  
				    this.finish(); 
				}else{
					showShortToast(info);
					order_but.setEnabled(true);
				}
				
			} catch (Exception e) {
				// A parse failure is logged and reported with the same toast as a network error.
				Logger.debug(e.getMessage());
				showShortToast("网络连接出错");
			}
		}
	}
}
