/*
 * Shows the logged-in user's goods orders as a paged list loaded from a remote service.
 * getMoreOrNewItem posts the user id, the order-status filter, the pay-status filter and a page
 * number. Its callback clears mItems for page 0, advances the page counter and passes the reply to
 * dealMyDatas, which turns each order into a map in mItems and tells MyAdapter to redraw. The
 * radio group, the header pull and the retry button restart at page 0 with the current filters,
 * while the footer pull asks for a later page. Tapping a row opens the order detail screen with
 * that row's codes.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.belmevio.widget.PullToRefreshView;
import com.common.Logger;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own pull-to-refresh listener for both header and footer, so those callbacks share
 * the page counter and the filter fields with the radio group and the retry button.
 */
public class PersonalGoodsActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Rows in display order; MyAdapter draws from this list and the click handler indexes it by
	 * position, so both must read the same list. Each map holds the string values stored under the
	 * keys set in dealMyDatas.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful loads since the last reset to 0, because every onSuccess adds one no
	 * matter which page was requested.
	 */
	private int page = 0;  //读取列表的页数
	@ViewInject(id = R.id.goods_group)RadioGroup goods_group;                               
	
	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;

	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	
	String thisAccount;
	String thisUserid;
	/**
	 * Current filters, kept so that pull refreshes and the retry button repeat the filter last
	 * chosen in the radio group; an empty value sends no filter.
	 */
	String ooStatus ="";//订单状态的传值
	String ppStatus ="";//支付状态的传值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_goods);
		// Both are read with an empty default, so a missing userid is stored and sent as an empty
		// string.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount","", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid","", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// First load uses the empty filters, before any radio button has changed them.
		getMoreOrNewItem(0,thisUserid,ooStatus,ppStatus);
		
		goods_group.setOnCheckedChangeListener(new radio_but());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read from mItems by position because the adapter's getItem returns
				// null; each value is turned into text with + "", so a missing key is passed on as
				// the text null.
				Map<String, Object> item = mItems.get(position);
				String id2 = item.get("orderId") + "";
				String os = item.get("orStatus") + "";
				String ps = item.get("payStatus") + "";
				String orderSn = item.get("orderSn") + "";
				Intent it = new Intent(PersonalGoodsActivity.this,GoodsOrderDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("oid",id2);
				bundle.putString("os",os);
				bundle.putString("ps",ps);
				bundle.putString("orderSn",orderSn);
				it.putExtras(bundle);
				startActivityForResult(it,0);
			}
	    });
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("我的订单");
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
	
	/**
	*   点击刷新：已登录时显示加载中并重新获取第一页订单列表，否则提示先登录
	*/
	public void bn_refresh(View v){
		// Read again from the cache rather than taken from the field, so an id stored after
		// onCreate is picked up.
		String userid = SharedPreferencesCache.cacheGet("userid","", this);
		if(!"".equals(userid)){
			view_loading.setVisibility(View.VISIBLE);
			thisUserid = userid;
			// Reset before the call; onSuccess then raises it to 1.
			page = 0;
			getMoreOrNewItem(0,thisUserid,ooStatus,ppStatus);
		}else{
			this.showShortToast("请先登录");
		}
	}
	
	/**
	*   1、刷新列表（初始化列表）
	*   2、地址:/api/mobileMyGoodsList
	* 	    说明：获得商品订单列表，根据用户id获取登陆用户的商品订单列表。
	* 	        page为0时清空原有列表。
	* 参数：
	*     userid     用户id
	* 	pStatus:        支付状态
	*   oStatus:        订单状态
	*   page:           页数
	*     返回参数
	* datas
	*    orderId    订单id
	*    orderSn    订单编号
	*    goodsNumber商品数量
	*    goodsAmount商品总额
	*    orderStatus订单状态
	*    payStatus  支付状态
	*    shippingStatus 配送状态
	*/
	public void getMoreOrNewItem(final int pagez,String userid,String oStatus,String pStatus){
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);
		params.put("oStatus", oStatus);
		params.put("pStatus", pStatus);
		// pagez is sent to the server and is also captured by the callback, which uses it to
		// decide whether to clear the list.
		params.put("page", pagez+"");
		FinalHttp fh = new FinalHttp();
		// view_loading is hidden on both success and failure, while view_load_fail appears only
		// after a failure and is hidden again when the next request starts.
		fh.post("http://www.shop.example/api/mobileMyGoodsList", params
				, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						view_load_fail.setVisibility(View.GONE);
					}
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						
						// Clearing happens before parsing, so a page-0 reply with a status other
						// than 1, or with malformed JSON, still leaves the list empty.
						if(pagez == 0){
							mItems.clear();
						}
						// Trace: page starts at 0, the first load succeeds and page becomes 1, so
						// the next footer pull requests page 2.
						page++;
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}
	
	/**
	 * Expects a JSON object with status and info and, when status is 1, an array named datas
	 * holding the orders; info is shown as a toast for every reply that parses. A null argument
	 * returns without notifying the adapter.
	 */
	public void dealMyDatas(Object datas){
		try{
	        if (datas != null) {
		        JSONObject jsonData = new JSONObject(datas.toString());
		        String status = jsonData.getString("status");
		        String info = jsonData.getString("info");
		        this.showShortToast(info);
		        if("1".equals(status)){
		        	JSONArray DataList = jsonData.getJSONArray("datas");
		        	for (int i = 0; i < DataList.length(); i++) { 
		        		JSONObject jsonObject2 = DataList.getJSONObject(i);
		        		
		        		// getString throws when a key is missing; the catch below then keeps the
		        		// orders already added from this reply and stops at the failing one.
		        		String orderId = jsonObject2.getString("orderId");
		        		String orderSn = jsonObject2.getString("orderSn");
		        		String goodsNumber = jsonObject2.getString("goodsNumber");
		        		String goodsAmount = jsonObject2.getString("goodsAmount");
		        		// Codes 0 to 4 get a label; any other code leaves the label empty, while
		        		// orStatus keeps the raw code.
		        		String orderStatus = "";
		        		String orStatus = jsonObject2.getString("orderStatus");
		        		if("0".equals(orStatus)){
		        			orderStatus = "未确认";
		        		}else if("1".equals(orStatus)){
		        			orderStatus = "已确认";
		        		}else if("2".equals(orStatus)){
		        			orderStatus = "已取消";
		        		}else if("3".equals(orStatus)){
		        			orderStatus = "无效";
		        		}else if("4".equals(orStatus)){
		        			orderStatus = "退货";
		        		}
		        		//payStatus 支付状态
		        		String payStatus = jsonObject2.getString("payStatus");
		        		//shippingStatus  配送状态
		        		String shippingStatus = jsonObject2.getString("shippingStatus");
		        		
		        		
		        		//0:不显示，1:显示删除订单
		        		String deleteOrder = "0";
		        		//0:不显示，1:显示立即购买
		        		String buyNow = "0";
		        		//0:不显示，1:显示申请退款
		        		String refund = "0";
		        		//0:不显示，1:显示申请退货
		        		String returnGoods = "0";
		        		
		        	   // Example: orStatus 1, payStatus 2 and shippingStatus 1 fail the first two
		        	   // tests and pass the third, so only returnGoods becomes 1; shippingStatus 0
		        	   // would set only refund instead.
		        	   if("0".equals(orStatus)&&"0".equals(payStatus)){
		        			deleteOrder = "1";
		        		}
		        	  // Needs payStatus 0 with order status 0 or 1, so an unconfirmed unpaid order
		        	  // gets both deleteOrder and buyNow.
		        	  if("0".equals(payStatus)&&("0".equals(orStatus)||"1".equals(orStatus))){
		        			buyNow = "1";
		        		}
		        	   //已确认或者未确认||付款||可以退款（当前状态仓配状态的值为：0未发货）
		        	  if("2".equals(payStatus)&&("0".equals(orStatus)||"1".equals(orStatus))){
		        		  // Shipping codes other than 0, 1 or 2 leave both refund and returnGoods
		        		  // at 0.
		        		  if("0".equals(shippingStatus)){
			        			refund = "1";
			        		}else if("1".equals(shippingStatus)||"2".equals(shippingStatus)){
			        			returnGoods = "1";
			        		}
		        	  }
		        		
		        		Map<String, Object> item = new HashMap<String, Object>();
		        		item.put("orderId", orderId);
		        		item.put("orderSn", orderSn);//订单号
		        		item.put("goodsNumber", goodsNumber);//数量
		        		item.put("goodsAmount",goodsAmount);//金额
		        		item.put("orStatus", orStatus);//订单状态 代码
		        		item.put("orderStatus", orderStatus);//订单状态 中文
		        		item.put("payStatus", payStatus);//支付状态 代码
		        		item.put("shippingStatus", shippingStatus);//仓配状态 代码
		        		//为1时可进行“删除订单”的处理（订单未确认且未付款）
		        		item.put("deleteOrder", deleteOrder);
		        		//为1时可进行“立即购买”的处理（支付状态payStatus状态的值为未付款）
		        		item.put("buyNow", buyNow);
		        		//为1时可进行“申请退款”的处理（支付状态payStatus状态的值为已付款，可以退款（当前状态仓配状态的值为：0未发货））
		        		item.put("refund", refund);
		        		//为1时可进行“申请退货”的处理（支付状态payStatus状态的值为已付款，可以退货（当前状态仓配状态的值为：1或2））
		        		item.put("returnGoods", returnGoods);
			        	mItems.add(item);
			        }
		        }
		        // Runs whatever the status, so a reply that adds no rows still redraws the list.
		        myAdapter.notifyDataSetChanged();
	        } 
		}catch(Exception e){
			Logger.debug(e.getMessage());
			// After a parse error the rows added so far are still shown.
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Renders mItems rows into the cell layout. getCount guards against a null list, while getItem
	 * and getItemId return fixed values, so callers read mItems directly.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String, Object> item = mItems.get(position);
			String s = item.get("orderId") + "";
			String orderSn = item.get("orderSn") + "";//订单号
			String goodsNumber = item.get("goodsNumber") + "";//数量
			String goodsAmount = item.get("goodsAmount") + "";//金额
			String orderStatus = item.get("orderStatus") + "";//订单状态
			// Recycled cells are reused, and every field is rewritten below, so no text from an
			// earlier row remains.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.personal_community_cell, null);
			} 
			TextView Tdatail = (TextView) convertView.findViewById(R.id.community_name);
			// Html.fromHtml colours the order number; the value is inserted into the markup
			// without change.
			Tdatail.setText(Html.fromHtml("订单号：<font color=\"#0000FF\">"+orderSn+"</font>"));
			TextView Ttype = (TextView) convertView.findViewById(R.id.community_address);
			Ttype.setText("数量："+goodsNumber);
			TextView Tman = (TextView) convertView.findViewById(R.id.community_attestation);
			Tman.setText(Html.fromHtml("金额：<font color=\"#DBA901\">￥"+goodsAmount+"</font>"));
			TextView find_id = (TextView) convertView.findViewById(R.id.find_id);
			find_id.setVisibility(View.VISIBLE);
			find_id.setText("状态："+orderStatus);
			
			return convertView;
		}

	  }
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for one past the counter with the current filters; the footer spinner closes after
		// a fixed 1000 ms whether or not the request has finished.
		getMoreOrNewItem(page+1,thisUserid,ooStatus,ppStatus);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads from page 0 with the current filters; the header spinner closes after 1000 ms,
		// independently of the response.
		page = 0;
		getMoreOrNewItem(page,thisUserid,ooStatus,ppStatus);
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
		/**
		 * Each checked button stores a new filter pair and reloads page 0, which replaces the list
		 * on success; an unmatched id only resets page.
		 */
		private class radio_but implements RadioGroup.OnCheckedChangeListener {
    	
		@Override
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
	            page = 0;
	            switch (checkedId) {
	                case R.id. goods_all:
	                	//全部
	                    ooStatus = "";
	                    ppStatus = "";
	                    getMoreOrNewItem(0, thisUserid, ooStatus, ppStatus);
	                    break;
	                case R.id. goods_payment:
	                	//未付款
	                	ooStatus = "01";
	                	// This filter sends order status 01 together with pay status 0.
	                	ppStatus = "0";
	                	getMoreOrNewItem(0, thisUserid, ooStatus, ppStatus);
	                    break;
	                case R.id.goods_notarize:
	                	//已确认
	                	ooStatus = "1";
	                	ppStatus = "";
	                	getMoreOrNewItem(0, thisUserid, ooStatus, ppStatus);
	                    break;   
	                case R.id.goods_cancel:
	                	//取消
	                	ooStatus = "2";
	                	ppStatus = "";
	                	getMoreOrNewItem(0, thisUserid, ooStatus, ppStatus);
	                    break;
	                  case R.id.goods_refund:
	                	//退款
	                	  ooStatus = "";
	                	  ppStatus = "";
	                	getMoreOrNewItem(0, thisUserid, ooStatus, ppStatus);
	                    break;
	            }
	        }
	}

}
