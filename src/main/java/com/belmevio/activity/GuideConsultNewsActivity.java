/*
 * Shows one consultation entry and its reply as read-only text, taking every value from string
 * extras of the launching intent. onCreate reads the cached user id and account and sets up the
 * shared header so that only the return icon shows. It then fills each label with a fixed prefix
 * followed by its extra. The return icon's click is bound by annotation to back, which closes the
 * screen.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.annotation.view.ViewInject;

public class GuideConsultNewsActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.consult_news_title)
	TextView consult_news_title;
	@ViewInject(id = R.id.consult_news_introduce)
	TextView consult_news_introduce;
	@ViewInject(id = R.id.consult_news_info)
	TextView consult_news_info;
	@ViewInject(id = R.id.consult_news_time)
	TextView consult_news_time;
	@ViewInject(id = R.id.consult_answer_info)
	TextView consult_answer_info;
	@ViewInject(id = R.id.consult_answer_man)
	TextView consult_answer_man;
	@ViewInject(id = R.id.consult_answer_think)
	TextView consult_answer_think;
	@ViewInject(id = R.id.consult_answer_news)
	TextView consult_answer_news;
	@ViewInject(id = R.id.consult_answer_time)
	TextView consult_answer_time;

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	String ThisUserid;
	String account;
	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;
	/**
	 * The click attribute names the method back, which the injection library looks up by name, so
	 * renaming back would unbind the return icon.
	 */
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_consult_news);
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("信息明细");

		// Every value below comes from the intent extras; this screen makes no network or database
		// lookup of its own.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		String title = bundle.getString("title");
		String descc = bundle.getString("descc");
		String contents = bundle.getString("contents");
		String createtime = bundle.getString("createtime");
		String reply_contents = bundle.getString("reply_contents");
		// Both a missing extra and the literal string null become an empty date, so the label
		// shows only its prefix. The other fields are concatenated as given, where a missing value
		// prints as the text null.
		String reply_date = "";
		String reDate = bundle.getString("reply_date");
		if (!"null".equals(reDate) && reDate != null) {
			reply_date = reDate;
		}
		String reply_createaccount = bundle.getString("reply_createaccount");
		String assess = bundle.getString("assess");
		String assessdetail = bundle.getString("assessdetail");

		consult_news_title.setText("标题：" + title);
		consult_news_introduce.setText("介绍：" + descc);
		consult_news_info.setText("内容：" + contents);
		consult_news_time.setText("时间：" + createtime);
		consult_answer_info.setText("内容：" + reply_contents);
		consult_answer_man.setText("回复人：" + reply_createaccount);
		consult_answer_think.setText("满意度：" + assess);
		consult_answer_news.setText("详细评价：" + assessdetail);
		consult_answer_time.setText("时间：" + reply_date);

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

}
