/*
 * Shows one entry's details, passed in through the launching Intent's extras, and fills labelled
 * text views in onCreate while FinalBitmap loads the head image. The URL and phone lines are
 * tinted blue through HTML and get click listeners. Tapping the URL opens it with ACTION_VIEW, and
 * tapping the phone asks for confirmation in a dialog before calling. openurl and phones are kept
 * as fields because those listeners read them after onCreate returns.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class StewardNewsActivity extends FinalBaseActivity {
    private FinalBitmap fb;
    /**
     * Each annotated field is bound by afinal to the layout view with the given id.
     */
    @ViewInject(id = R.id.steward_Logo_img)ImageView steward_Logo_img;
    @ViewInject(id = R.id.steward_name) TextView steward_name;
    @ViewInject(id = R.id.steward_url) TextView steward_url;
    @ViewInject(id = R.id.steward_address) TextView steward_address;
    @ViewInject(id = R.id.steward_address_news) TextView steward_address_news;
    @ViewInject(id = R.id.steward_phone) TextView steward_phone;
    @ViewInject(id = R.id.steward_work) TextView steward_work;
    @ViewInject(id = R.id.steward_phone_who) TextView steward_phone_who;
    @ViewInject(id = R.id.steward_introduce) TextView steward_introduce;
    @ViewInject(id = R.id.steward_details) TextView steward_details;
    @ViewInject(id = R.id.steward_type) TextView steward_type;
    @ViewInject(id = R.id.steward_time) TextView steward_time;
    @ViewInject(id = R.id.list_view_but) Button list_view_but;
    String id;
    String ThisUserid;
    String account;
    String openurl;
    String phones;
    @ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
    /**
     * click = "back" wires this view to the public back(View) method by name, so renaming that
     * method breaks the return arrow.
     */
    @ViewInject(click = "back",id = R.id.tv_above_return) ImageView tv_above_return;
    @ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.steward_news_activity);
		// The cached user id defaults to an empty string and the account to null when nothing is
		// stored.
		ThisUserid=SharedPreferencesCache.cacheGet("userid", "", this);
	    account = SharedPreferencesCache.cacheGet("useraccount",null,StewardNewsActivity.this);
	    //返回按钮
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("信息明细");
		//接收页面传递值
		Bundle bundle = this.getIntent().getExtras();
		id=bundle.getString("id");
		String name=bundle.getString("name");
		openurl=bundle.getString("openurl");
		String townName=bundle.getString("townName");
		String addr=bundle.getString("addr");
		phones=bundle.getString("phones");
		String target=bundle.getString("target");
		String userName=bundle.getString("userName");
		String commet=bundle.getString("commet");
		String introduce=bundle.getString("introduce");
		String typeName=bundle.getString("typeName");
		String createTime=bundle.getString("createTime");
		String headUrl=bundle.getString("headUrl");
		fb = FinalBitmap.create(this);
		// The same drawable is used while loading and on failure, so the logo slot shows the help
		// icon until headUrl loads.
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);
		fb.display(steward_Logo_img,headUrl); //加载图片
		//页面赋值
		steward_name.setText("名称："+name);
		// A null openurl is concatenated as the text "null", which matches one of the values the
		// click guard ignores.
		steward_url.setText(Html.fromHtml("URL："+"<font color=\"#0000FF\">"+openurl+"</font>"));
		steward_url.setOnClickListener(new url_but());
		steward_address.setText("地址："+townName);
		steward_address_news.setText("详细地址："+addr);
		steward_phone.setText(Html.fromHtml("电话："+"<font color=\"#0000FF\">"+phones+"</font>"));
		steward_phone.setOnClickListener(new phone_but());
		steward_work.setText("从事业务："+target);
		steward_phone_who.setText("联系人："+userName);
		// Joining the Spanned result to a String keeps only its text, so tags in commet are
		// stripped rather than rendered as styling.
		steward_introduce.setText("介绍："+Html.fromHtml(commet));
		steward_details.setText("详细："+Html.fromHtml(introduce));
		steward_type.setText("类型："+typeName);
		steward_time.setText("时间："+createTime);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Reached through the afinal click binding on tv_above_return.
	 */
	public void back(View v){
		StewardNewsActivity.this.finish();
	}
	/*链接跳转*/
	private class url_but implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The literal text "null" is treated like a missing value, so tapping such an entry
			// does nothing.
			if(!"".equals(openurl) && !"null".equals(openurl) && openurl!=null){
			    Uri myUri = Uri.parse(openurl);
			    Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW, myUri);
			    startActivity(openBrowserIntent);
			}
		}}
	/*打电话弹框*/
	private class phone_but implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(!"".equals(phones) && !"null".equals(phones) && phones!=null){
			    // The call happens only if the user presses confirm in the dialog built by
			    // messageShow.
			    messageShow("打电话");
			}
		}}
	/*弹出框*/
    public void messageShow(String mesg){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否"+mesg+"？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  // The CALL action places the call directly, without opening the dialer, and
            	  // needs the CALL_PHONE permission.
            	  Intent phoneIntent = new Intent("android.intent.action.CALL", 
              			Uri.parse("tel:" + phones)); 
          		startActivity(phoneIntent);   
              }
          });
          // Cancel only closes the dialog, and no call is made.
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
            	  dialog.dismiss();  
              }
           });
          builder.create().show();
    }
}
