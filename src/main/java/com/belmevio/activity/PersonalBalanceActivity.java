/*
 * Shows the signed-in user's cached balance and a paged list of records fetched from a remote
 * service. onCreate and the refresh handlers call getMoreOrNewItem, which posts the page and
 * filter fields; its callback clears the list for page 0, advances the page counter and hands the
 * reply to dealMyDatas. dealMyDatas parses the JSON into maps appended to mItems, which MyAdapter
 * renders row by row. Tapping a row turns that map into labelled text lines and opens a detail
 * page with them.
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

/* 
 * 余额查询
 */
public class PersonalBalanceActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener  {

	/**
	 * The click attribute names the method of this class that handles taps on the view, so
	 * renaming back, but or bn_refresh needs the annotation changed too.
	 */
	@ViewInject(click="back",id=R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id=R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click="but",id=R.id.list_view_but )
	Button list_view_but ;//充值
	@ViewInject(id=R.id.tv_above_title)
	TextView tv_above_title;//标题
	@ViewInject(id=R.id.list_balance)
	TextView list_balance;//余额
	
	
	
	
	PullToRefreshView mPullToRefreshView;
	 ListView listView;
	/**
	 * Shared by the load callback, the adapter and the row click handler; positions in the
	 * ListView index straight into this list.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();

	MyAdapter myAdapter;
	/**
	 * Counts successful loads since the last page 0 request; the footer handler requests page + 1
	 * from it.
	 */
	private int page = 0;// 记录加载的批次
	/**
	 * thisUserid comes from the cache, not the intent, and is the value sent as userid in every
	 * request.
	 */
	String userid,thisAccount,thisUserid;//id账号和上个界面传过来的id
	
