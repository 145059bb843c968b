/*
 * Shows a paged list of communities fetched by HTTP POST, with pull-down refresh and pull-up
 * loading. onCreate wires the list to the inner adapter and requests page 0. getMoreOrNewItem
 * sends the page number and keyword, and on success hands the response to dealMyDatas. dealMyDatas
 * parses each JSON row into a map and appends it to mItems, which the adapter and the click
 * listener both read directly. Tapping a row opens another activity with that row's id.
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

public class PersonalCommunityActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	String thisAccount;
	ListView listView;
	MyAdapter myAdapter;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;
	PullToRefreshView mPullToRefreshView;

	/**
	 * Shared row store; each entry maps JSON field names to string values, plus a formatted
	 * createtime. It is cleared only when a page-0 request succeeds.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

	/**
	 * Counts successful responses, not pages shown. It is reset to 0 by the header refresh and the
	 * retry button.
	 */
	private int page = 0;
	 
	String userid ;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		
		// getExtras() must be non-null here, so starting this activity without extras throws a
		// NullPointerException.
		userid = getIntent().getExtras().getString("userid");
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);		 
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// Page 0 makes the success handler clear mItems before adding rows. The loading view is
		// hidden in both onSuccess and onFailure.
		getMoreOrNewItem(0,"");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The position indexes mItems directly, which matches because getCount returns
				// mItems.size().
				@SuppressWarnings("unchecked")
				Map<String, Object> item = PersonalCommunityActivity.this.mItems
						.get(position);
				// open the detail page of the clicked community
				String id = ("" + item.get("id"));				 
				Intent it = new Intent(PersonalCommunityActivity.this,
						PersonalCommunitAddyActivity.class);
				Bundle bundle = new Bundle();
				// "" + item.get turns a missing id into the string "null", which is then passed on
				// as the extra.
				bundle.putString("id", id);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			}
		});
		// Load more or refresh when pull up or down
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		this.tv_above_click.setVisibility(View.GONE);
		this.tv_above_title.setText("社区列表");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Bound through the click attribute of the return button's ViewInject annotation.
	 */
	public void back(View v) {
		finish();
	}

	public void bn_refresh(View v) {
		// Retries only when a non-empty "userid" is cached; otherwise a toast asks the user to log
		// in first. The page counter is reset so the reload replaces the list.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0,"");
		} else {
			showShortToast("请先登录");
		}

	}

	/**
	 * Each call creates its own FinalHttp and sends pagez as "page" and keyword as "parm".
	 * Overlapping calls are not cancelled, so their results are appended in whatever order they
	 * arrive.
	 */
	public void getMoreOrNewItem(final int pagez,String keyword) {
		AjaxParams params = new AjaxParams();
		params.put("page", "" + pagez);
		params.put("parm", keyword);
		FinalHttp fh = new FinalHttp();

		fh.post("http://www.community-service.example/api/mobileCommunityList", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						view_load_fail.setVisibility(View.GONE); // 提示错误框消失
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Page 0 replaces the list and other pages append. Because the clear
						// happens only on success, a failed refresh leaves the old rows visible.
						if (pagez == 0) {
							PersonalCommunityActivity.this.mItems.clear();
						}
						// Incremented on every success, even when the server's status is not "1"
						// and no rows are added.
						PersonalCommunityActivity.this.page++;
						view_loading.setVisibility(View.GONE);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						view_loading.setVisibility(View.GONE);
						// The failure view holds the refresh button, which calls bn_refresh.
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Shows the server's info message whatever the status; rows are added only when status is "1".
	 * A missing key in any row throws, which ends the loop; rows added before it stay in mItems
	 * and the adapter is still notified.
	 */
	public void dealMyDatas(Object datas) {
		try {

			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				// getString throws JSONException if status or info is absent. That is caught
				// below, so no toast is shown and no rows are added.
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);

				// For any other status no rows are added, but the adapter is still notified below.
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");
						String orgid = jsonObject2.getString("orgid");
						String addr= jsonObject2.getString("addr");
						String commet = jsonObject2.getString("commet");
						String introduce= jsonObject2.getString("introduce");
						String pdate= jsonObject2.getString("pdate");
						String headurl= jsonObject2.getString("headurl");
						String lon = jsonObject2.getString("lon");
						String lat= jsonObject2.getString("lat");
						String createtime= jsonObject2.getString("createtime");
						String createaccount= jsonObject2.getString("createaccount");
						String isApp = jsonObject2.getString("isApp");
						String deleteflag = jsonObject2.getString("deleteflag");
						String ordernumber= jsonObject2.getString("ordernumber");
						String isverify= jsonObject2.getString("isverify");
						String addbymember= jsonObject2.getString("addbymember");
						String coutryid = jsonObject2.getString("coutryid");
						String provinceid = jsonObject2.getString("provinceid");
						String cityid = jsonObject2.getString("cityid");
						String townid= jsonObject2.getString("townid");
						String area= jsonObject2.getString("area");
						String ridgepole= jsonObject2.getString("ridgepole");
						String household= jsonObject2.getString("household");
						String developers= jsonObject2.getString("developers");
						
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id",id);
						item.put("name",name);
						item.put("orgid",orgid);
						item.put("addr",addr);
						item.put("commet",commet);
						item.put("introduce",introduce);
						item.put("pdate",pdate);
						item.put("headurl",headurl);
						item.put("lon",lon);
						item.put("lat",lat);
						// Only createtime is reformatted, through TimeSpanUtil with the pattern
						// yyyy-MM-dd. Every other field is stored as the raw string.
						item.put("createtime",  TimeSpanUtil.getStrTime(createtime,"yyyy-MM-dd"));
						item.put("createaccount",createaccount);
						item.put("isApp",isApp);
						item.put("deleteflag",deleteflag);
						item.put("ordernumber",ordernumber);
						item.put("isverify",isverify);
						item.put("addbymember",addbymember);
						item.put("coutryid",coutryid);
						item.put("provinceid",provinceid);
						item.put("cityid",cityid);
						item.put("townid",townid);
						item.put("area",area);
						item.put("ridgepole",ridgepole);
						item.put("household",household);	
						item.put("developers",developers);						 						
						mItems.add(item);
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Whatever the failure, the adapter is still refreshed so rows added before the
			// exception are displayed.
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// mItems is initialised at declaration and never reassigned in this class, so the null
			// branch returns 0 only as a guard.
			return mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			// Returns null, and getItemId returns 0. Callers must read mItems themselves, as the
			// click listener does.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			@SuppressWarnings("unchecked")
			Map<String, Object> item = PersonalCommunityActivity.this.mItems
					.get(position);

			String id = ("" + item.get("id"));
			String name = ("" + item.get("name"));
			String addr = ("" + item.get("addr"));
			String isverify = ("" + item.get("isverify"));
			String usertype = ("" + item.get("usertype"));
			String type = ("" + item.get("type"));
			String ip = ("" + item.get("ip"));
			// 使用自定义的ListCell来呈现ListView的列表项
			View view = convertView;
			// Reuses the recycled row when one is given, so only the first visible rows are
			// inflated.
			if (view == null) {
				view = View.inflate(mContext, R.layout.personal_community_cell,
						null);
			}

			TextView Tdatail = (TextView) view
					.findViewById(R.id.community_name);
			Tdatail.setText("名称:" + name);

			TextView Ttype = (TextView) view
					.findViewById(R.id.community_address);
			Ttype.setText("地址:" +addr);

			// Maps "0" or "3" to 否, "1" to 申请中 and "2" to 是. Any other value is shown as is, and a
			// missing key shows "null".
			if ("0".equals(isverify)|| "3".equals(isverify)) {
				isverify = "否";
			} else if ("1".equals(isverify)) {
				isverify = "申请中";
			}
			else if ("2".equals(isverify)) {
				isverify = "是";
			}
			TextView Tman = (TextView) view
					.findViewById(R.id.community_attestation);
			Tman.setText("是否认证:" + isverify);
 
			return view;
		}
	}


	/**
	 * Requests page + 1. The footer spinner is closed after a fixed 1000 ms whether or not the
	 * request has finished.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		getMoreOrNewItem(this.page + 1,"");
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes the request clear the list on success. The header spinner is
		// likewise closed after a fixed 1000 ms.
		page = 0;
		getMoreOrNewItem(this.page,"");
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
