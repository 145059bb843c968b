/*
 * Lists the product reviews posted by the signed-in account in a pull-to-refresh list, loaded from
 * the server one page at a time. The account is read from shared preferences once, and each
 * request sends it with an empty product id and a page number. dealMyDatas turns each reply into
 * maps in mItems. The inner adapter reads mItems directly, so every change must be followed by
 * notifyDataSetChanged. A header pull or the retry button resets the page counter and replaces the
 * list; a footer pull appends to it.
 */
package com.belmevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评价：当前账号发表过的商品评价（商品评价接口，不限商品，按账号查询）
 */
public class PersonalEvaluateActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	MyAdapter myAdapter;
	PullToRefreshView mPullToRefreshView;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(click = "back", id = R.id.tv_above_return) ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh) Button bn_refresh;
	@ViewInject(id = R.id.view_loading) LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail) LinearLayout view_load_fail;
	@ViewInject(id = R.id.mylist) ListView listView;

	/**
	 * This list is shared with MyAdapter; each map holds name, comments, star and the formatted
	 * ctime.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful loads since the last reset; reset actions set it to 0, and onSuccess
	 * raises it, not the sending of a request.
	 */
	private int page = 0;
	String thisAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// A page-0 reply clears the items before adding, so the first load and a later reset
		// behave the same.
		getMoreOrNewItem(0);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("我的评价");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View view) {
		finish();
	}

	public void bn_refresh(View view) {
		view_loading.setVisibility(View.VISIBLE);
		// The counter is reset here just as in onHeaderRefresh, so a later footer pull counts from
		// this fresh first page.
		page = 0;
		getMoreOrNewItem(0);
	}

	public void getMoreOrNewItem(final int pagez) {
		AjaxParams params = new AjaxParams();
		params.put("gid", "");
		params.put("account", thisAccount);
		params.put("page", pagez + "");
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/mobileGoodsInfoEvaluate", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				view_load_fail.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Only a page-0 reply clears the list, and only after the reply arrives, so a
				// failed refresh keeps the old rows on screen.
				if (pagez == 0) {
					mItems.clear();
				}
				page++;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
			}
		});
	}

	public void dealMyDatas(Object t) {
		try {
			JSONObject json_data = new JSONObject(t.toString());
			String status = json_data.getString("status");
			// The server's info message is toasted on every reply, including ordinary page loads.
			showShortToast(json_data.getString("info"));
			// A status other than 1 adds nothing but still refreshes the adapter; after a page-0
			// clear the list then shows empty.
			if ("1".equals(status)) {
				JSONArray DataList = json_data.getJSONArray("datas");
				for (int i = 0; i < DataList.length(); i++) {
					JSONObject jsonObject2 = DataList.getJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("name", jsonObject2.getString("name"));
					item.put("comments", jsonObject2.getString("comments"));
					item.put("star", jsonObject2.getString("star"));
					// ctime is formatted with TimeSpanUtil.getStrTime and this pattern before it
					// is stored, so the cell shows the stored text unchanged.
					item.put("ctime", TimeSpanUtil.getStrTime(jsonObject2.getString("ctime"), "yyyy-MM-dd HH:mm:ss"));
					mItems.add(item);
				}
			}
			myAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		getMoreOrNewItem(page + 1);
		// The footer spinner closes after a fixed second whatever state the request is in, so it
		// never waits on the network.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		page = 0;
		getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mItems.size();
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
			// Recycled rows are reused, and every field is overwritten, so no text from an earlier
			// position remains.
			Map<String, Object> item = mItems.get(position);
			View view = convertView != null ? convertView
					: View.inflate(mContext, R.layout.shopping_goods_info_cell, null);
			((TextView) view.findViewById(R.id.userName)).setText("" + item.get("name"));
			((TextView) view.findViewById(R.id.user_say)).setText("" + item.get("comments"));
			((TextView) view.findViewById(R.id.user_fen)).setText("用户评分：" + item.get("star"));
			((TextView) view.findViewById(R.id.user_say_time)).setText("" + item.get("ctime"));
			return view;
		}
	}
}