	String userMoney;//余额

	
	
	
	//加载失败按钮
	@ViewInject(click="bn_refresh",id=R.id.bn_refresh)
	Button bn_refresh;//刷新
	@ViewInject(id=R.id.view_loading)
	LinearLayout view_loading;//加载
	@ViewInject(id=R.id.view_load_fail)
	LinearLayout view_load_fail;//失败

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_balance);
		userid = getIntent().getExtras().getString("userid");//获取上一页传过来的id		
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);//取当前用户账号
		userMoney = SharedPreferencesCache.cacheGet("user_money","", this);//取用户余额 
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);//取用户id
		
		// Empty, null or the literal text "null" from the cache all display as 0.
		if (("").equals(userMoney)||userMoney==null||("null").equals(userMoney)) {
			userMoney = "0";//余额为空时显示0
		}
		list_balance.setText(userMoney);//显示用户余额
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);//下拉刷新控件
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);//适配器
		// First load asks for page 0 of "consume" records with empty card and time filters.
		getMoreOrNewItem(0, "consume","","","");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, 
					View arg1, int arg2, long arg3) {
				// textList is a field reused on each tap, so it is cleared first or the previous
				// row's lines would be sent again.
				textList.clear();
				Map<String, Object> item = (Map) mItems.get(arg2);
				// Concatenating with "" turns a missing key into the text "null" instead of
				// throwing.
				String s = "" + item.get("id");
				String cardCode = "" + item.get("cardCode");
				String terminalCode = "" + item.get("terminalCode");
				String terminalName = "" + item.get("terminalName");
				String terminalType = "" + item.get("terminalType");
				String terminalDec = "" + item.get("terminalDec");
				String terminalDetail = "" + item.get("terminalDetail");
				String createAccount = "" + item.get("createAccount");
				String pname = "" + item.get("pname");
				String subType = "" + item.get("subType");
				String money = "" + item.get("money");
				String status = "" + item.get("status");
				String transSn = "" + item.get("transSn");
				String logDate = "" + item.get("logDate");				
				String ty = "";//图标+-
				if(("支出").equals(subType)){
					ty = "-";
				}else if(("支入").equals(subType)){
					ty = "+";
				}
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
				// The whole record travels as one string list under the key "text"; the detail
				// page gets no structured fields.
				Intent it = new Intent(PersonalBalanceActivity.this,
						CommonalityNewsPage.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("text", textList);
				it.putExtras(bundle);
				startActivityForResult(it, 0);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);//刷新
		mPullToRefreshView.setOnFooterRefreshListener(this);	
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);	
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("充值");
		tv_above_title.setText("余额查询");		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/*
	 * 点击左上角，返回上一页
	 */
	public void back(View v) {
		finish();
	}
	/*
	 * 点击充值按钮，跳转充值页面
	 */
	public void but(View v) {
		Intent it = new Intent(this,RechargeMoneyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id","");
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}
	/*
	 * 点击Activity刷新按钮
	 */
	public void bn_refresh(View v){
		// Reloads only when a user id is cached, and rereads it so a login made after onCreate is
		// used.
		if (!("").equals(SharedPreferencesCache.cacheGet("userid","", this))) {
			thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
			view_loading.setVisibility(View.VISIBLE);//加载失败后刷新
			page = 0;
			getMoreOrNewItem(0, "consume","","","");
		} else {
			showShortToast("请先登录");
		}	
	}
	
	//**********************************************************************
	
	ArrayList<String> textList = new ArrayList<String>();
	
	
	//**********************************************************************
	/**
	 * getMoreOrNewItem 获取记录 参数:pagez：页数，type：记录类型，Kaid：卡id，startTime：开始时间，endTime：结束时间
	 */
	public void getMoreOrNewItem(int pagez, String type,String Kaid,String startTime,String endTime) {
		AjaxParams params = new AjaxParams();
		params.put("page", pagez + "");// 第几页
		params.put("userid", thisUserid);//用户id
		params.put("type", type);//记录类型
		params.put("Kaid", Kaid);//卡id
		params.put("startTime", startTime);//开始时间
		params.put("endTime", endTime);//结束时间
		// A new FinalHttp per call; overlapping requests are not cancelled and each callback
		// applies its own result.
		final FinalHttp fh = new FinalHttp();//接口加数据
		fh.post("https://www.service.example/api/findFootprint",params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Hides any earlier failure view as soon as a new request begins.
				view_load_fail.setVisibility(View.GONE);
			}
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);						
				// Only a page 0 reply replaces the list; any other page appends to it.
				if (pagez == 0) {
					mItems.clear();
				}
				// Counted before parsing, so a reply whose status is not 1 still advances page.
				page = page + 1;
				view_loading.setVisibility(View.GONE);
				dealMyDatas(t); //数据处理
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showShortToast("网络连接出错");
				view_loading.setVisibility(View.GONE);
				view_load_fail.setVisibility(View.VISIBLE);//加载失败界面
			}
		});
	}	
		
	/**
	 * 数据处理
	 */public void dealMyDatas(Object datas){
		try {
			if (datas != null) {
				// getString throws if any listed key is missing. The exception is caught below,
				// rows already added from that reply stay in mItems, the list is redrawn and the
				// failure view is shown.
				JSONObject jsonData = new JSONObject(datas.toString());
				// The server's info text is toasted whatever the status; rows are read only when
				// status equals "1".
				String status = jsonData.getString("status");// 状态：1 成功
				String info = jsonData.getString("info");// 提示返回内容
				showShortToast(info);//服务器返回信息
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");//获取Json数组datas
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonOb = DataList.getJSONObject(i);//获取Json对象
						String pname  = jsonOb.getString("pname");//类型
						String id = jsonOb.getString("id");
						String userId = jsonOb.getString("userid");
						String cardCode = jsonOb.getString("cardcode");//卡号
						String logDate = jsonOb.getString("log_date");//日志时间							
						String terminalId = jsonOb.getString("terminalid");		
						String terminalCode = jsonOb.getString("terminalcode");//终端号
						String terminalName = jsonOb.getString("terminalname");//终端名称						
						String terminalType = jsonOb.getString("terminaltype");//终端类型
						String terminalDec = jsonOb.getString("terminaldec");//说明
						String terminalDetail = jsonOb.getString("terminaldetail");//行踪描述
						String createTime = jsonOb.getString("createtime");//创建时间			
						String createAccount = jsonOb.getString("createaccount");//创建账号
						String type = jsonOb.getString("type");
						String subType = jsonOb.getString("subtype");//子类型		
						String money = jsonOb.getString("money");//金额
						String statusJson = jsonOb.getString("status");//状态								
						String transSn = jsonOb.getString("transsn");//流水号
						String communityId = jsonOb.getString("communityid");
						
						Map<String, Object> item;
						item = new HashMap<String, Object>();
						item.put("pname", pname);	
						item.put("id", id);	
						item.put("userId", userId);	
						item.put("cardCode", cardCode);
						// Both timestamps pass through TimeSpanUtil with the yyyy-MM-dd pattern
						// before storage, so the maps hold display text, not raw values.
						item.put("logDate", TimeSpanUtil.getStrTime(logDate, "yyyy-MM-dd"));
						item.put("terminalId", terminalId);						
						item.put("terminalCode", terminalCode);
						item.put("terminalName", terminalName);
						item.put("terminalType", terminalType);
						item.put("terminalDec", terminalDec);
						item.put("terminalDetail", terminalDetail);
						item.put("createTime", TimeSpanUtil.getStrTime(createTime, "yyyy-MM-dd"));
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
	
				// Redraws even when status is not 1, so a refused page 0 request leaves an empty
				// list.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Failure here only logs the message; no toast beyond the one already shown for info.
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
			view_load_fail.setVisibility(View.VISIBLE);//加载失败界面
		}
	}
	/**
	 * myAdapter 余额记录列表
	 */
	 class MyAdapter extends BaseAdapter {

		private Context mContext;
		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// An empty mItems gives zero rows.
			return mItems == null ? 0:mItems.size();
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
			Map<String, Object> item = (Map) mItems.get(position);
			// 取各项数据
			String s = "" + item.get("id");
			String terminalDec = "" + item.get("terminalDec");//终端描述
			String createTime = "" + item.get("createTime");//创建时间
			String terminalName = "" + item.get("terminalName");// 标题--终端名称
			String money = "" + item.get("money");// 内容--金额
			String pname = "" + item.get("pname");//类型
			String statusJson = "" + item.get("status");//状态
			String subType = "" + item.get("subType");//子类型	

			View view;
			// Inflates a row only when the ListView has no recycled view to hand back, otherwise
			// reuses it and overwrites every field.
			if(convertView == null){
				view = View.inflate(mContext,R.layout.personal_find_cell, null);
			}else{
				view = convertView;
			}
			
			TextView Tdatail = (TextView) view.findViewById(R.id.find_time);// 时间			
			Tdatail.setText("时间："+createTime);
			
			TextView Ttype = (TextView) view.findViewById(R.id.find_text);// 说明
			Ttype.setText("说明："+terminalDec);

			
			TextView Tman = (TextView) view.findViewById(R.id.find_name);// 终端名称
			Tman.setText("终端名称："+terminalName);
			
			
			TextView Taccount = (TextView) view.findViewById(R.id.find_id);// id
			// Every row shows the signed-in account from the cache, not a value from the record.
			Taccount.setText("账号："+thisAccount);
			
			
			String ty = "";//图标+-
			// Sign prefix: subtype 支出 gives "-", 支入 gives "+", anything else none, so a row with
			// money 20 and subtype 支出 reads 金额：-20.
			if(("支出").equals(subType)){
				ty = "-";
			}else if(("支入").equals(subType)){
				ty = "+";
			}
			
			TextView Ttime = (TextView) view.findViewById(R.id.find_money);// 金额
			Ttime.setText("金额："+ty+money);
			
			TextView find_type = (TextView) view.findViewById(R.id.find_type);// 类型
			find_type.setText("类型："+pname);
			// The type text is set but the view is hidden on every row.
			find_type.setVisibility(View.GONE);
			
			TextView find_status = (TextView) view.findViewById(R.id.find_status);// 状态
			find_status.setText("状态："+statusJson);
			
			return view;
		}
	}
	// 上拉加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// If page is 3, this requests page 4; page itself changes only when that reply succeeds.
		getMoreOrNewItem(page + 1,"consume","","","");
		// The footer indicator is dismissed after one second on a timer, independent of when or
		// whether the request finishes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reset before the request so the success callback clears mItems and restarts the count at
		// 1.
		page = 0;
		getMoreOrNewItem(page,"consume","","","");
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}
}
