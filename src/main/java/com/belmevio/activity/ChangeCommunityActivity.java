/*
 * Lets the user pick the current community from a server list and stores the choice in
 * SharedPreferencesCache. onCreate shows the cached community name, wires both pull-to-refresh
 * callbacks and starts getMoreOrNewItem, which posts the cached userid; its success callback
 * passes the JSON to dealMyDatas, which fills mItems for MyAdapter. Tapping a row opens a confirm
 * dialog whose positive button calls save, writing the communityName and communityid keys that
 * CommunityActivity reads in its onCreate. mItems is shared by the network callback, the adapter
 * and the row click listener.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Serves as the listener for both pull directions; each of them ends in a call to
 * getMoreOrNewItem.
 */
public class ChangeCommunityActivity extends FinalBaseActivity implements
PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	
	PullToRefreshView mPullToRefreshView;
	MyAdapter myAdapter;
	ListView listView;
	@ViewInject(id=R.id.list_balance)TextView list_balance;
	@ViewInject(id=R.id.list_balance_text)TextView list_balance_text;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
    @ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.view_load_fail)LinearLayout view_load_fail;
	@ViewInject(id=R.id.view_loading)LinearLayout view_loading;
	@ViewInject(id=R.id.list_view_but,click="but")Button list_view_but;
	@ViewInject(id=R.id.bn_refresh,click="bn_refresh")Button bn_refresh;
	/**
	 * Filled from the cache in onCreate and again in bn_refresh; it is what the list request posts
	 * as "userid".
	 */
	String thisUserid;
	String userid;
	String thisAccount;
	String communityName;

	 /**
	  * Each row is a map with "id" and "communityName" string values built in dealMyDatas; the
	  * adapter and the click listener both index it by list position.
	  */
	 private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
    
	
	/** 第1页从 0 开始 */
	 private int page = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_balance);
		list_balance_text.setText("当前社区：");
		//GETUSERID
		thisAccount=SharedPreferencesCache.cacheGet("useraccount", "",ChangeCommunityActivity.this);
		communityName=SharedPreferencesCache.cacheGet("communityName", "",ChangeCommunityActivity.this);
		thisUserid=SharedPreferencesCache.cacheGet("userid", "", ChangeCommunityActivity.this);
		
		// A cached literal "null" text is treated like a missing name, so the label shows blank
		// rather than the word null.
		if(communityName==null||"null".equals(communityName)){
		communityName="";
		}
		list_balance.setText(""+communityName);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);

		// The adapter starts empty; rows appear only after getMoreOrNewItem's response has been
		// parsed into mItems.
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
				   // arg2 is the row position, which equals the mItems index because the adapter
				   // maps positions straight onto that list.
				   Map<String,Object> item = mItems.get(arg2);
				   String id="" + item.get("id");
				   String communityName="" + item.get("communityName");
				
				   messageShow(id,communityName);

			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("切换社区");
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Nothing is stored until the positive button is pressed; the negative button or dismissing
	 * the dialog leaves the cache as it was.
	 */
	public void messageShow(final String id,final String communityName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//设置标题
		builder.setTitle("是否却换到此社区？");
		builder.setMessage("是否却换");
		builder.setPositiveButton("确认",
		                    new DialogInterface.OnClickListener(){
		                        @Override
		                        public void onClick(DialogInterface dialog,int which){
		                    save(id, communityName);
		                       
		                        }
		                    });
		builder.setNegativeButton("取消",
		                    new DialogInterface.OnClickListener(){
		                        @Override
		                        public void onClick(DialogInterface dialog,int which){
		                                //auto close
		                        }
		                    });       
		builder.create().show();
	}
	
	public void save(String id,String communityName){
		// Both keys are written together so name and id stay paired; CommunityActivity uses
		// communityid to choose whose entries it loads.
		SharedPreferencesCache.cacheSave("communityName", communityName, ChangeCommunityActivity.this);
		SharedPreferencesCache.cacheSave("communityid", id, ChangeCommunityActivity.this);
		// Only the header label changes; the list is not reloaded.
		list_balance.setText(communityName);
	}
	
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Bound as the click handler of list_view_but and does nothing.
	 */
	public void but(View v){
	}
	

	//刷新
	public void bn_refresh(View v){
		// A reload runs only when a userid is cached; otherwise the user is asked to log in. The
		// request sends that cached userid.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", ChangeCommunityActivity.this))){
			thisUserid=SharedPreferencesCache.cacheGet("userid", "", ChangeCommunityActivity.this);
			view_loading.setVisibility(View.VISIBLE);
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
    	// Posts the userid read from the cache, which is an empty string when no user was cached.
    	AjaxParams params=new AjaxParams();
    	params.put("userid", thisUserid);
    	
    	FinalHttp fh = new FinalHttp();
		fh.post("https://www.community-portal.example/api/findCommunityList",params, new AjaxCallBack<Object>() {
			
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
				// The list is cleared on every success, so each response replaces all rows instead
				// of appending, whichever pull started the request.
				mItems.clear();
				page++;
				// Hides the spinner that bn_refresh makes visible.
				view_loading.setVisibility(View.GONE);
				// 返回的是服务器响应的字符串数据
				
				// 调用处理数据返回的结果，填充到视图上。
				dealMyDatas(t);
				myAdapter.notifyDataSetChanged();
			}

			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// mItems is left untouched, so rows from an earlier success remain while
				// view_load_fail shows; onStart of the next request hides that panel again.
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
				
			}

		});
	}

	
	/**
	 * Expects a JSON object with string "status" and "info"; info is toasted for any status, and
	 * rows are added only when status is "1". Each element of "datas" needs "id" and "name" or
	 * getString throws; the catch only logs, keeping rows added before the bad element, e.g. a
	 * failure at index 2 of 5 leaves 2 new rows.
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
	                       String name=jsonObject2.getString("name");
	                       Map<String, Object> item = new HashMap<String,Object>();
	                       item.put("id", id);
	                       item.put("communityName", name);
	                       mItems.add(item);
	                       
	               }
	                 
	                }
	                
	                myAdapter.notifyDataSetChanged();
	            }
	     
	        } catch (Exception e) {
	            Logger.debug(e.getMessage());
	        }
	}

	/********************************************/
	
	/**
	 * 加载更多事件。这里去获取最新数据。
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The pull indicator is closed after a fixed 1000 ms, independent of when the request
		// finishes; the rows change later in onSuccess.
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
	// Resets the counter before fetching; the indicator again closes after 1000 ms.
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
	 * getItem and getItemId return null and 0, so row data is always read from mItems by position.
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
			
			// Recycled views are reused, so the name is set on every call to overwrite a stale
			// row's text.
			Map<String,Object> item = mItems.get(position);
		     String id="" + item.get("id");
			 String communityName="" + item.get("communityName");
			
	          View view;
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.change_community_activity_cell, null);
			} else {
				view = convertView;
			}
			
			TextView Tdatail = (TextView) view
					.findViewById(R.id.community_name);
			Tdatail.setText(communityName);
			return view;
		}
	}

}
