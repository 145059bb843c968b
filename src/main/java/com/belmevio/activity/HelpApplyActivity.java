/*
 * Shows the cached account's help requests as a pull-to-refresh list and opens a detail screen for
 * a tapped row. getMoreOrNewItem posts the account to the server. On success, dealMyDatas parses
 * the JSON reply into maps in mItems and derives display labels from the rank, approverflag and
 * dealflag fields, then tells MyAdapter to redraw. Both pull gestures, the retry button and any
 * return from a started screen call getMoreOrNewItem(0), which clears mItems before adding, so the
 * list is rebuilt whole each time. mItems is shared by the adapter, the click listener and the
 * parser.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

public class HelpApplyActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener{

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;
	
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;

	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;

	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	String thisAccount;
	String userid;
	/**
	 * Rows built by dealMyDatas, one map per request, in display order; the click listener and
	 * getView index it directly by list position.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful loads since the last header refresh; no request sends it, so it does not
	 * select what the server returns.
	 */
	private int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		
		// Empty when no account is cached; bn_refresh reads it again after checking that a user id
		// exists.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", HelpApplyActivity.this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// Initial load; passing 0 makes the success callback clear mItems before adding rows.
		getMoreOrNewItem(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Map<String, Object> item = mItems.get(position);
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				String id = "" + item.get("id");
				String title = "" + item.get("title");
				String contents = "" + item.get("contents");
				String name = "" + item.get("name");
				String phone = "" + item.get("phone");
				String email = "" + item.get("email");
				String address = "" + item.get("address");
				String typeName = "" + item.get("typeName");
				String createtime = "" + item.get("createtime");
				String careStatus = "" + item.get("careStatus");
				String apptime = "" + item.get("apptime");
				String doStatus = "" + item.get("doStatus");
				String rcontents = "" + item.get("rcontents");
				String replytime = "" + item.get("replytime");
				String assess = "" + item.get("assess");//满意度
				String comments = "" + item.get("comments");//点评
				String disposeResult = "" + item.get("disposeResult");

				Intent it = new Intent(HelpApplyActivity.this,HelpApplyNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				// Html.fromHtml strips markup from the body, so the detail screen receives plain
				// text.
				bundle.putString("contents", Html.fromHtml(contents).toString());
				bundle.putString("name", name);
				bundle.putString("phone", phone);
				bundle.putString("email", email);
				bundle.putString("address", address);
				bundle.putString("typeName", typeName);
				bundle.putString("createtime", createtime);
				bundle.putString("careStatus", careStatus);
				bundle.putString("apptime", apptime);
				bundle.putString("doStatus", doStatus);
				bundle.putString("rcontents", rcontents);
				bundle.putString("replytime", replytime);
				bundle.putString("assess", assess);
				bundle.putString("comments", comments);
				bundle.putString("disposeResult", disposeResult);
				it.putExtras(bundle);
				// Started for a result so that onActivityResult reloads the list when the detail
				// screen returns.
				startActivityForResult(it, 0);
			}

		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("我的救助");
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("救助");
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

	public void but(View v){
		Intent it = new Intent(HelpApplyActivity.this,HelpApplyAddActivity.class);
		startActivityForResult(it, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads whatever the request or result code, so returning from either the add screen or
		// the detail screen refreshes the list, even after a cancel.
		getMoreOrNewItem(0);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void bn_refresh(View v){
		// Retries only when a user id is cached, and re-reads the account in case it changed since
		// onCreate.
		if(!"".equals(SharedPreferencesCache.cacheGet("userid", "", HelpApplyActivity.this))){
			thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", HelpApplyActivity.this);
			view_loading.setVisibility(View.VISIBLE);
			getMoreOrNewItem(0);
		}else{
			showShortToast("请先登录");
		}
	}
	
	/**
	 * pagez only decides whether mItems is cleared; the request carries just the account, so every
	 * call fetches the whole list.
	 */
	public void getMoreOrNewItem(final int pagez){
		AjaxParams params = new AjaxParams();  
        params.put("account", thisAccount); 
       
        FinalHttp fh = new FinalHttp();
        fh.post("http://www.helpdesk.example/api/myHelpApi",params,new AjaxCallBack<Object>() {  

        @Override  
        public void onStart() {
        	super.onStart();
        	// Hides the failure panel while a new attempt is in flight; onFailure shows it again.
        	view_load_fail.setVisibility(View.GONE);
        }
        
        @Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}
        
        @Override  
        public void onSuccess(Object t) {
        	super.onSuccess(t);
        	// Clearing inside the callback rather than before posting keeps the old rows visible
        	// until the reply arrives; a nonzero pagez would append instead.
        	if(pagez == 0){
        		mItems.clear();
        	}     	
        	page = page + 1;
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
	
	/**
	 * Expects a reply with status, info and a datas array. It always toasts info and adds rows
	 * only when status is "1". A missing key or malformed JSON jumps to the catch, which logs and
	 * still refreshes the adapter, so rows parsed before the failure stay in the list.
	 */
	public void dealMyDatas(Object datas) {
		try {
			String status;
			String info;
			String apptime;
			String createtime;
			String replytime;
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				status = jsonData.getString("status");
				info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");
						String phone = jsonObject2.getString("phone");
						String address = jsonObject2.getString("address");
						String title = jsonObject2.getString("title");
						String contents = jsonObject2.getString("contents");
						String email = jsonObject2.getString("email");
						String type = jsonObject2.getString("type");
						createtime = jsonObject2.getString("createtime");
						String createaccount = jsonObject2.getString("createaccount");
						apptime = jsonObject2.getString("apptime");
						String appaccount = jsonObject2.getString("appaccount");
						String assess = "";//满意度
						// rank values 1 to 5 map to satisfaction labels; any other value,
						// including empty, leaves assess empty.
						String rank = jsonObject2.getString("rank");
						if("1".equals(rank)){
							assess = "满意";
						}else if("2".equals(rank)){
							assess = "一般";
						}else if("3".equals(rank)){
							assess = "不满意";
						}else if("4".equals(rank)){
							assess = "差";
						}else if("5".equals(rank)){
							assess = "非常满意";
						}		
						
						String disposeResult = "";//处理结果
						String careStatus = "";//受理状态
						String doStatus = "";//处理状态
						
						String approverflag = jsonObject2.getString("approverflag");
						// The state labels below read the dealflag field under the name
						// deleteflag.
						String deleteflag = jsonObject2.getString("dealflag");
						// Not yet dealt with and not approved: approverflag "0" means not yet
						// accepted, and any other value means rejected. For example, approverflag
						// "2" with dealflag "0" gives applied and rejected.
						if ("0".equals(deleteflag) && !"1".equals(approverflag)) {
							disposeResult = "已申请";
							if ("0".equals(approverflag)) {
								careStatus = "未受理";
							} else {
								careStatus = "受理不通过";
							}
						} else if ("1".equals(approverflag) && "0".equals(deleteflag)) {
							disposeResult = "已受理";
							if ("1".equals(approverflag)) {
								careStatus = "受理通过";
							} else if("0".equals(deleteflag)){
								careStatus = "未处理";
							}
						} else if (!"0".equals(deleteflag)&& "1".equals(approverflag)) {
							if ("".equals(rank) || "0".equals(rank)  || "null".equals(rank) || rank == null) {
								disposeResult = "已处理";
							} else {
								disposeResult = "已完成";
							}
							if ("1".equals(approverflag)) {
								careStatus = "受理通过";
							} 	
						}
						
						// doStatus depends on dealflag alone: "1", "2" and "3" each get their own
						// label, and any other value leaves it empty.
						if("1".equals(deleteflag)){
							doStatus = "处理完成";
						}else if("2".equals(deleteflag)){
							doStatus = "部份处理完成";
						}else if("3".equals(deleteflag)){
							doStatus = "无法处理";
						}
						
						String ordernumber = jsonObject2.getString("ordernumber");
						String filepath = jsonObject2.getString("filepath");
						String dealflag = jsonObject2.getString("dealflag");
						
						String typeName = jsonObject2.getString("typeName");
						
						String rcontents = jsonObject2.getString("rcontents");
						replytime = jsonObject2.getString("replytime");
						String comments = jsonObject2.getString("comments");
						
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id",id);
						item.put("name",name);
						item.put("phone",phone);
						item.put("address",address);
						item.put("title",title);
						item.put("contents",contents);
						item.put("email",email);
						item.put("type",type);
						// The date alone feeds the list row; the full timestamp is kept separately
						// as createtime_HMS.
						item.put("createtime",TimeSpanUtil.getStrTime(createtime,"yyyy-MM-dd"));
						item.put("createtime_HMS",TimeSpanUtil.getStrTime(createtime,"yyyy-MM-dd HH:mm:ss"));
						item.put("createaccount",createaccount);
						item.put("apptime",TimeSpanUtil.getStrTime(apptime,"yyyy-MM-dd HH:mm:ss"));
						item.put("appaccount",appaccount);
						item.put("approverflag",approverflag);
						item.put("deleteflag",deleteflag);
						item.put("ordernumber",ordernumber);
						item.put("filepath",filepath);
						item.put("dealflag",dealflag);
						item.put("rank",rank);
						item.put("disposeResult",disposeResult);
						item.put("typeName",typeName);
						item.put("careStatus",careStatus);
						item.put("doStatus",doStatus);
						item.put("assess",assess);
						item.put("rcontents",rcontents);
						item.put("replytime",TimeSpanUtil.getStrTime(replytime,"yyyy-MM-dd HH:mm:ss"));
						item.put("comments",comments);
						mItems.add(item);
					}
				}
				// Runs even when status is not "1", so a list cleared by a reload redraws empty.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Renders each mItems map as three labelled text lines: title, creation date and processing
	 * result.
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
			
			String createtime = "" + item.get("createtime");
			String disposeResult = "" + item.get("disposeResult");
			
			View view;
			// Inflates only when no recycled row is offered; every text field is rewritten
			// afterwards, so no stale text survives reuse.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.personal_community_cell,
						null);
			} else {
				view = convertView;
			}

			TextView Tdatail = (TextView) view
					.findViewById(R.id.community_name);
			Tdatail.setText("标题:" + title);

			TextView Ttype = (TextView) view
					.findViewById(R.id.community_address);
			Ttype.setText("发起时间:" + createtime);

			TextView Tman = (TextView) view
					.findViewById(R.id.community_attestation);
			Tman.setText("处理结果:" + disposeResult);

			return view;
		}

	}

	// 顶部刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the load counter and reloads the full list.
		page = 0;
		getMoreOrNewItem(page);
		// The header spinner closes after a fixed second, not when the request finishes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	// 底部刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// myHelpApi不分页，上拉时重新载入整个列表（否则列表重复）
		getMoreOrNewItem(0);
		// The footer spinner likewise closes after one second, independent of the reply.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

}
