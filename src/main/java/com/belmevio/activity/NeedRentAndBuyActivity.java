/*
 * Pages through rent-wanted and buy-wanted notices in a pull-to-refresh list. getMoreOrNewItem
 * posts the page number and filter strings, dealMyDatas turns each JSON record into a map appended
 * to mItems, and MyAdapter renders the title and time from that list. Pulling the header clears
 * the list and restarts at page 0, pulling the footer asks for the next page, and result code 1
 * from the add screen reloads from scratch. mItems, page and requestGen are shared by all these
 * paths; requestGen tags each request so that replies sent before a reset are dropped.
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

public class NeedRentAndBuyActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;

	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;

	ListView listView;
	PullToRefreshView mPullToRefreshView;
	MyAdapter myAdapter;

	// 存储数据
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Zero-based page index sent to the server; footer pulls increment it and each reset sets it
	 * back to 0.
	 */
	private int page = 0;
	/**
	 * Generation counter raised on each list reset. Example: a page-2 request captures gen 3, then
	 * a header pull raises requestGen to 4; when the old reply arrives, 3 != 4, so its rows are
	 * not appended to the freshly cleared list.
	 */
	private int requestGen = 0;
	
	/**
	 * These filter values start empty and are passed unchanged into each request.
	 */
	String search="";
	String Rid="";
	String  Type="";
	String  sort="";
	String aspect="";
	
   String userid;
	
	String thisUserid;
	String thisAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",
				NeedRentAndBuyActivity.this);
		thisUserid =SharedPreferencesCache.cacheGet("userid", "", NeedRentAndBuyActivity.this);
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);

		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The first page loads as soon as the adapter is attached; view_loading is hidden when
		// that request succeeds or fails.
		getMoreOrNewItem(page,search,Rid,Type,sort,aspect);
		// 点击一条求租求购信息打开详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long rowId) {
				// The adapter's rows map one-to-one onto mItems, so the clicked position indexes
				// the list directly.
				Map<String, Object> item = mItems.get(position);
				// Concatenating with "" turns a missing key into the text "null" rather than a
				// null value, so every extra passed on is non-null.
				String id = "" + item.get("id");
				String title = "" + item.get("title");
				String contacts = "" + item.get("contacts");
				String phone = "" + item.get("phone");
				String emails = "" + item.get("emails");
				String address = "" + item.get("address");//地址
                String rentdetail = "" + item.get("rentdetail");//内容
				String createtime = "" + item.get("createtime");
				String region= ""+item.get("region");

				Intent it = new Intent(NeedRentAndBuyActivity.this,
						NeedRentAndBuylNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				bundle.putString("contacts", contacts);
				bundle.putString("phone", phone);
				bundle.putString("emails", emails);
				bundle.putString("address", address);
				bundle.putString("createtime", createtime);
				bundle.putString("rentdetail",rentdetail);
				bundle.putString("region",region);

				it.putExtras(bundle);
				startActivityForResult(it, 0);

			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("添加");

		tv_above_title.setText("求租求购");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;

		}

		@Override
		public int getCount() {
			// The count comes straight from mItems, so notifyDataSetChanged must follow every
			// change to that list, as the reset and load paths do.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> item = mItems.get(position);
			String id = "" + item.get("id");
			String title = "" + item.get("title");
			String createtime = "" + item.get("createtime");

			View view;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered; both texts of a
				// recycled row are overwritten below, so no stale content remains.
				view = View.inflate(mContext, R.layout.guide_consult_cell, null);
			} else {
				view = convertView;
			}
			TextView Tdatail = (TextView) view.findViewById(R.id.consult_ask);
			// Html.fromHtml renders the font tag to color the title, and any markup inside the
			// title is interpreted as well.
			Tdatail.setText(Html.fromHtml("<font color=\"#0101DF\">" + title
					+ "</font>"));

			TextView Ttype = (TextView) view.findViewById(R.id.consult_answer);
			Ttype.setText("发布时间:" + createtime);

			return view;
		}
	}
	
	/**
	 * 点击返回上一层级
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	public void but(View v) {
		
		// An empty string, the literal "null" or null all count as not logged in; the add screen
		// opens only for a real user id.
		if("".equals(thisUserid) || "null".equals(thisUserid) || thisUserid==null){
			showShortToast("请先登录");
		}else{
		 Intent it=new Intent(NeedRentAndBuyActivity.this,NeedRendAndBuyAddActivity.class);
          Bundle bundle=new Bundle();
          it.putExtras(bundle);
          startActivityForResult(it,0);
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Code 1 is what the add screen returns after a successful post: the list is cleared, the
		// generation raised so in-flight replies are ignored, and page 0 is requested again.
		if (1 == resultCode) {
			
		
			mItems.clear();
			requestGen++;
			myAdapter.notifyDataSetChanged();
			page = 0;
			getMoreOrNewItem(page,search,Rid,Type,sort,aspect);
	    
		}
	super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	/**
	 * 点击事件
	 */

	public void bn_refresh(View v) {
		// Retries with the current page value, so after a failed footer pull the same page is
		// requested again.
		view_loading.setVisibility(View.VISIBLE);
		getMoreOrNewItem(page,search,Rid,Type,sort,aspect);
	}
	
	
	/**
	 * 网络请求
	 */
	
	public void getMoreOrNewItem(int pagez,String searchname,String regionid,String type, String sort,String aspect) {
		
		AjaxParams params = new AjaxParams();
		params.put("searchname", searchname);
		params.put("regionid",regionid);
		params.put("type",type);
		params.put("sort",sort);
		params.put("aspect",aspect);
					
		params.put("page", pagez + "");
		// The generation at send time, compared in onSuccess to discard replies that belong to a
		// list that has since been cleared.
		final int gen = requestGen;

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.community-service.example/api/mobileNeedRentAndBuy", params,
				new AjaxCallBack<Object>() {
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
						// The loading view is hidden even for a discarded reply; only the data
						// handling is skipped.
						view_loading.setVisibility(View.GONE);
						if (gen == requestGen) {
							dealMyDatas(t);
						}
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
	 * 处理返回的数据
	 * 
	 * @param datas
	 */
	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				// The server's info text is shown for every parsed reply, including ordinary page
				// loads.
				showShortToast(info);
				if ("1".equals(status)) {

					// Every key is read with getString, which throws if a key is missing, so one
					// incomplete record drops itself and the rest of that page; records already
					// added in this call remain.
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);

						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String rentdetail = jsonObject2.getString("rentdetail");
						String renttype = jsonObject2.getString("renttype");
						String coutryid = jsonObject2.getString("coutryid");
					
						String provinceid = jsonObject2.getString("provinceid");
						String cityid = jsonObject2.getString("cityid");
						String townid = jsonObject2.getString("townid");
						
						String address = jsonObject2.getString("address");
						String contacts = jsonObject2.getString("contacts");
						String phone = jsonObject2.getString("phone");
						String emails = jsonObject2.getString("emails");
						String createtime = jsonObject2.getString("createtime");
						String createaccount = jsonObject2.getString("createaccount");
						
						String approverflag = jsonObject2.getString("approverflag");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("rentdetail", rentdetail);
						item.put("renttype", renttype);
						item.put("coutryid", coutryid);
						item.put("provinceid", provinceid);
						item.put("cityid", cityid);
						item.put("townid", townid);
						item.put("address", address);
						item.put("contacts", contacts);
						item.put("phone", phone);
						item.put("emails", emails);
						
						// createtime is converted by TimeSpanUtil.getStrTime with the pattern
						// yyyy-MM-dd HH:mm:ss before it is stored.
						item.put("createtime",TimeSpanUtil.getStrTime(createtime, "yyyy-MM-dd HH:mm:ss"));
						item.put("createaccount", createaccount);
					    item.put("approverflag", approverflag);
						mItems.add(item);
					}

				}
				// The refresh also runs when status is not "1", which leaves the list as it was.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 更新数据
		page++;
		// page is raised before the request, so the first footer pull after the initial load asks
		// for page 1; a failed request does not roll it back.
		getMoreOrNewItem(page,search,Rid,Type,sort,aspect);
		// The footer spinner closes after a fixed 1000 ms, independent of when the reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 更新完后调用该方法结束刷新
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 更新数据
		page = 0;
		mItems.clear();
		// Raised after clearing so that a page still in flight cannot append its rows to the
		// restarted list.
		requestGen++;
		myAdapter.notifyDataSetChanged();
		getMoreOrNewItem(page,search,Rid,Type,sort,aspect);
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 更新完后调用该方法结束刷新
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
