/*
 * Shows one complaint's details, passed in as string extras, with a Chinese label before each
 * value. It also reveals the handling and reply rows according to the complaint's progress. When
 * the case is finished but not yet rated, an evaluate button opens ComplaintEvaluateInfo for this
 * complaint's id. That screen sets result code 44 after a successful submission, and this screen
 * then opens ComplainActivity and finishes. The user id and account are read from
 * SharedPreferencesCache on create.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.annotation.view.ViewInject;

public class ComplainNewsActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.complain_who)
	TextView complain_who;
	@ViewInject(id = R.id.complain_title)
	TextView complain_title;
	@ViewInject(id = R.id.complain_info)
	TextView complain_info;
	@ViewInject(id = R.id.complain_news)
	TextView complain_news;
	@ViewInject(id = R.id.complain_time)
	TextView complain_time;
	@ViewInject(id = R.id.complain_status)
	TextView complain_status;
	@ViewInject(id = R.id.complain_img1)
	TextView complain_img1;
	@ViewInject(id = R.id.complain_img2)
	TextView complain_img2;
	
	@ViewInject(id = R.id.complain_who1)
	TextView complain_who1;
	@ViewInject(id = R.id.complain_title1)
	TextView complain_title1;
	@ViewInject(id = R.id.complain_info1)
	TextView complain_info1;
	@ViewInject(id = R.id.complain_news1)
	TextView complain_news1;
	@ViewInject(id = R.id.complain_time1)
	TextView complain_time1;
	@ViewInject(id = R.id.complain_status1)
	TextView complain_status1;
	@ViewInject(id = R.id.complain_img3)
	TextView complain_img3;
	@ViewInject(id = R.id.complain_img4)
	TextView complain_img4;

	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;

	@ViewInject(id = R.id.evaluate_butR)
	RelativeLayout evaluate_butR;
	@ViewInject(click = "evaluate_but", id = R.id.evaluate_but)
	Button evaluate_but;
	
	// 获取系统保存的userid
	String ThisUserid;
	String account;
	String id;

	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	String gain_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complain_news_activity);

		// Every later read assumes the starting Intent carries extras. A missing key yields null,
		// which the concatenations below print as the text "null".
		Bundle bundle = this.getIntent().getExtras(); // 得到传过来的bundle
		id = bundle.getString("id");
		String subtype = bundle.getString("subtype");
		String title = bundle.getString("title");
		String descc = bundle.getString("descc");
		String createtime = bundle.getString("createtime");
		String contents = bundle.getString("contents");
		String caseStatus = bundle.getString("caseStatus");
		String apptime = bundle.getString("apptime");
		String disposeStatus = bundle.getString("disposeStatus");
		String reply_contents = bundle.getString("reply_contents");
		String reply_date = bundle.getString("reply_date");
		String assess = bundle.getString("assess");
		String assessdetail = bundle.getString("assessdetail");
		String doStatus = bundle.getString("doStatus");

		complain_who.setText("投诉对象：" + subtype);
		complain_title.setText("标题：" + title);
		complain_info.setText("介绍：" + descc);
		complain_news.setText("投诉内容："+contents);
		complain_time.setText("投诉时间："+createtime);
		complain_status.setText("受理状态："+caseStatus);
		
		complain_who1.setText("受理时间："+apptime);
		complain_title1.setText("处理状态："+disposeStatus);
		complain_info1.setText("回复内容："+reply_contents);
		complain_news1.setText("回复时间："+reply_date);
		complain_time1.setText("满意度："+assess);
		complain_status1.setText("详细评价："+assessdetail);
		
		// For "已受理" or "已处理", the acceptance time and handling status rows appear, and the rating
		// and reply rows depend on disposeStatus below. Views are only ever made visible here,
		// never hidden.
		if ("已受理".equals(doStatus)||"已处理".equals(doStatus)) {
			complain_who1.setVisibility(View.VISIBLE);
			complain_title1.setVisibility(View.VISIBLE);
			
			if ("处理完成".equals(disposeStatus)) {
				// A rating counts as missing when it is null, empty or the literal text "null".
				// For example, disposeStatus "处理完成" with assess "null" shows the evaluate button.
				// The literal-first equals calls cannot throw on null.
				if ("".equals(assess)||"null".equals(assess)||assess==null) {
					evaluate_butR.setVisibility(View.VISIBLE);
				}
			}
			// The reply rows need both a finished handling status and a real reply date. So
			// disposeStatus "处理完成" with reply_date "" keeps them out of view, even though the
			// evaluate button may still show.
			if("处理完成".equals(disposeStatus)&&!"".equals(reply_date)&&!"null".equals(reply_date)&&reply_date!=null){
				complain_info1.setVisibility(View.VISIBLE);
				complain_news1.setVisibility(View.VISIBLE);
				complain_time1.setVisibility(View.VISIBLE);
				complain_status1.setVisibility(View.VISIBLE);
			}
			
		}else if ("已完成".equals(doStatus)) {
			// For "已完成", every handling, reply and rating row is shown without checking the
			// individual values.
			complain_who1.setVisibility(View.VISIBLE);
			complain_title1.setVisibility(View.VISIBLE);
			complain_info1.setVisibility(View.VISIBLE);
			complain_news1.setVisibility(View.VISIBLE);
			complain_time1.setVisibility(View.VISIBLE);
			complain_status1.setVisibility(View.VISIBLE);
		}
		

		//获取系统保存的userid
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "",this);
		//获取系统保存的用户名
		account = SharedPreferencesCache.cacheGet("useraccount",null,this);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("投诉详情");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// ComplaintEvaluateInfo sets 44 after the server accepts a rating. This detail screen is
		// then replaced by ComplainActivity and finished, so Back does not return to the unrated
		// view.
		if (44 == resultCode) {
			openActivity(ComplainActivity.class);
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * Sends only the complaint id and an empty title, so the evaluation screen's heading stays
	 * blank. Request code 0 is never checked, since onActivityResult goes by the result code
	 * alone.
	 */
	public void evaluate_but(View v) {
		Intent it = new Intent(this, ComplaintEvaluateInfo.class);
		Bundle bundle = new Bundle();

		bundle.putString("id", id);
		bundle.putString("title", "");
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

}
