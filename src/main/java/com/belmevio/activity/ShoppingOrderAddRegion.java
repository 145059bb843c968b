/*
 * Collects a new delivery address: the region is chosen on a separate picker screen and returned
 * through onActivityResult, while street, zip code, consignee and phone are typed in. The confirm
 * button checks these values and then posts them together with the region codes held in fields.
 * When the reply has status "1", the screen sets result code 1 and finishes, so the caller can
 * reload.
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

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ShoppingOrderAddRegion  extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;

	@ViewInject(id = R.id.region)
	TextView region;
	@ViewInject(id = R.id.street)
	EditText street;
	@ViewInject(id = R.id.zipCode)
	EditText zipCode;
	@ViewInject(id = R.id.consignee)
	EditText consignee;
	@ViewInject(id = R.id.phone)
	EditText phone;

	/**
	 * Region codes stay "" until the picker returns; but checks only country to decide whether a
	 * region was chosen.
	 */
	String country="",province="",city="",district="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_order_add_region);
		
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", ShoppingOrderAddRegion.this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("新增收货地址");

		list_view_but.setText("确定");
		list_view_but.setVisibility(View.VISIBLE);

		region.setOnClickListener(new region_but());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Starts the picker with an empty bundle and request code 0; onActivityResult uses its reply
	 * only when the result code is 1.
	 */
	public class region_but implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(ShoppingOrderAddRegion.this,
					SelectAddressActivity.class);
			Bundle bundle = new Bundle();

			it.putExtras(bundle);
			startActivityForResult(it, 0);
		}
	}

	// 返回
	public void back(View v) {
		ShoppingOrderAddRegion.this.finish();
	}

	/**
	 * Checks run in order: a region must be chosen, then all four text fields must be non-empty,
	 * then the phone must be exactly 11 characters long (only its length is checked). Only after
	 * all three checks does it post.
	 */
	public void but(View v) {

		if ("".equals(country) || country == null) {
			showShortToast("请选择地区");
		} else {

			String add = street.getText() + "";
			String zip = zipCode.getText() + "";
			String con = consignee.getText() + "";
			String ph = phone.getText() + "";

			if ("".equals(add) || "".equals(zip) || "".equals(con)|| "".equals(ph)) {
				showShortToast("输入内容不能为空");
			}else{
				if(ph.length()!=11){
					showShortToast("请输入11位数的手机号码");
				}else{
					getApiAddAddress( thisUserid,add,zip,con,ph);	
				}				
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (1 == resultCode) {
			// Reads a "name" list for display and the country, province, city and district
			// strings. Each name is added with a leading space, so names A and B show as " A B".
			Bundle bundle = data.getExtras();
			ArrayList<String> listName  = bundle.getStringArrayList("name");
			ArrayList<String> listId  = bundle.getStringArrayList("id");
			
			country = bundle.getString("country");
			province = bundle.getString("province");
			city = bundle.getString("city");
			district = bundle.getString("district");
			
			String regionName ="";
			for(int i=0;i<listName.size();i++){
				regionName=regionName+" "+listName.get(i);
			}	
			region.setText(regionName);
		}
	}

	/*
	 * 新增收货地址接口
	 */
	public void getApiAddAddress(String userid, String address, String zipcode,
			String consignee,String mobile) {

		// The region codes come from fields set by the picker's result, and the other values are
		// the typed text passed in as arguments.
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);// 用户id(取缓存)
		params.put("country", country);// 地区
		params.put("province", province);// 地区
		params.put("city", city);// 地区
		params.put("district", district);// 地区
		params.put("address", address);// 详细地址
		params.put("zipcode", zipcode);// 邮编
		params.put("consignee", consignee);// 收货人
		params.put("mobile", mobile);// 手机

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileOrederAddReceivingAddress", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() { // 开始
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						// 刷新数据
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) { // 请求成功后会返回一个Object的信息
						super.onSuccess(t);
					dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) { // 加载失败
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});

	}

	public void dealMyDatas(Object datas) {
		// Shows the server's info text for every reply. On status "1" it sets result code 1 with
		// an empty intent and finishes; a parse error is logged and reported with its own toast.
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				showShortToast(info);
				if ("1".equals(status)) {
					Intent data = new Intent();
					setResult(1, data);
					ShoppingOrderAddRegion.this.finish();
				}

			} catch (Exception e) {
				Logger.debug(e.getMessage());
				showShortToast("数据解析出错");
			}
		}
	}

	// 定义全局变量
	String thisUserid;
}
