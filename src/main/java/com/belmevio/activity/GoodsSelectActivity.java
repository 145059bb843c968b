/*
 * Shows a tappable list of goods categories and lets the user drill down one level at a time until
 * a category has no children. The activity loads the top level when it starts. Each tap records
 * the chosen id in regionId and requests that id's children by POST. The response is parsed into
 * the parallel listName/listId lists, which back the ListView. When a requested level comes back
 * empty, regionId goes back to the caller with result code 1 and the screen closes.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.Logger;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsSelectActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.listView1)
	ListView select_region_list;

	/**
	 * listName and listId are parallel: row i shows listName[i], and listId[i] is the id sent when
	 * that row is tapped.
	 */
	List<String> listName = new ArrayList<String>();
	List<String> listId = new ArrayList<String>();
	List<String> listType = new ArrayList<String>();
	/**
	 * Holds at most one id, the most recently tapped category, because each tap clears it first.
	 */
	ArrayList<String> regionName = new ArrayList<String>();
	ArrayList<String> regionId = new ArrayList<String>();
	int intType;
	/**
	 * Zero until the first non-failing status-1 response, then 1, so the "all" row is added to the
	 * first level only.
	 */
	int sum = 0;

	String country = "";
	String province = "";
	String city = "";
	String district = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("请选择分类");
		// An empty pid requests the top level, which getGoodsClassify sends as "0".
		getGoodsClassify("");
		select_region_list.setOnItemClickListener(new select_this_list());
	}

	private class select_this_list implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions line up with listId because the adapter is built over listName, and both
			// lists are filled in the same order.
			String Lid = listId.get(position);
			regionId.clear();
			regionId.add(Lid);
			getGoodsClassify(Lid);

		}
	}

	public void back(View v) {
		finish();
	}

	public void getGoodsClassify(String pid) {
		AjaxParams params = new AjaxParams();
		// Null and empty both map to the root id "0".
		if (pid != null && !"".equals(pid)) {
			params.put("pid", pid);
		} else {
			params.put("pid", "0");
		}

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.shop.example/api/getGoodsClassify", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						dealMyDatas(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the lists and adapter keep showing the previous level.
						showShortToast("网络连接出错");
					}
				});
	}

	// 处理数据
	public void dealMyDatas(Object datas) {
		// A parse error or a missing key is caught and only logged, so the current list stays on
		// screen.
		try {
			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				// getString throws when "info" is absent, so a response without it is handled like
				// a parse error.
				jsonData.getString("info");
				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					// An empty level means the last tapped category is a leaf. If this happens on
					// the very first load, the result carries an empty list.
					if (DataList.length() == 0) {
						Intent data = new Intent();
						data.putExtra("id", regionId);
						GoodsSelectActivity.this.setResult(1, data);
						finish();
					} else {
						listName.clear();
						listId.clear();
						listType.clear();
					}

					// Example: a first reply with A, B, C gives rows all/A/B/C with ids all/a/b/c.
					// A later reply with D, E replaces them with D/E only.
					if (sum == 0) {
						listName.add("全部");
						listId.add("all");
						select_region_list.setAdapter(new ArrayAdapter<String>(
								this, android.R.layout.simple_list_item_1,
								listName));
						sum++;
					}

					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList
								.getJSONObject(i);
						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");
						listName.add(name);
						listId.add(id);
						// The adapter is rebuilt over the same listName after every added row.
						select_region_list
								.setAdapter(new ArrayAdapter<String>(this,
										android.R.layout.simple_list_item_1,
										listName));
					}
				}

			}

		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}

	}

}
