/*
 * Shows a paged list of footprint records for the logged-in user, fetched by HTTP POST and
 * refreshed by pull-down or pull-up. onCreate, bn_refresh and the two refresh callbacks all call
 * getMoreOrNewItem. Its success callback either clears or keeps mItems, raises page, and hands the
 * response to dealMyDatas. dealMyDatas parses the JSON into maps and appends them to mItems, then
 * notifies MyAdapter, which renders rows straight from mItems. Tapping a row turns that row's map
 * into labelled lines in textList and opens CommonalityNewsPage with them.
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

/**
 * Implements both refresh listeners, so pulling the list down or up calls back into this
 * activity's onHeaderRefresh and onFooterRefresh.
 */
public class PersonalFootprintActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	PullToRefreshView mPullToRefreshView;
	ListView listView;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;

	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	/**
	 * In afinal's ViewInject, the click value names the method of this activity that runs on tap,
	 * here map(View).
	 */
	@ViewInject(id = R.id.list_view_but, click = "map")
	Button list_view_but;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;

	/**
	 * Read from the cache and printed unchanged on every row as the account line.
	 */
	String thisAccount;
	/**
	 * Sent as the userid parameter of each request; bn_refresh re-reads it so a login made after
	 * onCreate takes effect.
	 */
	String thisUserid;

	/**
	 * Shared by the adapter and the item-click listener, both of which index it by list position.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Starts at 0, is set back to 0 by bn_refresh and onHeaderRefresh, and goes up by one on each
	 * successful response whatever page was requested.
	 */
	private int page = 0;

	MyAdapter myAdapter;

	String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);

		// getExtras is null when the starting intent carries no extras, so the caller must put a
		// userid extra or the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		userid = bundle.getString("userid");
		/**
		 * 缓存获得
		 */
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		listView = (ListView) findViewById(R.id.mylist);

		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		/**
		 * 获得网络数据
		 */
		getMoreOrNewItem(0, "", "", "", "");
		// Builds the detail lines for the tapped row from mItems, since the adapter's getItem
		// gives back null.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// textList is a field reused on every tap, so it is cleared first to keep only
				// this row's lines.
				textList.clear();
				Map<String, Object> item = mItems.get(position);
				// Concatenating with "" turns a key missing from the map into the text "null"
				// instead of throwing.
				String id1 = "" + item.get("id");
				String cardCode = "" + item.get("cardCode");
				String terminalCode = "" + item.get("terminalCode");

				String terminalName = "" + item.get("terminalName");
				String terminalType = "" + item.get("terminalType");
				String terminalDec = "" + item.get("terminalDec");
				String terminalDetail = "" + item.get("terminalDetail");
				String createAccount = "" + item.get("createAccount");
				String pname = "" + item.get("pname");
				String subType = "" + item.get("subType");
				String money = "" + item.get("money");
				String status = "" + item.get("status");
				String transSn = "" + item.get("transSn");
				String logDate = "" + item.get("logDate");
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

				// The detail page receives the labelled lines under the "text" key as a string
				// list.
				Intent it = new Intent(PersonalFootprintActivity.this,
						CommonalityNewsPage.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("text", textList);
				it.putExtras(bundle);
				startActivityForResult(it, 0);

			}
		});

		// Both pull directions are routed to this activity.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("个人足迹");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("地图");
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Opens DetailMoneyPage with a fixed map URL and a title passed as extras.
	 */
	public void map(View v) {

		Intent it = new Intent(PersonalFootprintActivity.this,
				DetailMoneyPage.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://map.baidu.com/");
		bundle.putString("title", "地图");
		it.putExtras(bundle);

		startActivityForResult(it, 0);
	}

	public void bn_refresh(View v) {

		// Reloads only when a non-empty account is cached; otherwise it shows a toast and leaves
		// the list as it is.
		if (!"".equals(SharedPreferencesCache.cacheGet("useraccount", "", this))) {
			thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
			view_loading.setVisibility(View.VISIBLE);

			/**
			 * 获得网络数据
			 */
			page = 0;
			getMoreOrNewItem(0, "", "", "", "");
		} else {

			showShortToast("请先登录");

		}

	}

	/**
	 * Every caller in this class passes empty strings for type, Kaid, startTime and endTime, so
	 * only the page number and user id vary. pagez is final so the callback can decide whether to
	 * clear the list.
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
		fh.post("https://www.api.example/api/findFootprint", params,
				new AjaxCallBack<Object>() {
					public void onStart() {
						super.onStart();
						// Hides the failure panel at the start of each attempt, so a retry does
						// not leave an earlier error on screen.
						view_load_fail.setVisibility(View.GONE);
					};

					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					};

					public void onSuccess(Object t) {
						super.onSuccess(t);
						// 文本类型
						if (pagez == 0) {
							mItems.clear();
						}

						// Raised before parsing, so page counts successful responses even when
						// dealMyDatas adds no rows.
						page++;
						view_loading.setVisibility(View.GONE);

						dealMyDatas(t);
					};

					// On failure mItems keeps its rows, and the failure panel is shown in place of
					// the loading one.
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// 下载失败
						showShortToast("网络连接出错");
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					};
				});
	}

	/**
	 * 处理获得数据
	 * 
	 * @param o
	 */
	public void dealMyDatas(Object o) {
		// getString throws when a key is absent. The loop then stops at that entry, rows already
		// added stay in mItems, and the adapter is still notified.
		try {

			// A null response skips parsing and does not notify the adapter.
			if (o != null) {
				JSONObject jsonData = new JSONObject(o.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				// The server's info text is shown as a toast whatever the status is.
				this.showShortToast(info);

				// Rows are appended only when status equals "1"; any other value leaves mItems as
				// it was but still notifies the adapter.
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

						// The map keys are camelCase and differ from the lower-case JSON keys;
						// getView and the click listener read these camelCase keys.
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("pname", pname);
						item.put("id", id);
						item.put("userId", userId);
						item.put("cardCode", cardCode);
						// The raw log_date is reformatted with TimeSpanUtil using the pattern
						// yyyy-MM-dd before it is stored.
						item.put("logDate",
								TimeSpanUtil.getStrTime(logDate, "yyyy-MM-dd"));
						item.put("terminalId", terminalId);
						item.put("terminalCode", terminalCode);
						item.put("terminalName", terminalName);
						item.put("terminalType", terminalType);
						item.put("terminalDec", terminalDec);
						item.put("terminalDetail", terminalDetail);
						item.put("createTime",
								TimeSpanUtil.getStrTime(createTime, "yyyy-MM-dd"));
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
				// Notifies the adapter after each non-null response, so a page 0 result that added
				// no rows shows an empty list.
				myAdapter.notifyDataSetChanged();

			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Holds the labelled lines of the most recently tapped row until the next tap clears it.
	 */
	ArrayList<String> textList = new ArrayList<String>();

	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {

			// The list is created at field initialisation, so the null branch only matters if
			// mItems is later set to null.
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {

			// getItem always returns null and getItemId always returns 0, so callers read rows
			// from mItems by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			String id = "" + item.get("id");
			String terminalDec = "" + item.get("terminalDec");
			String logDate = "" + item.get("logDate");
			String terminalName = "" + item.get("terminalName");

			String money = "" + item.get("money");
			String pname = "" + item.get("pname");
			String statusJson = "" + item.get("status");
			String subType = "" + item.get("subType");

			// Reuses a recycled row view when the ListView supplies one and inflates
			// personal_find_cell only when it does not.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.personal_find_cell,
						null);
			}

			TextView Tdatail = (TextView) convertView
					.findViewById(R.id.find_time);
			Tdatail.setText("时间：" + logDate);

			TextView Ttype = (TextView) convertView
					.findViewById(R.id.find_text);
			Ttype.setText("内容：" + terminalDec);

			TextView Tman = (TextView) convertView.findViewById(R.id.find_name);
			Tman.setText("终端名称：" + terminalName);

			TextView Taccount = (TextView) convertView
					.findViewById(R.id.find_id);
			// Uses the cached account of the current user, not a value from the row.
			Taccount.setText("账号：" + thisAccount);

			if ("支出".equals(subType)) {
			} else if ("支入".equals(subType)) {
			}

			TextView Ttime = (TextView) convertView
					.findViewById(R.id.find_money);
			Ttime.setText("金额：" + money);

			TextView find_type = (TextView) convertView
					.findViewById(R.id.find_type);
			find_type.setText("类型：" + pname);

			TextView find_status = (TextView) convertView
					.findViewById(R.id.find_status);
			find_status.setText("状态：" + statusJson);

			return convertView;
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes the request replace the current rows on success.
		page = 0;
		getMoreOrNewItem(page, "", "", "", "");
		// The header indicator is closed after a fixed 1000 ms, whether or not the request has
		// finished by then.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After the first load succeeds page is 1, so this asks for page 2, and onSuccess then
		// raises page to 2.
		getMoreOrNewItem(page + 1, "", "", "", "");
		// Like the header, the footer indicator is closed on a fixed 1000 ms timer rather than
		// when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

}
