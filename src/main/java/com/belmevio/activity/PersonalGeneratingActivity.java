/*
 * Shows the signed-in user's generating records as a pull-to-refresh list, loaded page by page
 * from a server. getMoreOrNewItem posts the cached user id and a page number, and on success
 * dealMyDatas parses the JSON reply into string maps in mItems, which MyAdapter draws row by row.
 * Pulling down, the refresh button and returning from a launched screen all request page 0, which
 * clears the list before it is refilled, while pulling up appends another page. Tapping a row
 * packs its fields into a Bundle for the update screen, and the add button opens the add screen;
 * both are started for a result so the list reloads afterward.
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

public class PersonalGeneratingActivity extends FinalBaseActivity implements 
PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	@ViewInject(id = R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)TextView tv_above_title;
	/**
	 * The click attribute names the handler method that gets the tap, here back(View); the buttons
	 * below are wired to but and bn_refresh the same way.
	 */
	@ViewInject(id = R.id.tv_above_return, click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.view_loading)LinearLayout view_loading;
	@ViewInject(id=R.id.view_load_fail)LinearLayout view_load_fail;
	@ViewInject(click = "but", id = R.id.list_view_but)Button list_view_but;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)Button bn_refresh;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Shared by the request callback, which fills it, the adapter, which draws it, and the item
	 * click, which reads it by position; each map holds values keyed by the server's field names.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * patn is overwritten by every parsed response and is only forwarded to the update screen;
	 * requests send thisUserid, not the userid extra.
	 */
	String userid,thisAccount,thisUserid,communityid,patn;
	/**
	 * Reset to 0 by every full reload and incremented once per successful response, so after one
	 * load it is 1 and a pull-up then asks for page 2.
	 */
	private int page = 0;
	ArrayList<String> textList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		// The launching Intent must carry extras, because getExtras() is dereferenced directly.
		userid=this.getIntent().getExtras().getString("userid");
		thisAccount=SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid=SharedPreferencesCache.cacheGet("userid", "", this);
		communityid=SharedPreferencesCache.cacheGet("communityid", "", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The first request starts before the refresh listeners and title are set; its reply
		// arrives later on the callback, so the order does not matter for it.
		getMoreOrNewItem(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// textList is a field reused across taps, so clearing it keeps only the tapped
				// row's lines in the bundle.
				textList.clear();
				Map<String, Object> item = mItems.get(arg2);
				// Values come from the already formatted item, so createtime and apptime are
				// dates, generating carries the kcal suffix and type is the status label rather
				// than the numeric code.
				String id=""+item.get("id");
				String user_id=""+item.get("user_id");
				String community_id=""+item.get("community_id");
				String community_name=""+item.get("community_name");
				String createtime=""+item.get("createtime");
				String generating=""+item.get("generating");
				String imgurl1=""+item.get("imgurl1");
				String imgurl2=""+item.get("imgurl2");
				String apptime=""+item.get("apptime");
				String appaccount=""+item.get("appaccount");
				String appid=""+item.get("appid");
				String type=""+item.get("type");
				String remark=""+item.get("remark");
				textList.add("社区名称："+community_name);
				textList.add("创建时间："+createtime);
				textList.add("发电量："+generating);
				textList.add("状态："+type);
				textList.add("审核时间："+apptime);
				textList.add("审核人："+appaccount);
				textList.add("说明："+remark);
				Intent it=new Intent(PersonalGeneratingActivity.this, PersonalGeneratingUpdateActivity.class);
				Bundle bundle =new Bundle();
				bundle.putStringArrayList("text", textList);
				bundle.putString("id", id);
				bundle.putString("user_id", user_id);
				bundle.putString("community_id", community_id);
				bundle.putString("community_name", community_name);
				bundle.putString("createtime", createtime);
				bundle.putString("generating", generating);
				bundle.putString("imgurl1", imgurl1);
				bundle.putString("imgurl2", imgurl2);
				bundle.putString("apptime", apptime);
				bundle.putString("appaccount", appaccount);
				bundle.putString("appid", appid);
				bundle.putString("type", type);
				bundle.putString("remark", remark);
				bundle.putString("patn", patn);
				it.putExtras(bundle);
				// Request code 0 is the same one the add button uses; onActivityResult does not
				// tell them apart.
				startActivityForResult(it, 0);
			}
		} );
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		list_view_but.setText("添加");
		list_view_but.setVisibility(View.VISIBLE);
		tv_above_title.setText("我的发电");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v) {
		finish();
	}
	
	public void but(View v){
		Intent it = new Intent(PersonalGeneratingActivity.this, PersonalGeneratingAddActivity.class);
		Bundle bundle =new Bundle();
		it.putExtras(bundle);
		// The add screen gets an empty bundle and no row data.
		startActivityForResult(it, 0);
	}
	
	public void bn_refresh(View v){
		// This reads the cached userid at click time and updates thisUserid, which the request
		// sends.
		if (!"".equals(SharedPreferencesCache.cacheGet("userid", "", this))) {
			// The loading view is hidden again by either onSuccess or onFailure.
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			thisUserid=SharedPreferencesCache.cacheGet("userid", "", this);
			getMoreOrNewItem(0);
		}
		else{
			showShortToast("请先登录");
		}
	}
	
	public void getMoreOrNewItem(int pagez) {
		AjaxParams params = new AjaxParams();
		// An empty string is sent when no userid is cached.
		params.put("userid", thisUserid);
		params.put("page", pagez+"");
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.api-server.example/api/findGenerating", params,new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				// Clears a failure view left by an earlier attempt, so only the latest request's
				// outcome shows.
				view_load_fail.setVisibility(View.GONE);
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Page 0 replaces the list and any other page appends to it; clearing here, in the
				// callback, keeps old rows visible until the new reply arrives.
				if(pagez==0){
					mItems.clear();
				}
				page++;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// mItems is left unchanged on failure, so earlier rows stay in the list behind the
				// failure view.
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);
			}
		});

	}
	/**
	 * Any missing key makes getString throw. The catch logs it and notifies the adapter, so rows
	 * parsed before the bad one stay in mItems and are shown.
	 */
	public void dealMyDatas(Object datas){
		try{
			if(datas!=null){
				JSONObject jsonData=new JSONObject(datas.toString());
				String status=jsonData.getString("status");
				String info=jsonData.getString("info");
				// The reply must contain status, info and patn even when status is not "1", or
				// getString throws before the toast.
				patn=jsonData.getString("patn");
				showShortToast(info);
				// Only status "1" adds rows; any other status shows the server's info text and
				// just refreshes the adapter with the current items.
				if("1".equals(status)){
					JSONArray DataList=jsonData.getJSONArray("datas");
					for(int i=0; i<DataList.length(); i++){
						JSONObject jsonObject2=DataList.getJSONObject(i);
						String id=jsonObject2.getString("id");
						String user_id=jsonObject2.getString("user_id");
						String community_id=jsonObject2.getString("community_id");
						String community_name=jsonObject2.getString("community_name");
						String createtime=jsonObject2.getString("createtime");
						String generating=jsonObject2.getString("generating");
						String imgurl1=jsonObject2.getString("imgurl1");
						String imgurl2=jsonObject2.getString("imgurl2");
						String apptime=jsonObject2.getString("apptime");
						String appaccount=jsonObject2.getString("appaccount");
						String appid=jsonObject2.getString("appid");
						String type=jsonObject2.getString("type");
						String remark=jsonObject2.getString("remark");
						// Maps status codes to display labels: 1, 2 and 3 get their own labels and
						// any other value, including empty, gets the submitted label.
						if("1".equals(type)){
							type="通过";
						}
						else if("2".equals(type)){
							type="退回";
						}
						else if("3".equals(type)){
							type="取消";
						}
						else{
							type="提交";
						}
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("user_id", user_id);
						item.put("id", id);
						item.put("community_id", community_id);
						item.put("community_name", community_name);
						item.put("createtime", TimeSpanUtil.getStrTime(createtime, "yyyy-MM-dd"));
						// The unit is appended as text, so a value of 12 is stored as 12kcal.
						item.put("generating", generating+"kcal");
						item.put("imgurl1", imgurl1);
						item.put("imgurl2", imgurl2);
						item.put("type", type);
						// org.json's getString yields the text "null" for a JSON null, so empty
						// and "null" are both treated as no review date and stored as an empty
						// string; appaccount and remark below follow the same rule.
						if(apptime!=null && !"".equals(apptime) && !"null".equals(apptime)){
							item.put("apptime", TimeSpanUtil.getStrTime(apptime, "yyyy-MM-dd"));
						}
						else{
							item.put("apptime", "");
						}
						if(appaccount!=null && !"".equals(appaccount) && !"null".equals(appaccount)){
							item.put("appaccount", appaccount);
						}
						else{
							item.put("appaccount", "");
						}
						item.put("appid", appid);
						if(remark!=null && !"".equals(remark) && !"null".equals(remark)){
							item.put("remark", remark);
						}
						else{
							item.put("remark", "");
						}
						mItems.add(item);
					}
				}
				// Called on every non-null reply, including a non-"1" status, so the list redraws
				// even when nothing was added.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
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
			// The null check is only defensive, since mItems is assigned at construction and only
			// cleared afterward.
			return mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			String community_name=""+item.get("community_name");
			String createtime=""+item.get("createtime");
			String apptime=""+item.get("apptime");
			String generating=""+item.get("generating");
			String type=""+item.get("type");
			String appaccount=""+item.get("appaccount");
			View view;
			// Reuses a recycled row view when the ListView supplies one; every TextView is set
			// again below, so no text from the previous row remains.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.personal_generating, null);
			} else {
				view = convertView;
			}
			TextView Tdatail=(TextView) view.findViewById(R.id.payment_generating_cname);
			Tdatail.setText("社区名称:"+community_name);
			TextView Ttype=(TextView) view.findViewById(R.id.payment_generating_addtime);
			Ttype.setText("上传时间:"+createtime);
			TextView Tman=(TextView) view.findViewById(R.id.payment_generating_apptime);
			Tman.setText("审核时间:"+apptime);
			TextView Tmoney=(TextView) view.findViewById(R.id.payment_generating_sum);
			Tmoney.setText("发电量:"+generating);
			TextView Tstatus=(TextView) view.findViewById(R.id.payment_generating_type);
			Tstatus.setText("状态:"+type);
			TextView Ttime=(TextView) view.findViewById(R.id.payment_generating_appname);
			Ttime.setText("审核人:"+appaccount);
			return view;
		}

	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The footer asks for page+1, so the number sent depends on how many successful responses
		// came since the last reset.
		getMoreOrNewItem(page+1);
		// The footer spinner is closed after a fixed 1000 ms, whether or not the request has
		// finished or failed.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 0 makes onSuccess clear mItems, so the pull-down replaces the list rather
		// than appending.
		page=0;
		getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Any result code from either launched screen, including a cancel, triggers a full reload
	    // from page 0.
	    page = 0;
	    getMoreOrNewItem(0);
	  }
}
