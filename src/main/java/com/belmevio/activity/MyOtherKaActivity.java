/*
 * Lists the secondary cards linked to the cached user id, shows the user's own card number in a
 * header text view, and opens either a detail page for a tapped card or an add screen. Each load
 * posts only the user id, and the response carries the whole list. Every caller requests page 0,
 * so each successful response replaces mItems. dealMyDatas parses the JSON and fills both the
 * header and the rows, and the adapter and click handler read mItems by position. Returning from
 * the add screen with result code 1 triggers a reload.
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
 * 我的副卡
 */
public class MyOtherKaActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	@ViewInject (id = R.id.tv_above_return , click = "back")ImageView tv_above_return;
	@ViewInject (id = R.id.tv_above_title)TextView tv_above_title;
	@ViewInject (id = R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject (id = R.id.bn_refresh , click="bn_refresh")Button bn_refresh;
	@ViewInject (id = R.id.list_view_but , click="but")Button list_view_but;

	@ViewInject(id = R.id.view_loading) LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail) LinearLayout view_load_fail;

	
	@ViewInject (id = R.id.list_balance)TextView list_balance;
	@ViewInject (id = R.id.list_balance_text)TextView list_balance_text;
	

	/**
	 * Reused for every click: cleared first, then filled with six labelled lines that are handed
	 * to the detail page.
	 */
	ArrayList<String> textList = new ArrayList<String>();
	
	PullToRefreshView mPullToRefreshView;
	
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Filled only by dealMyDatas and cleared only when a page-0 response succeeds; row i of the
	 * list is mItems.get(i).
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

	/**
	 * Incremented on each success but never sent; only whether the requested page is 0 matters.
	 */
	private int page = 0;
	
	String thisAccount;
	String thisUserid;
	String userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_balance);
		// Sets the label only; the card number beside it comes from each response in dealMyDatas.
		list_balance_text.setText("我的卡号:");
		
		this.thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		// An empty user id is still sent if nobody is logged in; bn_refresh re-reads it later.
		this.thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		
		listView.setAdapter(myAdapter);
		
		getMoreOrNewItem(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The same list object is reused across clicks, so old lines must be dropped
				// before adding new ones.
				textList.clear();
				Map<String, Object> item = mItems.get(arg2);
				String s = "" + item.get("id");
				String s1 = "" + item.get("uid");
				String cardcode = "" + item.get("cardcode");
				String time = "" + item.get("time");
				String name = "" + item.get("name");
				String codeid = "" + item.get("codeid");
				String account = "" + item.get("account");

				String s2 = "" + item.get("addr");
				String mobile = "" + item.get("mobile");

				// Each line carries its own label prefix because the detail page receives plain
				// strings only.
				textList.add("名称:"+name);
				textList.add("账号："+account);
				textList.add("卡号："+cardcode);
				textList.add("身份证号："+codeid);
				textList.add("手机号码："+mobile);

				textList.add("关联时间："+time);
				
				Intent it = new Intent(MyOtherKaActivity.this, CommonalityNewsPage.class);
				Bundle bundle= new Bundle(); 
				bundle.putStringArrayList("text", textList);
				it.putExtras(bundle);
				MyOtherKaActivity.this.startActivityForResult(it, 0);
				
			}
		});
		
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		// This button is shown only on this screen; its click goes to but, which opens the add
		// screen.
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("增加");
		tv_above_title.setText("我的副卡");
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
	 * Opens the add screen with an empty bundle and request code 0; the result is handled in
	 * onActivityResult.
	 */
	public void but(View v){
		Intent it = new Intent(MyOtherKaActivity.this, MyOtherKaAddActivity.class);
		Bundle bundle= new Bundle(); 
		it.putExtras(bundle);
		MyOtherKaActivity.this.startActivityForResult(it, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads from page 0; any other code, such as RESULT_OK (-1) or
		// RESULT_CANCELED (0), leaves the list as it is.
		if (1 == resultCode) {
			getMoreOrNewItem(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 刷新
	 * @param v
	 */
	public void bn_refresh(View v){
		// Re-reading the id lets a login made after onCreate be used for this load and all later
		// ones.
		String userid = SharedPreferencesCache.cacheGet("userid", "", MyOtherKaActivity.this);
		if(!"".equals(userid)){
			this.thisUserid = userid;
			view_loading.setVisibility(View.VISIBLE);
			getMoreOrNewItem(0);
		}else{
			this.showShortToast("请先登录");
		}
	}
	
	
	/**
	 * pagez is not sent; it only decides whether the success callback clears mItems, and since
	 * every caller passes 0, each response replaces the list.
	 */
	public void getMoreOrNewItem(final int pagez){
		AjaxParams params=new AjaxParams();
		params.put("userid", this.thisUserid);
		
		FinalHttp fh=new FinalHttp();
		fh.post("http://www.estate-service.example/api/findOtherKa",params,new AjaxCallBack<Object>(){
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
							view_load_fail.setVisibility(View.VISIBLE);
						}
		});
	}

	
	public void dealMyDatas(Object datas){
		try {
			if(datas!=null){
				JSONObject jsonData = new JSONObject(datas.toString());
				
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				// Read before the status check, so a missing key throws and skips both the header
				// and the rows; a JSON null arrives as the text null and is shown as empty.
				String thisUserKa = jsonData.getString("thisUserKa");
				if(thisUserKa==null || "null".equals(thisUserKa)){
					thisUserKa="";
				}
				list_balance.setText(thisUserKa);
				
				showShortToast(info);
				
				if("1".equals(status)){
					JSONArray DataList = jsonData.getJSONArray("datas");
					
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonOb = DataList.getJSONObject(i);
						
						String id = jsonOb.getString("id");
						String uid = jsonOb.getString("uid");
						String cardcode = jsonOb.getString("cardcode");
						String time = jsonOb.getString("time");
						String name = jsonOb.getString("name");
						String codeid = jsonOb.getString("codeid");
						// Only codeid gets this null-to-empty mapping; the other fields keep the
						// text null if the server sends null.
						if("null".equals(codeid)){
							codeid = "";
						}
						String account = jsonOb.getString("account");

						String addr = jsonOb.getString("addr");
						String mobile = jsonOb.getString("mobile");
					
						Map<String, Object> item = new HashMap<String, Object>();
						
						item.put("id", id);
						item.put("uid", uid);
						item.put("cardcode", cardcode);
						// Stored as a full timestamp because it is shown only on the detail page,
						// not in the cell.
						item.put("time", TimeSpanUtil.getStrTime(time,"yyyy-MM-dd HH:mm:ss"));
						
						item.put("name", name);
						item.put("codeid", codeid);
						item.put("account", account);
						item.put("addr", addr);
						item.put("mobile", mobile);
						
						mItems.add(item);
					}
				}
				// When status is not 1 no rows are added, and because onSuccess already cleared
				// mItems, the list redraws empty.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Rows parsed before the failing entry stay in mItems; the header keeps whatever was
			// set before the error.
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		} 
	}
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
			String name = "" + item.get("name");
			String account = "" + item.get("account");
			String ka = "" + item.get("cardcode");
			
			// A recycled convertView keeps its old text, so all three fields are rewritten on
			// every call.
			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext, R.layout.my_other_ka_cell, null);
			}
			
			TextView Tdatail = (TextView)view.findViewById(R.id.name);
			Tdatail.setText("名称："+name);

			TextView Ttype = (TextView)view.findViewById(R.id.account);
			Ttype.setText("账号："+account);
			
			TextView Tman = (TextView)view.findViewById(R.id.ka);
			Tman.setText("卡号："+ka);
			
			return view;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// findOtherKa不分页，上拉时重新载入整个列表（否则列表重复）
		getMoreOrNewItem(0);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Sets page back to 0 before reloading; the indicator closes after one second regardless
		// of the response.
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
