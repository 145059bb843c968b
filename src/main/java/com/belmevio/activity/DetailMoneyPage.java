/*
 * Loads a web page into a WebView with JavaScript on, taking the address and header title from the
 * launching intent's extras, and lets the back key move through the WebView history before it
 * leaves the screen.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页详情：在WebView中打开extras的url，标题栏显示extras的title。
 */
public class DetailMoneyPage extends FinalBaseActivity {
	@ViewInject(id = R.id.page_webView) WebView page_webView;
	@ViewInject(id = R.id.page_text) TextView page_text;
	@ViewInject(click = "back", id = R.id.tv_above_return) ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_page);

		// The extras bundle must be present; a missing title leaves the header blank.
		Bundle bundle = this.getIntent().getExtras();
		String url = bundle.getString("url");

		page_text.setVisibility(View.GONE);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText(bundle.getString("title"));

		// JavaScript is turned on before the first load so that scripts on the first page run.
		page_webView.getSettings().setJavaScriptEnabled(true);
		// 页面内部点击链接仍在本页打开
		page_webView.setWebViewClient(new WebViewClient());
		page_webView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	/* 返回键先回到上一个网页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the page history first; the default handling, which closes the
		// activity, runs only once canGoBack is false.
		if (keyCode == KeyEvent.KEYCODE_BACK && page_webView.canGoBack()) {
			page_webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
