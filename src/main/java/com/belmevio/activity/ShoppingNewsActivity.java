/*
 * Shows one product's detail page built from intent extras, with three tab buttons that swap
 * prebuilt views (purchase panel, description, reviews) into one container. The purchase panel's
 * stepper edits the quantity text. Its two buttons need a cached user id, then confirm in a dialog
 * before either posting an add-to-cart request or starting the buy-now screen with the product
 * data. Reviews are fetched by POST on each visit to the review tab and kept in mItemsE for
 * MyAdapter. An image-list request started from onCreate fills the parallel ImgUrl and
 * imagePageViews lists behind the gallery and pager.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * Acts as its own pull-to-refresh listener for the review list; both handlers only close their
 * refresh indicator after a one-second delay.
 */
public class ShoppingNewsActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Read from SharedPreferencesCache with an empty-string default; empty means no stored user,
	 * which goodsPay checks before any purchase action.
	 */
	String thisUserid;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.image_ViewPager)
	ImageView shopping_news_img;
	@ViewInject(id = R.id.money_text)
	TextView money_text;
	@ViewInject(id = R.id.goods_text)
	TextView goods_text;
	@ViewInject(id = R.id.news_text)
	TextView news_text;

	/**
	 * Tab buttons; the matching click method paints the selected one #D8D8D8 and the other two
	 * #A4A4A4.
	 */
	@ViewInject(id = R.id.shop_news, click = "shop_news")
	Button shop_news;
	@ViewInject(id = R.id.shop_info, click = "shop_info")
	Button shop_info;
	@ViewInject(id = R.id.shop_evaluate, click = "shop_evaluate")
	Button shop_evaluate;

	/**
	 * Holds one of the three tab views at a time; each tab method clears it before adding its own
	 * view.
	 */
	LinearLayout insertLayout;
	/**
	 * Inflated once in onCreate with no parent and kept, so widgets inside them, such as the
	 * quantity field, keep their content across tab switches.
	 */
	LinearLayout goods_news_View;
	LinearLayout goods_info_View;
	LinearLayout good_evaluate_View;

	MyImgAdapter ImgAdapter;
	Gallery shopping_news_gallery;
	private FinalBitmap fb;

	PullToRefreshView mPullToRefreshView;
	ListView listView;

	LinearLayout view_loading;
	LinearLayout view_load_fail;
	EditText goods_pay_sum;
	/**
	 * Last quantity the stepper computed; sumChange re-reads it from goods_pay_sum on every click,
	 * so the text field holds the value that is actually sent.
	 */
	int goods_sum = 1;

	MyAdapter myAdapter;

	/**
	 * Single-entry list backing MyImgAdapter, holding the goodsImg extra.
	 */
	private ArrayList<Map<String, Object>> mItems;
	/**
	 * Review rows, one map per review keyed like the JSON fields; filled by dealFindGoodsEvaluate
	 * and read by MyAdapter.
	 */
	private ArrayList<Map<String, Object>> mItemsE;

	/**
	 * Kept from the extras because messageShow forwards them to the buy-now screen and the
	 * requests need the product id.
	 */
	String goodsid;
	String goodsImg;
	String shopPrice;
	String title;
	String isReal;
	String orgName;
	String orgId;

	private List<String> imglists;

	ArrayList<HashMap<String, Object>> galleryViewData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_news_activity);

		// Created before the adapters and requests that read them.
		mItems = new ArrayList<Map<String, Object>>();
		mItemsE = new ArrayList<Map<String, Object>>();
		this.thisUserid = SharedPreferencesCache.cacheGet("userid", "",
				this);
		shop_news.setBackgroundColor(Color.parseColor("#D8D8D8"));
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));

		fb = FinalBitmap.create(this);
		// Placeholder shown while each image loads and when loading fails.
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);

		shopping_news_gallery = (Gallery) findViewById(R.id.shopping_news_gallery);
		ImgAdapter = new MyImgAdapter(this);
		shopping_news_gallery.setAdapter(ImgAdapter);

		// Every product value comes from the starting intent; none is fetched by this screen, and
		// the id extra becomes goodsid for all three requests.
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		String goodsBrief = bundle.getString("goodsBrief");
		String goodsDesc = bundle.getString("goodsDesc");
		String marketPrice = bundle.getString("marketPrice");
		shopPrice = bundle.getString("shopPrice");
		goodsImg = bundle.getString("goodsImg");
		String goodsSn = bundle.getString("goodsSn");
		String saleCount = bundle.getString("saleCount");
		isReal = bundle.getString("isReal");
		goodsid = bundle.getString("id");
		orgName = bundle.getString("orgName");
		orgId = bundle.getString("orgId");

		// Added after MyImgAdapter was attached; it still appears because the adapter reads mItems
		// on each getCount and layout happens after onCreate returns.
		Map<String, Object> item = new HashMap<String, Object>();

		item.put("goodsImg", goodsImg);
		mItems.add(item);

		// Html.fromHtml renders the font tags, so both prices appear in orange.
		money_text.setText(Html.fromHtml("店家售价："
				+ "<font color=\"#FF8000\">" + shopPrice + "</font>"
				+ " 市场价：" + "<font color=\"#FF8000\">" + marketPrice
				+ "</font>"));
		goods_text.setText("商品描述：\n" + Html.fromHtml(goodsBrief));
		news_text.setText("详情描述：\n" + Html.fromHtml(goodsDesc));

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);

		tv_above_title.setText(title);

		// Purchase panel: name, prices, item number, sold count, quantity stepper and the two
		// purchase buttons.
		insertLayout = (LinearLayout) findViewById(R.id.linearlayout_news);
		LayoutInflater flater = LayoutInflater.from(this);
		goods_news_View = (LinearLayout) flater.inflate(
				R.layout.shopping_goods_news_view, null);
		TextView goods_name = (TextView) goods_news_View
				.findViewById(R.id.goods_name);
		TextView goods_money = (TextView) goods_news_View
				.findViewById(R.id.goods_money);
		TextView goods_number = (TextView) goods_news_View
				.findViewById(R.id.goods_number);
		TextView goods_evaluate = (TextView) goods_news_View
				.findViewById(R.id.goods_evaluate);
		TextView goods_sell = (TextView) goods_news_View
				.findViewById(R.id.goods_sell);
		goods_pay_sum = (EditText) goods_news_View
				.findViewById(R.id.goods_pay_sum);
		Button goods_pay_now = (Button) goods_news_View
				.findViewById(R.id.goods_pay_now);
		Button goods_add_car = (Button) goods_news_View
				.findViewById(R.id.goods_add_car);
		Button sum_add = (Button) goods_news_View.findViewById(R.id.sum_add);
		Button sum_lose = (Button) goods_news_View.findViewById(R.id.sum_lose);
		// One listener class serves both stepper buttons and another serves both purchase buttons,
		// each switching on the view id.
		sum_add.setOnClickListener(new sumChange());
		sum_lose.setOnClickListener(new sumChange());
		goods_pay_now.setOnClickListener(new goodsPay());
		goods_add_car.setOnClickListener(new goodsPay());

		// An isReal of "0" hides add-to-cart, leaving buy-now as the only purchase path; any other
		// value, including a missing extra, keeps both.
		if ("0".equals(isReal)) {
			goods_add_car.setVisibility(View.GONE);
		}

		goods_name.setText("名称：" + title);
		goods_money.setText(Html.fromHtml("店家售价："
				+ "<font color=\"#FF8000\">" + shopPrice + "</font>"
				+ " 市场价：" + marketPrice));
		goods_number.setText("商品编号：" + goodsSn);
		goods_sell.setText(Html.fromHtml("已售出："
				+ "<font color=\"#FF8000\">" + saleCount + "</font>" + "件"));

		// goods_info
		goods_info_View = (LinearLayout) flater.inflate(
				R.layout.shopping_goods_info_view, null);
		// Description tab: the brief and full descriptions, each under an orange heading.
		TextView goods_news_text = (TextView) goods_info_View
				.findViewById(R.id.goods_news_text);
		TextView goods_info_text = (TextView) goods_info_View
				.findViewById(R.id.goods_info_text);

		goods_news_text.setText(Html.fromHtml("<font color=\"#FF8000\"> 商品描述："
				+ "</font><br>" + goodsBrief));
		goods_info_text.setText(Html.fromHtml("<font color=\"#FF8000\"> 详情描述："
				+ "</font><br>" + goodsDesc));

		// Review tab: pull-to-refresh list, loading and failure panels, and a retry button.
		good_evaluate_View = (LinearLayout) flater.inflate(
				R.layout.shopping_goods_evaluate_view, null);

		mPullToRefreshView = (PullToRefreshView) good_evaluate_View
				.findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) good_evaluate_View.findViewById(R.id.mylist);

		view_loading = (LinearLayout) good_evaluate_View
				.findViewById(R.id.view_loading);
		view_load_fail = (LinearLayout) good_evaluate_View
				.findViewById(R.id.view_load_fail);

		Button bn_refresh = (Button) good_evaluate_View
				.findViewById(R.id.bn_refresh);
		bn_refresh.setOnClickListener(new butRefresh());

		// MyAdapter reads mItemsE directly, so dealFindGoodsEvaluate only has to notify it after
		// changing that list.
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// Starts the image-list request; it needs fb and goodsid, both set above. Its reply uses
		// gallery, which is assigned a few lines below.
		Imghd();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// The purchase panel is the first tab shown, matching the button colors set at the top of
		// onCreate.
		insertLayout.removeAllViews();
		insertLayout.addView(goods_news_View);

		gallery = (Gallery) findViewById(R.id.gallery1);
		mImageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);

		shopping_news_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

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
	 * Each tab method recolors all three buttons and replaces the container content, so tapping
	 * the current tab again just re-adds the same view.
	 */
	public void shop_news(View v) {
		goods_sum = 1;
		shop_news.setBackgroundColor(Color.parseColor("#D8D8D8"));
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));
		insertLayout.removeAllViews();
		insertLayout.addView(goods_news_View);
	}

	public void shop_info(View v) {
		shop_news.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_info.setBackgroundColor(Color.parseColor("#D8D8D8"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));
		insertLayout.removeAllViews();
		insertLayout.addView(goods_info_View);
	}

	/**
	 * Starts a fresh page-0 fetch on every visit; the reply replaces mItemsE only when it arrives,
	 * so earlier rows stay visible until then.
	 */
	public void shop_evaluate(View v) {
		getApiFindGoodsEvaluate(0, goodsid);
		shop_news.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#D8D8D8"));
		insertLayout.removeAllViews();
		insertLayout.addView(good_evaluate_View);
	}

	/**
	 * mesg must be one of the two labels goodsPay passes: it forms the dialog title, and the
	 * positive button branches on it.
	 */
	public void messageShow(final String mesg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否" + mesg + "？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ("加入购物车".equals(mesg)) {
					// Concatenation turns the text into a non-null string; an empty field or
					// exactly "0" gets a toast instead of a request.
					String GSum = goods_pay_sum.getText() + "";
					if (!"0".equals(GSum) && !"".equals(GSum) && GSum != null) {
						// The user id goes as mid and sid is sent empty; the reply is handled by
						// dealAddCarApi.
						getApiAddCar(goodsid, thisUserid, GSum, "");
					} else {
						showShortToast("商品数量有误，请检查");
						dialog.dismiss();
					}
				} else if ("立即购买".equals(mesg)) {
					String GSum = goods_pay_sum.getText() + "";
					if (!"0".equals(GSum) && !"".equals(GSum) && GSum != null) {
						ArrayList<String> gids = new ArrayList<String>();
						gids.add(goodsid);
						Intent it = new Intent(ShoppingNewsActivity.this,
								ShoppingAddOrderNewsBuyNow.class);
						// The buy-now screen gets the single product id as gids, the typed
						// quantity and the display fields kept from the extras, and is started
						// with request code 0.
						Bundle bundle = new Bundle();
						bundle.putString("gids", goodsid);
						bundle.putString("Gsum", GSum);
						bundle.putString("goodName", title);
						bundle.putString("shopPrice", shopPrice);
						bundle.putString("orgName", orgName);
						bundle.putString("goodsImg", goodsImg);
						bundle.putString("orgId", orgId);
						bundle.putString("isReal", isReal);

						it.putExtras(bundle);
						startActivityForResult(it, 0);
					} else {
						showShortToast("商品数量有误，请检查");
						dialog.dismiss();
					}

				}

			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Listener shared by both stepper buttons.
	 */
	public class sumChange implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String goodsSum = goods_pay_sum.getText() + "";
			// Add turns an empty field into 0 first, so it becomes 1, and "3" becomes 4; subtract
			// turns an empty field into 1 and never goes below 1, so "1" and "0" stay as they are.
			switch (v.getId()) {
			case R.id.sum_add:
				if ("".equals(goodsSum) || goodsSum == null) {
					goodsSum = "0";
				}
				goods_sum = Integer.parseInt(goodsSum);
				goods_sum++;
				goods_pay_sum.setText(goods_sum + "");
				break;
			case R.id.sum_lose:
				if ("".equals(goodsSum) || goodsSum == null) {
					goodsSum = "1";
					goods_pay_sum.setText(goodsSum);
				}
				goods_sum = Integer.parseInt(goodsSum);
				if (goods_sum == 1) {

				} else if (goods_sum > 1) {
					goods_sum--;
					goods_pay_sum.setText(goods_sum + "");
				}
				break;
			}
		}
	}

	/**
	 * Retry button on the failure panel; refetches reviews from page 0.
	 */
	public class butRefresh implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getApiFindGoodsEvaluate(0, goodsid);
		}
	}

	/**
	 * Both purchase buttons need a non-empty cached user id; otherwise only a login toast appears.
	 */
	public class goodsPay implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_pay_now:
				if (!"".equals(thisUserid)) {
					messageShow("立即购买");
				} else {
					showShortToast("请先登录");
				}
				break;
			case R.id.goods_add_car:
				if (!"".equals(thisUserid)) {
					messageShow("加入购物车");
				} else {
					showShortToast("请先登录");
				}
				break;
			}
		}
	}

	// 加入购物车API
	public void getApiAddCar(String gid, String mid, String sum, String sid) {
		// Posts gid, mid, sum and sid as form parameters; success hands the raw reply to
		// dealAddCarApi, failure only shows the network toast.
		AjaxParams params = new AjaxParams();
		params.put("gid", gid);
		params.put("mid", mid);
		params.put("sum", sum);
		params.put("sid", sid);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileGoodsAddToCar", params,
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
						dealAddCarApi(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
	}

	// 加入购物车
	public void dealAddCarApi(Object datas) {
		// Expects a JSON object with string status and info; info is toasted whatever the status,
		// and any parse error is only logged.
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
	}

	// 商品评价API
	public void getApiFindGoodsEvaluate(final int pagez, String gid) {
		// pagez is sent as the page parameter and captured by the callback: a page-0 reply clears
		// mItemsE before parsing so it replaces the list, while other pages append.
		AjaxParams params = new AjaxParams();
		params.put("gid", gid);
		params.put("page", pagez + "");
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileGoodsInfoEvaluate", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// A retry hides the failure panel as soon as the request starts.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (pagez == 0) {
							mItemsE.clear();
						}
						// pageE counts successful replies since the last header pull; it is not
						// sent with the request.
						pageE++;
						view_loading.setVisibility(View.GONE);
						dealFindGoodsEvaluate(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						// Failure swaps the loading panel for the failure panel, whose button
						// retries.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	public void getimglist(String gid) {
		// Posts the product id with a fixed name value; the reply is parsed by dataimglist.
		AjaxParams params = new AjaxParams();
		params.put("gid", gid);
		params.put("name", "sys_project_goods");
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/getgoodsimglist", params,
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
						dataimglist(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
					}
				});
	}

	public void dataimglist(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					// Each entry adds its goodsImg URL to both lists in step: a page view to
					// imagePageViews and the string to ImgUrl, so index i names the same image in
					// both.
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						String goodsImg = DataList.getJSONObject(i).getString(
								"goodsImg");
						imagePageViews.add(getSlideImageLayout(goodsImg));
						ImgUrl.add(goodsImg);
						// Both adapters are recreated on each pass, so after the loop they cover
						// the whole list; with an empty list neither is set.
						gallery.setAdapter(new GalleryAdapter(this));
						viewPager.setAdapter(new GuidePageAdapter());
					}

					// Set only on a status-1 reply; a tap opens the full-screen viewer with every
					// image in order, not just the tapped one, plus one blank detail string per
					// image.
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							Bundle pBundle = new Bundle();
							ArrayList<String> paths = new ArrayList<String>();
							ArrayList<String> pathdetail = new ArrayList<String>();
							for (int i = 0; i < imagePageViews.size(); i++) {
								paths.add(ImgUrl.get(i) + "");
								pathdetail.add("");
							}
							pBundle.putStringArrayList("pathdetail", pathdetail);
							pBundle.putStringArrayList("paths", paths);
							openActivity(ViewPagerActivity.class, pBundle);

						}
					});
				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
	}

	// 评价回传值处理
	public void dealFindGoodsEvaluate(Object datas) {
		// Each review must carry all nine string fields; a missing one throws and ends the loop
		// with the earlier rows already in mItemsE, and the catch still notifies the adapter so
		// those rows show.
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String gid = jsonObject2.getString("gid");
						String name = jsonObject2.getString("name");
						String goodsImg = jsonObject2.getString("goodsImg");
						String comments = jsonObject2.getString("comments");
						String star = jsonObject2.getString("star");
						String cid = jsonObject2.getString("cid");
						String username = jsonObject2.getString("username");
						String account = jsonObject2.getString("account");
						String ctime = jsonObject2.getString("ctime");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("gid", gid);
						item.put("name", name);
						item.put("goodsImg", goodsImg);
						item.put("comments", comments);
						item.put("star", star);
						item.put("cid", cid);
						item.put("username", username);
						item.put("account", account);
						// ctime is converted by TimeSpanUtil into the yyyy-MM-dd HH:mm:ss form
						// before storage, so MyAdapter shows it as is.
						item.put("ctime", TimeSpanUtil.getStrTime(ctime,
								"yyyy-MM-dd HH:mm:ss"));

						mItemsE.add(item);
					}
				}
				// Notified even when status is not 1, which after a page-0 reply shows the list
				// just cleared.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Review rows: one cell per mItemsE entry, showing only name, comments, star and ctime.
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mItemsE == null ? 0 : mItemsE.size();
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

			Map<String, Object> item = mItemsE.get(position);
			String s = item.get("gid") + "";
			String name = item.get("name") + "";
			String comments = item.get("comments") + "";
			String star = item.get("star") + "";
			String ctime = item.get("ctime") + "";
			View view = convertView;
			// A recycled cell already has the four text views, so only their texts are reset.
			if (null == view) {
				view = View.inflate(mContext,
						R.layout.shopping_goods_info_cell, null);
			}

			TextView userName = (TextView) view.findViewById(R.id.userName);
			userName.setText(name);

			TextView user_say = (TextView) view.findViewById(R.id.user_say);
			user_say.setText(comments);

			TextView user_fen = (TextView) view.findViewById(R.id.user_fen);
			user_fen.setText("用户评分：" + star);

			TextView user_say_time = (TextView) view
					.findViewById(R.id.user_say_time);
			user_say_time.setText(ctime);

			return view;
		}
	}

	/**
	 * Raised by each successful review reply and reset by a header pull.
	 */
	private int pageE = 0;

	/**
	 * Footer pull loads nothing; it only closes the footer indicator after 1000 ms.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Header pull resets pageE without fetching, then closes the header indicator after 1000 ms.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageE = 0;
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Filled in step by dataimglist: ImgUrl holds each image URL and imagePageViews the matching
	 * view from getSlideImageLayout.
	 */
	private List<String> ImgUrl = new ArrayList<String>();
	/**
	 * Null until Imghd runs; both pager adapters and GalleryAdapter take their count from it.
	 */
	private ArrayList<View> imagePageViews = null;
	private ViewGroup main = null;
	private ViewPager viewPager = null;

	Gallery gallery = null;
	private ImageSwitcher mImageSwitcher;

	/**
	 * Prepares the page-view list and finds the pager in the activity's own layout, then starts
	 * the image-list request whose reply fills them; it must run after setContentView and after
	 * goodsid is read.
	 */
	public void Imghd() {

		imagePageViews = new ArrayList<View>();

		main = (ViewGroup) getLayoutInflater().inflate(
				R.layout.shopping_news_activity, null);

		viewPager = (ViewPager) findViewById(R.id.image_ViewPager);

		getimglist(goodsid);
	}

	/**
	 * Wraps one ImageView in a LinearLayout filling its parent with weight 1; FinalBitmap loads
	 * url into it, showing the placeholder set in onCreate until then or on failure.
	 */
	public View getSlideImageLayout(String url) {
		LinearLayout imageLinerLayout = new LinearLayout(this);
		LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

		ImageView iv = new ImageView(this);

		fb.display(iv, url);

		imageLinerLayout.addView(iv, imageLinerLayoutParames);
		return imageLinerLayout;
	}

	/**
	 * Pager over the prebuilt views in imagePageViews: instantiateItem adds the stored view and
	 * returns it as the key, isViewFromObject matches by identity, and destroyItem removes it, so
	 * no page is rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return imagePageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imagePageViews.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(imagePageViews.get(position));
			return imagePageViews.get(position);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	// 预览图片滚动部分
	private class SlideImageAdapter extends PagerAdapter {
		/**
		 * Counts from the same imagePageViews list and follows the same add-on-instantiate,
		 * remove-on-destroy scheme as GuidePageAdapter through the View-parameter callbacks.
		 */
		@Override
		public int getCount() {
			return imagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imagePageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imagePageViews.get(position));
			return imagePageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	private List<String> titleList;

	/**
	 * getView ignores convertView and builds a new layout from ImgUrl on every call, each starting
	 * its own FinalBitmap load; the count comes from imagePageViews, which dataimglist keeps the
	 * same length as ImgUrl.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Context mContext;

		public GalleryAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return imagePageViews.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return getSlideImageLayout(ImgUrl.get(position));
		}
	}

	/**
	 * Adapter for the top gallery: one cell per mItems entry, reusing convertView when given.
	 */
	class MyImgAdapter extends BaseAdapter {

		private Context mContext;

		public MyImgAdapter(Context context) {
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
			String s = item.get("goodsImg") + "";
			View view = convertView;
			if (null == view) {
				view = View.inflate(ShoppingNewsActivity.this,
						R.layout.shopping_news_cell_item, null);
			}

			ImageView shopping_img = (ImageView) view.findViewById(R.id.img);
			shopping_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return view;
		}
	}
}
