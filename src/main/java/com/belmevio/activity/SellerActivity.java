/*
 * Shows a pull-to-refresh list of investment-promotion posts loaded from a web API, and opens a
 * detail screen when a row is tapped. getMoreOrNewItem posts a page number and a fixed category to
 * the server. Its success callback clears mItems for page 0, advances the page counter and passes
 * the body to dealMyDatas, which parses the JSON into item maps and notifies MyAdapter. The header
 * gesture and the refresh button reload from page 0, and the footer gesture appends another page.
 * mItems and page are shared by the callbacks, the adapter and the gesture handlers.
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

//招商信息
public class SellerActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	/**
	 * The click attribute names the method of this activity that handles a tap on the view, here
	 * back(View).
	 */
	@ViewInject(click="back",id = R.id.tv_above_return)
	ImageView tv_above_return;
	
	@ViewInject(click="bn_refresh",id=R.id.bn_refresh)
	Button bn_refresh;
	
	@ViewInject(id=R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id=R.id.view_loading)
	LinearLayout view_loading;
	
	@ViewInject(click="but",id=R.id.list_view_but)
	Button list_view_but;
	
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	String thisAccount,userid;
	
	/**
	 * These rows back the list, one map per post, with keys set in dealMyDatas; the list is
	 * cleared only when a page-0 request succeeds.
	 */
	private ArrayList<Map<String,  Object>> mItems = new ArrayList<Map<String,  Object>>();
	
	/**
	 * Starts at 0 and goes back to 0 on header refresh or the refresh button; every successful
	 * response adds one, and the footer gesture requests one above its current value.
	 */
	private int page=0;//加载第0页

	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.list_view2);
		thisAccount  = SharedPreferencesCache.cacheGet("useraccount", "", this);
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView=(ListView) findViewById(R.id.mylist);
		myAdapter=new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The first load starts before the click and refresh listeners are attached below.
		getMoreOrNewItem(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The row position indexes mItems directly, because the adapter's count is the
				// size of mItems.
				Map<String, Object> item = mItems.get(position);
				// Each value is joined to "", so a missing key becomes the text "null" instead of
				// throwing.
				String id = ""+item.get("id");
				String content = ""+item.get("content");
				String title = ""+item.get("title");
				String s = ""+item.get("description");
				String sendUser = ""+item.get("sendUser");
				String createDate = ""+item.get("createDate_HMS");
				Intent it = new Intent(SellerActivity.this, CommunityNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id",id);
				// The detail screen gets a fixed heading plus the post's title and body, a
				// labelled poster type and the full timestamp.
				bundle.putString("title","招商信息详情");
				bundle.putString("titleTop",""+title);
				bundle.putString("content",""+content);
				bundle.putString("orgName","发布人："+sendUser);
				bundle.putString("createDate","发布时间："+createDate);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			}
		});
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("招商信息");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		this.finish();
	}
	
	public void bn_refresh(View v){
		// An empty cached userid means no user is logged in, so the reload is refused with a
		// toast.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))){
			view_loading.setVisibility(View.VISIBLE);
			// Resetting the counter and requesting page 0 makes the success callback replace the
			// list rather than append to it.
			page = 0;
			getMoreOrNewItem(0);
		}else{
			showShortToast("请先登录");
		}
	}
	
	public void getMoreOrNewItem(int pagez){
		AjaxParams params = new AjaxParams();
		params.put("page", pagez+"");
		// The fixed categoryId limits the results to this one category.
		params.put("categoryId","93");//招商信息
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.portal.example/api/findProblem", params, new AjaxCallBack<Object>() {

			public void onStart() {
				super.onStart();
				// The failure panel is hidden at the start of every request, so a retry does not
				// keep showing an old error.
				view_load_fail.setVisibility(View.GONE);
			}

			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@SuppressWarnings("deprecation")
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The requested page, not the field, decides this: only a page-0 response replaces
				// the list, and every other page appends to it.
				if(pagez==0){
					mItems.clear();
				}
				// The counter rises on each success whatever page was asked for, so after a reload
				// it is 1.
				page++;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");		
				view_loading.setVisibility(View.GONE);	
				// On failure the list keeps its current rows, and the failure panel is shown in
				// place of the loading view.
				view_load_fail.setVisibility(View.VISIBLE);	
			}
		});
	}
	
	public void dealMyDatas(Object datas){
		try {
			if (null != datas) {
				JSONObject jsonData = new JSONObject(datas.toString());
				// If status or info is missing, getString throws and the catch block runs without
				// showing a toast.
				String status = jsonData.getString("status");
				String info =  jsonData.getString("info");
				// The server's info text is shown for every parsed response, whether or not it
				// succeeded.
				showShortToast(info);
				// Only status "1" adds rows; any other status still refreshes the adapter with the
				// list unchanged.
				if("1".equals(status)){
					JSONArray DataList=jsonData.getJSONArray("datas");
					for(int i=0;i<DataList.length();i++){
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						// getString throws if any key is missing. The loop then stops, the items
						// already added stay in mItems, and the catch block notifies the adapter.
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String content = jsonObject2.getString("content");
						String communityid = jsonObject2.getString("communityid"); 
						String memberid = jsonObject2.getString("memberid");
						String createDate = jsonObject2.getString("createDate");
						String orgid = jsonObject2.getString("orgid");
						String orgName = jsonObject2.getString("orgName");
						String description = jsonObject2.getString("description");
						String sendUser = "";
						// A post counts as a member's only when both memberid and orgid hold real
						// values; for example, memberid "12" with orgid "null" gives 游客.
						if("".equals(memberid)||"null".equals(memberid)||memberid==null||"".equals(orgid)||"null".equals(orgid)||orgid==null){
							sendUser="游客";
						}else{
							sendUser="会员";
						}
						Map<String,  Object> item = new HashMap<String,  Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("content",content);
						item.put("communityid",communityid);
						item.put("memberid",memberid);
						// The same raw createDate is formatted twice: date only for the list cell,
						// and date with time for the detail screen.
						item.put("createDate", TimeSpanUtil.getStrTime(createDate,"yyyy-MM-dd"));
						item.put("createDate_HMS", TimeSpanUtil.getStrTime(createDate,"yyyy-MM-dd HH:mm:ss"));
						item.put("orgName", orgName);
						item.put("description", description);
						item.put("sendUser", sendUser);//判断是会员还是游客
						mItems.add(item);
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// This catches malformed bodies as well as missing keys; the exception is logged and
			// not shown to the user.
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}
	
	class MyAdapter extends BaseAdapter{  
		private Context mContext;
	    public MyAdapter(Context context) {  
	        this.mContext = context;   
	    }
	    public int getCount() {
	        // A null list counts as empty, so the ListView shows no rows.
	        return mItems == null ? 0 : mItems.size();  
	    }   
	    public Object getItem(int position) {  
	        return null; 
	    }   
	    public long getItemId(int position) {  
	        return 0;   
	    }
	    public View getView(int position, View convertView, ViewGroup parent) {  
	    	Map<String,  Object> item = mItems.get(position);
			String s = ""+item.get("id");
			String title = ""+item.get("title");
			String createDate = ""+item.get("createDate");
			View view;
	    	// A recycled row is reused as is, and both text views are overwritten on every call so
	    	// no old text remains.
	    	if (convertView == null) {
				view = View.inflate(this.mContext, R.layout.guide_consult_cell, null);
			}else{
				view=convertView;
			}
	    	TextView Tdatail =  (TextView)view.findViewById(R.id.consult_ask);
			Tdatail.setText(""+title);
			TextView Ttype =  (TextView)view.findViewById(R.id.consult_answer);
			Ttype.setText("发布时间:"+createDate);
	        return view;  
	    }  
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request starts without waiting, and the footer spinner is dismissed after a fixed
		// 1000 ms whether or not the response has arrived.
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
		// Resetting to 0 makes the success callback clear the list before the new rows are added.
		page=0;
		getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
