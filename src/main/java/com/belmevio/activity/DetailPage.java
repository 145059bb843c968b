/*
 * Opens the URL passed in the starting Intent in a WebView with JavaScript enabled, and also shows
 * that URL as text. Links clicked inside the page load in the same WebView, which builds up its
 * history. The Back key can then step through earlier pages before the screen closes.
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

public class DetailPage extends FinalBaseActivity {
    @ViewInject(id=R.id.page_webView) WebView page_webView;
    @ViewInject(id=R.id.page_text) TextView page_text;
    
    @ViewInject(click="back",id=R.id.tv_above_return) ImageView tv_above_return;
    @ViewInject(id=R.id.tv_above_click) ImageView tv_above_click;
    
    @ViewInject(id=R.id.tv_above_title) TextView tv_above_title;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_page);
	
		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle
		
		String url = bundle.getString("url");
		
		page_text.setText(url);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		
		tv_above_title.setText("详情");
		
		page_webView.getSettings().setJavaScriptEnabled(true); 
		page_webView.loadUrl(url); 
		//页面内部点击链接跳转 
		page_webView.setWebViewClient(new HelloWebViewClient ());  
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public void back(View v){
		finish();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history, and once it cannot go back the activity
		// finishes. Returning true marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && page_webView.canGoBack()) {
			
			page_webView.goBack();
			
		} else {

			finish();

		}
		
		return true;
	}
	private class HelloWebViewClient extends WebViewClient {
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing the URL to another app.
			view.loadUrl(url);
			
			return true;

		
		}

	}

}
