/*
 * Lists the surveys for the cached community, loads them page by page from the server, and opens a
 * web page for each row to answer the survey or view its results. getMoreOrNewItem posts the
 * request and its callback hands the JSON to dealMyDatas. dealMyDatas turns each entry into a map
 * in mItems and tells MyAdapter to redraw. mItems and page are shared by the network callback, the
 * adapter and the pull-to-refresh handlers. A request for page 0 replaces the list and any other
 * page appends to it.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class EvaluateActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * Logged-in account read from the cache with an "" default in onCreate; MyAdapter adds it to
	 * the survey-answer URL.
	 */
	String thisAccount;
	String userid;
	/**
	 * Community id from the cache, sent as the communityid parameter of every list request; it is
	 * "" when nothing is cached.
	 */
	String ThisCommunityid;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	ListView listView;
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;
	// load后和下拉刷新的view
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;
	PullToRefreshView mPullToRefreshView;
	MyAdapter myAdapter;
	/**
	 * Rows in server order, appended by dealMyDatas and cleared only by a successful page-0
	 * response; MyAdapter and the item click listener read it by list position.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful responses since the last reset to 0, not pages actually returned;
	 * onFooterRefresh asks for page + 1.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		thisAccount = SharedPreferencesCache
				.cacheGet("useraccount", "",this);
		ThisCommunityid = SharedPreferencesCache.cacheGet(
				"communityid", "",this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// First load is page 0, type "1". The result arrives later on the callback, so the list
		// starts empty.
		getMoreOrNewItem(0, "1");
		// 单项点中
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> thisdatas = mItems.get(arg2);
				String id = thisdatas.get("id") + "";
			}
		});
		// Both pull gestures call back into onHeaderRefresh and onFooterRefresh on this activity.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// above
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("业主评价");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 重新载入
	 * 
	 * @param v
	 */
	public void bn_refresh(View v) {

		// Reloading requires a non-empty cached userid. It resets page so the page-0 success
		// clears mItems before refilling it.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0, "1");
		} else {
			showShortToast("请先登录");
		}

	}

	/**
	 * 后台获得数据
	 * 
	 * @param pagez
	 */
	public void getMoreOrNewItem(final int pagez, String type) {
		// Every value is sent as a string. pagez is final so the callback can tell a fresh load
		// (0) from an append.
		AjaxParams params = new AjaxParams();
		params.put("communityid", ThisCommunityid);
		params.put("page", pagez + "");
		params.put("type", type);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.estate-service.example/api/findSurveyList",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides a failure view left from an earlier attempt each time a request
						// starts.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// 判断是是下拉还是点的载入更多。
						if (pagez == 0) {
							// The list is cleared before the body is parsed. A page-0 response
							// with a status other than "1", or with JSON that fails to parse,
							// therefore leaves the list empty.
							mItems.clear();
						}
						// page rises on every HTTP success, whatever the status field says. For
						// example, after the first load page is 1, so the next footer pull sends
						// page "2".
						page++;// 用来统计加载数字
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						// On failure the spinner is hidden and the failure view is shown;
						// bn_refresh starts again from page 0.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 处理返回的参数
	 * 
	 * @param datas
	 */
	public void dealMyDatas(Object datas) {

		// Any parse error, including a missing key, ends up in the catch below.
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// info is shown as a toast for every parsed response, successful or not.
				showShortToast(info);
				if ("1".equals(status)) {
					// getString throws when a field is absent. The loop then stops, and rows
					// already added stay in mItems.
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						// 获取相关数据
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String target = jsonObject2.getString("target");
						String begintime = jsonObject2.getString("begintime");
						String endtime = jsonObject2.getString("endtime");
						String createtime = jsonObject2.getString("createtime");
						String createaccount = jsonObject2
								.getString("createaccount");
						String remarks = jsonObject2.getString("remarks");
						String flag = jsonObject2.getString("flag");
						String isover = jsonObject2.getString("isover");
						String orgid = jsonObject2.getString("orgid");
						String communityid = jsonObject2
								.getString("communityid");
						String deleteflag = jsonObject2.getString("deleteflag");
						String ordernumber = jsonObject2
								.getString("ordernumber");
						String type = jsonObject2.getString("type");
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("target", target);
						item.put("begintime", begintime);
						item.put("endtime", endtime);
						// Only createtime is reformatted, by TimeSpanUtil.getStrTime with the
						// pattern yyyy-MM-dd; every other field is stored as the raw string.
						item.put("createtime", TimeSpanUtil.getStrTime(
								createtime, "yyyy-MM-dd"));
						item.put("createaccount", createaccount);
						item.put("remarks", remarks);
						item.put("flag", flag);
						item.put("isover", isover);
						item.put("orgid", orgid);
						item.put("communityid", communityid);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("type", type);
						mItems.add(item);
					}
				}
				// The redraw runs even when the status is not "1", so a list cleared for page 0
				// shows as empty.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			// Also redraws on error, so rows added before the failing entry become visible.
			myAdapter.notifyDataSetChanged();
		}
	}

	/****
	 * 评价列表适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Used only to inflate row layouts.
		 */
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// The row count follows mItems directly, so notifyDataSetChanged must follow every
			// change to it.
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
			// Rows are looked up by position in mItems, so position must be below getCount().
			Map<String, Object> thisdatas = mItems.get(position);
			final String id = thisdatas.get("id") + "";
			String title = thisdatas.get("title") + "";
			String createtime = thisdatas.get("createtime") + "";
			View v;
			// A recycled row is reused as is. Both click listeners are set again on every bind, so
			// each reused row opens the id of its current item.
			if (convertView == null) {
				v = View.inflate(mContext, R.layout.guide_survey_cell, null);
			} else {
				v = convertView;
			}
			TextView survey_text = (TextView) v.findViewById(R.id.survey_text);
			survey_text.setText(title);
			TextView survey_join = (TextView) v.findViewById(R.id.survey_join);
			survey_join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(EvaluateActivity.this,
							DetailMoneyPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "参与评价");
					// The account is appended only when it is non-empty; otherwise a single space
					// is sent as the account value.
					if (!"".equals(thisAccount) && thisAccount != null) {
						bundle.putString("url", "http://203.0.113.10:8080/zx_ics/mobilePage/mobileSurveyQuestion.jsp?id="
								+ id + "&account="+thisAccount);
					}else{
						bundle.putString("url", "http://203.0.113.10:8080/zx_ics/mobilePage/mobileSurveyQuestion.jsp?id="
								+ id + "&account="+ " ");
					}
					
					it.putExtras(bundle);
					// Both buttons start the detail page with request code 0.
					startActivityForResult(it, 0);
					// 加载中的各种动作
					showShortToast("数据加载中……");
				}
			});
			TextView survey_result = (TextView) v
					.findViewById(R.id.survey_result);
			survey_result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent(EvaluateActivity.this,
							DetailMoneyPage.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", "查看结果");
					// The results page is addressed by survey id alone, without the account.
					bundle.putString("url",
							"http://203.0.113.10:8080/zx_ics/mobilePage/mobileSureyResult.jsp?id="
									+ id);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
					// 加载中的各种动作
					showShortToast("数据加载中……");
				}
			});
			return v;

		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Appends the next page. For example, with page at 2 this sends "3", and a success appends
		// those rows and sets page to 3.
		getMoreOrNewItem(page + 1, "1");
		// The footer spinner is closed after a fixed 1000 ms, whether or not the response has
		// arrived.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting page to 0 makes the success handler clear mItems, so the whole list is
		// replaced.
		page = 0;
		getMoreOrNewItem(page, "1");
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
