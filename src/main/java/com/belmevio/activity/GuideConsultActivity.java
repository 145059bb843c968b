/*
 * Shows the signed-in user's consultations as question-and-answer rows, loaded page by page from a
 * remote service and refreshed by pulling the list's header or footer. Each request posts the
 * cached user id and a page number. On success the JSON reply is flattened into maps in mItems,
 * which MyAdapter and the row click handler read directly. Page zero clears mItems before parsing,
 * so a reload replaces the list while other pages append. A result code of 1 from the detail or
 * add screen triggers a reload from page zero.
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
 * The activity itself listens for both header and footer pulls of the PullToRefreshView.
 */
public class GuideConsultActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;

	/**
	 * Filled from SharedPreferences in onCreate and read again in bn_refresh; it defaults to an
	 * empty string when nothing is cached, and it is the user id that getMoreOrNewItem posts.
	 */
	String thisUserid;
	String thisAccount;
	String userid;

	/**
	 * Shared by MyAdapter and the click handler: one map per consultation, keyed by the JSON field
	 * names, with time fields passed through TimeSpanUtil and null replies stored as empty
	 * strings.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful responses since the last reset to zero; onFooterRefresh asks for page + 1.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view2);

		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",
				GuideConsultActivity.this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",
				GuideConsultActivity.this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);

		myAdapter = new MyAdapter(GuideConsultActivity.this);
		listView.setAdapter(myAdapter);

		// The adapter is attached before this first load, so the notifyDataSetChanged call in
		// dealMyDatas has a list to redraw.
		getMoreOrNewItem(0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				// position indexes mItems directly, the same list whose size the adapter reports
				// from getCount.
				Map<String, Object> item = mItems.get(position);

				// Get object's value
				String id = item.get("id") + "";
				// Concatenating with an empty string turns a key missing from the map into the
				// text "null" rather than a null extra.
				String title = item.get("title") + "";
				String descc = item.get("descc") + "";
				String contents = item.get("contents") + "";
				String createtime = item.get("createtime") + "";
				String reply_contents = item.get("reply_contents") + "";
				String reply_date = item.get("reply_date") + "";
				String reply_createaccount = item.get("reply_createaccount")
						+ "";
				String assess = item.get("assess") + "";
				String assessdetail = item.get("assessdetail") + "";

				Intent it = new Intent(GuideConsultActivity.this,
						GuideConsultNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				bundle.putString("descc", descc);
				bundle.putString("contents", contents);
				bundle.putString("createtime", createtime);
				// The reply is stored as HTML; Html.fromHtml turns it into styled text, and the
				// concatenation flattens that to a plain string without tags.
				bundle.putString("reply_contents",
						Html.fromHtml(reply_contents) + "");
				bundle.putString("reply_date", reply_date);
				bundle.putString("reply_createaccount", reply_createaccount);
				bundle.putString("assess", assess);
				bundle.putString("assessdetail", assessdetail);

				it.putExtras(bundle);
				// Request code 0 is not checked on return; onActivityResult only looks at the
				// result code.
				startActivityForResult(it, 0);

			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		// The header button is reused as the entry to the add screen through but().
		list_view_but.setVisibility(View.VISIBLE);

		list_view_but.setText("添加");
		tv_above_title.setText("我的咨询");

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
	 * Opens the add screen with an empty bundle; if it returns result code 1, onActivityResult
	 * reloads page zero.
	 */
	public void but(View v) {
		Intent it = new Intent(GuideConsultActivity.this,
				GuideConsultAddActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 reloads; any other code, such as a back press, leaves the list as it
		// is.
		if (1 == resultCode) {
			page = 0;
			getMoreOrNewItem(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Retry handler for the load-failure view. It re-reads the user id, in case one was cached
	 * after onCreate, and shows the loading view and reloads page zero only when that id is
	 * non-empty.
	 */
	public void bn_refresh(View v) {
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",
				GuideConsultActivity.this);

		if (!"".equals(thisUserid)) {

			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0);
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * Posts one page request. pagez is captured by the callback, so it alone decides whether the
	 * reply replaces or extends mItems, whatever the page field holds by then.
	 */
	public void getMoreOrNewItem(final int pagez) {
		AjaxParams params = new AjaxParams();
		params.put("userid", thisUserid);
		params.put("type", "consult");
		params.put("page", pagez + "");
		params.put("orgId", "");
		params.put("subtype", "");

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.consult-service.example/api/userConsult", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
						// Hides any earlier failure panel as a new request begins; the loading
						// view is left as the caller set it.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						// The list is cleared before parsing, so if parsing then fails, mItems
						// holds only the rows added before the error.
						if (pagez == 0) {
							mItems.clear();
						}

						// Incremented on every successful HTTP response, whatever status the body
						// carries.
						page++;

						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");

						// Swaps the loading view for the failure panel, whose button calls
						// bn_refresh.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * Expects a reply of the form {status, info, datas[]}. info is toasted whatever the status,
	 * and rows are appended only when status is "1". A JSON error stops the loop at that row,
	 * keeps the rows already added, and still refreshes the adapter.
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

						// getString throws when a key is absent, so a row missing any of these
						// fields ends parsing for it and every later row in the page.
						String id = jsonObject2.getString("id");
						String ip = jsonObject2.getString("ip");
						String receive_id = jsonObject2.getString("receive_id");
						String communityid = jsonObject2
								.getString("communityid");
						String send_date = jsonObject2.getString("send_date");
						String title = jsonObject2.getString("title");
						String descc = jsonObject2.getString("descc");
						String contents = jsonObject2.getString("contents");
						String orgid = jsonObject2.getString("orgid");
						String apptime = jsonObject2.getString("apptime");
						String appaccount = jsonObject2
								.getString("appaccount");
						String createtime = jsonObject2
								.getString("createtime");
						String createuserid = jsonObject2
								.getString("createuserid");
						String dealflag = jsonObject2.getString("dealflag");
						String approverflag = jsonObject2
								.getString("approverflag");
						String deleteflag = jsonObject2
								.getString("deleteflag");
						String ordernumber = jsonObject2
								.getString("ordernumber");
						String type = jsonObject2.getString("type");
						String isread = jsonObject2.getString("isread");
						String begintime = jsonObject2.getString("begintime");
						String endtime = jsonObject2.getString("endtime");
						String subtype = jsonObject2.getString("subtype");
						String reply_date = "";
						// A JSON null comes back from getString as the text "null", so the reply
						// fields are normalised to empty strings before they are stored.
						String reDate = jsonObject2.getString("reply_date");
						if (!"null".equals(reDate) && reDate != null)
							reply_date = reDate;

						String reply_contents = "";
						String reCon = jsonObject2
								.getString("reply_contents");
						if (!"null".equals(reCon) && reCon != null)
							reply_contents = reCon;

						String reply_createaccount = "";
						String reCrea = jsonObject2
								.getString("reply_createaccount");
						if (!"null".equals(reCrea) && reCrea != null)
							reply_createaccount = reCrea;

						String assessdetail = "";
						String Asss = jsonObject2.getString("assessdetail");
						if (!"null".equals(Asss) && Asss != null)
							assessdetail = Asss;

						String assess = "";
						String as = jsonObject2.getString("assess");
						// Rating codes "1" to "5" map to display labels; any other value leaves
						// assess empty.
						if ("1".equals(as))
							assess = "满意";
						else if ("2".equals(as))
							assess = "一般";
						else if ("3".equals(as))
							assess = "不满意";
						else if ("4".equals(as))
							assess = "差";
						else if ("5".equals(as))
							assess = "非常满意";
						// Each time field is passed to TimeSpanUtil.getStrTime with a full
						// date-time pattern, and the result is stored in place of the raw value;
						// reply_date is passed even when it was normalised to empty.
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("receive_id", receive_id);
						item.put("ip", ip);
						item.put("communityid", communityid);
						item.put("send_date", TimeSpanUtil.getStrTime(send_date,
								"yyyy-MM-dd HH:mm:ss"));
						item.put("title", title);
						item.put("descc", descc);
						item.put("contents", contents);
						item.put("orgid", orgid);
						item.put("apptime", TimeSpanUtil.getStrTime(apptime,
								"yyyy-MM-dd HH:mm:ss"));
						item.put("appaccount", appaccount);
						item.put("createtime", TimeSpanUtil.getStrTime(
								createtime, "yyyy-MM-dd HH:mm:ss"));
						item.put("createuserid", createuserid);
						item.put("dealflag", dealflag);
						item.put("approverflag", approverflag);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("type", type);
						item.put("isread", isread);
						item.put("begintime", TimeSpanUtil.getStrTime(
								begintime, "yyyy-MM-dd HH:mm:ss"));
						item.put("endtime", TimeSpanUtil.getStrTime(endtime,
								"yyyy-MM-dd HH:mm:ss"));
						item.put("subtype", subtype);

						item.put("reply_date", TimeSpanUtil.getStrTime(
								reply_date, "yyyy-MM-dd HH:mm:ss"));
						item.put("reply_contents", reply_contents);
						item.put("reply_createaccount", reply_createaccount);
						item.put("assessdetail", assessdetail);
						item.put("assess", assess);

						mItems.add(item);
					}
				}

				// Redraws after every parsed reply, including one whose status is not 1; after a
				// page-zero request that shows the cleared list.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the outer activity's mItems directly, so rows added there appear once
	 * notifyDataSetChanged is called.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		/**
		 * Returns null and 0 from getItem and getItemId; nothing on this screen uses them, because
		 * the click listener indexes mItems itself.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given and inflates guide_consult_cell otherwise. Each row
		 * shows the question contents and the HTML reply, each after a fixed prefix. An unanswered
		 * row shows only the answer prefix, because its reply_contents was stored as an empty
		 * string.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);

			// Get contents
			String s = item.get("id") + "";
			String contents = item.get("contents") + "";
			String reply_contents = item.get("reply_contents") + "";

			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			}

			TextView Tdatail = (TextView) view.findViewById(R.id.consult_ask);
			Tdatail.setText("问:" + contents);

			TextView Ttype = (TextView) view.findViewById(R.id.consult_answer);
			Ttype.setText("答:" + Html.fromHtml(reply_contents));

			return view;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to zero makes the reply replace the list.
		page = 0;
		getMoreOrNewItem(page);

		// The header indicator closes after a fixed one second, not when the request finishes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the page after the counter; the counter itself moves only when a request
		// succeeds.
		getMoreOrNewItem(page + 1);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
}
