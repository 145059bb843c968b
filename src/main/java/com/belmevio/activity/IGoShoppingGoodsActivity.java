/*
 * Shows shop goods in a paged grid loaded by POST from a server, with pull-down to reload the
 * first page and pull-up to load the next. On create, a passed parent category id triggers a
 * category request first; the child ids are joined into one filter string before goods are loaded,
 * and without a parent id goods load unfiltered. A popup query menu opens category or name search
 * screens, and their results come back through onActivityResult, which resets the page counter and
 * reloads. The fields ClassId, FindText, page and mItems are shared state: reloads pass the
 * current filters, a successful page-0 response clears mItems, and the adapter renders whatever
 * mItems holds. Tapping a goods image copies that item's fields into a detail screen.
 */
package com.belmevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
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
import com.common.Logger;
import com.common.SharedPreferencesCache;
import com.common.util.TimeSpanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both pull-to-refresh listeners so the refresh view can call back into onHeaderRefresh
 * and onFooterRefresh once registered in onCreate.
 */
public class IGoShoppingGoodsActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	PullToRefreshView mPullToRefreshView;
	// 按钮
	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;
	/**
	 * Read once from the cache in onCreate; goodsSelect reads the cache again instead of using
	 * this field.
	 */
	String thisAccount; // 当前账号
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title; // 标题
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return; // 返回键
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click; // 上一页按钮

	String userid; // 用户ID
	/**
	 * Sent as the pid parameter of every goods request; empty means no category filter, otherwise
	 * it is a single id or the comma list built by dealgetGoodsClassify.
	 */
	String ClassId = ""; // 产品类别
	/**
	 * Only a name query result sets this, and a later category query keeps it, so both filters can
	 * apply together.
	 */
	String FindText = ""; // 产品名称搜索
	/**
	 * dealgetGoodsClassify appends each returned category id here and then joins the whole list
	 * into ClassId.
	 */
	List<String> ClassIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_shopping);
		// Reads pid straight from the extras, so the starting intent is expected to carry an
		// extras bundle.
		Bundle mExtras = this.getIntent().getExtras();
		String pid = mExtras.getString("pid"); // 上级类别id，可能为空
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		// The adapter's getView uses fb, so it is created and configured before the adapter is
		// attached; the same image is used while loading and on failure.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_shopping_gridview);
		gridView = (GridView) findViewById(R.id.shopping_gridview);
		myAdapter = new MyAdapter(this);
		gridView.setAdapter(myAdapter);
		// Empty, the literal text "null" and a real null all take the unfiltered branch; a null
		// pid fails both equals checks and is caught by the last test.
		if ((!"".equals(pid)) && (!"null".equals(pid)) && pid != null) {
			// 先获得产品类别Id集合，再读取商品
			getGoodsClassify(pid);
		} else {
			getMoreOrNewItem(0, "", ClassId, FindText); // 默认ClassId="",FindText=""
		}

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_click.setVisibility(View.GONE); // 隐藏上一页按钮
		tv_above_title.setText("社区商城"); // 标题
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("查询"); // 设置按钮

		// Setting a listener here replaces any click listener already on the button, so it opens
		// the query popup.
		list_view_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsSelect(IGoShoppingGoodsActivity.this);
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 刷新按钮方法
	public void bn_refresh(View v) {
		// Shows the loading panel, resets the counter and reloads page 0 with the current filters;
		// the success or failure callback hides the panel again.
		view_loading.setVisibility(View.VISIBLE);
		page = 0;
		getMoreOrNewItem(0, "", ClassId, FindText);
	}

	// 上一页方法
	public void back(View v) {
		this.finish();
	}

	// 按钮方法
	public void but(View v) {
		openActivity(CareInfoAddActivity.class);
	}

	// 处理查询页面返回的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1 == resultCode) { // 按类别查询
			ArrayList<String> listId = data.getExtras().getStringArrayList(
					"id"); // 获得返回的id字段
			if (listId.size() >= 1) {
				// "[all]" or "all" in first place clears the category filter; for any other value
				// only the first id in the list is used.
				if ("[all]".equals(listId.get(0))||"all".equals(listId.get(0))) { // 选择全部类别
					ClassId = "";
					page = 0;
					getMoreOrNewItem(0, "", ClassId, FindText);
				} else {
					ClassId = listId.get(0);
					page = 0;
					getMoreOrNewItem(0, "", ClassId, FindText);
				}
			}
		}
		if (2 == resultCode) { // 按名字查询
			ArrayList<String> text = data.getExtras().getStringArrayList("text"); // 获得返回的text字段
			// A name search clears the category filter but keeps the new text for later reloads.
			ClassId = "";
			FindText = text.get(0);
			page = 0;
			getMoreOrNewItem(0, "", ClassId, FindText);
		}
	}

	// #######################点击事件############################//
	/**
	 * 地点点击事件
	 * 
	 * @param v
	 */
	public void aplace_click(View v) {
		// Each navigation handler opens another screen and finishes this one, so going back does
		// not return here.
		openActivity(IFindServiceActivity.class);
		this.finish();
	}

	/**
	 * 活动点击事件
	 * 
	 * @param v
	 */
	public void ativity_click(View v) {

	}

	/**
	 * 设置点击事件
	 * 
	 * @param v
	 */
	public void setting_click(View v) {
		openActivity(ILookGuideActivity.class);
		this.finish();
	}

	/**
	 * 主页点击事件
	 * 
	 * @param v
	 */
	public void home_click(View v) {
		openActivity(indexActivity.class);
		this.finish();
	}

	// #######################点击事件############################/
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(click = "aplace_click", id = R.id.aplace_click)
	Button aplace_click;
	@ViewInject(click = "ativity_click", id = R.id.ativity_click)
	Button ativity_click;
	@ViewInject(click = "setting_click", id = R.id.setting_click)
	Button setting_click;
	@ViewInject(click = "home_click", id = R.id.home_click)
	Button home_click;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	private FinalBitmap fb;

	/**
	 * Renders mItems into grid cells; getItem and getItemId return fixed values, so callers must
	 * not rely on them.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells.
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
			final Map<String, Object> item = mItems.get(position);

			// Concatenating with "" turns a missing key into the text "null" instead of throwing.
			String shopPrice = "" + item.get("shopPrice");
			final String name = "" + item.get("name");
			String ImageUrl = "" + item.get("goodsThumb");
			View view;
			// Reuses a recycled cell when given one; the click listener below is set on every bind
			// so a reused cell opens the item now at this position.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.shopping_cell, null);
			} else {
				view = convertView;
			}
			TextView Tdatail = (TextView) view.findViewById(R.id.shopping_name);
			Tdatail.setText(name);
			TextView Ttype = (TextView) view.findViewById(R.id.shopping_money);
			Ttype.setText("￥" + shopPrice);
			ImageView shopping_img = (ImageView) view
					.findViewById(R.id.shopping_img);
			// On tap, copies the listed fields of the captured item into a bundle, with the name
			// sent under "title", and starts the detail screen with request code 0.
			shopping_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String goodsBrief = ""
							+ String.valueOf(item.get("goodsBrief"));
					String goodsDesc = ""
							+ String.valueOf(item.get("goodsDesc"));
					String marketPrice = ""
							+ String.valueOf(item.get("marketPrice"));
					String shopPrice = ""
							+ String.valueOf(item.get("shopPrice"));
					String goodsImg = ""
							+ String.valueOf(item.get("goodsImg"));
					String goodsSn = "" + String.valueOf(item.get("goodsSn"));
					String saleCount = ""
							+ String.valueOf(item.get("saleCount"));
					String isReal = "" + String.valueOf(item.get("isReal"));
					String id = "" + String.valueOf(item.get("id"));
					String orgName = "" + String.valueOf(item.get("orgName"));
					String orgId = "" + String.valueOf(item.get("orgId"));
					// 跳转到商品详情

					Intent it = new Intent(IGoShoppingGoodsActivity.this,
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

			// FinalBitmap loads the thumbnail into the cell and shows the placeholder configured
			// in onCreate while loading or on failure.
			fb.display(shopping_img, ImageUrl);

			return view;
		}
	}

	GridView gridView;
	MyAdapter myAdapter;

	// 网络方法
	/**
	 * 获得类别id
	 * 
	 * @param pid
	 */
	public void getGoodsClassify(String pid) {
		AjaxParams params = new AjaxParams();
		params.put("pid", pid);
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/getGoodsClassify", params,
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
						dealgetGoodsClassify(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});

	}

	/**
	 * 处理得到的类别数据
	 * 
	 * @param datas
	 *            数据
	 */
	public void dealgetGoodsClassify(Object datas) {

		// Expects JSON with status, info and a datas array of objects with id and name; a missing
		// key throws and the catch only logs it, so no goods load follows.
		if (datas != null) {
			try {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// 如果返回状态为1进行数据处理
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas"); // 获得类别列表
					for (int i = 0; i < DataList.length(); i++) { // for开始
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						// The value is discarded, but getString still throws if the key is absent,
						// which ends the loop.
						jsonObject2.getString("name");
						ClassIdList.add(id);
					} // for结束
					// Strips the brackets from the list's text form, so ids 3 and 7 give "[3, 7]"
					// and then "3, 7".
					ClassId = ClassIdList.toString().replace("[", "")
							.replace("]", "");
					page = 0;
					getMoreOrNewItem(0, "", ClassId, FindText);
				} else {
					showShortToast(info);
				}
			} catch (Exception e) {
				Logger.debug(e.getMessage());

			}
		}
	}

	/**
	 * Backing data for the adapter; each entry maps the server's field names to string values.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<>();
	/**
	 * Counts successful goods responses since the last reset; after a reset to 0 and one success
	 * it is 1, so a footer pull then requests page 2.
	 */
	private int page = 0;

	/**
	 * 获得商品数据
	 */
	public void getMoreOrNewItem(final int pagez, final String type,
			String pid, String text) {
		AjaxParams params = new AjaxParams();
		params.put("type", type);
		params.put("page", pagez + "");
		params.put("pid", pid);
		params.put("text", text);
		FinalHttp fh = new FinalHttp();
		fh.post("https://www.shop.example/api/mobileshopping", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides the failure panel at the start of each request so a retry does not
						// keep showing the old error.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Only a page-0 response clears the list, so later pages append to what is
						// shown.
						if (pagez == 0) {
							mItems.clear();
						}
						// Incremented on every success, including a page-0 reload, which leaves it
						// at 1.
						page++;
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// 刷新失败
						showShortToast("网络连接出错");
						// On failure the spinner is hidden and the failure panel shown, while
						// mItems keeps its previous contents.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 处理得到的数据———— 首页加载与分类选择跳转
	 * 
	 * @param datas
	 *            数据
	 */
	public void dealMyDatas(Object datas) {

		try {
			if (datas != null) {
				// Every getString below throws if its key is missing. The catch then logs it, and
				// any items already added in this pass stay in mItems and the adapter is notified of
				// them.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// The server's info text is toasted on every parsed response, including successful
				// ones.
				showShortToast(info);

				// 如果返回状态为1进行数据处理
				if ("1".equals(status)) {

					JSONArray DataList = jsonData.getJSONArray("datas"); // 获得商品列表
					for (int i = 0; i < DataList.length(); i++) { // for开始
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
						String goodsNumber = jsonObject2
								.getString("goodsNumber");
						String goodsSn = jsonObject2.getString("goodsSn");
						String goodsThumb = jsonObject2.getString("goodsThumb");
						String goodsWeight = jsonObject2
								.getString("goodsWeight");
						String marketPrice = jsonObject2
								.getString("marketPrice");
						String name = jsonObject2.getString("name");
						String orgId = jsonObject2.getString("orgId");
						String promoteEndDate = jsonObject2
								.getString("promoteEndDate");
						String promotePrice = jsonObject2
								.getString("promotePrice");
						String promoteStartDate = jsonObject2
								.getString("promoteStartDate");
						String sellerNote = jsonObject2.getString("sellerNote");
						String shopPrice = jsonObject2.getString("shopPrice");
						String sortOrder = jsonObject2.getString("sortOrder");
						String creatername = jsonObject2
								.getString("creatername");
						String saleCount = jsonObject2.getString("saleCount");
						String commentStar = jsonObject2
								.getString("commentStar");
						String accountBuy = jsonObject2.getString("accountBuy");
						String orgName = jsonObject2.getString("orgName");
						String goodsImg = jsonObject2.getString("goodsImg");
						String isReal = jsonObject2.getString("isReal");

						// 将多个数据信息封装到map中
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("appAccount", appAccount);
						// 将时间戳转为字符串
						item.put("addTime",
								TimeSpanUtil.getStrTime(addTime, "yyyy-MM-dd"));
						item.put("appName", appName);
						item.put("appTime",
								TimeSpanUtil
										.getStrTime(appTime, "yyyy-MM-dd"));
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
					} // for结束

				}
				myAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			Logger.debug(e.getMessage());
			// Notifying here too lets the grid show the items added before the failing entry.
			myAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the counter and ends the footer animation after a fixed second,
		// whether or not the response has arrived.
		getMoreOrNewItem(page + 1, "", ClassId, FindText);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the counter so the page-0 success clears mItems before refilling it; the header
		// animation also ends after one second.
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
	 * Holds the current popup so the shared click listener can dismiss it.
	 */
	RedactActivity menuWindow;

	/***
	 * 弹出查询菜单
	 * 
	 * @param context
	 */
	public void goodsSelect(Activity context) {
		// Reads the stored account again at click time; an empty value means not logged in, and
		// the popup is not shown.
		String account = SharedPreferencesCache.cacheGet("useraccount", "",
				this);
		if ("".equals(account)) { // 检测是否登陆
			this.showShortToast("请先登录");
		} else {
			// The popup gets the shared listener and is shown at the top-right gravity with a
			// vertical offset of 38, anchored through the query button's window.
			menuWindow = new RedactActivity(IGoShoppingGoodsActivity.this, itemsOnClick); // 先传Activity过去
			// 显示窗口
			menuWindow.showAtLocation(findViewById(R.id.list_view_but),
					Gravity.TOP | Gravity.RIGHT, 0, 38); // 设置layout在PopupWindow中显示的位置
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Any click delivered to this listener closes the popup; the chosen search screen is
		// opened by select_category or select_name.
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};

	// 分类查询select_category;select_name
	@ViewInject(id = R.id.select_category)
	Button select_category;
	@ViewInject(id = R.id.select_name)
	Button select_name;

	/**
	 * 按类别查询
	 * 
	 * @param v
	 */
	public void select_category(View v) {
		// Starts the category picker with an empty bundle; its chosen ids return under "id" with
		// result code 1.
		Intent it = new Intent(this, GoodsSelectActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	/**
	 * 
	 * 按名字查询
	 * 
	 * @param v
	 */
	public void select_name(View v) {

		// Starts the name input screen with an empty bundle; the typed text returns under "text"
		// with result code 2.
		Intent it = new Intent(this, GoodsSelectInputActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}
}
