/*
 * Shows the delivery methods offered for an organisation id passed as the "oid" extra and returns
 * the tapped one to the caller with result code 2. getMoreOrNewItem posts the organisation id with
 * page "0" and passes the reply to dealMyDatas. dealMyDatas appends one entry per method to five
 * parallel lists and binds the display names to the ListView. The click handler reads the same
 * index from every list, so the lists must grow together.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

//选择物流
public class SelectSendGoodsType extends FinalBaseActivity{
		@ViewInject(id=R.id.listView1)
		ListView select_region_list;
		@ViewInject(id=R.id.tv_above_title)
		TextView tv_above_title;
		@ViewInject(id=R.id.tv_above_click)
		ImageView tv_above_click;
		@ViewInject(click="back",id=R.id.tv_above_return)
		ImageView tv_above_return;
		
		
		/**
		 * Parallel lists indexed by row: listName holds the displayed "name fee元" text, and the
		 * other lists hold the values returned on selection.
		 */
		List<String> listName = new ArrayList<String>();
		List<String> listSendId = new ArrayList<String>();
		List<String> listOrgId = new ArrayList<String>();
		List<String> ListSendMoney = new ArrayList<String>();
		List<String> ListIsNotPay = new ArrayList<String>();
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.commonality_news_page);
			tv_above_return.setVisibility(View.VISIBLE);
			tv_above_click.setVisibility(View.GONE);
			tv_above_title.setText("选择配送方式");
			
			// The launcher must supply an "oid" extra, which is sent as the orgid parameter.
			Bundle bundle = getIntent().getExtras();
			String oid = bundle.getString("oid");
			// Only page "0" is ever requested here.
			getMoreOrNewItem("0", oid);
			select_region_list.setOnItemClickListener(new select_this_list());
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		
		public void back(View v){
			
			finish();
		}
		
		
		//选择配送方式
		public void getMoreOrNewItem(final String page, String orgid) {
			AjaxParams params = new AjaxParams();
			params.put("orgid", orgid);
			params.put("page", page);
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.mall.example/api/mobileFindGoodsSendType",params, new AjaxCallBack<Object>() {
				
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
		 * The info value is read but not used, and rows are built only when status is "1"; keys
		 * read without being used must still exist, since getString throws on a missing key and
		 * the catch only logs it.
		 */
		public void dealMyDatas(Object datas){
			try {
				if(datas!=null){
				
					JSONObject jsonData = new JSONObject(datas.toString());
					String status = jsonData.getString("status");
					jsonData.getString("info");
					if("1".equals(status)){
						
						JSONArray DataList = jsonData.getJSONArray("datas");
						for(int i =0;i<DataList.length();i++){
							JSONObject jsonObject2 = DataList.getJSONObject(i);
							String shipping_id = jsonObject2.getString("shipping_id");//id
							jsonObject2.getString("shipping_code");
							String shipping_name = jsonObject2.getString("shipping_name");//配送方式名称
							jsonObject2.getString("shipping_desc");
							String insure = jsonObject2.getString("insure");//配送费
							String support_cod = jsonObject2.getString("support_cod");//是否支持货到付款
							jsonObject2.getString("enabled");
							String shop_id = jsonObject2.getString("shop_id");//机构id
							jsonObject2.getString("create_time");
							jsonObject2.getString("shipping_order");
									
								// Example: shipping_name "Express" with insure "10" is shown as
								// "Express 10元", and insure is also kept on its own as the fee
								// returned to the caller.
								listName.add(shipping_name+" "+insure+"元");
								listSendId.add(shipping_id);
								listOrgId.add(shop_id);
								ListSendMoney.add(insure);
								ListIsNotPay.add(support_cod);
								// The adapter is rebuilt after each appended row, so if parsing
								// stops on an exception, the rows added so far are already on
								// screen.
								select_region_list.setAdapter(new ArrayAdapter(SelectSendGoodsType.this,
										android.R.layout.simple_list_item_1,listName));
								
								}
							
								
							}
				}
				
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}
		private class select_this_list implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the clicked row position and serves as the shared index into all five
				// lists.
				String name = listName.get(arg2);
				String sendId = listSendId.get(arg2);
				String orgId = listOrgId.get(arg2);
				String sendMoney = ListSendMoney.get(arg2);
				String isPay = ListIsNotPay.get(arg2);
				if (name!=null) {
					Intent data = new Intent();
					data.putExtra("name", name);
					data.putExtra("sendId", sendId);
					data.putExtra("orgId", orgId);
					data.putExtra("sendMoney", sendMoney);
					data.putExtra("isPay", isPay);
					// The caller receives result code 2 with the extras name, sendId, orgId,
					// sendMoney and isPay, where isPay holds the support_cod value.
					setResult(2, data);
					finish();

				} else {
					showShortToast("没选中配送方式！");
				}
			}

		}
		
}
