/*
 * Drill-down address picker that walks levels 5 to 8 (country, province, city, district). It
 * starts with parent id "0" at type "5". Each tap records the chosen id for its level, appends the
 * name and id to the path, and requests the children of that entry at the next type. Selection
 * ends with result code 1, returning the path lists and the four level ids. That happens when the
 * server returns no children or when the tapped level is 8.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

public class SelectAddressActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.listView1)
	ListView select_region_list;

	/**
	 * listName, listId and listType are parallel lists for the level now shown; they are replaced
	 * whenever a new level with rows arrives.
	 */
	List<String> listName = new ArrayList<String>();// 列表
	List<String> listId = new ArrayList<String>();// 列表Id
	List<String> listType = new ArrayList<String>();
	/**
	 * Accumulates the chosen path across levels in tap order; it is never cleared, and both lists
	 * are returned as ArrayList extras.
	 */
	ArrayList<String> regionName = new ArrayList<String>();
	ArrayList<String> regionId = new ArrayList<String>();

	/**
	 * Level number to request next, that is, the tapped entry's type plus one.
	 */
	int intType;

	/**
	 * Ids chosen per level; a level never reached stays "".
	 */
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
		tv_above_title.setText("选择地址");

		// Parent id "0" with type "5" asks for the top level.
		getApiFindAddress("0", "5");

		select_region_list.setOnItemClickListener(new select_this_list());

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
	 * id is the parent entry whose children are wanted, and type is the level those children
	 * belong to.
	 */
	public void getApiFindAddress(String id, String type) {

		AjaxParams params = new AjaxParams();

		params.put("id", id);
		params.put("type", type);

		FinalHttp fh = new FinalHttp();

		fh.post("http://www.property-service.example/api/mobileOrederFindAddress", params,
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
						showShortToast("网络连接出错");
					}
				});

	}

	public void dealMyDatas(Object datas) {

		try {

			if (datas != null) {
				JSONObject jsonData = new JSONObject(datas.toString());
				String status = jsonData.getString("status");
				String info = jsonData.getString("info");

				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					// An empty array means the tapped entry has no children, so the path chosen so
					// far is returned as the final selection.
					if (DataList.length() == 0) {
						
						// no deeper level: return the selection made so far
						Intent data = new Intent();
						data.putExtra("name", regionName);
						data.putExtra("id", regionId);

						data.putExtra("country", country);
						data.putExtra("province", province);
						data.putExtra("city", city);
						data.putExtra("district", district);
						setResult(1, data);
						finish();
						
					}else{
						// Clearing only when rows arrived means the previous level's rows are
						// replaced rather than extended.
						listName.clear();
						listId.clear();
						listType.clear();
					}
					

					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);

						String id = jsonObject2.getString("id");
						String name = jsonObject2.getString("name");
						String pid = jsonObject2.getString("pid");
						String seq = jsonObject2.getString("seq");
						String type = jsonObject2.getString("type");
						String ordersort = jsonObject2.getString("ordersort");

						listName.add(name);
						listId.add(id);
						listType.add(type);

						// The adapter wraps listName, so the list shows one row per parsed name in
						// server order.
						select_region_list.setAdapter(new ArrayAdapter<String>(
								SelectAddressActivity.this,
								android.R.layout.simple_list_item_1, listName));
					}

				}
			}

		} catch (Exception e) {
			// A parse error is only logged; the list keeps showing the previous level.
			Logger.debug(e.getMessage());
		}

	}

	private class select_this_list implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {

			// The position indexes all three current-level lists, which were filled together.
			String Name = listName.get(position);
			String Lid = listId.get(position);
			String type = listType.get(position);

			// levels 5-8: country, province, city, district
			if("5".equals(type)){
				country=Lid;
			}
			if("6".equals(type)){
				province=Lid;
			}
			if("7".equals(type)){
				city=Lid;
			}
			if("8".equals(type)){
				district = Lid;
			}
			
			regionName.add(Name);
			regionId.add(Lid);

			// type must be numeric text, or parseInt throws. For example, tapping a city of type
			// "7" gives 8 and requests districts, while tapping a district of type "8" gives 9 and
			// returns the result.
			intType = Integer.parseInt(type) + 1;
			if (intType > 8) {
				Intent data = new Intent();
				data.putExtra("name", regionName);
				data.putExtra("id", regionId);
				
				data.putExtra("country", country);
				data.putExtra("province", province);
				data.putExtra("city", city);
				data.putExtra("district", district);
				
				setResult(1, data);
				finish();

			}
			// Asks for the tapped entry's children at the next level, and dealMyDatas either shows
			// them or finishes when none come back.
			getApiFindAddress(Lid, intType + "");

		}
	}

}
