/*
 * Shows the signed-in user's repair requests in a pull-to-refresh list that can be filtered by
 * status, and opens a detail or add screen from it. onCreate reads the user and community ids from
 * SharedPreferencesCache and loads page 0. getMoreOrNewItem posts the query, and its success
 * callback hands the response to dealMyDatas, which turns each JSON record into a map appended to
 * mItems. MyAdapter draws rows straight from mItems. Every full reload sets page to 0 and clears
 * mItems before calling getMoreOrNewItem, and loadGeneration lets late responses from an earlier
 * load be dropped.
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
import android.widget.RadioGroup;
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
 * 报修列表
 */
public class RepairsActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/** 没有网络时重新加载按钮 */
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;
	/** 加载数据时显示的视图 */
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	/** 加载数据失败显示的视图 */
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	/** sharePreferences 存储的用户账号 **/
	String thisAccount;
	/** sharePreferences 存储的用户userId **/
	String thisUserid;
	/** sharePreferences 存储的用户小区id **/
	String thisCommunityid;

	/**
	 * 返回键
	 */
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;

	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Backing list for both the adapter and the item click handler, indexed by list position;
	 * appended to only by dealMyDatas and cleared before each page-0 reload.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

	/**
	 * Zero-based page index sent as the "page" parameter; raised by footer refresh, reset to 0 by
	 * header refresh, filter change and a result code of 1.
	 */
	private int page = 0;
	/** 列表重新加载的次数，用于丢弃旧请求的返回数据 */
	private int loadGeneration = 0;

	String userid;
	
	
	/**
	 * Sent as the "source" filter; empty means all statuses, and "0" to "4" are the same codes
	 * dealMyDatas maps to status labels.
	 */
	String statusType = "";
	@ViewInject(id = R.id.goods_group)
	RadioGroup goods_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_repairs);

		/** 初始化 sharePreferences 存储的当前用户账号,当前用户id userid 当前用户小区id */
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",
				RepairsActivity.this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",
				RepairsActivity.this);
		thisCommunityid = SharedPreferencesCache.cacheGet("communityid", "",
				RepairsActivity.this);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(RepairsActivity.this);
		listView.setAdapter(myAdapter);

		// First load uses page 0 and the empty filter, so all statuses are requested.
		getMoreOrNewItem(page, statusType);
		goods_group.setOnCheckedChangeListener(new radio_but());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The position indexes mItems directly, which lines up with the rows because
				// getView reads the same list; a missing key becomes the text "null" through
				// string concatenation.
				Map<String, Object> item = mItems.get(position);
				String id = "" + item.get("id");
				String title = "" + item.get("title");
				String typeName = "" + item.get("typeName");
				String type = "" + item.get("type");
				String addDate = "" + item.get("addDate");
				String contents = "" + item.get("contents");
				String source = "" + item.get("source");
				String sourceSum = "" + item.get("sourceSum");
				String results = "" + item.get("results");
				String dousername = "" + item.get("dousername");
				String dophone = "" + item.get("dophone");
				String rankName = "" + item.get("rankName");
				Intent it = new Intent(RepairsActivity.this,
						ReqairsNewsActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				// Display fields get their Chinese label prefixed here, while type and the raw
				// status code sourceSum are passed bare.
				bundle.putString("typeName", "报修类型：" + typeName);
				bundle.putString("type", type);
				bundle.putString("addDate", "期望维修时间：" + addDate);
				bundle.putString("contents", "报修内容：" + contents);
				bundle.putString("source", "报修状态：" + source);
				bundle.putString("sourceSum", sourceSum);
				bundle.putString("results", results);
				bundle.putString("dousername", dousername);
				bundle.putString("dophone", dophone);
				bundle.putString("rankName", rankName);
				it.putExtras(bundle);
				// Request code 0; onActivityResult checks only the result code, so a detail screen
				// returning 1 also reloads the list.
				startActivityForResult(it, 0);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("我的报修");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("添加");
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

	public void but(View v) {

		Intent intent = new Intent(RepairsActivity.this,
				RepairsAddActivity.class);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 1 reloads from page 0 with the current filter; any other result leaves the
		// list as it is.
		if (resultCode == 1){
			page = 0;
			mItems.clear();
			getMoreOrNewItem(page, statusType);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void bn_refresh(View v) {
		// Re-reads userid so that a value stored after onCreate is used; the retry asks for the
		// current page, not page 0.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "",
				RepairsActivity.this))) {
			thisUserid = SharedPreferencesCache.cacheGet("userid", "",
					RepairsActivity.this);
			view_loading.setVisibility(View.VISIBLE);
			getMoreOrNewItem(page, statusType);
		} else {
			showShortToast("请先登录");
		}

	}

	/**
	 * When pagez is 0 the generation counter is raised and the already-cleared list is redrawn
	 * empty at once. The callback captures the generation, and onSuccess drops any response whose
	 * generation is no longer current. Example: switching the filter to "0" starts generation 1,
	 * then to "1" starts generation 2; if the generation-1 reply arrives late it is ignored, so
	 * its items never mix into the "1" list. Later pages keep the current generation, so a page-1
	 * reply from before a reset is dropped too.
	 */
	public void getMoreOrNewItem(int pagez, String source) {
		if (pagez == 0) {
			loadGeneration++;
			myAdapter.notifyDataSetChanged();
		}
		final int generation = loadGeneration;
		AjaxParams params = new AjaxParams();
		params.put("userid", thisUserid);
		params.put("communityid", thisCommunityid);
		params.put("source", source);
		params.put("page", pagez + "");

		FinalHttp fh = new FinalHttp();
		// All four parameters are sent as strings.
		fh.post("http://www.property-service.example/api/propertyMaintainApi", params,
				new AjaxCallBack<Object>() {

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
						if (generation != loadGeneration)
							return;
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Failures are not checked against the generation, so an old request can
						// still show the failure view.
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}

				});
	}

	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				// The response is parsed as a JSON object; "info" is read only so that a missing
				// key throws and lands in the catch.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				jsonData.getString("info");

				// Only status "1" adds records; any other status leaves mItems unchanged but still
				// refreshes the adapter.
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObjectda = DataList.getJSONObject(i);
						String typeName = jsonObjectda.getString("typeName");
						String rankName = jsonObjectda.getString("rankName");
						// JSONObject.getString gives the text "null" for a JSON null, so that text
						// is treated as empty.
						if("null".equals(rankName) || rankName == null)
							rankName = "";

						JSONObject jsonObject2 = jsonObjectda
								.getJSONObject("pc");
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");

						String contents = jsonObject2.getString("contents");
						String communityid = jsonObject2
								.getString("communityid");
						String source = "";
						String sou = jsonObject2.getString("source");
						// Codes 0 to 4 map to status labels; any other code leaves the label
						// empty, and the raw code is still kept as sourceSum.
						if ("0".equals(sou)) {
							source = "未处理";
						} else if ("1".equals(sou)) {
							source = "已受理";
						} else if ("2".equals(sou)) {
							source = "已派员";
						} else if ("3".equals(sou)) {
							source = "维修完成";
						} else if ("4".equals(sou)) {
							source = "关闭";
						}
						String createtime = jsonObject2
								.getString("createtime");
						String type = jsonObject2.getString("type");
						String addDate = jsonObject2.getString("addDate");
						String repairDate = jsonObject2
								.getString("repairDate");
						String createuserid = jsonObject2
								.getString("createuserid");
						String results = jsonObject2
								.getString("results");
						if ("null".equals(results) || results == null)
							results = "";
						String dousername = jsonObject2
								.getString("dousername");
						if ("null".equals(dousername) || dousername == null)
							dousername = "";
						String dophone = jsonObject2
								.getString("dophone");
						if ("null".equals(dophone) || dophone == null)
							dophone = "";

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("contents", contents);
						item.put("communityid", communityid);
						item.put("source", source);
						// The same timestamp is formatted twice; the list row shows only the
						// date-only "createtime".
						item.put("createtime",
								TimeSpanUtil.getStrTime(createtime,
										"yyyy-MM-dd"));
						item.put("createtime_HMS",
								TimeSpanUtil.getStrTime(createtime,
										"yyyy-MM-dd HH:mm:ss"));

						item.put("type", type);
						item.put("addDate",
								TimeSpanUtil.getStrTime(addDate, "yyyy-MM-dd"));
						item.put("repairDate", repairDate);

						item.put("createuserid", createuserid);

						item.put("typeName", typeName);
						item.put("sourceSum", sou);
						
						item.put("results", results);
						item.put("dousername", dousername);
						item.put("dophone", dophone);
						item.put("rankName", rankName);
						// Appending keeps the page order, so page 1's records follow page 0's.
						mItems.add(item);
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is raised before the request and is not lowered on failure or an empty reply,
		// so the next pull asks for the page after it.
		page++;
		getMoreOrNewItem(page, statusType);
		// The footer spinner is closed after a fixed 1000 ms, whether or not the request has
		// finished.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before the request together with the generation bump in getMoreOrNewItem keeps
		// stale rows and stale replies out of the refreshed list.
		page = 0;
		mItems.clear();
		getMoreOrNewItem(page, statusType);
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

		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		/**
		 * Both return fixed values; the click handler reads mItems by position instead of calling
		 * these.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			String s = "" + item.get("id");
			String title = "" + item.get("title");
			String addDate = "" + item.get("createtime");
			String source = "" + item.get("source");
			View view;
			// A recycled row is reused, and all three text views are set on every bind, so no text
			// from an earlier position is left behind.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			} else {
				view = convertView;
			}

			TextView goods_text = (TextView) view.findViewById(R.id.consult_ask);
			goods_text.setText("" + title);

			TextView goods_sum = (TextView) view
					.findViewById(R.id.consult_answer);
			goods_sum.setText("报修时间："+ addDate);
			

			TextView consult_status = (TextView) view
					.findViewById(R.id.consult_status);
			// Made visible on every bind so that a reused row always shows the status line.
			consult_status.setVisibility(View.VISIBLE);
			consult_status.setText("报修进度："+ source);

			return view;
		}
	}
	
	
	/**
	 * 根据选中的RadioButton切换报修状态并重新加载列表
	 * **/
	private class radio_but implements
			RadioGroup.OnCheckedChangeListener {
		/**
		 * Each case stores the server status code, restarts at page 0 with an empty list, shows
		 * the loading view and reloads; an id not listed changes nothing.
		 */
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.repairs_all :
				statusType = "";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			case R.id.repairs_no_accept:
				statusType = "0";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			case R.id.repairs_accept:
				statusType = "1";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			case R.id.repairs_goto:
				statusType = "2";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			case R.id.repairs_do:
				statusType = "3";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			// This button maps to code "4", which dealMyDatas labels as closed.
			case R.id.goods_evaluate:
				statusType = "4";
				page = 0;
				mItems.clear();
				view_loading.setVisibility(View.VISIBLE);
				getMoreOrNewItem(page, statusType);
				break;
			}

		}
	}
}
