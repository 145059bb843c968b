/*
 * Shows a static about page with a return button, a title and three list rows: the app name, the
 * installed version name from the package manager, and a short description.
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
import com.common.Logger;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 关于我们
 */
public class AboutUsActivity extends FinalBaseActivity {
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
		tv_above_title.setText("关于我们");

		// If the package lookup fails, this stays empty and the version row shows its label alone;
		// the exception is only logged.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.debug(e.getMessage());
		}
		ArrayList<String> text = new ArrayList<String>();
		text.add("智慧社区");
		text.add("版本：" + version);
		text.add("社区服务、社区商城和服务指南");
		// The stock single-line row layout shows each string as one row, in the order the strings
		// were added.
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
