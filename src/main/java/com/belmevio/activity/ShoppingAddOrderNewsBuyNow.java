/*
 * Builds a "buy now" order screen for a single product. It reads the product's details from the
 * launching Intent and shows the item with its computed total. It loads the user's saved delivery
 * addresses and lets the user pick a payment method and a delivery method for each shop before
 * posting the order. Data from the extras flows into mItems and the index-aligned orgIdList,
 * orgNameList and Sid_Oid lists, which goodsList and goodsSendType render into the two
 * LinearLayouts. Both sub-screens are started with request code 0 and told apart by result code: 1
 * returns an address, 2 returns a delivery method and fee. On a status of "1" from the
 * create-order endpoint, the screen hands off to ShoppingAddOrderNewsResult and closes.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingAddOrderNewsBuyNow extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;

	@ViewInject(id = R.id.change_address, click = "change_address")
	Button change_address;
	@ViewInject(id = R.id.add_address, click = "add_address")
	Button add_address;
	@ViewInject(id = R.id.send_address)
	TextView send_address;
	@ViewInject(id = R.id.send_region)
	TextView send_region;
	@ViewInject(id = R.id.linearlayout_send_type)
	LinearLayout linearlayout_send_type;

	@ViewInject(id = R.id.linearlayout_view)
	LinearLayout linearlayout_view;
	
	@ViewInject(id = R.id.radioGroup_score)
	RadioGroup radioGroup_score;

	@ViewInject(id = R.id.leave_word)
	EditText leave_word;

	@ViewInject(id = R.id.all_money)
	TextView all_money;

	/**
	 * Both are read from SharedPreferences in onCreate with "" as the default, so a missing login
	 * gives empty strings rather than null.
	 */
	String thisAccount, thisUserid;
	private FinalBitmap fb;
	/**
	 * Order total including the delivery fee. It stays 0.0 until a delivery result with a fee
	 * arrives, and dealCreateOrder treats that zero as "use OrderMoney instead".
	 */
	Double Omoney = 0.0;
	/**
	 * One label per shop, added in orgIdList order, so an index found in orgIdList also finds the
	 * label to update in onActivityResult.
	 */
	ArrayList<TextView> send_type = new ArrayList<TextView>();
	
	
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Filled from the address response. Its first entry becomes the default shipping address.
	 */
	private ArrayList<Map<String, Object>> mItemsAddress = new ArrayList<Map<String, Object>>();
	private int page = 0;
	/**
	 * Sum of quantity times unit price over every row that goodsList renders.
	 */
	Double OrderMoney = 0.0;
	String gids, Gsum, goodName, shopPrice, orgName, orgId, payCode = "",
			goodsImg, addressId, payId = "", isReal;
	
	/**
	 * orgIdList, orgNameList and Sid_Oid are kept index-aligned, one slot per shop. Sid_Oid holds
	 * the chosen delivery id, and "0" means no method has been picked yet.
	 */
	ArrayList<String> orgNameList = new ArrayList<String>();
	ArrayList<String> orgIdList = new ArrayList<String>();
	ArrayList<String> Sid_Oid = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_add_order_news);
		Bundle bundle = getIntent().getExtras();
		gids = bundle.getString("gids");
		Gsum = bundle.getString("Gsum");
		goodName = bundle.getString("goodName");
		shopPrice = bundle.getString("shopPrice");
		orgName = bundle.getString("orgName");
		goodsImg = bundle.getString("goodsImg");
		orgId = bundle.getString("orgId");
		isReal = bundle.getString("isReal");
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		/*
		 * 异步加载图片
		 */
		fb = FinalBitmap.create(this);
		// The same drawable serves as both the placeholder and the failure image for product
		// thumbnails.
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);

		/*
		 * 添加监听控件
		 */
		radioGroup_score.setOnCheckedChangeListener(new radio_score());

		/*
		 * 查询地址
		 */
		getApiFindGoodsAddress(thisUserid);
		
		// These entries must exist before addBuyNowNews runs, because goodsSendType iterates
		// orgIdList to build the delivery rows. The first slot of Sid_Oid starts as "0".
		orgIdList.add(orgId);
		orgNameList.add(orgName);
		Sid_Oid.add("0");
		
		/*
		 * 获取订单数据
		 */
		addBuyNowNews();
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("商品下单");
		list_view_but.setText("确定");
		list_view_but.setVisibility(View.VISIBLE);
		add_address.setVisibility(View.GONE);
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

	/*
	 * 确定下单
	 */
	public void but(View v) {
		// payId starts as "" and only becomes non-empty when radio0, radio1 or radio3 is checked.
		// The order is refused until one of those is chosen.
		if (!"".equals(payId) && payId != null && !"null".equals(payId)) {
			if (!"".equals(addressId) && addressId != null
					&& !"null".equals(addressId)) {
				// With one shop, Sid_Oid.toString() is "[0]" or "[<sendId>]". The brackets are
				// stripped later in getApiCreateOrder.
				getApiCreateOrder(thisUserid, payId, gids, addressId,
						leave_word.getText() + "", Sid_Oid.toString(), Gsum);

			} else {
				showShortToast("您还没有填写收货地址，请新增一条收货地址后重试!");
			}
		} else {
			showShortToast("请选择支付方式");
		}
	}

	public void change_address(View v) {
		Intent it = new Intent(ShoppingAddOrderNewsBuyNow.this,
				SelectHaveGoodsAddress.class);
		Bundle bundle = new Bundle();
		bundle.putString("thisUserid", thisUserid);
		bundle.putString("doType", "1");
		it.putExtras(bundle);
		// Request code 0 is shared with the delivery picker. onActivityResult relies on the result
		// code, 1 for an address, to tell the two apart.
		startActivityForResult(it, 0);
	}

	public void add_address(View v) {
		openActivity(ShoppingOrderAddRegion.class);
	}
	
	/*
	 * 处理数据
	 */
	public void addBuyNowNews(){
		// A non-numeric Gsum or shopPrice makes Double.parseDouble throw inside goodsList. That
		// error is caught here and only logged, leaving the screen partly built.
		try {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("goodImg", goodsImg);
		item.put("goodsName", goodName);
		item.put("goodsNumber", Gsum);
		item.put("goodsPrice", shopPrice);
		item.put("orgName", orgName);
		item.put("orgId", orgId);
		mItems.add(item);
		goodsList();
		goodsSendType();
		}catch (Exception e) {
			Logger.debug(e.getMessage());
		}
		
	}

	public void goodsList() {
		if (mItems.size() > 0) {
			for (int i = 0; i < mItems.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.shopping_add_order_news_cell, null);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				linearlayout_view.addView(view, params);

				Map<String, Object> item = mItems.get(i);
				String orgName = item.get("orgName") + "";
				String goodsId = item.get("goodsId") + "";
				String goodsName = item.get("goodsName") + "";
				String goodsNumber = item.get("goodsNumber") + "";
				String goodsPrice = item.get("goodsPrice") + "";
				String goodImg = item.get("goodImg") + "";
				// Example: Gsum "2" and shopPrice "15.5" give 31.0, shown as the row total and
				// added to OrderMoney.
				Double AllMoney = Double.parseDouble(goodsNumber)
						* Double.parseDouble(goodsPrice);
				OrderMoney = OrderMoney + AllMoney;
				TextView goods_text = (TextView) view
						.findViewById(R.id.evaluate_text);
				goods_text.setText(goodsName);
				TextView shop_name = (TextView) view
						.findViewById(R.id.shop_name);
				shop_name.setText("商家：" + orgName);
				TextView goods_sum = (TextView) view
						.findViewById(R.id.evaluate_sum);
				goods_sum.setText("数量：" + goodsNumber);
				TextView goods_money = (TextView) view
						.findViewById(R.id.evaluate_money);
				goods_money.setText("总价(元)：" + AllMoney);
				ImageView evaluate_img = (ImageView) view
						.findViewById(R.id.evaluate_img);
				// Relies on fb having been created in onCreate before addBuyNowNews is called.
				fb.display(evaluate_img, goodImg);
			}
			all_money.setText(Html.fromHtml("订单总价(元)：<font color=\"#DF0101\" >"
					+ OrderMoney + "</font>"));
		}

	}
	
	public void goodsSendType() {
		if (orgIdList.size()>0) {
			for (int i = 0; i < orgIdList.size(); i++) {
				View view = getLayoutInflater().inflate(
						R.layout.shopping_goods_send_type_cell, null);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				linearlayout_send_type.addView(view, params);
				// Declared final so the click listener below can send this shop's id to the
				// delivery picker.
				final String Oid = orgIdList.get(i);
				String Oname = orgNameList.get(i);
				LinearLayout shop_bg = (LinearLayout) view.findViewById(R.id.shop_bg);
				// Rows alternate between two background colours: even indexes are green, odd
				// indexes are yellow.
				if(i%2==0){
					shop_bg.setBackgroundColor(Color.parseColor("#D0F5A9"));
				}else{
					shop_bg.setBackgroundColor(Color.parseColor("#F3E2A9"));
				}
				TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
				shop_name.setText(Oname);
				TextView send_type00 = (TextView) view.findViewById(R.id.send_type);
				send_type00.setText("默认配送方式");
				// Each label is appended in the same order as orgIdList, which keeps the index
				// alignment that onActivityResult depends on.
				send_type.add(send_type00);
				TextView send_type_change = (TextView) view.findViewById(R.id.send_type_change);
				send_type_change.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ShoppingAddOrderNewsBuyNow.this,
								SelectSendGoodsType.class);
						Bundle bundle = new Bundle();
						bundle.putString("oid", Oid);
						it.putExtras(bundle);
						startActivityForResult(it, 0);
					}
				});
			}
		}
	}
	
	
	public void hint_but(String fo,String id){
		AlertDialog.Builder builder=new Builder(ShoppingAddOrderNewsBuyNow.this);
		builder.setMessage("是否"+fo+"?");
		
		builder.setTitle("确定要"+fo+"?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 comes from the address picker.
		if (1 == resultCode) {
			Bundle bundle = data.getExtras();
			// bundle.get(...) + "" turns a missing value into the text "null", which but() rejects
			// as if no address were set.
			addressId = bundle.get("address_id") + "";
			send_address.setText(bundle.get("districtName") + "");
		}
		// Result code 2 comes from the delivery picker, which returns sendId, orgId, sendMoney and
		// name.
		if (2 == resultCode) {
			Bundle bundle = data.getExtras();
			String sendId  = bundle.getString("sendId");
			String OrgId  = bundle.getString("orgId");
			bundle.getString("isPay");
			String sendMoney  = bundle.getString("sendMoney");
			String name  = bundle.getString("name");
			if (sendMoney != null && !"".equals(sendMoney) && !"null".equals(sendMoney)) {
				// The fee is always added to OrderMoney, not to the previous Omoney, so picking
				// again replaces the fee. Example: OrderMoney 31.0 and sendMoney "8" give 39.0.
				Omoney  =OrderMoney +Double.parseDouble(sendMoney);
				all_money.setText(Html.fromHtml("订单总价(元)：<font color=\"#DF0101\" >"
						+ Omoney + "</font>"));
			}
			
			// Removing and then inserting at the same index replaces that shop's delivery id while
			// keeping Sid_Oid aligned with orgIdList.
			if(orgIdList.contains(OrgId)){
				Sid_Oid.remove(orgIdList.indexOf(OrgId));
				Sid_Oid.add(orgIdList.indexOf(OrgId), sendId);
			}
			
				send_type.get(orgIdList.indexOf(OrgId)).setText(name);
		
			
		}
	}
	

	/*
	 * 查询地址
	 */
	public void getApiFindGoodsAddress(String userid) {
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		FinalHttp fh = new FinalHttp();
		// The raw response goes to dealAddress. On failure only a toast is shown, and addressId
		// stays null.
		fh.post("http://www.shop.example/api/mobileFindUserGoodsAddress",
				params, new AjaxCallBack<Object>() {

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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}

				});
	}

	public void dealAddress(Object datas) {
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				jsonData.getString("info");
				// Addresses are collected only when status is "1". Any other status leaves
				// mItemsAddress empty.
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject DataObj = DataList.getJSONObject(i);
						String address_id = DataObj.getString("address_id");
						String user_id = DataObj.getString("user_id");
						String consignee = DataObj.getString("consignee");
						String email = DataObj.getString("email");
						String address = DataObj.getString("address");
						String zipcode = DataObj.getString("zipcode");
						String tel = DataObj.getString("tel");
						String mobile = DataObj.getString("mobile");
						String sign_building = DataObj
								.getString("sign_building");
						String best_time = DataObj.getString("best_time");
						String districtName = DataObj.getString("districtName");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("address_id", address_id);
						item.put("user_id", user_id);
						item.put("consignee", consignee);
						item.put("email", email);
						item.put("address", address);
						item.put("zipcode", zipcode);
						item.put("tel", tel);
						item.put("mobile", mobile);
						item.put("sign_building", sign_building);
						item.put("best_time", best_time);
						item.put("districtName", districtName);
						mItemsAddress.add(item);
					}
				}
				// This check runs whatever the status was, so an empty or failed result falls
				// through to the "select an address" button text.
				if (mItemsAddress.size() > 0) {

					Map<String, Object> item = mItemsAddress.get(0);
					// The first returned address becomes the default. It can be replaced later
					// through change_address with result code 1.
					addressId = item.get("address_id") + "";
					send_address.setText(item.get("districtName") + " "
							+ item.get("address") + " （" + item.get("consignee")
							+ "收）  " + item.get("mobile") + "  "
							+ item.get("zipcode"));
				} else {
					change_address.setText("选择收货地址");
					
				}

			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}

	}

	/*
	 * 确定下单
	 */
	public void getApiCreateOrder(String userid, String pay, String gids,
			String addr, String lMsn, String ships, String gNum) {
		AjaxParams params = new AjaxParams();
		params.put("mId", userid);
		params.put("pay", pay);
		params.put("gId", gids);
		params.put("addr", addr);
		params.put("lmsn", lMsn);
		// Strips the list brackets: "[0]" becomes "0", and a two-shop "[3, 7]" would become "3,
		// 7".
		params.put("ship", ships.replace("[", "").replace("]", ""));
		params.put("gNum", gNum);

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileCreateGoodsOrderBuyNow",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// Disabled as soon as the request starts, so a second tap cannot submit
						// the order twice. It is re-enabled on failure or on a non-"1" status.
						list_view_but.setClickable(false);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dealCreateOrder(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						list_view_but.setClickable(true);
					}

				});
	}

	public void dealCreateOrder(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				if ("1".equals(status)) {
					String mobile = jsonData.getString("mobile");
					String oId = jsonData.getString("oId");
					Intent it = new Intent(ShoppingAddOrderNewsBuyNow.this,
							ShoppingAddOrderNewsResult.class);
					Bundle bundle = new Bundle();
					bundle.putString("info", info);
					bundle.putString("mobile", mobile);
					bundle.putString("payId", payId);
					bundle.putString("oId", oId);
					bundle.putString("goodName", goodName);
					// Omoney is non-zero only after a delivery result with a fee. Otherwise the
					// plain goods total OrderMoney is passed on.
					if (Omoney != 0) {
						bundle.putString("Omoney", Omoney+"");
					}else{
						bundle.putString("Omoney", OrderMoney+"");
					}
					it.putExtras(bundle);
					startActivityForResult(it, 0);
					// This screen closes right after starting the result screen, so going back
					// from the result does not return to this order form.
					finish();
				} else {
					showShortToast(info);
					list_view_but.setClickable(true);
				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
	}

	/*
	 * 支付方式
	 */
	private class radio_score implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each radio maps to a payment code and id. radio2 clears both, so but() will then
			// show the "choose a payment method" toast.
			switch (checkedId) {
			case R.id.radio0:
				payCode = "cardWs";
				payId = "4";
				break;
			case R.id.radio1:
				payCode = "alipay";
				payId = "2";
				break;
			case R.id.radio2:
				payCode = "";
				payId = "";
				break;
				case R.id.radio3:
					payCode = "notpay";
					payId = "5";
				break;

			}
		}
	}

}
