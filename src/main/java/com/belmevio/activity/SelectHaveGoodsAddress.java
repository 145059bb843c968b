/*
 * Lists a user's saved delivery addresses from the mall API. Depending on the doType extra, it
 * either returns the tapped address to the calling screen or offers to delete it.
 * getApiFindGoodsAddress posts the user id and passes the reply to dealAddress, which appends one
 * entry per address to six parallel lists and binds the display list to the ListView. The row
 * click handler reads the same index from every list, so the lists must stay in step. Adding an
 * address through ShoppingOrderAddRegion and deleting one both clear all six lists and refetch,
 * because dealAddress only appends.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class SelectHaveGoodsAddress extends FinalBaseActivity{
		@ViewInject(id=R.id.listView1)
		ListView select_region_list;
		@ViewInject(id=R.id.tv_above_title)
		TextView tv_above_title;
		@ViewInject(id=R.id.tv_above_click)
		ImageView tv_above_click;
		@ViewInject(click="back",id=R.id.tv_above_return)
		ImageView tv_above_return;
		@ViewInject(click="but",id=R.id.personal_change_but)
		Button personal_change_but;
		
		/**
		 * Six parallel lists indexed by list row: listregion holds the displayed text and the
		 * others hold the parts handed back to the caller, and each parsed address adds exactly
		 * one element to every list.
		 */
		List<String> listregion = new ArrayList<String>();
		List<String> addresssList = new ArrayList<String>();
		List<String> haveGoodsUserList = new ArrayList<String>();
		List<String> mobileList = new ArrayList<String>();
		List<String> zipCodeList = new ArrayList<String>();
		List<String> AddressId = new ArrayList<String>();
		
		String thisUserid;
		/**
		 * Mode flag from the launching intent: "1" means pick an address and return it, while any
		 * other value, including null, makes a row tap ask to delete that address.
		 */
		String doType;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.commonality_news_page);
			
			// getExtras returns null when the intent carries no extras, so the launcher must
			// supply both thisUserid and doType.
			Bundle bundle = getIntent().getExtras();
			thisUserid = bundle.getString("thisUserid");
			doType = bundle.getString("doType");
			
			tv_above_return.setVisibility(View.VISIBLE);
			tv_above_click.setVisibility(View.GONE);
			if("1".equals(doType)){
				tv_above_title.setText("选择收货地址");
			}else{
				tv_above_title.setText("管理我的收货地址");
			}
			personal_change_but.setText("添加");
			personal_change_but.setVisibility(View.VISIBLE);
			
			// The fetch is asynchronous, so the list stays empty with no adapter until dealAddress
			// runs on the reply.
			getApiFindGoodsAddress(thisUserid);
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
		public void but(View v){
			//添加
			Intent it = new Intent(SelectHaveGoodsAddress.this,ShoppingOrderAddRegion.class);
			Bundle bundle = new Bundle();
			it.putExtras(bundle);
			// Request code 0 is never checked on return; onActivityResult reloads whenever the add
			// screen answers with result code 1.
			startActivityForResult(it, 0);
			
		}
		/**
		 * Builds the delete confirmation for one address: only the positive button sends the
		 * delete request with the given address_id, and the negative one just closes the dialog.
		 */
		public void messageShow(final String aid){
			AlertDialog.Builder builder = new AlertDialog.Builder(SelectHaveGoodsAddress.this);
			builder.setTitle("是否删除本条收货地址？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					getApiDelectReceivingAddress(aid);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		//选择收货地址列表
		public void getApiFindGoodsAddress(String userid){
			// Posts the user id as the userid form parameter; on success the raw reply goes to
			// dealAddress, and on failure only a network error toast is shown and the current list
			// is left as it is.
			AjaxParams params = new AjaxParams();
			params.put("userid", userid);
			
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.mall.example/api/mobileFindUserGoodsAddress",params, new AjaxCallBack<Object>() {
				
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
					dealAddress(t);
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast("网络连接出错");
				}
			});
		}
		/**
		 * Expects a JSON object with status, info and a datas array; info is toasted for any
		 * status, and rows are added only when status is "1".
		 */
		public void dealAddress(Object datas){
			try {
				if(datas!=null){
					JSONObject jsonData = new JSONObject(datas.toString());
					String status = jsonData.getString("status");
					String info = jsonData.getString("info");
					showShortToast(info);
					if("1".equals(status)){
						
						JSONArray DataList = jsonData.getJSONArray("datas");
						// Several fields are read without being used, which still makes each of
						// them required: a missing key throws JSONException, and the catch below
						// ends parsing before the adapter is set, leaving rows already added in
						// the lists.
						for(int i =0;i<DataList.length();i++){
							JSONObject DataObj = DataList.getJSONObject(i);
							String address_id = DataObj.getString("address_id");//收货地址id
							DataObj.getString("user_id");
							String consignee = DataObj.getString("consignee");//收货人
							DataObj.getString("email");
							String address = DataObj.getString("address");//详细地址
							String zipcode = DataObj.getString("zipcode");//邮编
							DataObj.getString("tel");
							String mobile = DataObj.getString("mobile");//手机
							DataObj.getString("sign_building");
							DataObj.getString("best_time");
							String districtName = DataObj.getString("districtName");//4级地址所有名字
							
									// Row text example: districtName "D", address "A", consignee
									// "C", mobile "M" and zipcode "Z" give "D A （C收）  M  Z".
									listregion.add(districtName+" "+address+" （"+consignee+"收） "+" "+mobile+"  "+zipcode);
									addresssList.add(address);
									haveGoodsUserList.add(consignee);
									mobileList.add(mobile);
									zipCodeList.add(zipcode);
									AddressId.add(address_id);
								}
					}
					// A new adapter over listregion is created for every parsed reply, including
					// one whose status is not "1", so the view then shows whatever the lists
					// currently hold.
					select_region_list.setAdapter(new ArrayAdapter(SelectHaveGoodsAddress.this,
							android.R.layout.simple_list_item_1,listregion));
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}
		/**
		 * Row click handler; arg2 is the row position and serves as the index into all six lists.
		 */
		private class select_this_list implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				String region = listregion.get(arg2);
				String address = addresssList.get(arg2);
				String haveGoodsUser = haveGoodsUserList.get(arg2);
				String mobile = mobileList.get(arg2);
				String zipCode = zipCodeList.get(arg2);
				String Aid = AddressId.get(arg2);
				// In pick mode the chosen address parts go back to the caller under fixed extra
				// keys with result code 1, and the districtName extra carries the full display
				// text rather than only the district name.
				if("1".equals(doType)){
					if (region!=null) {
						Intent data = new Intent();
						data.putExtra("districtName", region);
						data.putExtra("address", address);
						data.putExtra("haveGoodsUser", haveGoodsUser);
						data.putExtra("mobile", mobile);
						data.putExtra("zipCode", zipCode);
						data.putExtra("address_id", Aid);

						setResult(1, data);
						finish();

					} else {
						showShortToast("没选中地址！");
					}
				}else{
					// In manage mode a tap only opens the delete confirmation for that row's
					// address_id.
					messageShow(Aid);
				}
				
			}

		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 1 from the add screen triggers a reload; any other code keeps the
			// current list.
			if(1==resultCode){
				// The lists are cleared before the refetch so that appending in dealAddress does
				// not duplicate rows, and notifying the adapter empties the visible list while the
				// request runs.
				listregion.clear();
				addresssList.clear();
				haveGoodsUserList.clear();
				mobileList.clear();
				zipCodeList.clear();
				AddressId.clear();
				if(select_region_list.getAdapter()!=null){
					((ArrayAdapter<?>) select_region_list.getAdapter()).notifyDataSetChanged();
				}
				getApiFindGoodsAddress(thisUserid);
			}
		}
		//删除所选收货地址
		public void getApiDelectReceivingAddress(String aId){
			// Sends the address id as the aId parameter; the reply goes to
			// dealDelectReceivingAddress, and a failure only shows a network error toast.
			AjaxParams params = new AjaxParams();
			params.put("aId", aId);
			
			FinalHttp fh = new FinalHttp();
			fh.post("http://www.mall.example/api/mobileDelectReceivingAddress",params, new AjaxCallBack<Object>() {
				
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
					dealDelectReceivingAddress(t);
					
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast("网络连接出错");
				}
			});
		}
		public void dealDelectReceivingAddress(Object datas){
			if(datas!=null){
				try {
					JSONObject jsonData = new JSONObject(datas.toString());
					String status = jsonData.getString("status");
					String info = jsonData.getString("info");
					showShortToast(info);
					// On status "1" the whole list is cleared and fetched again from the server
					// instead of removing the row locally.
					if("1".equals(status)){
						listregion.clear();
						addresssList.clear();
						haveGoodsUserList.clear();
						mobileList.clear();
						zipCodeList.clear();
						AddressId.clear();
						if(select_region_list.getAdapter()!=null){
							((ArrayAdapter<?>) select_region_list.getAdapter()).notifyDataSetChanged();
						}
						getApiFindGoodsAddress(thisUserid);
					}
				} catch (Exception e) {
					Logger.debug(e.getMessage());
				}
				
					
			}
		}
}
