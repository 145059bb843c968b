/*
 * Shows the signed-in user's complaints as a paged list with pull-to-refresh. onCreate reads the
 * cached user id and fetches page 0. getMoreOrNewItem posts the request, and its success callback
 * passes the raw response to dealMyDatas. That method turns each JSON record into a map of display
 * strings, appends it to mItems and notifies MyAdapter. Tapping a row opens ComplainNewsActivity
 * with that row's fields, and the button opens ComplainAddActivity; both are started for result,
 * and a result code of 1 reloads from page 0. The page counter is shared by the HTTP callback and
 * both pull listeners.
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

/**
 * 我的投诉
 */
public class ComplainActivity extends FinalBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	String userid;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(click = "but", id = R.id.list_view_but)
	Button list_view_but;

	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>(); // 数据集合
	/**
	 * Incremented after every successful load, whatever page was asked for. It is reset to 0 by
	 * header refresh, by the retry button and by a result code of 1.
	 */
	private int page = 0;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;

	/**
	 * Sent as the userid request parameter. It is read from the cache in onCreate, with an
	 * empty-string default when nobody is logged in, and re-read by bn_refresh.
	 */
	String thisUserid;
	String thisAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view2);
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", ComplainActivity.this);
		thisUserid = SharedPreferencesCache.cacheGet("userid", "", ComplainActivity.this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(ComplainActivity.this);
		listView.setAdapter(myAdapter);
		// Starts the first asynchronous load. Rows appear later, when dealMyDatas notifies the
		// adapter.
		getMoreOrNewItem(0);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// The click position is used directly as an index into mItems, the same list
				// MyAdapter renders.
				Map<String, Object> getMap = mItems.get(position);

				// Concatenating with an empty string turns a missing key into the text "null"
				// instead of throwing.
				String id = getMap.get("id") + "";
				String subtype = getMap.get("subtype") + "";
				String title = getMap.get("title") + "";
				String descc = getMap.get("descc") + "";
				String createtime = getMap.get("createtime") + "";
				String contents = getMap.get("contents") + "";
				String caseStatus = getMap.get("caseStatus") + "";
				String apptime = getMap.get("apptime") + "";
				String disposeStatus = getMap.get("disposeStatus") + "";
				String reply_contents = getMap.get("reply_contents") + "";
				String reply_date = getMap.get("reply_date") + "";

				String assess = getMap.get("assess") + "";
				String assessdetail = getMap.get("assessdetail") + "";
				String doStatus = getMap.get("doStatus") + "";

				Intent it = new Intent(ComplainActivity.this,
						ComplainNewsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("subtype", subtype);
				bundle.putString("title", title);
				// Only the free-text fields pass through Html.fromHtml, so the detail screen
				// receives them with markup removed; ids, dates and status labels are passed as
				// stored.
				bundle.putString("descc", Html.fromHtml(descc).toString());
				bundle.putString("createtime", createtime);
				bundle.putString("contents", Html.fromHtml(contents)
						.toString());
				bundle.putString("caseStatus", caseStatus);
				bundle.putString("apptime", apptime);
				bundle.putString("disposeStatus", disposeStatus);
				bundle.putString("reply_contents", Html.fromHtml(
						reply_contents).toString());
				bundle.putString("reply_date", reply_date);

				bundle.putString("assess", Html.fromHtml(assess)
						.toString());
				bundle.putString("assessdetail", Html.fromHtml(
						assessdetail).toString());
				bundle.putString("doStatus", doStatus);
				it.putExtras(bundle);
				// A result code of 1 from the detail screen also triggers a reload, because
				// onActivityResult does not check the request code.
				startActivityForResult(it, 0);
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("我的投诉");

		list_view_but.setVisibility(View.VISIBLE);
		list_view_but.setText("投诉");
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
	 * Opens the new-complaint form with an empty bundle. When it finishes with result code 1,
	 * onActivityResult reloads the list.
	 */
	public void but(View v) {
		Intent it = new Intent(ComplainActivity.this,
				ComplainAddActivity.class);
		Bundle bundle = new Bundle();
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only result code 1 reloads. ComplainAddActivity sets it after a successful submit;
			// any other code leaves the current rows untouched.
			if (1==resultCode) {
				page = 0;
				getMoreOrNewItem(0);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	/**
	 * Retry handler for the failure view. It re-reads the cached user id, so a login made after
	 * this screen opened is used. An empty id only shows a toast.
	 */
	public void bn_refresh(View v) {
		String userid = SharedPreferencesCache.cacheGet("userid", "", ComplainActivity.this);
		if (!"".equals(userid)) {
			thisUserid = userid;
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0);
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * pagez is the page number sent to the server. Only pagez 0 replaces the list; any other value
	 * appends to it.
	 */
	public void getMoreOrNewItem( final int pagez) {
		AjaxParams params = new AjaxParams();
		// 需要在传递的参数都可以象下面的方式定义
		params.put("userid", thisUserid);
		params.put("type", "complaint");
		params.put("page", pagez+"");
		params.put("orgId", "");
		params.put("subtype", "");

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.complaint-portal.example/api/userConsult", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides the failure view when a new request starts, so a retry does not
						// keep showing the old error.
						view_load_fail.setVisibility(View.GONE);
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// The list is cleared in the success callback, not before the request. Old
						// rows stay visible until the new page arrives, and they remain if the
						// request fails.
						if (pagez == 0) {
							mItems.clear();
						}
						// Traced: after the first load succeeds, page is 1, so the next footer
						// pull requests page 2.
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
						// On failure the loading view is hidden and the failure view with its
						// retry button is shown, whatever the page.
						view_load_fail.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Expects a JSON object with status and info, plus a datas array when status is "1". The info
	 * text is toasted for every response that parses. getString throws on a missing key; any such
	 * error is logged and the adapter is still notified. Records appended before the error remain
	 * in mItems.
	 */
	public void dealMyDatas(Object datas) {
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
						String id = jsonObject2.getString("id");
						String ip = jsonObject2.getString("ip");
						String receive_id = jsonObject2
								.getString("receive_id");
						String communityid = jsonObject2
								.getString("communityid");
						String send_date = jsonObject2.getString("send_date");
						String title = jsonObject2.getString("title");
						String descc = jsonObject2.getString("descc");
						String contents = jsonObject2.getString("contents");
						String orgid = jsonObject2.getString("orgid");
						String apptime = jsonObject2.getString("apptime");
						String appaccount = jsonObject2
								.getString("appaccount");
						String createtime = jsonObject2
								.getString("createtime");
						String createuserid = jsonObject2
								.getString("createuserid");

						String deleteflag = jsonObject2
								.getString("deleteflag");
						String ordernumber = jsonObject2
								.getString("ordernumber");
						String type = jsonObject2.getString("type");
						String isread = jsonObject2.getString("isread");
						String begintime = jsonObject2.getString("begintime");
						String endtime = jsonObject2.getString("endtime");

						String subtype = "";
						// Codes 0, 1 and 2 map to the same three labels, in the same order as the
						// spinner in ComplainAddActivity, whose position is sent as subtype. Any
						// other code leaves the label empty.
						String sub = jsonObject2.getString("subtype");
						if ("0".equals(sub)) {
							subtype = "网站服务";
						} else if ("1".equals(sub)) {
							subtype = "商铺服务";
						}else if ("2".equals(sub)) {
							subtype = "物业服务";
						}

						String reply_date = "";
						// org.json's getString returns the text "null" for a JSON null, so that
						// text is treated as absent and the field stays an empty string.
						String reDate = jsonObject2.getString("reply_date");
						if ("null".equals(reDate) || reDate == null) {
						} else {
							reply_date = reDate;
						}
						String reply_contents = "";
						String reCon = jsonObject2.getString("reply_contents");
						if ("null".equals(reCon) || reCon == null) {
						} else {
							reply_contents = reCon;
						}
						String reply_createaccount = "";
						String reCrea = jsonObject2
								.getString("reply_createaccount");
						if ("null".equals(reCrea) || reCrea == null) {
						} else {
							reply_createaccount = reCrea;
						}
						String assessdetail = "";
						String Asss = jsonObject2.getString("assessdetail");
						if ("null".equals(Asss) || Asss == null) {
						} else {
							assessdetail = Asss;
						}
						String assess = "";
						String as = jsonObject2.getString("assess");
						// Codes 1 to 5 map to rating labels; anything else leaves assess empty.
						// The raw value is also used below to decide whether a handled case counts
						// as complete.
						if ("1".equals(as)) {
							assess = "满意";
						} else if ("2".equals(as)) {
							assess = "一般";
						} else if ("3".equals(as)) {
							assess = "不满意";
						} else if ("4".equals(as)) {
							assess = "差";
						} else if ("5".equals(as)) {
							assess = "非常满意";
						}
						
						
						// All three status texts stay empty when no branch matches, for example
						// dealflag "1" with approverflag "0".
						String doStatus = "";
						String caseStatus = "";
						String disposeStatus = "";
						String dealflag = jsonObject2.getString("dealflag");
						String approverflag = jsonObject2.getString("approverflag");
						 
						// 由处理标记和受理标记推出状态文字
						if ("0".equals(dealflag) && !"1".equals(approverflag)) {doStatus="已申请";
						   	if ("0".equals(approverflag)  ) {
						   		caseStatus="未受理";
						   	}else{
						   		caseStatus="受理不通过";
						   	} 
						} else if ("0".equals(dealflag) && "1".equals(approverflag)) {
							// Not yet handled but accepted, so caseStatus becomes the accepted
							// text.
							doStatus="已受理";
						 	if ("1".equals(approverflag)  ) {
						 		caseStatus="受理通过";
						 	}else if ("0".equals(dealflag)) {
							  caseStatus="未处理";
						 	 }
						} else if (!"0".equals(dealflag) && "1".equals(approverflag)) {
							// Handled and accepted. A raw assess that is neither empty nor "null"
							// marks the case as completed, otherwise just handled. Example:
							// dealflag "2", approverflag "1" and assess "" give the handled,
							// accepted and partly-done texts.
							if (!"".equals(as) && !"null".equals(as) && as != null) {
								doStatus="已完成";
							}else{ 
								doStatus="已处理";
							} 
						 	if ("1".equals(approverflag)  ) {
						 		caseStatus="受理通过";
						 	}
						}
						// disposeStatus depends on dealflag alone. Values 1, 2 and 3 get a label;
						// "0" or anything else leaves it empty.
						if ("1".equals(dealflag)) {
							disposeStatus="处理完成";
						}else if ("2".equals(dealflag)) {
							disposeStatus="部份处理完成";
						}else if ("3".equals(dealflag)) {
							disposeStatus="无法处理";
						}
						
						
						
						
						// Every value is stored as a String. Date fields are reformatted through
						// TimeSpanUtil with the given pattern, and send_date is kept twice:
						// date-only for the list and with the time as send_date_HMS.
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("receive_id", receive_id);
						item.put("ip", ip);
						item.put("communityid", communityid);
						item.put("send_date",
								TimeSpanUtil.getStrTime(send_date, "yyyy-MM-dd"));
						item.put(
								"send_date_HMS",
								TimeSpanUtil.getStrTime(send_date,
										"yyyy-MM-dd HH:mm:ss"));
						item.put("title", title);
						item.put("descc", descc);
						item.put("contents", contents);
						item.put("orgid", orgid);
						item.put(
								"apptime",
								TimeSpanUtil.getStrTime(apptime,
										"yyyy-MM-dd HH:mm:ss"));

						item.put("appaccount", appaccount);
						item.put(
								"createtime",
								TimeSpanUtil.getStrTime(createtime,
										"yyyy-MM-dd HH:mm:ss"));

						item.put("createuserid", createuserid);
						item.put("dealflag", dealflag);
						item.put("approverflag", approverflag);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("type", type);
						item.put("isread", isread);
						item.put(
								"begintime",
								TimeSpanUtil.getStrTime(begintime,
										"yyyy-MM-dd HH:mm:ss"));

						item.put("endtime",
								TimeSpanUtil.getStrTime(endtime,
										"yyyy-MM-dd HH:mm:ss"));
						item.put("subtype", subtype);
						item.put(
								"reply_date",
								TimeSpanUtil.getStrTime(reply_date,
										"yyyy-MM-dd HH:mm:ss"));

						item.put("reply_contents", reply_contents);
						item.put("reply_createaccount", reply_createaccount);
						item.put("assessdetail", assessdetail);
						item.put("assess", assess);
						item.put("doStatus", doStatus);
						item.put("caseStatus", caseStatus);
						item.put("disposeStatus", disposeStatus);
						mItems.add(item);
					}

				}
				// The adapter is notified outside the status check, so a non-"1" status still
				// redraws, for example after a page 0 load that has just cleared the list.
				myAdapter.notifyDataSetChanged();
				
			}
		} catch (Exception e) {
			// Parse errors are only logged; the user sees no failure view for them.
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The request is asynchronous, so this call returns before any rows are added.
		getMoreOrNewItem( page + 1);
		// The footer spinner closes after a fixed one-second delay, not when the request finishes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reset to 0 makes the success callback clear the list before adding the fresh first
		// page.
		page = 0;
		getMoreOrNewItem(page);
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Reads the enclosing activity's mItems directly. getItem and getItemId return placeholders,
	 * so the click listener looks up rows in mItems by position.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			this.mContext = context;
		}

		public int getCount() {
			if (null == ComplainActivity.this.mItems) {
				return 0;
			} else {
				return ComplainActivity.this.mItems.size();
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when available and inflates a cell only when there is none. Each call
		 * sets all three texts, so a recycled cell never shows stale values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			Map<String, Object> getMap = mItems.get(position);
			String id = getMap.get("id") + "";
			String title = getMap.get("title") + "";
			// This is the date-only form of send_date built in dealMyDatas.
			String send_date = getMap.get("send_date") + "";
			String doStatus = getMap.get("doStatus") + "";
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.personal_community_cell,
						null);
			}

			TextView Tdatail = (TextView) view.findViewById(R.id.community_name);
			Tdatail.setText("标题:" + title);
			TextView Ttype = (TextView) view.findViewById(R.id.community_address);
			Ttype.setText("发起时间:" + send_date);
			TextView Tman = (TextView) view.findViewById(R.id.community_attestation);
			Tman.setText("处理结果:" + doStatus);
 
			return view;
		}

	}

}
