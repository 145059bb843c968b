/*
 * Shows a paged list of published information items, filtered by the category, member,
 * organization, community and type extras passed in by the launching screen. getMoreOrNewItem
 * posts those filters and a page number to releaseInfoApi, and its callback hands the JSON reply
 * to dealMyDatas, which fills mItems and redraws MyAdapter. Pull-down and the refresh button
 * reload from page 0, and pull-up asks for the next page. A result code of 1 from a child screen
 * also reloads. Tapping a row opens a native detail screen or a web page, depending on the list
 * title.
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

import com.belmevio.Common.Constants;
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

public class CareInfoActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;//头部的标题
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;//加载失败的显示界面
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;//加载中的显示界面
	@ViewInject(click="but",id=R.id.list_view_but)
	Button list_view_but;//右侧按钮
	@ViewInject(click="bn_refresh",id=R.id.bn_refresh)
	Button bn_refresh;//重新加载按钮
	ListView listView;//列表
	String categoryId;
	String memberId;
	String orgId;
	String communityid;
	String type;
	String thisAccount;
	MyAdapter myAdapter;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Backs the adapter. Each row is a map of id, title, content, communityid, memberid,
	 * createDate and createDate_HMS, and the list is cleared only when a page-0 request succeeds.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful replies since the last reset to 0. onFooterRefresh requests page + 1 from
	 * it.
	 */
	private int page=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);

		// Relies on the intent carrying extras. CarePeopleActivity.index_button always supplies
		// title, categoryId, memberId, orgId, communityid and type.
		Bundle bundle = this.getIntent().getExtras();
		final String title=bundle.getString("title");
		categoryId=bundle.getString("categoryId");
		memberId=bundle.getString("memberId");
		orgId=bundle.getString("orgId");
		communityid=bundle.getString("communityid");
		type=bundle.getString("type");
		
		//取用户名
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", CareInfoActivity.this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter=new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The first load uses page 0, so a successful reply replaces mItems. The loading view
		// stays visible until the request succeeds or fails.
		getMoreOrNewItem(0, categoryId, memberId, orgId, communityid, type);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Here title is still the captured intent title, because the inner title below is
				// declared later in this block. Only the "文件中心" (file center) list takes the
				// web-page branch.
				if(!("文件中心".equals(title))){
					Map<String, Object> tempMap=mItems.get(arg2);
					String id=""+tempMap.get("id");
					String content=""+tempMap.get("content");
					String title=""+tempMap.get("title");
					String memberid=""+tempMap.get("memberid");
					String createDate_HMS=""+tempMap.get("createDate_HMS");
					//跳转
					Intent it = new Intent(CareInfoActivity.this,
							CommunityNewsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("title", "信息详情");
					bundle.putString("titleTop", ""+title);
					// Html.fromHtml parses the stored HTML, and the "" prefix flattens the result
					// to a String, so the detail screen receives text without markup.
					bundle.putString("content", ""+Html.fromHtml(content));
					bundle.putString("orgName", "发布人：" + memberid);
					bundle.putString("createDate", "发布时间：" + createDate_HMS);
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}else{
					Map<String, Object> tempMap=mItems.get(arg2);
					String id=""+tempMap.get("id");
					Intent it = new Intent(CareInfoActivity.this,
							DetailMoneyPage.class);
					Bundle bundle = new Bundle();
					// File-center rows open as a web page: the row id is appended as a query
					// parameter to the mobileFilesMsgDetail.jsp path under HTTP_WEB.
					bundle.putString("url", Constants.HTTP_WEB+"mobileFilesMsgDetail.jsp?id="+id);
					bundle.putString("title", "信息详情");
					it.putExtras(bundle);
					startActivityForResult(it, 0);
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText(title);
		// Only the "发布信息" (publish information) list shows the right-hand button, which opens
		// CareInfoAddActivity through but().
		if("发布信息".equals(title)){
			list_view_but.setText("发布");
			list_view_but.setVisibility(View.VISIBLE);
		}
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
	//右侧按钮
	public void but(View v) {
		//跳转
		Intent it = new Intent(CareInfoActivity.this,
				CareInfoAddActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}
	//返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CareInfoAddActivity sets result code 1 only after the server accepts a post. Any other
		// code, including plain back navigation, leaves the list as it is.
		if(resultCode==1){
			page=0;
			getMoreOrNewItem(0, categoryId, memberId, orgId, communityid, type);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//刷新按钮
	public void bn_refresh(View v) {
		page = 0;
		getMoreOrNewItem(0, categoryId, memberId, orgId, communityid, type);
	}
	
	// 网络请求数据
	public void getMoreOrNewItem(final int pagez,String CId,String MId,String OId,String Communityid,String Type) {
		AjaxParams params = new AjaxParams();
		params.put("categoryId", CId);
		params.put("memberId", MId);
		params.put("orgId", OId);
		params.put("communityid", Communityid);
		params.put("type", Type);
		params.put("page", pagez+"");
		FinalHttp fh = new FinalHttp();
		fh.post(Constants.HTTP_URL+"releaseInfoApi", params, new AjaxCallBack<Object>() {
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
				// Clearing here, rather than before sending, keeps the old rows visible if the
				// request fails.
				if (pagez == 0) {
					mItems.clear();
				}
				// Advances on every successful reply, even one whose status is not "1". For
				// example, from 0 the initial load sets page to 1, so the next pull-up sends page
				// 2.
				page++;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				// The list keeps its rows, and the failure view exposes the button that calls
				// bn_refresh.
				view_load_fail.setVisibility(View.VISIBLE);
			}
		});
	}

	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				// Expects a JSON object with status and info, plus a datas array when status is
				// "1". A missing key throws into the catch below.
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");// 状态
				String info = jsonData.getString("info");// 提示
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String content = jsonObject2.getString("content");
						String communityid = jsonObject2.getString("communityid");
						
						// The poster label defaults to "会员" (member). It becomes "游客" (guest) when
						// memberid is empty or the literal text "null", which is what getString
						// yields for a JSON null.
						String memberid = "会员";
						String Mid = jsonObject2.getString("memberid");
						if ("".equals(Mid) || "null".equals(Mid)
								|| Mid == null) {
							memberid = "游客";
						}
						String createDate = jsonObject2.getString("createDate");
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("content", content);
						item.put("communityid", communityid);
						item.put("memberid", memberid);
						// The list row uses createDate, which holds the date only. createDate_HMS
						// keeps date and time for the detail screen's publish-time line.
						item.put("createDate",
								TimeSpanUtil.getStrTime(createDate, "yyyy-MM-dd"));
						item.put("createDate_HMS",
								TimeSpanUtil.getStrTime(createDate,
										"yyyy-MM-dd HH:mm:ss"));
						mItems.add(item);
					}
				}
				// Runs even when status is not "1", so a cleared page-0 list is redrawn empty.
				myAdapter.notifyDataSetChanged();
			} 
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			// Rows added before a parse error stay in mItems and are still drawn.
			myAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the current count. The reply is appended because pagez is not 0.
		getMoreOrNewItem(page + 1, categoryId, memberId, orgId, communityid, type);
		// The indicator is dismissed after a fixed second, whether or not the request has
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
		getMoreOrNewItem(page, categoryId, memberId, orgId, communityid, type);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Draws rows straight from mItems by position. The click handler also reads mItems itself
	 * rather than going through getItem.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> tempMap = mItems.get(position);
			String id = "" + tempMap.get("id");
			String title = "" + tempMap.get("title");
			String createDate = "" + tempMap.get("createDate");
			View view=null;
			// Reuses a recycled row when the list supplies one and inflates guide_consult_cell
			// only for new rows. Both text views are rewritten every time, so no stale values
			// remain.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			}else{
				view=convertView;
			}
			TextView Tdatail = (TextView) view
					.findViewById(R.id.consult_ask);
			Tdatail.setText("标题:" + title);
			
			TextView Ttype = (TextView) view
					.findViewById(R.id.consult_answer);
			Ttype.setText("时间:" + createDate);
			return view;
		}
	}
}
