/*
 * Lists paged entries for the community chosen in ChangeCommunityActivity and opens a detail
 * screen for a tapped row. The community id is read from the cache in onCreate and sent by
 * getMoreOrNewItem with the page number and a fixed category value; the success callback clears
 * mItems only for page 0, then dealMyDatas appends parsed rows, so later pages extend the list.
 * page counts successful responses and is reset to 0 by the header pull and the refresh button.
 * Row clicks copy the stored fields into extras for CommunityNewsActivity, adding Chinese label
 * prefixes.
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

public class CommunityActivity extends FinalBaseActivity implements
PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	
	PullToRefreshView mPullToRefreshView;
	MyAdapter myAdapter;
	ListView listView;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
    @ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.view_load_fail)LinearLayout view_load_fail;
	@ViewInject(id=R.id.view_loading)LinearLayout view_loading;
	@ViewInject(id=R.id.list_view_but,click="but")Button list_view_but;
	@ViewInject(id=R.id.bn_refresh,click="bn_refresh")Button bn_refresh;
	/**
	 * Read only in onCreate, so a community switched later takes effect when this activity is
	 * created again.
	 */
	String thisCommunityid;

	String userid;
	String thisAccount;

	 /**
	  * Each row maps "id", "title", "content", "communityid", "memberid", "createDate" (date
	  * only), "createDate_HMS" (date and time), "orgName" and "description" to strings.
	  */
	 private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	
	/** 第1页从 0 开始 */
	 private int page = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);

		thisAccount=SharedPreferencesCache.cacheGet("useraccount", "",CommunityActivity.this);
		thisCommunityid=SharedPreferencesCache.cacheGet("communityid", "",CommunityActivity.this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);

		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		/**
         * 生成Item数据
         */
        getMoreOrNewItem(0);
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				   // Positions map straight onto mItems; the detail screen gets the full timestamp
				   // while the list cell shows only the date.
				   Map<String,Object> item = mItems.get(arg2);
				   String id = ""+item.get("id");
				   String content = ""+item.get("content");
				   String title = ""+item.get("title");
				   String description = ""+item.get("description");
				   String orgName = ""+item.get("orgName");
				   String createDate = ""+item.get("createDate_HMS");
				  
				   Intent it = new Intent(CommunityActivity.this, CommunityNewsActivity.class);
				   Bundle bundle = new Bundle();
				   bundle.putString("id", id);
				   // This fixed title is not one of the two for which CommunityNewsActivity hides
				   // the requirement line, so the description stays visible there.
				   bundle.putString("title","活动详情");
				   bundle.putString("titleTop", ""+title);
				   bundle.putString("content", ""+content);
				   // Label prefixes are added here, and the detail screen shows these strings as
				   // received.
				   bundle.putString("description", "其他要求："+description);
				   bundle.putString("orgName", "发布机构："+orgName);
				   bundle.putString("createDate", "发布时间："+createDate);
				   it.putExtras(bundle);
				   startActivityForResult(it,0);

			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("社区活动");
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		finish();
	}
	
	//刷新
	public void bn_refresh(View v){
		// A cached userid is required to reload, but the request itself sends the community id,
		// not the userid.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", CommunityActivity.this))){
			view_loading.setVisibility(View.VISIBLE);
			// Resetting page together with requesting page 0 makes the success callback clear the
			// old rows first.
			page = 0;
			 getMoreOrNewItem(0);
		}else{
			showShortToast("请先登录");
			}
		
	}
	/************************************************/
	/**
     * 获取更多和最新的数据
     * @param pagez
     */
    public void getMoreOrNewItem(final int pagez) {
    	AjaxParams params=new AjaxParams();
    	// The page number is sent as a decimal string; categoryId is the same fixed value on every
    	// request.
    	params.put("page", String.valueOf(pagez));
    	params.put("communityid", thisCommunityid);
    	params.put("categoryId", "79");
    	
    	FinalHttp fh = new FinalHttp();
		fh.post("https://www.community-portal.example/api/findProblem",params, new AjaxCallBack<Object>() {
			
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
				// Only a page-0 response replaces the rows; any other page appends, e.g. a later
				// page with 10 entries grows a 10-row list to 20.
				if (pagez == 0 ){
				mItems.clear();
				}
				// Incremented on every success, including a response whose status is not "1" and
				// which adds no rows.
				page++;
				view_loading.setVisibility(View.GONE);
				// 返回的是服务器响应的字符串数据
				
				// 调用处理数据返回的结果，填充到视图上。
				dealMyDatas(t);
			}

			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure neither mItems nor page changes, so a further footer pull asks for
				// the same page again.
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
				
			}

		});
	}

	
	/**
	 * Toasts "info" for any status and appends rows only for status "1". Unlike the parser in
	 * ChangeCommunityActivity, the catch also refreshes the adapter, so rows appended before a
	 * malformed element still show; e.g. if the element at index 3 lacks "orgName", those at 0 to
	 * 2 are kept.
	 */
	public void dealMyDatas(Object datas){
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
	                       
	                       String id =jsonObject2.getString("id");
	                       String title=jsonObject2.getString("title");
	                       String content=jsonObject2.getString("content");
	                       String communityid=jsonObject2.getString("communityid");
	                       String memberid=jsonObject2.getString("memberid");
	                       String createDate=jsonObject2.getString("createDate");
	                       String orgName=jsonObject2.getString("orgName");
	                       String description=jsonObject2.getString("description");
	                       Map<String, Object> item = new HashMap<String, Object>();
	                       item.put("id", id);
	                       item.put("title", title);
	                       item.put("content", content);
	                       item.put("communityid", communityid);
	                       item.put("memberid", memberid);
	                       // The same createDate value is formatted twice by
	                       // TimeSpanUtil.getStrTime: a date-only form for the list cell and a
	                       // date-and-time form for the detail screen.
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
	            myAdapter.notifyDataSetChanged();
	            Logger.debug(e.getMessage());
	        }
	}

	/********************************************/
	
	/**
	 * 加载更多事件。这里去获取最新数据。
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the current counter and appends it on success; the indicator
		// closes after a fixed 1000 ms, whether or not the response has arrived.
		getMoreOrNewItem(page+1);
		// 完成该动作，主视图将重置。
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 需要必须调用该方法
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	

	/**
	 * 刷新数据。
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	// Setting page to 0 first makes the request fetch the first page and clear the old rows on
	// success.
	page=0;
	getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 需要必须调用该方法
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	
	/**
	 * Row views come from guide_consult_cell; getItem and getItemId return null and 0, so the
	 * click listener reads mItems by position.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return  mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String,Object> item = mItems.get(position);
		     String id="" + item.get("id");
			 String title="" + item.get("title");
			 String createDate="" + item.get("createDate");
			 
	         View view;
			// Recycled views are reused, and both title and date are set on every call so no stale
			// text remains.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			} else {
				view = convertView;
			}
			
			TextView Tdatail = (TextView) view
					.findViewById(R.id.consult_ask);
			Tdatail.setText(""+title);
			
			TextView Ttype = (TextView) view
					.findViewById(R.id.consult_answer);
			Ttype.setText("发布时间:"+createDate);
			
			
			return view;
		}
	}

}
