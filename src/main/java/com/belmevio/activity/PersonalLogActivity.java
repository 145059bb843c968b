/*
 * Shows the cached account's activity log as a paged, pull-to-refresh list. getMoreOrNewItem posts
 * account, page and search text to the findLog endpoint. Its success callback clears mItems when
 * page 0 was requested, then dealMyDatas turns each JSON record into a map with readable labels
 * and appends it. MyAdapter renders mItems, and tapping a row packs the same fields into a string
 * list for CommonalityNewsPage. The page field is shared by the refresh handlers and the success
 * callback, which increments it after each successful load.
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

public class PersonalLogActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	MyAdapter myAdapter;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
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

	/**
	 * Backing list for the adapter, shared with the click handler. Each map holds id, datail,
	 * create_time, actiontype, usertype, type and ip as strings.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Reset to 0 by a header refresh or the retry button and incremented in onSuccess, so it
	 * counts successful loads since the last reset.
	 */
	private int page = 0;
	String thisAccount;
	String userid;
	/**
	 * Reused for every tap and cleared first, so the detail screen gets only the tapped row's
	 * seven lines.
	 */
	ArrayList<String> textList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		Bundle extras = this.getIntent().getExtras();
		// userid is read from the extras, but requests send the cached account instead.
		userid = extras.getString("userid");
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// The first load asks for page 0, so its success callback starts from an empty list.
		getMoreOrNewItem(0, thisAccount, "");
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				textList.clear();
				// arg2 is the row position, which indexes mItems directly because the adapter
				// shows mItems in the same order.
				Map<String, Object> item = mItems.get(arg2);
				String id = "" + item.get("id");
				String datail = "" + item.get("datail");
				String type = "" + item.get("type");
				String actiontype = "" + item.get("actiontype");
				String usertype = "" + item.get("usertype");
				String ip = "" + item.get("ip");
				String create_time = "" + item.get("create_time");
				
				textList.add("内容:"+datail);
				textList.add("操作类型："+type);
				textList.add("操作人员："+usertype);
				textList.add("具体类型："+actiontype);
				// The account line uses the cached account, not a field of the record.
				textList.add("账号："+thisAccount);
				textList.add("ip："+ip);
				textList.add("时间："+create_time);
				
				Intent it = new Intent(PersonalLogActivity.this,
						CommonalityNewsPage.class);
				Bundle bd = new Bundle();
				bd.putStringArrayList("text", textList);
				it.putExtras(bd);
				startActivityForResult(it, 0);
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("个人日志");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Retry path behind the failure view. It runs only when a userid is cached, rereads the
	 * account, shows the loading view and reloads from page 0.
	 */
	public void bn_refresh(View view) {
		String localUserId = SharedPreferencesCache
				.cacheGet("userid", "", this);
		if (!"".equals(localUserId)) {
			thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0, thisAccount, "");
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * pagez is final so the callback can tell whether page 0 was requested. Page-0 results replace
	 * the list, and any other page is appended to it.
	 */
	public void getMoreOrNewItem(final int pagez, String account, String find) {
		AjaxParams params = new AjaxParams();
		params.put("account", account);
		params.put("page", pagez+"");
		params.put("find", find);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/findLog", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Hides an earlier failure view as the new request starts.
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
				// Counts each successful response, even when dealMyDatas later finds a status
				// other than "1".
				page++;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				// On failure the loading view is swapped for the failure view that holds the retry
				// button.
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 处理接口返回的信息
	 * 
	 * @param t
	 */
	public void dealMyDatas(Object t) {
		try {
			if (t != null) {
				JSONObject json_data = new JSONObject(t.toString());
				//返回信息头
				String status=json_data.getString("status");
				String info=json_data.getString("info");
				showShortToast(info);
				if("1".equals(status)){
					JSONArray DataList = json_data.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String datail = jsonObject2.getString("datail");
						String create_time = jsonObject2.getString("create_time");
						String actiontype = jsonObject2.getString("actiontype");
						if("0".equals(actiontype)){
							actiontype = "增加";
						}else if("1".equals(actiontype)){
							actiontype = "修改";
						}else if("2".equals(actiontype)){
							actiontype = "删除";
						}else if("4".equals(actiontype)){
							actiontype = "登录";
						}
						String usertype = jsonObject2.getString("usertype");
						if("0".equals(usertype)){
							usertype = "总后台管理员";
						}else if("1".equals(usertype)){
							usertype = "商户管理员";
						}else if("2".equals(usertype)){
							usertype = "前台客户";
						}
						String type = jsonObject2.getString("type");
						if("1".equals(type)){
							type = "前台";
						}else if("2".equals(type)){
							type = "后台";
						}
						String ip = jsonObject2.getString("ip");
						// Either "null" text or an empty string is replaced with the "none" label,
						// so the detail screen never shows a blank address.
						if("null".equals(ip)||"".equals(ip)||ip==null){
							ip = "无";
						}
						
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);// 日志id
						item.put("datail", datail);// 内容
						// The day-only pattern means the list and the detail screen show just
						// year-month-day.
						item.put("create_time", TimeSpanUtil.getStrTime(
								create_time, "yyyy-MM-dd"));// 时间
						item.put("actiontype", actiontype);// 具体类型
						item.put("usertype", usertype);//操作人员
						item.put("type", type);//前后台操作
						item.put("ip", ip);//ip
						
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
	public void onFooterRefresh(final PullToRefreshView view) {
		// Asks for page + 1. Example: after the first load page is 1, so the first footer pull
		// requests page 2.
		getMoreOrNewItem(this.page + 1, thisAccount, "");
		// The spinner is closed on a one-second timer, not tied to the response, so it can close
		// before the data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		this.page = 0;
		getMoreOrNewItem(this.page, thisAccount, "");
		// As with the footer, the header spinner closes after one second, whatever the request's
		// state.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Reads the outer mItems and thisAccount directly. getItem and getItemId return null and 0, so
	 * callers index mItems themselves, as the click handler does.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		// 获得Item数量
		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		// 获得Item
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		// 获得Item id
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		// 获得 Item 布局
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			String id = "" + item.get("id");
			String datail = "" + item.get("datail");
			String create_time = "" + item.get("create_time");
			String actiontype = "" + item.get("actiontype");
			String usertype = "" + item.get("usertype");
			String type = "" + item.get("type");
			String ip = "" + item.get("ip");
			
			View view = null;
			// Reuses a recycled row when one is given and inflates personal_log_cell only for new
			// rows. Every text view is set again so no stale text remains.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.personal_log_cell, null);
			} else {
				view = convertView;
			}
			
			TextView Tdatail = (TextView) view.findViewById(R.id.log_text);
			Tdatail.setText("内容:"+datail);
			
			TextView Ttype = (TextView) view.findViewById(R.id.log_type);
			Ttype.setText("操作类型:"+type);
			
			TextView Tman = (TextView) view.findViewById(R.id.log_man);
			Tman.setText("操作人员:"+usertype);
			
			TextView Taccount = (TextView) view.findViewById(R.id.log_account);
			// Every row shows the cached account rather than a value from the record.
			Taccount.setText("账户:"+thisAccount);
			
			TextView Ttime = (TextView) view.findViewById(R.id.log_time);
			Ttime.setText("时间:"+create_time);

			return view;
		}

	}

}
