/*
 * Shows the logged-in user's shopping cart as a pull-to-refresh list, loaded page by page from a
 * server endpoint. From it the user can tick rows, delete a row after confirming, open a quantity
 * screen, or pass the ticked goods ids to the order screen. Each reply is parsed by dealMyDatas
 * into map rows in mItems, which the inner adapter reads by position. Ticked ids are kept in Gid,
 * which the row checkboxes and the order button share. A successful delete, a result code of 1
 * from a child screen, the refresh button and a header pull each reload from page 0, which clears
 * mItems and Gid before new rows are added.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.belmevio.widget.PullToRefreshView;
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

// 购物车列表
public class ShoppingCarActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Pull-to-refresh container; onCreate registers this activity as both its header and its
	 * footer listener.
	 */
	PullToRefreshView mPullToRefreshView;

	ListView listView;// 显示列表view
	MyAdapter myAdapter; // 自定义的适配器

	/**
	 * Each row is a map keyed by the JSON field names copied in dealMyDatas, and every change made
	 * there is followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>(); // 存储列表项中的各种数据

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;// 载入更多
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;// 刷新的没有网络连接
	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;

	/**
	 * Counts successful loads since the last reset to 0: each onSuccess adds one, and
	 * onFooterRefresh asks for page+1. For example, after the first load page is 1, so a footer
	 * pull requests page 2.
	 */
	private int page = 0;

	private FinalBitmap fb;

	/**
	 * Goods ids of the ticked rows, filled by the checkbox listeners in getView, sent to the order
	 * screen by but, and emptied whenever page 0 is reloaded.
	 */
	ArrayList<String> Gid = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		// Both values are read once from the preferences cache with "" as the default; bn_refresh
		// reads userid again later.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",
				ShoppingCarActivity.this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",
				ShoppingCarActivity.this);
		// 分页
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// 得到显示列表的view对象
		listView = (ListView) findViewById(R.id.mylist);
		// 采用自定义的适配器
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// Loads row thumbnails asynchronously, showing the same drawable while loading and on
		// failure.
		fb = FinalBitmap.create(ShoppingCarActivity.this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);

		// Initial load uses page 0 with an empty gid, so the list and the ticks start empty before
		// rows are appended.
		getMoreOrNewItem(0, thisUserid, "");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> item = mItems.get(arg2);
				String goodsid = item.get("id") + "";
			}
		});

		// Both ends of the pull are handled here: the header reloads from page 0 and the footer
		// appends the next page.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("购物车");
		list_view_but.setText("下单");
		list_view_but.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		ShoppingCarActivity.this.finish();
	}
	
	/**
	 * Opens the order screen only when at least one row is ticked. The ids travel as the "gids"
	 * string list with request code 0, so a result code of 1 from that screen reloads the cart in
	 * onActivityResult.
	 */
	public void but(View v) {
		
		if(Gid.size()==0){
			showShortToast("请选择商品");
		}else{
			Intent it = new Intent(ShoppingCarActivity.this,
					ShoppingAddOrderNews.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("gids", Gid);
			it.putExtras(bundle);
			startActivityForResult(it, 0);
		}
		
	}
	
	/**
	 * Reloads only when a user id is cached, and reads it again so a login made after onCreate is
	 * used. It shows the loading view, resets page and requests page 0.
	 */
	public void bn_refresh(View v) {
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "",
				ShoppingCarActivity.this))) {
			thisUserid = SharedPreferencesCache.cacheGet("userid", "",
					ShoppingCarActivity.this);
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0, thisUserid, "");
		} else {
			showShortToast("请先登录");
		}
	}

	// 下拉刷新分页加载数据
	public void getMoreOrNewItem(int pagez, String userid, String gid) {

		// Sends userid, gid and the page number as form fields. The callback hides the failure
		// view when the request starts and passes the reply body to dealMyDatas on success.
		AjaxParams params = new AjaxParams();
		params.put("userid", userid);// 用户id
		params.put("gid", gid);
		params.put("page", pagez + "");

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileShoppingCar", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() { // 开始
						super.onStart();
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						// 刷新数据
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) { // 请求成功后会返回一个Object的信息
						super.onSuccess(t);
						// A page-0 reply drops the old rows and ticked ids first, so a reload
						// replaces the list; any other page appends. page is counted up here
						// rather than taken from pagez.
						if (pagez == 0) {
							mItems.clear();
							Gid.clear();
						}
						page++;

						view_loading.setVisibility(View.GONE);
						// 处理数据
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) { // 加载失败
						// On failure the current rows stay in place; the loading view is hidden
						// and the failure view with its refresh button is shown.
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});

	}

	// 处理数据的方法
	public void dealMyDatas(Object datas) {
		// Expects a JSON object with string fields status and info. When status is "1" it also
		// expects an array datas whose entries hold goodImg, goodBrief and an object sc with the
		// cart fields. Every field is read with getString, so a missing key throws; the catch only
		// logs, keeps the rows added so far and refreshes the list.
		try {

			if (datas != null) {

				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// The server's info text is shown as a toast for every reply, whatever its status.
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");

					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String goodImg = jsonObject2.getString("goodImg");// 商品图片
						String goodBrief = jsonObject2.getString("goodBrief");// 商品描述

						JSONObject DataObj = jsonObject2.getJSONObject("sc");
						String recId = DataObj.getString("recId");// 订单商品id,删除时用
						String goodsId = DataObj.getString("goodsId");// 商品id
						String goodsName = DataObj.getString("goodsName");// 商品名称
						String goodsNumber = DataObj.getString("goodsNumber");// 商品数量
						String goodsPrice = DataObj.getString("goodsPrice");// 商品价格
						String goodsSn = DataObj.getString("goodsSn");// 货号
						String isGift = DataObj.getString("isGift");// 是否为礼包(1表示是)
						String isReal = DataObj.getString("isReal");// 是否为实物(1表示实物)
						String marketPrice = DataObj.getString("marketPrice");// 市场价格
						String parentId = DataObj.getString("parentId");// 父id
						String recType = DataObj.getString("recType");// recType
						String sessionId = DataObj.getString("sessionId");// 用户表示(用户没登录的连表示)
						String userId = DataObj.getString("userId");// 用户id
						

						// Stored flat with the same keys as the JSON fields, which getView reads
						// back by name.
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("goodImg", goodImg);
						item.put("goodBrief", goodBrief);

						item.put("recId", recId);
						item.put("goodsId", goodsId);
						item.put("goodsName", goodsName);
						item.put("goodsNumber", goodsNumber);
						item.put("goodsPrice", goodsPrice);
						item.put("goodsSn", goodsSn);
						item.put("isGift", isGift);
						item.put("isReal", isReal);
						item.put("marketPrice", marketPrice);
						item.put("parentId", parentId);
						item.put("recType", recType);
						item.put("sessionId", sessionId);
						item.put("userId", userId);

						mItems.add(item);
					}
				}
				// Runs even when status is not "1", so a page-0 reply that carries no data still
				// shows the emptied list.
				myAdapter.notifyDataSetChanged();// 通知ListView数据已更新，
			}

		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	// 自定义适配器ListView适配器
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
			final View view;
			// Values are copied into final locals so the click and check listeners capture this
			// row's recId, goodsId and goodsNumber. A missing key becomes the text "null" through
			// string concatenation.
			Map<String, Object> item = mItems.get(position);
			final String recId = item.get("recId") + "";// 删除
			final String goodsId = item.get("goodsId") + "";// 商品id
			final String goodsName = item.get("goodsName") + "";// 商品名称
			final String goodsNumber = item.get("goodsNumber") + "";// 商品数量
			final String goodsPrice = item.get("goodsPrice") + "";// 商品价格
			

			String goodImg = item.get("goodImg") + "";// 商品图片
			// 生成分类项的ListView视图
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.shopping_car_cell, null);
			} else {
				view = convertView;
			}
			TextView goods_text = (TextView) view
					.findViewById(R.id.evaluate_text);
			goods_text.setText(goodsName);// 商品名称

			TextView goods_sum = (TextView) view.findViewById(R.id.evaluate_sum);
			goods_sum.setText("数量：" + goodsNumber);// 商品数量

			TextView evaluate_deal_status = (TextView) view
					.findViewById(R.id.evaluate_deal_status);
			evaluate_deal_status.setText("");// 所属店铺

			LinearLayout evaluate_deal_statusL = (LinearLayout) view
					.findViewById(R.id.evaluate_deal_statusL);
			evaluate_deal_statusL.setVisibility(View.GONE);

			TextView goods_money = (TextView) view
					.findViewById(R.id.evaluate_money);
			goods_money.setText("单价(元)：" + goodsPrice);// 价格

			ImageView evaluate_img = (ImageView) view
					.findViewById(R.id.evaluate_img);
			// 从网络上异步加载网络图片
			fb.display(evaluate_img, goodImg);

			TextView goods_evaluate = (TextView) view
					.findViewById(R.id.goods_evaluate);
			goods_evaluate.setText("删除");
			// Delete asks for confirmation first and passes recId, the id the delete endpoint
			// expects.
			goods_evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hint_but("删除商品", recId);
				}
			});

			TextView goods_details = (TextView) view
					.findViewById(R.id.goods_details);

			// Opens the quantity screen with this row's recId and current count under request code
			// 0; a result code of 1 from it reloads the cart.
			goods_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(ShoppingCarActivity.this,
							ShppingCarSumChange.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", recId);
					bundle.putString("sum", goodsNumber);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}
			});

			CheckBox check_goods = (CheckBox) view
					.findViewById(R.id.check_goods);
			// The old listener is removed before setChecked because a recycled view still carries
			// the previous row's listener. Without this, restoring the state would add or remove
			// the previous row's goodsId in Gid.
			check_goods.setOnCheckedChangeListener(null);
			// The checked state comes from Gid, so ticks survive scrolling and view recycling.
			check_goods.setChecked(Gid.contains(goodsId));

			check_goods
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								Gid.add(goodsId);
							} else {
								if (Gid.size() > 0) {
									// remove(Object) takes out only the first matching id.
									Gid.remove(goodsId);
								}
							}

						}
					});

			return view;
		}
	}

	/**
	 * Builds a confirmation dialog whose title and message embed fo. Only the confirm button calls
	 * getDeleteApi with id; cancel just closes the dialog.
	 */
	public void hint_but(String fo, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ShoppingCarActivity.this);
		builder.setMessage("是否" + fo + "?");
		builder.setTitle("确定要" + fo + "?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDeleteApi(id);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/*
	 * 删除购物车商品接口
	 */
	public void getDeleteApi(String recId) {

		// Posts only recId. A reply goes to dealDeleteApi, and a network failure only shows a
		// toast.
		AjaxParams params = new AjaxParams();
		params.put("recId", recId);

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileDeleteOrderGoods", params,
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
						// 处理数据
						dealDeleteApi(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) { // 加载失败
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});

	}

	// 处理数据的方法
	public void dealDeleteApi(Object datas) {
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				// A successful delete reloads from page 0, which also clears the ticked ids; any
				// other status shows the server's info text. Parse errors are only logged.
				if ("1".equals(status)) {
					// 刷新页面数据（从第一页重新加载）
					page = 0;
					getMoreOrNewItem(0, thisUserid, "");
				} else {
					showShortToast(info);
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());
			}
		}
	}

	// 子页面返回结果为1时刷新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Child screens opened from here return 1 when the cart changed; any other result code
		// leaves the list as it is.
		if (1 == resultCode) {
			page = 0;
			getMoreOrNewItem(0, thisUserid, "");
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page is requested without waiting for the reply, and the footer spinner is
		// closed after a fixed 1000 ms whether or not the reply has arrived.
		getMoreOrNewItem(page+1, thisUserid, "");
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();

			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the page count and reloads page 0; the header spinner closes after a fixed 1000
		// ms.
		page=0;
		getMoreOrNewItem(page, thisUserid, "");
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();

			}
		}, 1000);
	}

	// 定义全局变量
	String thisAccount;
	/**
	 * Set in onCreate and read again in bn_refresh; it is "" when no user id is cached.
	 */
	String thisUserid;

}
