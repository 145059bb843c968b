/*
 * Lists downloadable files for the user's community in a pull-to-refresh list, fetched page by
 * page from a web API and filtered by a category chosen with two radio buttons. getMoreOrNewItem
 * posts the community id, page and category. Its callback clears mItems on a page-zero response,
 * increments page and hands the JSON to dealMyDatas, which appends one map per entry and notifies
 * MyAdapter. MyAdapter shows each map's title, size and icon, and opens the file's URL through a
 * view intent. The type and page fields are shared state: the radio listener, refresh button and
 * pull gestures reset or read them before each request.
 */
package com.belmevio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideDownActivity extends FinalBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.down_group)
	RadioGroup down_group;

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(click = "bn_refresh", id = R.id.bn_refresh)
	Button bn_refresh;
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;

	@ViewInject(id = R.id.view_loading)
	LinearLayout view_loading;
	@ViewInject(id = R.id.view_load_fail)
	LinearLayout view_load_fail;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	MyAdapter myAdapter;
	/**
	 * Backing list for MyAdapter; each map holds the string fields copied from one server entry,
	 * with headurl and filepath already prefixed by imgUrl.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
	/**
	 * Counts successful responses since the last reset to zero; onSuccess increments it whatever
	 * page was requested, and the footer pull asks for page + 1.
	 */
	private int page = 0;
	// 图片
	private FinalBitmap fb;
	String SDCardPath;
	String thisAccount;
	String thisCommunityid;
	/**
	 * Base URL taken from the latest response and prepended to each entry's relative headurl and
	 * filepath.
	 */
	String imgUrl;
	/**
	 * Category id sent with every request; it starts at the value the software radio button
	 * selects, and the radio listener switches it.
	 */
	String type = "57";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_down);
		// FinalBitmap loads the list icons asynchronously, showing the same help drawable both
		// while loading and on failure.
		this.fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);
		SDCardPath = Environment.getExternalStorageDirectory() + "/";
		// 账户和小区id
		thisAccount = SharedPreferencesCache.cacheGet("useraccount", "", this);
		thisCommunityid = SharedPreferencesCache.cacheGet("communityid", "",
				this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.mylist);
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// The first load runs before the radio listener is attached, so it uses the default type
		// rather than a radio selection.
		getMoreOrNewItem(0, type);

		down_group.setOnCheckedChangeListener(new radio_but());

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, Object> item = mItems.get(arg2);
				String id = "" + item.get("id");
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("下载管理");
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
	 * Reloads page zero only when a user id is cached; otherwise it just shows a login prompt
	 * toast. The loading panel stays visible until the request succeeds or fails.
	 */
	public void bn_refresh(View v) {
		// 用于判断是否登陆过
		String user = SharedPreferencesCache.cacheGet("userid", "", this);
		if (!"".equals(user)) {
			view_loading.setVisibility(View.VISIBLE);
			page = 0;
			getMoreOrNewItem(0, type);
		} else {
			showShortToast("请先登录");
		}
	}

	/**
	 * pagez is read inside the callback: a page-zero response replaces the list and any other page
	 * appends to it. Example: a header pull sets page to 0, the response clears mItems, and page
	 * ends at 1.
	 */
	public void getMoreOrNewItem(int pagez, String categoryId) {
		AjaxParams params = new AjaxParams();
		params.put("communityid", thisCommunityid);
		params.put("page", pagez + "");
		params.put("categoryId", categoryId);
		FinalHttp fh = new FinalHttp();
		fh.post("http://www.api-host.example/api/softwareDown", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						// Hides any earlier failure panel as each request starts.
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

	/**
	 * Parses the body as JSON: imgUrl, status and info are required at the top level, and every
	 * key read below must exist in each entry, since org.json getString throws on a missing key
	 * and the catch then shows the failure panel. info is always toasted, and items are added only
	 * when status is the string 1. Entries appended before a throw stay in the list.
	 */
	public void dealMyDatas(Object datas) {
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				imgUrl = jsonData.getString("imgUrl");
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");
				showShortToast(info);
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String title = jsonObject2.getString("title");
						String communityid = jsonObject2
								.getString("communityid");
						String sendDate = jsonObject2.getString("sendDate");
						String categoryId = jsonObject2
								.getString("categoryId");
						String headurl = jsonObject2.getString("headurl");
						String createtime = jsonObject2
								.getString("createtime");
						String createaccount = jsonObject2
								.getString("createaccount");
						String filepath = jsonObject2.getString("filepath");
						String isApp = jsonObject2.getString("isApp");
						String deleteflag = jsonObject2
								.getString("deleteflag");
						String ordernumber = jsonObject2
								.getString("ordernumber");
						String description = jsonObject2
								.getString("description");
						String contents = jsonObject2.getString("contents");
						String filesize = jsonObject2.getString("filesize");
						String source = jsonObject2.getString("source");
						String fileform = jsonObject2.getString("fileform");
						String download = jsonObject2.getString("download");

						Map<String, Object> item = new HashMap<String, Object>();
						item.put("id", id);
						item.put("title", title);
						item.put("communityid", communityid);
						// sendDate is stored already formatted by TimeSpanUtil with a
						// year-month-day pattern, not as the raw server value.
						item.put("sendDate",
								TimeSpanUtil.getStrTime(sendDate, "yyyy-MM-dd"));
						item.put("categoryId", categoryId);
						item.put("headurl", imgUrl + headurl);
						item.put("createtime", createtime);
						item.put("createaccount", createaccount);
						item.put("filepath", imgUrl + filepath);

						item.put("isApp", isApp);
						item.put("deleteflag", deleteflag);
						item.put("ordernumber", ordernumber);
						item.put("description", description);
						item.put("contents", contents);
						item.put("filesize", filesize);
						item.put("source", source);
						item.put("fileform", fileform);
						item.put("download", download);
						mItems.add(item);
					}

				}
				// Notifies even when status is not 1, so a cleared page-zero list redraws as
				// empty.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
			myAdapter.notifyDataSetChanged();
			view_load_fail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The footer indicator closes after a fixed one-second delay, whether or not the request has
	 * finished.
	 */
	public void onFooterRefresh(PullToRefreshView view) {
		getMoreOrNewItem(page + 1, type);
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		getMoreOrNewItem(page, type);
		mPullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * Reads mItems of the enclosing activity directly; the item click handler indexes mItems the
	 * same way by position.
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
			final String id = "" + item.get("id");
			final String headurl = "" + item.get("headurl");
			final String title = "" + item.get("title");
			final String filesize = "" + item.get("filesize");
			final String filepath = "" + item.get("filepath");
			View view;
			// Reuses a recycled row when the list supplies one, so every property set below must
			// be set again for each row.
			if (convertView == null) {
				view = View.inflate(mContext, R.layout.guide_down_cell, null);
			} else {
				view = convertView;
			}

			TextView Tname = (TextView) view.findViewById(R.id.guide_name);
			Tname.setText(title);
			TextView Tsize = (TextView) view.findViewById(R.id.guide_size);
			// filesize is shown as received with an MB suffix; no unit conversion is done.
			Tsize.setText("软件大小" + filesize + "MB");

			ImageView Timg = (ImageView) view.findViewById(R.id.guide_img);
			fb.display(Timg, headurl);

			TextView Tdown = (TextView) view.findViewById(R.id.guide_down);
			// A new listener is set on every bind, so a recycled row opens the filepath of its
			// current item, which is captured as a final local.
			Tdown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					// A view action with the full file URL lets the system choose an app that
					// handles that URL to fetch the file.
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(filepath);
					intent.setData(content_url);
					startActivity(intent);

				}
			});
			return view;
		}

	}

	/**
	 * Switching category resets page and reloads page zero, so the new category's items replace
	 * the old list rather than mixing with it; the software button selects 57 and the document
	 * button 58.
	 */
	private class radio_but implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.down_software:
				type = "57";
				page = 0;
				getMoreOrNewItem(0, type);
				break;
			case R.id.down_document:
				type = "58";
				page = 0;
				getMoreOrNewItem(0, type);
				break;
			}

		}

	}
}
