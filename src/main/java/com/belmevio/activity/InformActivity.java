/*
 * Shows a pull-to-refresh list of notices for the community id cached in shared preferences, and
 * opens a detail screen for a tapped row. Each load posts a page number, the community id and a
 * fixed category to the server through FinalHttp. The success callback clears the list when page 0
 * was requested, bumps the page counter, and hands the raw response to dealMyDatas. dealMyDatas
 * parses the JSON into maps, appends them to mItems and tells the adapter to redraw. The adapter
 * and the click handler read the same mItems list, so a row position indexes straight into it.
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
 * 物业通知
 */
public class InformActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * A click attribute names the public handler that takes a View, such as back and bn_refresh
	 * below.
	 */
	@ViewInject (id = R.id.tv_above_return , click = "back")ImageView tv_above_return;
	@ViewInject (id = R.id.tv_above_title)TextView tv_above_title;
	@ViewInject (id = R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject (id = R.id.bn_refresh , click="bn_refresh")Button bn_refresh;
	@ViewInject (id = R.id.list_view_but , click="but")Button list_view_but;

	@ViewInject(id = R.id.view_loading) LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail) LinearLayout view_load_fail;

	PullToRefreshView mPullToRefreshView;
	
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Each map holds the string fields copied from one JSON entry plus two formatted date strings;
	 * only dealMyDatas adds to it and only a page-0 success clears it.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

	/**
	 * Reset to 0 by refreshes and incremented once per successful response; onFooterRefresh
	 * requests page + 1.
	 */
	private int page = 0;
	
	String thisAccount;
	String thisCommunityid;
	String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		this.thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		// With no saved community id the default empty string is used and sent with each request
		// as is.
		this.thisCommunityid = SharedPreferencesCache.cacheGet("communityid", "", this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		
		listView.setAdapter(myAdapter);
		
		// Initial page-0 load; the rows arrive later in the callback, so the list starts empty.
		getMoreOrNewItem(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, valid as an index here because the adapter draws row i
				// from mItems.get(i); concatenating with an empty string turns a missing key into
				// the text null instead of a null reference.
				Map<String, Object> item = mItems.get(arg2);
				String id = "" + item.get("id");
				String content = "" + item.get("content");
				String title = "" + item.get("title");
				String description = "" + item.get("description");
				String orgName = "" + item.get("orgName");
				// The detail screen gets the full timestamp, while the list cell shows only the
				// date-only createDate.
				String createDate = "" + item.get("createDate_HMS");
				
				
				Intent it = new Intent(InformActivity.this, CommunityNewsActivity.class);
				Bundle bundle= new Bundle(); 
				bundle.putString("id", id);
				bundle.putString("title", "通知详情");
				bundle.putString("titleTop", ""+title);
				bundle.putString("content", ""+content);
				// Labels are prefixed here so the detail screen receives ready-to-show text.
				bundle.putString("description", "其他要求："+description);
				bundle.putString("orgName", "发布机构："+orgName);
				bundle.putString("createDate", "发布时间："+createDate);
				it.putExtras(bundle);
				InformActivity.this.startActivityForResult(it, 0);
				
			}
		});
		
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("物业通知");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		this.finish();
	}
	
	/**
	 * 刷新
	 * @param v
	 */
	public void bn_refresh(View v){
		// Reloads only when a user id is cached, otherwise a toast asks the user to log in; the
		// request still uses the community id read in onCreate.
		String userid = SharedPreferencesCache.cacheGet("userid", "", InformActivity.this);
		if(!"".equals(userid)){
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0);
		}else{
			this.showShortToast("请先登录");
		}
	}
	
	
	/**
	 * pagez is captured by the callback, so a page-0 response clears mItems before its rows are
	 * added while any other page appends to the current rows.
	 */
	public void getMoreOrNewItem(final int pagez){
		AjaxParams params=new AjaxParams();
		params.put("page", ""+pagez);
		params.put("communityid", this.thisCommunityid);
		params.put("categoryId", "80");
		
		FinalHttp fh=new FinalHttp();
		fh.post("http://www.estate-service.example/api/findProblem",params,new AjaxCallBack<Object>(){
						@Override
						public void onStart() {
							super.onStart();
							// Hides the failure panel at the start of every attempt, so a retry
							// that succeeds leaves it hidden.
							view_load_fail.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}
						
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// Clearing on arrival rather than before the request keeps the old
							// rows visible until the new data is in.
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
							// On failure mItems and page are left unchanged.
							view_load_fail.setVisibility(View.VISIBLE);
						}
		});
	}

	
	/**
	 * Expects a JSON object with status, info and a datas array; info is always toasted and rows
	 * are added only when status is the string 1. A parse error such as a missing key is logged
	 * and the adapter is still notified, so entries parsed before the bad one stay in the list.
	 */
	public void dealMyDatas(Object datas){
		try {
			if(datas!=null){
				JSONObject jsonData = new JSONObject(datas.toString());
				
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				
				showShortToast(info);
				
				if("1".equals(status)){
					JSONArray DataList = jsonData.getJSONArray("datas");
					
					
					
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String content = jsonObject2.getString("content");
						String communityid = jsonObject2.getString("communityid");
						String memberid = jsonObject2.getString("memberid");
						
						String createDate = jsonObject2.getString("createDate");
						String orgName = jsonObject2.getString("orgName");
						String description = jsonObject2.getString("description");
					
						Map<String, Object> item = new HashMap<String, Object>();
						
						item.put("id", id);
						item.put("title", title);
						item.put("content", content);
						item.put("communityid", communityid);
						item.put("memberid", memberid);
						// The same raw createDate is formatted twice: the date-only form feeds the
						// list cell and the full form feeds the detail screen.
						item.put("createDate", TimeSpanUtil.getStrTime(createDate,"yyyy-MM-dd"));
						item.put("createDate_HMS", TimeSpanUtil.getStrTime(createDate,"yyyy-MM-dd HH:mm:ss"));
						
						
						
						item.put("orgName", orgName);
						item.put("description", description);
						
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
	/**
	 * getItem and getItemId return null and 0, which is why the click handler reads mItems
	 * directly.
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
			Map<String, Object> item = mItems.get(position);
			
			String s = "" + item.get("id");
			String title = "" + item.get("title");
			String createDate = "" + item.get("createDate");
			
			// A recycled convertView keeps the text of its previous row, so both text views below
			// are set on every call.
			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			}
			
			TextView Tdatail = (TextView)view.findViewById(R.id.consult_ask);
			Tdatail.setText(""+title);

			TextView Ttype = (TextView)view.findViewById(R.id.consult_answer);
			Ttype.setText("发布时间:"+createDate);
			
			return view;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The refresh indicator is closed after a fixed one second, whether or not the response
		// has arrived.
		getMoreOrNewItem(page+1);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The counter is reset before requesting page 0; the response then clears mItems and
		// raises page to 1.
		this.page = 0;
		getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
