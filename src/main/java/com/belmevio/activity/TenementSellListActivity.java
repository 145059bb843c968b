/*
 * Shows a paged list of property listings fetched from a remote endpoint, and opens a detail
 * screen for the tapped one. onCreate reads Stype and title from the launching intent, then
 * getMoreOrNewItem posts the filter fields and a page number. Its callback clears mItems when the
 * page is 0, bumps the page counter and hands the response to dealMyDatas, which turns each JSON
 * row into a map and notifies MyAdapter. MyAdapter renders rows straight from the shared mItems
 * list, and the item click handler reads the same maps to build the detail screen's extras.
 * Pull-down, the retry button and a result code of 1 from a started screen all reload from page 0;
 * pull-up asks for a further page.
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

public class TenementSellListActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	
	@ViewInject(id = R.id.list_view_but, click = "but")
	Button list_view_but;
	
	@ViewInject(id = R.id.bn_refresh, click = "bn_refresh")
	Button bn_refresh;
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	/**
	 * Rows shared by the adapter, the click handler and the response parser. Each map holds string
	 * values keyed by the JSON field names, with some already formatted for display. Rows are
	 * appended on load-more and cleared only when a page-0 request succeeds.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	/**
	 * Counter raised after each successful response and reset to 0 before every reload;
	 * onFooterRefresh requests page + 1 from it.
	 */
	private int page = 0;
	MyAdapter myAdapter;

	/**
	 * Filter values sent with every request. Only Stype is assigned, from the intent; the others
	 * stay empty strings here.
	 */
	String search = "";
	String Rid = "";
	String money = "";
	String Area = "";
	String Htype = "";
	String Type = "";
	String Stype = "";
	String sort = "";
	String aspect = "";
	String title;
	String userid;
	String thisUserid;
	String thisAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenement_sell_list);
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras, because bundle is used without a null check.
		// Stype also picks the price suffix: "0" shows 万元 amounts, and any other value shows 元/月.
		Stype = bundle.getString("Stype");
		title = bundle.getString("title");
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// 首先加载数据
		getMoreOrNewItem(0, search, Rid, money, Area, Htype, Type, Stype, sort,
				aspect);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and indexes mItems directly, since no header views are
				// added to this list.
				Map<String, Object> item = mItems.get(arg2);
				// Values become strings by concatenation, so a missing key gives the text "null".
				// The checks below test for that text as well as for the empty string.
				String id = "" + item.get("id");
				String title = "" + item.get("title");
				String re = "" + item.get("rent");
				String rent = "";
				if ("0".equals(Stype)) {
					rent = re + "万元";
				} else {
					rent = re + "元/月";
				}
				String area = "" + item.get("area");
				String mm = "";
				// The per-square-metre price multiplies rent by 10000 before dividing by area. For
				// example, rent "150" and area "100" give 150 × 10000 / 100 = 15000.00元/㎡.
				// Non-numeric text is caught and leaves mm empty.
				if (!"".equals(re) && !"null".equals(re) && re != null
						&& !"".equals(area) && !"null".equals(area)
						&& area != null) {
					try {
						Double sell = Double.valueOf(re);
						sell = sell * 10000;
						Double areaValue = Double.valueOf(area);
						Double perSquareMetre = sell / areaValue;
						String result = String.format("%.2f", perSquareMetre);
						mm = result + "元/㎡";
					} catch (NumberFormatException e) {
						mm = "";
					}
				}
				String s = "" + item.get("homeyear");
				String doorsi = "" + item.get("doorsi");
				String doorti = "" + item.get("doorti");
				String doorwa = "" + item.get("doorwa");
				String doorch = "" + item.get("doorch");
				String doorzc = "" + item.get("doorzc");
				String hometarget = "" + item.get("hometarget");
				String communityid = "" + item.get("communityid");
				String hometype = "" + item.get("hometype");
				String homeaddress = "" + item.get("homeaddress");
				String contactphone = "" + item.get("contactphone");
				String contactname = "" + item.get("contactname");
				String homeset = "" + item.get("homeset");
				String headurl = "" + item.get("headurl");

				Intent it = new Intent(TenementSellListActivity.this,
						TenementSellNewsActivity.class);
				// 封装数据
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("title", title);
				bundle.putString("rent", rent);
				bundle.putString("mm", mm);
				bundle.putString("area", area + "㎡");
				// Joins the already-suffixed parts built in dealMyDatas, such as "3室2厅1卫". A part
				// that came back null was stored as empty, so it simply drops out of the text.
				bundle.putString("housetype", doorsi + doorti + doorwa);
				bundle.putString("hometarget", hometarget);
				bundle.putString("communityid", communityid);
				bundle.putString("hometype", hometype);
				bundle.putString("homeaddress", homeaddress);
				bundle.putString("contactphone", contactphone);
				bundle.putString("contactname", contactname);
				bundle.putString("homeset", homeset);
				bundle.putString("Stype", Stype);
				bundle.putString("headurl", headurl);
				// Joins doorch and doorzc with a slash, matching the storey text shown in the list
				// cell.
				bundle.putString("storey", doorch + "/" + doorzc);

				it.putExtras(bundle);
				// Uses request code 0. onActivityResult reloads only when the detail screen
				// returns result code 1.
				startActivityForResult(it, 0);
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Shows the back button, hides the other header icon and turns the list button into the 咨询
		// entry that opens the consult form.
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText(title);
		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("咨询");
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

	/**
	 * Opens the consult form with an empty bundle. A result code of 1 from it also triggers a
	 * reload through onActivityResult.
	 */
	public void but(View v) {
		Intent it = new Intent(TenementSellListActivity.this,
				GuideConsultAddActivity.class);
		// 封装数据
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	};

	// Activity返回同时也调用onActivityResult方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored. Result code 1 resets the counter and refetches page 0,
		// which replaces the list on success.
		if (1 == resultCode) {
			page = 0;
			getMoreOrNewItem(0, search, Rid, money, Area, Htype, Type, Stype,
					sort, aspect);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the loading view and reloads from page 0. onStart of the request then hides the
	 * failure view.
	 */
	public void bn_refresh(View v) {
		view_loading.setVisibility(View.VISIBLE);
		page = 0;
		getMoreOrNewItem(0, search, Rid, money, Area, Htype, Type, Stype, sort,
				aspect);
	}

	/**
	 * 
	 * @param pagez
	 *            要加载的页码（0-重新加载）
	 */
	public void getMoreOrNewItem(final int pagez, String searchname,
			String regionid, String price, String area, String housetype,
			String type, String subtype, String sort, String aspect) {
		// Each call sends a new POST with every filter and the page number as form fields.
		// Responses are handled in the order they arrive.
		AjaxParams params = new AjaxParams();
		params.put("searchname", searchname);
		params.put("regionid", regionid);
		params.put("price", price);
		params.put("area", area);
		params.put("housetype", housetype);
		params.put("type", type);
		params.put("subtype", subtype);
		params.put("sort", sort);
		params.put("aspect", aspect);
		params.put("page", pagez + "");

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.tenement.example/api/mobileTenementsSell", params,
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
						// Clearing waits until the reload succeeds, so after a failure the old
						// rows stay in the list.
						if (pagez == 0) {
							mItems.clear();// 清空所有的集合
						}
						// page counts successful responses since the last reset, not the page
						// number that was requested.
						page++;
						view_loading.setVisibility(View.GONE);
						// 成功后对集合操作后，并反应给ListView
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showShortToast("网络连接出错");
						// Hides the loading view and shows the failure view; the list keeps
						// whatever rows it had.
						view_loading.setVisibility(View.GONE);
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Reads mItems on every call instead of holding its own copy, so notifyDataSetChanged after
	 * changing mItems is enough to refresh the list. getItem and getItemId return null and 0, so
	 * the click handler indexes mItems by position instead.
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
			Map<String, Object> item = mItems.get(position);
			String s = "" + item.get("id");
			String title = "" + item.get("title");
			String homeaddress = "" + item.get("homeaddress");
			String homeyear = "" + item.get("homeyear");
			String doorsi = "" + item.get("doorsi");
			String doorti = "" + item.get("doorti");
			String doorwa = "" + item.get("doorwa");
			String doorch = "" + item.get("doorch");
			String doorzc = "" + item.get("doorzc");
			String rent = "" + item.get("rent");

			View view = null;
			// Reuses the recycled row when one is given; otherwise it inflates the cell layout
			// without a parent.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.tenement_list_cell, null);
			} else {
				view = convertView;
			}

			TextView tenement_name = (TextView) view
					.findViewById(R.id.tenement_name);
			tenement_name.setText(title);
			TextView tenement_address = (TextView) view
					.findViewById(R.id.tenement_address);
			tenement_address.setText("地址:" + homeaddress);
			TextView tenement_create = (TextView) view
					.findViewById(R.id.tenement_storey);
			tenement_create.setText("楼层：" + doorch + "/" + doorzc);
			TextView tenement_time = (TextView) view
					.findViewById(R.id.tenement_time);
			tenement_time.setText("建成年代:" + homeyear);
			String stlye = doorsi + doorti + doorwa;
			TextView tenement_stlye = (TextView) view
					.findViewById(R.id.tenement_stlye);
			tenement_stlye.setText(stlye);
			TextView tenement_money = (TextView) view
					.findViewById(R.id.tenement_money);
			// Applies the same price-suffix rule as the detail extras in the click handler.
			if ("0".equals(Stype)) {
				tenement_money.setText(rent + "万元");
			} else {
				tenement_money.setText(rent + "元/月");
			}
			return view;
		}
	}

	/**
	 * Expects a JSON object with status, info, path and, when status is "1", a datas array. The
	 * info text is toasted before the status check. Any parse error is caught and logged. The
	 * adapter is notified on both the normal and the error path, so rows appended before a failure
	 * still show.
	 */
	public void dealMyDatas(Object datas) {
		JSONObject jsonObject = null;
		JSONArray DataList = null;
		String status = "";
		String info = "";
		try {
			if (null != datas) {
				// 大小写注意
				JSONObject json = new JSONObject(datas.toString());// 返回的字符串转JSONObject
				status = json.getString("status");
				info = json.getString("info");
				// path is prefixed to each non-empty headurl to form the image address. A missing
				// path stops the whole response before any row is added.
				String path = json.getString("path");
				showShortToast(info);
				if ("1".equals(status)) {
					DataList = json.getJSONArray("datas");
					// 遍历list
					for (int i = 0; i < DataList.length(); i++) {
						// getString throws JSONException for any missing key, which ends the loop.
						// Rows already added stay in mItems, and the adapter is notified from the
						// catch block.
						jsonObject = DataList.getJSONObject(i);

						String id = jsonObject.getString("id");
						String title = jsonObject.getString("title");
						String descc = jsonObject.getString("descc");
						String contents = jsonObject.getString("contents");
						String communityid = jsonObject
								.getString("communityid");
						String rent = jsonObject.getString("rent");
						String sendDate = jsonObject.getString("sendDate");
						String createtime = jsonObject.getString("createtime");
						String createaccount = jsonObject
								.getString("createaccount");
						String isApp = jsonObject.getString("isApp");
						String deleteflag = jsonObject.getString("deleteflag");
						String ordernumber = jsonObject
								.getString("ordernumber");
						String headurl = "";
						String url = jsonObject.getString("headurl");
						// A JSON null comes back from getString as the text "null", so both that
						// text and the empty string mean there is no image.
						if (!"".equals(url) && !"null".equals(url) && url != null) {
							headurl = path + url;
						}
						String tags = jsonObject.getString("tags");
						String lon = jsonObject.getString("lon");
						String lat = jsonObject.getString("lat");
						String area = jsonObject.getString("area");
						String type = jsonObject.getString("type");
						String source = jsonObject.getString("source");
						String subType = jsonObject.getString("subType");
						String hometype = "";
						String htype = jsonObject.getString("hometype");
						// Maps the hometype code to a finish label. Codes other than 1 to 5 leave
						// the label empty.
						if ("1".equals(htype)) {
							hometype = "毛坯";
						} else if ("2".equals(htype)) {
							hometype = "普通装修";
						} else if ("3".equals(htype)) {
							hometype = "精装修";
						} else if ("4".equals(htype)) {
							hometype = "豪华装修";
						} else if ("5".equals(htype)) {
							hometype = "其它";
						}
						String homeptype = jsonObject.getString("homeptype");
						String doorsi = "";
						String si = jsonObject.getString("doorsi");
						// Each room count gets its unit suffix unless it is null: si "3" becomes
						// "3室". A null count stays empty, so the joined layout text skips it.
						if (!"null".equals(si) && si != null) {
							doorsi = si + "室";
						}
						String doorti = "";
						String ti = jsonObject.getString("doorti");
						if (!"null".equals(ti) && ti != null) {
							doorti = ti + "厅";
						}
						String doorwa = "";
						String wa = jsonObject.getString("doorwa");
						if (!"null".equals(wa) && wa != null) {
							doorwa = wa + "卫";
						}
						String doorch = jsonObject.getString("doorch");
						String doorzc = jsonObject.getString("doorzc");
						String hometarget = jsonObject.getString("hometarget");
						String homeyear = jsonObject.getString("homeyear");
						String homeaddress = "";
						String address = jsonObject.getString("homeaddress");
						if (!"null".equals(address) && address != null) {
							homeaddress = address;
						}
						String homeset = jsonObject.getString("homeset");
						String homearound = jsonObject.getString("homearound");
						String contactname = jsonObject
								.getString("contactname");
						String contactphone = jsonObject
								.getString("contactphone");
						String payask = jsonObject.getString("payask");
						String coutryid = jsonObject.getString("coutryid");
						String provinceid = jsonObject.getString("provinceid");
						String cityid = jsonObject.getString("cityid");
						String townid = jsonObject.getString("townid");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("descc", descc);
						item.put("contents", contents);
						item.put("communityid", communityid);
						item.put("rent", rent);
						// sendDate and createtime are converted by TimeSpanUtil into the given
						// pattern before they are stored.
						item.put("sendDate",
								TimeSpanUtil.getStrTime(sendDate,
										"yyyy-MM-dd HH:mm:ss"));
						item.put("createtime",
								TimeSpanUtil.getStrTime(createtime,
										"yyyy-MM-dd HH:mm:ss"));
						item.put("createaccount", createaccount);
						item.put("isApp", isApp);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("headurl", headurl);
						item.put("tags", tags);
						item.put("lon", lon);
						item.put("lat", lat);
						item.put("area", area);
						item.put("type", type);
						item.put("source", source);
						item.put("subType", subType);
						item.put("hometype", hometype);
						item.put("homeptype", homeptype);
						item.put("doorsi", doorsi);
						item.put("doorti", doorti);
						item.put("doorwa", doorwa);
						item.put("doorch", doorch);
						item.put("doorzc", doorzc);
						item.put("hometarget", hometarget);
						item.put("homeyear", homeyear);
						item.put("homeaddress", homeaddress);
						item.put("homeset", homeset);
						item.put("homearound", homearound);
						item.put("contactname", contactname);
						item.put("contactphone", contactphone);
						item.put("payask", payask);
						item.put("coutryid", coutryid);
						item.put("provinceid", provinceid);
						item.put("cityid", cityid);
						item.put("townid", townid);
						mItems.add(item);
					}
				}
				// Called even when status is not "1", in which case no rows were added.
				myAdapter.notifyDataSetChanged(); // 数据集改变后通知更新界面
			}
		} catch (Exception e) {
			myAdapter.notifyDataSetChanged();
			Logger.debug(e.getMessage());
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the page after the current counter without resetting it. On success the new
		// rows are appended, because pagez is not 0.
		getMoreOrNewItem(page + 1, search, Rid, money, Area, Htype, Type,
				Stype, sort, aspect);
		// Ends the footer indicator after a fixed second, whether or not the request has finished.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets the counter and reloads page 0. mItems is cleared only when that response
		// succeeds.
		page = 0;
		getMoreOrNewItem(page, search, Rid, money, Area, Htype, Type, Stype,
				sort, aspect);
		// Ends the header indicator after a fixed second, independent of the request's outcome.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

}
