/*
 * Shows one rent-or-buy request as label and value rows built from intent extras: title, optional
 * region, address, content, contact, phone, email and posting time.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 求租求购详情
 */
public class NeedRentAndBuylNewsActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.listView1) ListView listView1;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("求租求购详情");

		// Rows are built in display order, and the key names used here must match the keys the
		// caller puts in the bundle.
		Bundle bundle = this.getIntent().getExtras();
		ArrayList<String> text = new ArrayList<String>();
		text.add("标题：" + bundle.getString("title"));
		// Region is the only optional row, so the list has seven rows when it is left out and
		// eight when it is shown.
		String region = bundle.getString("region");
		// 列表页没有放入地区时传来的是"null"
		if (region != null && !"".equals(region) && !"null".equals(region)) {
			text.add("地区：" + region);
		}
		// The remaining fields are not checked, so a missing extra shows as the text null after
		// its label.
		text.add("地址：" + bundle.getString("address"));
		text.add("内容：" + bundle.getString("rentdetail"));
		text.add("联系人：" + bundle.getString("contacts"));
		text.add("电话：" + bundle.getString("phone"));
		text.add("邮箱：" + bundle.getString("emails"));
		text.add("发布时间：" + bundle.getString("createtime"));
		// The stock single-line row layout shows one string per row, in the order added.
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, text));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}
}
