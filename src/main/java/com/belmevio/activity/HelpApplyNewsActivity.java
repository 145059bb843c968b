/*
 * Shows the details of one help request, all taken from intent extras with no network call.
 * onCreate copies each extra into a labelled TextView and reveals the evaluation area only for a
 * processed request that has a reply time. The evaluate button opens HelpApplyEvaluateActivity for
 * a result, passing the request id. When that screen returns, this one closes too.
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

/***
 * 求助消息详情页面
 * */
public class HelpApplyNewsActivity extends FinalBaseActivity {

	//评价 按钮
	@ViewInject(click="evaluate_but",id = R.id.evaluate_but)
	Button evaluate_but;
	
			//查看更多
		@ViewInject(id = R.id.list_view_but)
		Button list_view_but;
		
	
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(click="back",id = R.id.tv_above_return)
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	
	@ViewInject(id = R.id.help_title)
	TextView help_title;
	@ViewInject(id = R.id.help_phone)
	TextView help_phone;

		@ViewInject(id = R.id.help_mail)
		TextView help_mail;

	@ViewInject(id = R.id.help_address)
	TextView help_address;
		
		//标题
		@ViewInject(id = R.id.help_type)
		TextView help_type;
		
		//申请时间
		@ViewInject(id = R.id.help_info)
		TextView help_info;

	@ViewInject(id = R.id.help_man)
	TextView help_man;
	//受理 处理 回复
	
	@ViewInject(id = R.id.textView1)
	TextView textView1;
		@ViewInject(id = R.id.textView2)
		TextView textView2;
			@ViewInject(id = R.id.textView3)
			TextView textView3;
			@ViewInject(id = R.id.textView4)
			TextView textView4;
			@ViewInject(id = R.id.textView5)
			TextView textView5;
			
			@ViewInject(id = R.id.textView6)
			TextView textView6;
			@ViewInject(id = R.id.textView7)
			TextView textView7;
			
			//评价 按钮下的
			@ViewInject(id = R.id.evaluate_butR)
			RelativeLayout evaluate_butR;
				
	/**
	 * id is the help request id; it is forwarded to the evaluation screen.
	 */
	String gain_title;
	String id;
	String ThisUserid;
	String account;
	

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_apply_news_activity);
		
		// A missing key gives null, and string concatenation below then shows it as the text
		// "null".
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		
		id = bundle.getString("id");
		String title = bundle.getString("title");//标题
		String contents = bundle.getString("contents");//内容
		
		String name = bundle.getString("name");//姓名
		String phone = bundle.getString("phone");
		String email = bundle.getString("email");
		String address = bundle.getString("address");
		
		String typeName = bundle.getString("typeName");//申请类型
		String createtime = bundle.getString("createtime");//申请时间
		
		String careStatus = bundle.getString("careStatus");//受理状态
		String apptime = bundle.getString("apptime");
		String doStatus = bundle.getString("doStatus");
		
		String rcontents = bundle.getString("rcontents");
		String replytime = bundle.getString("replytime");
		
		String assess = bundle.getString("assess");
		String comments = bundle.getString("comments");
		
		
		
		
		
		
		String disposeResult = bundle.getString("disposeResult");//处理结果
		
		// The evaluation area becomes visible only when disposeResult is exactly "已处理" and
		// replytime is neither null, "" nor the literal "null". For example, "已处理" with replytime
		// "null" leaves it as the layout sets it. A null replytime fails the two equals checks
		// safely before the null test.
		if("已处理".equals(disposeResult)){
			if(!"".equals(replytime) && !"null".equals(replytime) && replytime != null){
				evaluate_butR.setVisibility(View.VISIBLE);
			}
		}
		
		// Each view shows a fixed label followed by the raw extra, with no formatting.
		help_type.setText("标题："+title);
		help_man.setText("申请内容："+contents);
		help_phone.setText("手机号码："+phone);
		help_mail.setText("电子邮箱："+email);
		help_address.setText("详细地址："+address);
		help_title.setText("申请类型："+typeName);
		help_info.setText("申请时间："+createtime);
		
		
		textView1.setText("受理状态："+careStatus);
		textView2.setText("受理时间："+apptime);
		textView3.setText("处理状态："+doStatus);
		textView4.setText("回复内容："+rcontents);
		textView5.setText("回复时间："+replytime);
		textView6.setText("满意度："+assess);
		textView7.setText("详细评价："+comments);

		
		// Cached id and account of the signed-in user, defaulting to "" and null.
		ThisUserid = SharedPreferencesCache.cacheGet( "userid", "", this);
		account = SharedPreferencesCache.cacheGet( "useraccount", null, this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("求助详情");
		
		
	
		
		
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

	//评价
	public void evaluate_but(View v){
		// Only the id and an empty title are passed, so the evaluation screen's heading is blank.
		Intent it = new Intent(this,
				HelpApplyEvaluateActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("title", "");
		it.putExtras(bundle);
		// Started for a result so that onActivityResult runs when the evaluation screen closes.
		startActivityForResult(it, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every request and result code, including a cancel with the back button, so
		// returning from evaluation always closes the details screen as well.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
