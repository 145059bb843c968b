/*
 * Shows a paged list of the user's parking records fetched from a server. getMoreOrNewItem posts a
 * page number, the cached user id and a fixed type; its callback clears the list when the
 * requested page is 0, then dealMyDatas turns each JSON record into a map appended to mItems and
 * refreshes MyAdapter. mItems is shared by the loader, the adapter rows and the click handler,
 * which copies a tapped record's fields into a string list for a detail screen. Pull-down and the
 * refresh button reload from page 0, and pull-up requests a later page.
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

public class PersonalStopCarActivity extends FinalBaseActivity  implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	/**
	 * The click attribute binds by method name, so renaming back or bn_refresh below silently
	 * unbinds these views.
	 */
	@ViewInject(id=R.id.tv_above_return,click="back")
	ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id=R.id.bn_refresh,click="bn_refresh")
	Button bn_refresh;
	@ViewInject(id=R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id=R.id.view_load_fail)
	LinearLayout view_load_fail;
	
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	String userid;
	String thisAccount;
	String thisUserid;
	 /**
	  * One map per record, keyed by the camelCase names set in dealMyDatas; list position equals
	  * row position, so getView and the click handler index it directly.
	  */
	 private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	 /**
	  * Reset to 0 by header refresh and the refresh button, and incremented in onSuccess for every
	  * successful response, page 0 included.
	  */
	 private int page = 0;
	 /**
	  * Reused for every tap and cleared first, so a detail screen never receives lines left over
	  * from an earlier tap.
	  */
	 ArrayList<String> textList=new ArrayList<String>();
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		// The launching intent must carry extras; without them getExtras returns null and this
		// line throws.
		userid = this.getIntent().getExtras().getString("userid");
		
		// Both values fall back to "" when nothing is cached; thisUserid is the id sent with every
		// request, so an empty cache means requests go out with an empty userid.
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "",this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "",this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView =(ListView) findViewById(R.id.mylist);
	 	 myAdapter =new MyAdapter(this );
		 listView.setAdapter(myAdapter);
		 
		 // First load: page 0 of type "park" with an empty card id and empty time bounds, which
		 // makes onSuccess start from an empty list.
		 getMoreOrNewItem(0,"park","","","");
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				textList.clear();
				// arg2 is the tapped row position, the same index getView used to read mItems, so
				// it picks the record shown in that row.
				Map<String,Object> map = mItems.get(arg2);
