/*
 * Shows a paged, pull-to-refresh list of service organisations for the cached community.
 * getMoreOrNewItem posts a page number and the community id. Its success callback clears mItems
 * for page 0, advances page and hands the reply to dealMyDatas. dealMyDatas flattens each entry's
 * typeName, townName and nested "pc" object into a map and appends it to mItems. MyAdapter draws
 * rows from mItems, and tapping a row opens StewardNewsActivity with some fields as string extras.
 * A failed request shows the reload panel, whose button starts again from page 0.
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

//生活管家：
public class StewardActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
	
	@ViewInject(id=R.id.view_loading) LinearLayout view_loading;
	@ViewInject(id=R.id.view_load_fail) LinearLayout view_load_fail;  
	@ViewInject(id=R.id.bn_refresh,click="bn_refresh") Button bn_refresh; 
	
	/**
	 * Written only by dealMyDatas and the success callback, and read by the adapter and the click
	 * listener; every value is a String, and createTime is stored in two formats.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();  
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Counts successful responses since the last reset; header refresh and the reload button set
	 * it to 0, and each onSuccess adds 1, whatever status the server returned.
	 */
	private int page = 0;
	String thisAccount;
	/**
	 * Read from the "communityid" preference, "" if absent, and sent with every page request.
	 */
	String thisCommunityid;
	String userid;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.list_view2); 		
		
		thisAccount = SharedPreferencesCache.cacheGet("useraccount",  "", this);
		thisCommunityid = SharedPreferencesCache.cacheGet("communityid",  "", this);
		
		mPullToRefreshView =  (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);	
		myAdapter = new MyAdapter(this);	
		listView.setAdapter(myAdapter);
		// First load asks for page 0 with empty type and parms, so onSuccess clears the list
		// before filling it.
		getMoreOrNewItem(0,"","");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the row position and indexes mItems directly, the same way getView does.
				Map<String, Object> item = mItems.get(arg2);
				
				// Concatenating with "" turns a missing key into the text "null" rather than a
				// null extra.
				String id = item.get("id") + "";
				String name = item.get("name") + "";	
				String openurl = item.get("openurl") + "";
				String townName = item.get("townName") + "";
				String addr = item.get("addr") + "";
				String phones = item.get("phones") + "";
				String target = item.get("target") + "";
				String userName = item.get("userName") + "";
				String commet = item.get("commet") + "";
				String introduce = item.get("introduce") + "";
				String typeName = item.get("typeName") + "";		
				// The detail screen receives the full date-time variant under the key
				// "createTime", while rows show the date-only variant.
				String createTime = item.get("createTime_HMS") + "";	
				String headUrl = item.get("headUrl") + "";	
				
				Intent it = new Intent(StewardActivity.this,StewardNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id); 
				bundle.putString("name", name); 
				bundle.putString("openurl", openurl); 
				bundle.putString("townName", townName); 
				bundle.putString("addr", addr); 
				bundle.putString("phones", phones); 
				bundle.putString("target", target); 
				bundle.putString("userName", userName); 
				bundle.putString("commet", commet); 
				bundle.putString("introduce", introduce); 
				bundle.putString("typeName", typeName); 
				bundle.putString("createTime", createTime); 
				bundle.putString("headUrl", headUrl); 
				it.putExtras(bundle);
				startActivityForResult(it,0);	
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		tv_above_return.setVisibility(View.VISIBLE);tv_above_click.setVisibility(View.GONE);tv_above_title.setText("生活管家");
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	//返回
	public void back(View v){
		this.finish();
	}
	//重新再加载
	public void bn_refresh(View v){
		// page is reset before reloading so later footer requests count from the fresh first page.
		page = 0;
		getMoreOrNewItem(0,"","");
	}
	
	
	
	//获取网络数据
	public void getMoreOrNewItem(int pagez,String type,String parms){
		AjaxParams params = new AjaxParams();
		params.put("page", ""+pagez);
		params.put("communityid",  thisCommunityid); 
		params.put("parms",parms);
		params.put("type",type);
				
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/lifeStewardApi", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart(); 
				// Hides the fail panel as each request starts, so a retry does not show both
				// panels.
				view_load_fail.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current); 
			}
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t); 
				// Only a page-0 reply clears mItems, and only on transport success, so a failed
				// refresh keeps the old rows on screen.
				if(pagez==0){
					mItems.clear();
				}
				// page rises by one per success: after the initial load it is 1.
				page+=1;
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
	//处理返回数据
	public void dealMyDatas(Object datas) {
		try {
			if(datas!=null){				
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
								
				// The server's info text is toasted for every parsed reply, successful ones
				// included.
				showShortToast(info);
				if("1".equals(status)){		
					// Each element needs string fields typeName and townName and an object "pc"
					// with every key read below; a missing key throws JSONException, and the rows
					// already appended stay in mItems.
					JSONArray DataList = jsonData.getJSONArray("datas");
					for(int i=0;i<DataList.length();i++){
						JSONObject jsonObjectPP = DataList.getJSONObject(i);
						
						String typeName = jsonObjectPP.getString("typeName"); 
						String townName = jsonObjectPP.getString("townName"); 
						
						JSONObject jsonObject2 = jsonObjectPP.getJSONObject("pc");

						String id = jsonObject2.getString("id"); 
						String communityId = jsonObject2.getString("communityId"); 
						String name = jsonObject2.getString("name"); 
						String addr = jsonObject2.getString("addr"); 

						String phones = jsonObject2.getString("phones"); 
						String target = jsonObject2.getString("target"); 
						String userName = jsonObject2.getString("userName"); 
						String type = jsonObject2.getString("type"); 
				
						String commet = jsonObject2.getString("commet"); 
						String introduce = jsonObject2.getString("introduce"); 
						String headUrl = jsonObject2.getString("headUrl"); 
						String lon = jsonObject2.getString("lon"); 	
						String lat = jsonObject2.getString("lat"); 	
						String createTime = jsonObject2.getString("createTime"); 	
						String createAccount = jsonObject2.getString("createAccount"); 	
						String isApp = jsonObject2.getString("isApp"); 	
						String deleteFlag = jsonObject2.getString("deleteFlag"); 	
								
						String orderNumber = jsonObject2.getString("orderNumber"); 	
						
						String openurl = jsonObject2.getString("openurl"); 
						String coutryid = jsonObject2.getString("coutryid"); 
						String provinceid = jsonObject2.getString("provinceid"); 
						String cityid = jsonObject2.getString("cityid"); 
						String townid = jsonObject2.getString("townid"); 
	
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("communityId", communityId);
						item.put("name", name);
						item.put("addr", addr);
						item.put("phones", phones);
						item.put("target", target);
						item.put("userName", userName);
						item.put("type", type);
						item.put("commet", commet);
						item.put("introduce", introduce);
						item.put("headUrl", headUrl);
						item.put("lon", lon);
						item.put("lat", lat);
						// The same timestamp is formatted twice by TimeSpanUtil.getStrTime: date
						// only for the list row, date and time for the detail screen.
						item.put("createTime", TimeSpanUtil.getStrTime(createTime, "yyyy-MM-dd"));
						item.put("createTime_HMS", TimeSpanUtil.getStrTime(createTime, "yyyy-MM-dd HH:mm:ss"));
						item.put("createAccount", createAccount);
						item.put("isApp", isApp);
						item.put("deleteFlag", deleteFlag);
						item.put("orderNumber", orderNumber);
						
						item.put("openurl", openurl);
						item.put("coutryid", coutryid);
						item.put("provinceid", provinceid);
						item.put("cityid", cityid);
						item.put("townid", townid);
						item.put("typeName", typeName);
						item.put("townName", townName);
						
						mItems.add(item);
					}
				}								
				// Runs for any status, so a page-0 reply with a non-"1" status leaves an empty
				// list.
				myAdapter.notifyDataSetChanged();
				
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			// Notifying in the catch shows the rows appended before the parse failure.
			myAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request uses page+1: after the initial load page is 1, so this call asks for page 2.
		getMoreOrNewItem(page+1,"","");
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
		page = 0;
		getMoreOrNewItem(page,"","");
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	/** 
	 * 机构列表
	 * 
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
            // Returns 0 when mItems is null.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {       	
            // getItem returns null and getItemId returns 0; the click listener reads mItems itself
            // instead of going through the adapter.
            return null;
        }

        @Override 
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> item = mItems.get(position);
            
            String s = item.get("id") + "";
            String name = item.get("name") + "";
            String phones = item.get("phones") + "";	
            String target = item.get("target") + "";
            String userName = item.get("userName") + "";
            String createTime = item.get("createTime") + "";
   
            
            View view = null;
            // Recycled rows are reused as they are; every text view is set below on each call, so
            // no values from an earlier row remain.
            if(convertView!=null){
            	view = convertView;
            }else{
            	view = View.inflate(mContext, R.layout.personal_log_cell, null);
            }
            
            TextView Tdatail = (TextView) view.findViewById(R.id.log_text);
        	Tdatail.setText("从事业务:"+target);
        	TextView Ttype = (TextView) view.findViewById(R.id.log_type);
        	Ttype.setText("机构名称:"+name);        	
        	
            TextView Tman = (TextView) view.findViewById(R.id.log_man);
        	Tman.setText("机构电话:"+phones);
        	TextView Taccount = (TextView) view.findViewById(R.id.log_account);
        	Taccount.setText("联系人:"+userName);
        	TextView Ttime = (TextView) view.findViewById(R.id.log_time);
        	Ttime.setText("时间:"+createTime);
            
            return view;
        }
		
		
	}
}
