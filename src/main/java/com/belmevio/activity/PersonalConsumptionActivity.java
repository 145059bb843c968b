/*
 * Shows one user's consumption records as a paged, pull-to-refresh list loaded from a remote
 * endpoint. onCreate takes the user ids from the intent and from shared preferences, binds
 * MyAdapter over mItems and asks for page 0. getMoreOrNewItem posts the page and filters, and on
 * success hands the response to dealMyDatas, which turns each JSON record into a map, appends it
 * to mItems and refreshes the adapter. A pull down restarts at page 0, a pull up asks for a later
 * page, and tapping a row opens CommonalityNewsPage with that record's fields as labelled text
 * lines.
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

public class PersonalConsumptionActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;

	ListView listView;
	MyAdapter myAdapter;
	PullToRefreshView mPullToRefreshView;

	/**
	 * Shared by the network callback, the row click handler and the adapter; each entry holds the
	 * camelCase keys written in dealMyDatas.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful loads since the last reset, not the page last requested.
	 */
	private int page = 0;
	String userid;
	String thisAccount;
	String thisUserid;
	/**
	 * Reused on every tap and cleared first, so lines from an earlier tap never pile up.
	 */
	ArrayList<String> textList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		// getExtras() returns null when the intent has no extras, so callers must put a "userid"
		// extra or this line throws.
		userid = getIntent().getExtras().getString("userid");

		// Both values fall back to an empty string when nothing is stored; bn_refresh treats an
		// empty userid as not logged in.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// Runs before the click and refresh listeners are set; the response arrives later through
		// the callback.
		getMoreOrNewItem(0, "consume", "", "", "");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				textList.clear();
				@SuppressWarnings("unchecked")
				Map<String, Object> item = mItems
						.get(position);
				// Concatenating with "" turns a missing key into the text "null" rather than
				// throwing, so these keys must match the ones written in dealMyDatas.
				String CellId = item.get("id") + "";
				String cardCode = item.get("cardCode") + "";
				String terminalCode = item.get("terminalCode") + "";
				String terminalName = item.get("terminalName") + "";
				String terminalType = item.get("terminalType") + "";
				String terminalDec = item.get("terminalDec") + "";
				String terminalDetail = item.get("terminalDetail") + "";
				String createAccount = item.get("createAccount") + "";
				String pname = item.get("pname") + "";
				String subType = item.get("subType") + "";
				String money = item.get("money") + "";
				String status = item.get("status") + "";
				String transSn = item.get("transSn") + "";
				String logDate = item.get("logDate") + "";

				if ("支出".equals(subType)) {
				} else if ("支入".equals(subType)) {
				}

				textList.add("卡号:" + cardCode);
				textList.add("终端号：" + terminalCode);
				textList.add("终端名称：" + terminalName);
				textList.add("终端类型：" + terminalType);
				textList.add("内容：" + terminalDec);
				textList.add("行踪描述：" + terminalDetail);
				textList.add("创建账号：" + createAccount);
				textList.add("类型：" + pname);
				textList.add("子类型：" + subType);
				textList.add("金额：" + money);
				textList.add("状态：" + status);
				textList.add("流水号：" + transSn);
				textList.add("日志时间：" + logDate);
				Intent it = new Intent(PersonalConsumptionActivity.this,
						CommonalityNewsPage.class);
				Bundle bundle = new Bundle();
				// The detail page reads the lines from the "text" key, in the order they were
				// added above.
				bundle.putStringArrayList("text", textList);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("消费查询");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Bound to tv_above_return through the click attribute of its ViewInject annotation.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * Bound to bn_refresh through its annotation; it reads the id again so a login made after
	 * onCreate is used.
	 */
	public void bn_refresh(View v) {
		String myuserid = SharedPreferencesCache.cacheGet("userid", "", this);
		// Checks that a user id is stored now, and the request sends that id.
		if (!"".equals(myuserid)) {
			thisUserid = myuserid;
			view_loading.setVisibility(View.VISIBLE);
			// Resets the counter so the success callback clears the old rows and sets page back to
			// 1.
			page = 0;
			getMoreOrNewItem(0, "consume", "", "", "");
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * pagez is final because the anonymous callback reads it after this method has returned.
	 */
	public void getMoreOrNewItem(final int pagez, String type, String Kaid,
			String startTime, String endTime) {
		AjaxParams params = new AjaxParams();
		params.put("page", pagez + "");
		params.put("userid", thisUserid);
		params.put("type", type);
		params.put("Kaid", Kaid);
		params.put("startTime", startTime);
		params.put("endTime", endTime);

		FinalHttp fh = new FinalHttp();
		fh.post("https://www.app.example/api/findFootprint", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides the failure view at the start of every request, so a retry clears
						// an earlier error.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Page 0 replaces the list and later pages append to it; clearing only on
						// success keeps the old rows when a refresh fails.
						if (pagez == 0) {
							mItems.clear();
						}
						// Incremented on every success whatever page was asked for: after the
						// first load page is 1, so a following pull up requests page 2.
						page++;
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						// Hides the loading view that bn_refresh shows, then shows the failure
						// view.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Toasts the server's info text for every parsed response, and adds rows only when status is
	 * "1".
	 */
	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				// Any parse error or missing key makes getString throw; the catch below logs it,
				// so records added before the bad one stay in mItems and the rest are dropped.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonOb = DataList
								.getJSONObject(i);
						String pname = jsonOb.getString("pname");
						String id = jsonOb.getString("id");
						String userId = jsonOb.getString("userid");
						String cardCode = jsonOb.getString("cardcode");

						String logDate = jsonOb.getString("log_date");

						String terminalId = jsonOb.getString("terminalid");
						String terminalCode = jsonOb.getString("terminalcode");
						String terminalName = jsonOb.getString("terminalname");
						String terminalType = jsonOb.getString("terminaltype");
						String terminalDec = jsonOb.getString("terminaldec");
						String terminalDetail = jsonOb
								.getString("terminaldetail");
						String createTime = jsonOb.getString("createtime");
						String createAccount = jsonOb
								.getString("createaccount");
						String type = jsonOb.getString("type");
						String subType = jsonOb.getString("subtype");
						String money = jsonOb.getString("money");
						String statusJson = jsonOb.getString("status");
						String transSn = jsonOb.getString("transsn");
						String communityId = jsonOb.getString("communityid");
						// Response keys are lower case (cardcode) but the map uses camelCase
						// (cardCode); the click handler and getView read the camelCase names.
						Map<String, Object> item = new HashMap<String, Object>();

						item.put("pname", pname);
						item.put("id", id);
						item.put("userId", userId);
						item.put("cardCode", cardCode);
						// logDate and createTime are stored already formatted by
						// TimeSpanUtil.getStrTime, so the adapter and the detail page show them as
						// they are.
						item.put("logDate",
								TimeSpanUtil.getStrTime(logDate, "yyyy-MM-dd"));
						item.put("terminalId", terminalId);
						item.put("terminalCode", terminalCode);
						item.put("terminalName", terminalName);
						item.put("terminalType", terminalType);
						item.put("terminalDec", terminalDec);
						item.put("terminalDetail", terminalDetail);
						item.put("createTime", TimeSpanUtil.getStrTime(
								createTime, "yyyy-MM-dd"));
						item.put("createAccount", createAccount);
						item.put("type", type);
						item.put("subType", subType);
						item.put("money", money);
						item.put("status", statusJson);
						item.put("transSn", transSn);
						item.put("communityId", communityId);
						mItems.add(item);
					}
				}
				// Runs for any status, so the toast and list update together even when no rows
				// were added.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Asks for the page after the current counter; the list grows only if the request
		// succeeds.
		getMoreOrNewItem(page + 1, "consume", "", "", "");
		// The footer spinner stops after a fixed 1000 ms, whether or not the request has finished.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 数据加载完成
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		getMoreOrNewItem(page, "consume", "", "", "");
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 数据加载完成
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Reads mItems from the enclosing activity directly; getItem returns null and getItemId
	 * returns 0, so the click handler indexes mItems by position.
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
			@SuppressWarnings("unchecked")
			Map<String, Object> item = mItems
					.get(position);
			String CellId = item.get("id") + "";
			String terminalDec = item.get("terminalDec") + "";
			String createTime = item.get("createTime") + "";
			String terminalName = item.get("terminalName") + "";
			String money = item.get("money") + "";
			String pname = item.get("pname") + "";
			String statusJson = item.get("status") + "";
			String subType = item.get("subType") + "";

			View view = convertView;
			// Inflates only when there is no view to reuse; every text view is set below, so a
			// recycled row shows no earlier record's values.
			if (view == null) {
				view = View.inflate(mContext, R.layout.personal_find_cell, null);
			}

			TextView Tdatail = (TextView) view.findViewById(R.id.find_time);
			Tdatail.setText("时间：" + createTime);
			TextView Ttype = (TextView) view.findViewById(R.id.find_text);
			Ttype.setText("说明：" + terminalDec);
			TextView Tman = (TextView) view.findViewById(R.id.find_name);
			Tman.setText("终端名称：" + terminalName);
			TextView Taccount = (TextView) view.findViewById(R.id.find_id);
			// Filled with thisAccount, the account read from preferences in onCreate, so every row
			// shows the same text; the record's own status goes into find_status.
			Taccount.setText("状态：" + thisAccount);
			if ("支出".equals(subType)) {
			} else if ("支入".equals(subType)) {
			}
			TextView Ttime = (TextView) view.findViewById(R.id.find_money);
			Ttime.setText("金额：" + money);
			TextView find_type = (TextView) view.findViewById(R.id.find_type);
			find_type.setText("类型：" + pname);
			// The type text is set and then hidden, so it never shows on the row.
			find_type.setVisibility(View.GONE);
			TextView find_status = (TextView) view
					.findViewById(R.id.find_status);
			find_status.setText("状态：" + statusJson);
			return view;
		}
	}

}