//				id;cardCode;terminalCode;terminalName;terminalType;terminalDec;terminalDetail;
//				createAccount;pname;subType;money;status;transSn;logDate;
				String id = ""+map.get("id");
				String cardCode = ""+map.get("cardCode");
				String terminalCode = ""+map.get("terminalCode");
				String terminalName  = ""+map.get("terminalName");
				String terminalType = ""+map.get("terminalType");
				String terminalDec = ""+map.get("terminalDec");
				String terminalDetail = ""+map.get("terminalDetail");
				String createAccount = ""+map.get("createAccount");
				String pname = ""+map.get("pname");
				String subType = ""+map.get("subType");
				String money = ""+map.get("money");
				
				String status = ""+map.get("status");
				String transSn = ""+map.get("transSn");
				String logDate = ""+map.get("logDate");
				
				if ("支出".equals(subType)) {
					
				}else if ("支入".equals(subType)) {
					
				}
				
				// Each line pairs a label with one field; the detail screen receives them in this
				// order under the "text" key.
				textList.add("卡号:"+cardCode);
				textList.add("终端号："+terminalCode);
				textList.add("终端名称："+terminalName);
				textList.add("终端类型："+terminalType);
				textList.add("内容："+terminalDec);
				textList.add("行踪描述："+terminalDetail);
				textList.add("创建账号："+createAccount);
				textList.add("类型："+pname);
				textList.add("子类型："+subType);
				textList.add("金额："+money);
				textList.add("状态："+status);
				textList.add("流水号："+transSn);
				textList.add("日志时间："+logDate);
				

				 		Intent it = new Intent(PersonalStopCarActivity.this, CommonalityNewsPage.class);
				        Bundle bundle = new Bundle();
				        bundle.putStringArrayList("text", textList);
				        it.putExtras(bundle);
				        startActivityForResult(it, 0);
			}
		 });
		 
		 
		 mPullToRefreshView.setOnHeaderRefreshListener(this);
		 mPullToRefreshView.setOnFooterRefreshListener(this);
			tv_above_return.setVisibility(View.VISIBLE);
			tv_above_click.setVisibility(View.GONE);
			tv_above_title.setText("停车记录");
		 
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
		
		public void bn_refresh(View v) {
			// Re-reads the cache so a login made after onCreate is picked up; an empty value shows
			// a toast and sends no request.
			String userid_cache = SharedPreferencesCache.cacheGet("userid", "",this);
			if (!"".equals(userid_cache)) {
				thisUserid = userid_cache;
				view_loading.setVisibility(View.VISIBLE);
				// Resetting page together with requesting page 0 keeps the counter in step with
				// the cleared list.
				page = 0;
				getMoreOrNewItem(0,"park","","","");
			}else {
				showShortToast("请先登录");		
			}
			
		}
		
		/**
		 * The callback compares pagez, the page asked for here, not the page field, to decide
		 * whether to clear mItems.
		 */
		public void getMoreOrNewItem(int pagez ,String type ,String Kaid ,String startTime ,String endTime) {
			
			AjaxParams params = new AjaxParams();
			params.put("page", pagez+"");
			params.put("userid", thisUserid);
			params.put("type", type);
			params.put("Kaid", Kaid);
			params.put("startTime", startTime);
			params.put("endTime",endTime);

			FinalHttp fh = new FinalHttp();
			fh.post("http://www.parking.example/api/findFootprint", params, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					super.onStart();
					// Hides any earlier failure view so a retry starts with only the loading view
					// showing.
					view_load_fail.setVisibility(View.GONE);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Only a page-0 response clears mItems, so a refresh replaces the list while
					// any other page appends; clearing here, after the reply arrives, keeps old
					// rows visible while waiting.
					if (pagez==0) {
						mItems.clear();
					}
					page++;
					view_loading.setVisibility(View.GONE);
					
					dealMyDatas(t);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					showShortToast("网络连接出错");
					view_loading.setVisibility(View.GONE);
					// The list is left unchanged on failure; only the loading view is swapped for
					// the failure view.
					view_load_fail.setVisibility(View.VISIBLE);
				}
			});    
		}

		/**
		 * Parses the server response and appends the records to the list.
		 */
		public void dealMyDatas(Object datas) {
			
			if (datas != null) {
				try {
					// The response text must be a JSON object with "status" and "info"; missing
					// either throws into the catch below.
					JSONObject jsonData = new JSONObject(datas.toString());
					 String status = jsonData.getString("status");
					 String info = jsonData.getString("info");
					 // The info text is toasted for every parsed response, whether or not it
					 // carries records.
					 showShortToast(info);
					 
					 // Records are read only when status is exactly the string "1"; any other
					 // value still notifies the adapter with the list unchanged.
					 if ("1".equals(status)) {
						 JSONArray  DataList = jsonData.getJSONArray("datas");
						 // A record missing any of these keys makes getString throw. Records
						 // before it stay in mItems, and the catch below notifies the adapter
						 // of them.
						 for (int i = 0; i < DataList.length(); i++) {
							 JSONObject jsonOb = DataList.getJSONObject(i);
							 
							 String pname = jsonOb.getString("pname");
							 String id = jsonOb.getString("id");
							 String userId = jsonOb.getString("userid");
							 String cardCode = jsonOb.getString("cardcode");
							 String logDate = jsonOb.getString("log_date");
							 String terminalId = jsonOb.getString("terminalid");
							 String terminalCode = jsonOb.getString("terminalcode");
							 String terminalName = jsonOb.getString("terminalname");
							 String terminalType = jsonOb.getString("terminaltype");
							 String terminalDec = jsonOb.getString("terminaldec");
							 String terminalDetail = jsonOb.getString("terminaldetail");
							 String createTime = jsonOb.getString("createtime");
							 String createAccount = jsonOb.getString("createaccount");
							 String type = jsonOb.getString("type");
							 String subType = jsonOb.getString("subtype");
							 String money = jsonOb.getString("money");
							 String statusJson = jsonOb.getString("status");
							 String transSn = jsonOb.getString("transsn");
							 String communityId = jsonOb.getString("communityid");
							 // The server's lowercase keys are stored under camelCase keys that
							 // getView and the click handler read, so renaming a key means
							 // changing all three places.
							 Map<String,Object> item = new HashMap<String, Object>();
							 item.put("pname", pname);
							 item.put("id", id);
							 item.put("userId", userId);
							 item.put("cardCode", cardCode);
							 // Both dates pass through TimeSpanUtil with the "yyyy-MM-dd" pattern
							 // before storing, so rows and the detail screen show that form.
							 item.put("logDate", TimeSpanUtil.getStrTime(logDate,"yyyy-MM-dd"));
							 item.put("terminalId", terminalId);
							 item.put("terminalCode", terminalCode);
							 item.put("terminalName", terminalName);
							 item.put("terminalType", terminalType);
							 item.put("terminalDec", terminalDec);
							 item.put("terminalDetail", terminalDetail);
							 item.put("createTime", TimeSpanUtil.getStrTime(createTime,"yyyy-MM-dd"));
							 item.put("createAccount", createAccount);
							 item.put("type", type);
							 item.put("subType", subType);
							 item.put("money", money);
							 item.put("status", statusJson);
							 item.put("transSn", transSn);
							 item.put("communityId", communityId);
							 mItems.add(item);
						 }
					 }
					// Redraws the ListView from mItems after the loop has appended every record.
					myAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					// Parse errors are logged and the rows added so far are shown. The user sees no
					// failure view and no retry.
					Logger.debug(e.getMessage());
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		
		 @Override
		    public void onFooterRefresh(PullToRefreshView view) {
			 // Any page number other than 0 makes onSuccess append rather than clear, so the next
			 // records follow the ones already shown.
			 getMoreOrNewItem(page+1,"park","","","");
			 // The footer spinner is stopped after a fixed one second, whether or not the request
			 // has finished.
			 mPullToRefreshView.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	mPullToRefreshView.onFooterRefreshComplete();
		            }
		        }, 1000);
		    }
		 @Override
		    public void onHeaderRefresh(PullToRefreshView view) {
			 // Setting page to 0 and requesting page 0 makes onSuccess clear mItems before the new
			 // records are added.
			 page=0;
			 getMoreOrNewItem(page,"park","","","");
			 mPullToRefreshView.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	mPullToRefreshView.onHeaderRefreshComplete();
		            }
		        }, 1000);
		        

		    }
		 
			class MyAdapter extends BaseAdapter {

				private Context mContext;

				public MyAdapter(Context context) {
					mContext= context;
				}

				public int getCount() {
					// Returns 0 when mItems is null, so the ListView shows no rows instead of
					// throwing.
					return mItems == null ? 0 : mItems.size();
				}

				public Object getItem(int position) {
					return null;
				}

				public long getItemId(int position) {
					return 0;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
//					id;cardCode;terminalCode;terminalName;terminalType;terminalDec;terminalDetail;
//					createAccount;pname;subType;money;status;transSn;logDate;
					Map<String,Object> map = mItems.get(position);
					String id = ""+map.get("id");
					String terminalDec = ""+map.get("terminalDec");
					String createTime = ""+map.get("createTime");
					String terminalName  = ""+map.get("terminalName");
					String money = ""+map.get("money");
					String pname = ""+map.get("pname");
					String statusJson = ""+map.get("status");
					String subType = ""+map.get("subType");
					
					View view;
					// A recycled convertView is reused; every text below is set again, so it shows
					// no leftover values from its previous row.
					if (convertView == null) {
						view = View.inflate(mContext, R.layout.personal_find_cell, null);
					} else {
						view = convertView;
					}
					
					TextView Tdatail = (TextView) view.findViewById(R.id.find_time);
	 				Tdatail.setText("时间："+createTime);
	 				 
	 				TextView Ttype = (TextView) view.findViewById(R.id.find_text);
	 				Ttype.setText("说明："+terminalDec);
	 				
	 				TextView Tman = (TextView) view.findViewById(R.id.find_name);
	 				Tman.setText("终端名称："+terminalName);
	 				
	 				TextView Taccount = (TextView) view.findViewById(R.id.find_id);
	 				Taccount.setText("状态："+thisAccount);
	 				
					// Example: with subType equal to the first literal and money "5" the row shows
					// the amount as "-5"; for any other subType no sign is added.
					String ty = "";
					if ("支出".equals(subType)) {
						ty = "-";
					}else if ("支入".equals(subType)) {
						ty = "+";
					}
					
					TextView Ttime = (TextView) view.findViewById(R.id.find_money);
	 				Ttime.setText("金额："+ty+money);
	 				
	 				TextView find_type = (TextView) view.findViewById(R.id.find_type);
	 				find_type.setText("类型："+pname);	
	 				// The type text is still filled in, but the view is hidden, so rows never show
	 				// it.
	 				find_type.setVisibility(View.GONE);
	 				
	 				TextView find_status = (TextView) view.findViewById(R.id.find_status);
	 				find_status.setText("状态："+statusJson);	
					return view;
				}
			}
		 
}
