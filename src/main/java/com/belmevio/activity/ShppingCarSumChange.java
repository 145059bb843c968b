/*
 * Edits the quantity of one cart record. onCreate takes the record id and current quantity from
 * the intent. The minus and plus buttons change the number in text_sum, and confirm posts the
 * record id and the typed quantity. A "1" status closes the screen with result code 1. Other
 * replies show the server's info text, and errors show a toast, leaving the screen open.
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

public class ShppingCarSumChange extends FinalBaseActivity {
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
	@ViewInject(id=R.id.list_view_but,click="but")Button list_view_but;
	@ViewInject(id=R.id.text_sum)EditText text_sum;
	@ViewInject(id=R.id.button_minus,click="sum")Button button_minus;
	@ViewInject(id=R.id.button_add,click="sum")Button button_add;
	
	String userid;
	String account;
	/**
	 * Cart record id from the intent, posted as recId.
	 */
	String id;
	//商品数量
	int goods_sum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car_sum_change);
		
		
		//得到了商品信息
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		String sum = bundle.getString("sum");
		text_sum.setText(sum);
		//商品的数量
		goods_sum = Integer.parseInt(sum);
		//取得用户的id
		userid = SharedPreferencesCache.cacheGet("userid",  "", this);
		
		//标题申明
		tv_above_return.setVisibility(View.VISIBLE);tv_above_click.setVisibility(View.GONE);tv_above_title.setText("修改商品数量");list_view_but.setText("确定");list_view_but.setVisibility(View.VISIBLE);
		
		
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
	
	//确定按钮
	public void but(View v){
		String goods = ""+text_sum.getText();
		// Empty text is rejected here, and the exact string "0" below; the text is compared as a
		// string, so a value such as "00" is sent as typed.
		if(!"".equals(goods) && goods.length()>0 && goods!=null ){
			if("0".equals(goods)){
				showShortToast("商品数量不能为0");	
			}else{
				// The raw text is posted as sum; no numeric conversion happens on this path.
				getDeleteApi(id,goods);
			}
		}else{
			showShortToast("数量不能为空！");
			
		}
		
				
	}
	
	//数量加减
	public void sum(View v){
		String textsum = ""+text_sum.getText();
		switch(v.getId()){
		case R.id.button_minus://减
			// An empty field is treated as 1 and written back, so minus on an empty field shows 1.
			if("".equals(textsum) || textsum == null){
				textsum = "1";
				text_sum.setText(textsum);
			}
			
			goods_sum = Integer.parseInt(textsum);
			// Only values above 1 are decreased: 3 becomes 2, 1 stays 1, and 0 or negative values
			// are left unchanged.
			if(goods_sum!=1){
				if(goods_sum>1){
					goods_sum -= 1;
					text_sum.setText(""+goods_sum);
				}
			}
			
			
			break;
		case R.id.button_add://加
			// An empty field counts as 0, so plus gives 1; there is no upper limit, and text
			// beyond the int range makes parseInt throw.
			if("".equals(textsum) || textsum == null){
				textsum = "0";
			}
			goods_sum = Integer.parseInt(textsum);
			
			goods_sum += 1;
			text_sum.setText(""+goods_sum);
			break;
		
		}
	}
	
	
	//获取网络数据-修改数量
	public void getDeleteApi(String recId,String sum){
		AjaxParams params = new AjaxParams();
		params.put("recId", recId);
		params.put("sum", sum);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileChangeGoodsSum", params, new AjaxCallBack<Object>() {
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
				dealDeleteApi(t);
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				
			}
			
		});
	}
	//处理返回数据
	public void dealDeleteApi(Object datas) {
		if(datas!=null){
			try {			
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				
				// Result code 1 with an empty intent goes back to the caller; on any other status
				// the server's info text is shown and the screen stays open.
				if("1".equals(status)){			
					Intent data = new Intent(); 
					setResult(1, data);  
				    this.finish(); 
				}else{
					showShortToast(info);
				}
				
			} catch (Exception e) {
				Logger.debug(e.getMessage());
				// Malformed JSON or a missing status or info field ends up here.
				showShortToast("数据解析出错");
			}
		}
	}
}
