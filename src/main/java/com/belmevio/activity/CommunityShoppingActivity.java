/*
 * Shows a grid of shop goods loaded page by page from a shopping API, with pull-down to reload
 * from page zero and pull-up to fetch more. getMoreOrNewItem stores the category id and search
 * text in ClassId and FindText so that later refreshes reuse them, then posts the query. On
 * success it clears mItems when the page is 0, increments page and passes the response to
 * dealMyDatas, which turns each goods object into a map, appends it to mItems and notifies
 * MyAdapter. MyAdapter shows name, price and thumbnail, and a tap on the image opens a detail
 * screen with that item's fields. Filters come back through onActivityResult and restart the list
 * at page zero, while the bottom bar buttons move to other screens, several of them finishing this
 * one.
 */
package com.belmevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.belmevio.widget.PullToRefreshView;
import com.belmevio.widget.PullToRefreshView.OnFooterRefreshListener;
import com.belmevio.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.common.Logger;
import com.common.SharedPreferencesCache;
import com.common.util.TimeSpanUtil;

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

/**
 * 社区商城
 * 
 */
public class CommunityShoppingActivity extends FinalBaseActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Views injected with a click attribute are wired to the activity method of that name, for
	 * example bn_refresh or back.
	 */
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	/**
	 * The refresh container and the grid are not injected; onCreate looks them up after
	 * setContentView.
	 */
	PullToRefreshView mPullToRefreshView;
	// 购物视图对象
	GridView gridView;
	// 底部按钮
	@ViewInject(click = "home_click", id = R.id.home_click)
	Button home_click;
	@ViewInject(click = "ativity_click", id = R.id.ativity_click)
	Button ativity_click;
	@ViewInject(click = "setting_click", id = R.id.setting_click)
	Button setting_click;
	@ViewInject(click = "aplace_click", id = R.id.aplace_click)
	Button aplace_click;
	// 中间层
	@ViewInject(click = "photo_buttom_click", id = R.id.photo_buttom_click)
	ImageView photo_buttom_click;

	String thisAccount;
	MyAdapter myAdapter;
	/**
	 * Image loader created in onCreate, using the same placeholder while loading and after a
	 * failed load.
	 */
	private FinalBitmap fb;
	/**
	 * Popup created in goodsSelect; itemsOnClick dismisses it, so that listener only works after
	 * goodsSelect has run.
	 */
	RedactActivity menuWindow;
	@ViewInject(id = R.id.select_category)
	Button select_category;
	@ViewInject(id = R.id.select_name)
	Button select_name;
	// 用户信息
	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.community_shopping);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",
				CommunityShoppingActivity.this);
		fb = FinalBitmap.create(CommunityShoppingActivity.this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_shopping_gridview);
		gridView = (GridView) findViewById(R.id.shopping_gridview);
		myAdapter = new MyAdapter(this);
		gridView.setAdapter(myAdapter);
		// First load: page 0 with no category and no search text, which also resets ClassId and
		// FindText to empty.
		getMoreOrNewItem(0, "", "", "");
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("社区商城");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("查询");
		list_view_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goodsSelect(CommunityShoppingActivity.this);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Retry from the failure view, using the filter that was stored last and starting again from
	 * page 0.
	 */
	public void bn_refresh(View v) {
		view_loading.setVisibility(View.VISIBLE);
		page = 0;
		getMoreOrNewItem(0, "", ClassId, FindText);
	}

	/**
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	public void but(View v) {
		openActivity(CareInfoAddActivity.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries chosen category ids, but only the first one is used; "[all]" or
		// "all" as that first entry removes the category filter.
		if (1 == resultCode) {
			// list 里面保存的是勾选的 id
			ArrayList<String> listId = data.getExtras().getStringArrayList("id");
			// An empty id list leaves the current list and page as they are.
			if (listId.size() >= 1) {
				page = 0;
				if ("[all]".equals(listId.get(0)) || "all".equals(listId.get(0))) {
					getMoreOrNewItem(0, "", "", "");
				} else {
					getMoreOrNewItem(0, "", listId.get(0), "");
				}

			}
		}
		// Result code 2 carries search text; the category is passed as empty, so a name search
		// replaces any category filter instead of combining with it. The list is assumed to hold
		// at least one entry.
		if (2 == resultCode) {
			// list 里面保存的是输入的查询文字
			ArrayList<String> listText = data.getExtras().getStringArrayList(
					"text");
			page = 0;
			getMoreOrNewItem(0, "", "", listText.get(0));
		}

	}

	/**
	 * 进入个人中心
	 */
	public void aplace_click(View v) {
		// An empty stored userid means nobody is logged in, so only a toast is shown.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "",
				CommunityShoppingActivity.this))) {
			String id = SharedPreferencesCache.cacheGet("userid", "",
					CommunityShoppingActivity.this);
			Intent it = new Intent(CommunityShoppingActivity.this,
					PersonalManagementActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userid", id);
			it.putExtras(bundle);
			// This activity finishes right after starting the personal screen, so no result comes
			// back here.
			startActivityForResult(it, 0);
			finish();
		} else {
			showShortToast("请先登录!");
		}
	}

	public void ativity_click(View v) {

	}

	/**
	 * 服务
	 */
	public void setting_click(View v) {
		openActivity(ServiceGuideActivity.class);
		finish();
	}

	public void photo_buttom_click(View v) {
	}

	/**
	 * 首页
	 */
	public void home_click(View v) {
		finish();
	}

	/**
	 * 查询购物数据(pagez 为 0 时清空已有数据)
	 */
	public void getMoreOrNewItem(final int pagez, String type, String pid, String text) {
		// Every call overwrites the stored filter, so a page-0 call with empty values also removes
		// an active filter.
		ClassId = pid; // 记住查询条件，上拉、下拉时沿用
		FindText = text;
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		// The page number is sent as text, for example page 2 becomes "2".
		params.put("page", pagez + "");
		params.put("pid", pid);
		params.put("text", text);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community.example/api/mobileshopping", params, new AjaxCallBack<Object>() {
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
				// The old items are cleared only when the first-page response arrives, so the grid
				// keeps its previous content while the request is in flight.
				if (pagez == 0) {
					mItems.clear();
				}
				// page counts successful responses since it was last set to 0; onFooterRefresh
				// builds the next request number from it.
				page++;
				view_loading.setVisibility(View.GONE);
				/**
				 * 处理数据
				 */
				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On a network error the loading view is hidden and the failure view with its
				// refresh button is shown.
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The item list is filled by dealMyDatas and read by MyAdapter by position; each entry maps
	 * JSON field names to string values.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	private int page = 0;
	/**
	 * Current category id and search text, reused by the refresh handlers and bn_refresh.
	 */
	String ClassId = "", FindText = ""; // 产品类别、产品名称

	/**
	 * 处理数据
	 */
	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				// The response is parsed as JSON. A status of "1" means that "datas" holds the
				// goods array, and "info" is always shown as a toast.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");

					// Every field is read with getString, so a missing key throws and stops the
					// loop. Items already added stay in the list, and the catch block still
					// refreshes the grid.
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);

						String id = jsonObject2.getString("id");
						String addTime = jsonObject2.getString("addTime");
						String appAccount = jsonObject2.getString("appAccount");
						String appName = jsonObject2.getString("appName");
						String appTime = jsonObject2.getString("appTime");
						String catId = jsonObject2.getString("catId");
						String clickCount = jsonObject2.getString("clickCount");
						String goodsBrief = jsonObject2.getString("goodsBrief");

						String goodsImgGT = jsonObject2.getString("goodsImgGT");
						String goodsDesc = jsonObject2.getString("goodsDesc");
						String goodsNumber = jsonObject2.getString("goodsNumber");
						String goodsSn = jsonObject2.getString("goodsSn");
						String goodsThumb = jsonObject2.getString("goodsThumb");
						String goodsWeight = jsonObject2.getString("goodsWeight");
						String marketPrice = jsonObject2.getString("marketPrice");
						String name = jsonObject2.getString("name");

						String orgId = jsonObject2.getString("orgId");
						String promoteEndDate = jsonObject2.getString("promoteEndDate");
						String promotePrice = jsonObject2.getString("promotePrice");
						String promoteStartDate = jsonObject2.getString("promoteStartDate");
						String sellerNote = jsonObject2.getString("sellerNote");
						String shopPrice = jsonObject2.getString("shopPrice");
						String sortOrder = jsonObject2.getString("sortOrder");
						String creatername = jsonObject2.getString("creatername");

						String saleCount = jsonObject2.getString("saleCount");
						String commentStar = jsonObject2.getString("commentStar");
						String accountBuy = jsonObject2.getString("accountBuy");
						String orgName = jsonObject2.getString("orgName");
						String goodsImg = jsonObject2.getString("goodsImg");
						String isReal = jsonObject2.getString("isReal");

						Map<String, Object> item = new HashMap<String, Object>();

						item.put("id", id);
						item.put("appAccount", appAccount);
						// addTime and appTime are reformatted to yyyy-MM-dd by TimeSpanUtil; all
						// other fields are stored as received.
						item.put("addTime",
								TimeSpanUtil.getStrTime(addTime, "yyyy-MM-dd"));
						item.put("appName", appName);
						item.put("appTime",
								TimeSpanUtil.getStrTime(appTime, "yyyy-MM-dd"));
						item.put("catId", catId);
						item.put("clickCount", clickCount);
						item.put("goodsBrief", goodsBrief);
						item.put("goodsDesc", goodsDesc);
						item.put("goodsImgGT", goodsImgGT);
						item.put("goodsNumber", goodsNumber);
						item.put("goodsSn", goodsSn);
						item.put("goodsThumb", goodsThumb);
						item.put("goodsWeight", goodsWeight);
						item.put("marketPrice", marketPrice);
						item.put("name", name);
						item.put("orgId", orgId);
						item.put("promoteEndDate", promoteEndDate);
						item.put("promotePrice", promotePrice);
						item.put("promoteStartDate", promoteStartDate);
						item.put("sellerNote", sellerNote);
						item.put("shopPrice", shopPrice);
						item.put("sortOrder", sortOrder);
						item.put("creatername", creatername);
						item.put("saleCount", saleCount);
						item.put("commentStar", commentStar);
						item.put("accountBuy", accountBuy);
						item.put("orgName", orgName);
						item.put("goodsImg", goodsImg);
						item.put("isReal", isReal);
						mItems.add(item);

					}
				}
				// The adapter is notified even when status is not "1", so a first page that was
				// just cleared shows as empty.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	// 购物数据适配器
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			// Reports 0 rows when the list reference is null.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view;
			// The row's map is captured as final so that the image click listener reads this row's
			// data.
			final Map<String, Object> item = mItems.get(position);
			String shopPrice = "" + item.get("shopPrice");
			final String name = "" + item.get("name");
			String url = "" + item.get("goodsThumb");
			// Rows are recycled, so each bind must set every text, the listener and the image
			// again.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.shopping_cell, null);
			} else {
				view = convertView;
			}

			TextView Tdatail = (TextView) view.findViewById(R.id.shopping_name);
			Tdatail.setText(name);
			TextView Ttype = (TextView) view.findViewById(R.id.shopping_money);
			// The shop price is shown after a yuan sign, for example "￥12.50".
			Ttype.setText("￥" + shopPrice);

			// 图片
			ImageView shopping_img = (ImageView) view
					.findViewById(R.id.shopping_img);
			// The listener is replaced on every bind, so a recycled view opens the item it
			// currently shows.
			shopping_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Concatenating with "" turns a missing map value into the text "null" rather
					// than a null extra.
					String goodsBrief = "" + item.get("goodsBrief");
					String goodsDesc = "" + item.get("goodsDesc");
					String marketPrice = "" + item.get("marketPrice");
					String shopPrice = "" + item.get("shopPrice");
					String goodsImg = "" + item.get("goodsImg");

					String goodsSn = "" + item.get("goodsSn");
					String saleCount = "" + item.get("saleCount");
					String isReal = "" + item.get("isReal");
					String id = "" + item.get("id");
					String orgName = "" + item.get("orgName");
					String orgId = "" + item.get("orgId");

					Intent it = new Intent(CommunityShoppingActivity.this,
							ShoppingNewsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", name);
					bundle.putString("goodsBrief", goodsBrief);
					bundle.putString("goodsDesc", goodsDesc);
					bundle.putString("marketPrice", marketPrice);
					bundle.putString("shopPrice", shopPrice);
					bundle.putString("goodsImg", goodsImg);
					bundle.putString("goodsSn", goodsSn);
					bundle.putString("saleCount", saleCount);
					bundle.putString("isReal", isReal);
					bundle.putString("id", id);
					bundle.putString("orgName", orgName);
					bundle.putString("orgId", orgId);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}
			});
			// Loads the thumbnail URL into the image asynchronously, showing the configured
			// placeholder.
			fb.display(shopping_img, url);
			return view;
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Requests the page after the counter and keeps the stored category and text, so paging
		// stays inside the current filter.
		getMoreOrNewItem(page + 1, "", ClassId, FindText);
		// The footer spinner is hidden after a fixed second, whether or not the response has
		// arrived.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Pull-down resets the counter so that the response replaces the list instead of appending
		// to it.
		page = 0;
		getMoreOrNewItem(page, "", ClassId, FindText);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 商品查询页面
	 */
	public void goodsSelect(Activity context) {
		// The search popup is only offered when an account is stored; otherwise a login toast
		// appears.
		if(!"".equals(SharedPreferencesCache.cacheGet("useraccount", "",
				CommunityShoppingActivity.this))){
			menuWindow = new RedactActivity(this, itemsOnClick);
			// The popup is anchored to the query button, aligned top-right with a 38 pixel
			// vertical offset.
			menuWindow.showAtLocation(
					this.findViewById(R.id.list_view_but),
					Gravity.TOP | Gravity.RIGHT, 0, 38);	
		}else{
			showShortToast("请先登录");
		}
	}

	/**
	 * 选择分类
	 */
	public void select_category(View v) {
		// Opens category selection with an empty bundle. onActivityResult checks only resultCode,
		// not the shared request code 0.
		Intent it = new Intent(CommunityShoppingActivity.this,
				GoodsSelectActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	/**
	 * 输入查询
	 */
	public void select_name(View v) {
		// Opens text search the same way; the entered text is expected back under "text" with
		// result code 2.
		Intent it = new Intent(CommunityShoppingActivity.this,
				GoodsSelectInputActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	/**
	 * Any click inside the popup only closes it.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};
}
