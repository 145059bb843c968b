/*
 * Fetches parameter entries of a given type from the server and lets the user pick one, handing
 * the choice back to the calling screen. The type and an optional heading arrive as extras. The
 * JSON reply fills four parallel lists that share one index per entry, and the list view shows the
 * names. Tapping a row returns result code 1 with that row's name, id, value and parameter number,
 * then closes the screen.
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

public class ConsultType extends FinalBaseActivity {

	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.listView1)
	ListView select_region_list;

	/**
	 * These four lists must keep the same length and order, since a tapped position indexes all of
	 * them. The list view's adapter shows listregion itself.
	 */
	List<String> listregion = new ArrayList<String>();
	List<String> listregionpid = new ArrayList<String>();
	List<String> listregionid = new ArrayList<String>();
	List<String> parameter_no_List = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);

		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle

		String type = bundle.getString("type");// 获取栏目类型

		String title = bundle.getString("title");// 获取资讯类型的title

		// A null, empty or literal "null" title falls back to the default heading.
		if(!"".equals(title)&&!"null".equals(title)&&title!=null){
			tv_above_title.setText(title);
		}else{
			tv_above_title.setText("选择类型");
		}
		
		// The request runs asynchronously, so the list stays empty until the reply arrives and is
		// handled by dealMyDatas.
		getMoreOrNewItem(type);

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

	public void getMoreOrNewItem(String type) {

		String bidtype = type;
		AjaxParams params = new AjaxParams();

		params.put("type", bidtype);

		FinalHttp fh = new FinalHttp();
		fh.post("http://www.app-host.example/api/findParameter", params, new AjaxCallBack<Object>() {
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
				// 请求成功时调用

				dealMyDatas(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 请求失败时调用

				showShortToast("网络连接出错");

			}

		});
	}

	public void dealMyDatas(Object datas) {

		try {
			if (datas != null) {
				// 分析JSON数据
				JSONObject jsonData = new JSONObject(datas.toString());

				// 分析最外层
				String status = jsonData.getString("status");
				// The value is discarded, but a reply without info still throws here, and nothing
				// is added.
				jsonData.getString("info");

				if ("1".equals(status)) {
					JSONArray DataList = jsonData.getJSONArray("datas");
					for (int i = 0; i < DataList.length(); i++) {
						JSONObject jsonObject2 = DataList.getJSONObject(i);

						// All four reads happen before any add, so an entry missing a key throws
						// before touching the lists, and they stay aligned. Entries already added
						// remain, and the loop stops at that point.
						String id = jsonObject2.getString("id");
						String value = jsonObject2.getString("value");
						String parameter_no = jsonObject2
								.getString("parameter_no");
						String name = jsonObject2.getString("name");

						listregion.add(name);
						listregionid.add(id);
						listregionpid.add(value);
						parameter_no_List.add(parameter_no);

						// 新建一个适配器
						ArrayAdapter<String> adapter_region = new ArrayAdapter<String>(
								this, android.R.layout.simple_list_item_1,
								listregion);
						// Each pass sets a new adapter over the same growing list. After the last
						// entry the view lists every name collected; for example, three entries
						// give three rows.
						select_region_list.setAdapter(adapter_region);
					}

				}
			}
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
	}

	private class select_this_list implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			String region = listregion.get(position);
			String regionid = listregionid.get(position);
			String regionpid = listregionpid.get(position);
			String parameter_no = parameter_no_List.get(position);
			if (region != null) {

				// Result code 1 carries the keys type, regionid, regionpid and parameter_no,
				// holding the tapped row's name, id, value and parameter number.
				Intent data = new Intent();
				// 将数据传递给上一个Activity
				data.putExtra("type", region);
				data.putExtra("regionid", regionid);
				data.putExtra("regionpid", regionpid);
				data.putExtra("parameter_no", parameter_no);
				setResult(1, data);
				ConsultType.this.finish();

			} else {
				showShortToast("没选中数据！");
			}

		}

	}

}
