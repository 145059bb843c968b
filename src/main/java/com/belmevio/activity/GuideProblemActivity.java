/*
 * Shows a pull-to-refresh list of common problems, each title and content rendered as HTML,
 * fetched page by page from a web API. getMoreOrNewItem posts the page, a community id argument
 * and a fixed category. Its callback clears mItems on a page-zero response, increments page and
 * passes the JSON to dealMyDatas, which appends one map per entry and refreshes MyAdapter. Every
 * caller in this file passes an empty community id.
 */
package com.belmevio.activity;

import android.content.Context;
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

public class GuideProblemActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;

	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful responses since the last reset; the header pull and the refresh button set
	 * it to zero, and the footer asks for page + 1.
	 */
	private int page = 0;
	String userid;// 用户id
	String thisAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		getMoreOrNewItem(0, "");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> item = mItems.get(arg2);
				String title = "" + item.get("title");
				String content = "" + item.get("content");
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("常见问题");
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
	 * Reloading needs a cached user id; without one only a login prompt toast appears and no
	 * request is sent.
	 */
	public void bn_refresh(View v) {
		// 用于判断是否登陆过
		String user = SharedPreferencesCache.cacheGet("userid", "", this);
		if (!"".equals(user)) {
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0, "");
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * The second parameter is sent as communityid, while categoryId is fixed for this screen. A
	 * zero pagez makes the response replace the list; any other value appends to it.
	 */
	public void getMoreOrNewItem(int pagez, String communityid) {
		AjaxParams params = new AjaxParams();
		params.put("page", pagez + "");
		params.put("communityid", communityid);
		params.put("categoryId", "54");
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.api-host.example/api/findProblem", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Clears the failure panel from any earlier attempt before the new request
						// runs.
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
							mItems.clear();
						}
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
	 * status, info and datas must be present, and each entry needs id, title, content, communityid
	 * and memberid. org.json getString throws on a missing key; the catch logs it, refreshes the
	 * list and shows the failure panel. info is toasted for every response that parses.
	 */
	public void dealMyDatas(Object datas) {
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
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String content = jsonObject2.getString("content");
						String communityid = jsonObject2
								.getString("communityid");
						String memberid = jsonObject2.getString("memberid");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("content", content);
						item.put("communityid", communityid);
						item.put("memberid", memberid);
						mItems.add(item);
					}

				}
				// Runs for any status, so a cleared first page still redraws.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
			view_load_fail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The footer indicator closes after one second whether or not the response has arrived.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		getMoreOrNewItem(page + 1, "");
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		getMoreOrNewItem(page, "");
		mPullToRefreshView.postDelayed(new Runnable() {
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

		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			final String id = "" + item.get("id");
			final String title = "" + item.get("title");
			final String content = "" + item.get("content");

			View view;
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			} else {
				view = convertView;
			}

			TextView Tdatail = (TextView) view.findViewById(R.id.consult_ask);
			// Values here are built by string concatenation, so they are never null; a missing key
			// reads as the text null and is rendered as HTML. Empty strings skip Html.fromHtml and
			// are set as they are.
			if (!"".equals(title) && title != null) {
				Tdatail.setText(Html.fromHtml(title));
			} else {
				Tdatail.setText(title);
			}
			// Set on every bind, in scaled pixels, so recycled rows keep the same title size.
			Tdatail.setTextSize(18);
			TextView Ttype = (TextView) view.findViewById(R.id.consult_answer);
			if (!"".equals(content) && content != null) {
				Ttype.setText(Html.fromHtml(content));
			} else {
				Ttype.setText(content);
			}

			return view;
		}

	}
}
