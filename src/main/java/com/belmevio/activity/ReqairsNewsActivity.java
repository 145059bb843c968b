/*
 * Shows one repair record's details, taken entirely from intent extras. The value of sourceSum
 * decides which extra sections are visible: repair staff, result text, rank and the evaluate area.
 * The evaluate button opens ReqairsEvaluateInfo with the record id and hides the evaluate area
 * once that screen reports success with result code 1.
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

public class ReqairsNewsActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	
	
	@ViewInject(id = R.id.evaluate_but, click = "evaluate_but")
	Button evaluate_but;
	
	
	/**
	 * Holds the evaluate button; it becomes visible only for sourceSum "3" and is hidden again
	 * after a successful evaluation.
	 */
	@ViewInject(id = R.id.evaluate_butR)
	RelativeLayout evaluate_butR;

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	
	
	@ViewInject(id = R.id.list_view_but)
	Button list_view_but;
	
	@ViewInject(id = R.id.community_title)
	TextView community_title;
	
	@ViewInject(id = R.id.community_info)
	TextView community_info;
	
	@ViewInject(id = R.id.community_need)
	TextView community_need;
	
	@ViewInject(id = R.id.community_time)
	TextView community_time;

	@ViewInject(id = R.id.community_org)
	TextView community_org;
	
	@ViewInject(id = R.id.community_dousername)
	TextView community_dousername;
	
	@ViewInject(id = R.id.community_rank)
	TextView community_rank;	
	
	String ThisUserid;
	String account;
	/**
	 * The record id, forwarded unchanged to ReqairsEvaluateInfo.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_news_activity);

		Intent mIntent = getIntent();
		// The launching screen must supply extras; every field below is read from this bundle, and
		// a missing key yields null.
		Bundle bundle = mIntent.getExtras();
		
		id=bundle.getString("id");
		String title=bundle.getString("title");
		String typeName=bundle.getString("typeName");
		String type=bundle.getString("type");
		String addDate=bundle.getString("addDate");
		String contents=bundle.getString("contents");
		String source=bundle.getString("source");
		String sourceSum=bundle.getString("sourceSum");
		String results=bundle.getString("results");
		
		String dousername=bundle.getString("dousername");
		String dophone=bundle.getString("dophone");
		
		String rankName=bundle.getString("rankName");
		
		
		// Suffix for the repair result, filled only in state "3" and appended to the staff text.
		String tt="";
		
		// These are three separate checks, but sourceSum can match at most one. "3" shows the
		// evaluate area, staff and result; "2" shows staff only; "4" shows staff and rank. Any
		// other value leaves these views as the layout defines them.
		if("3".equals(sourceSum)){
			evaluate_butR.setVisibility(View.VISIBLE);
			community_dousername.setVisibility(View.VISIBLE);
			tt="\n\n维修结果："+results;
		}if("2".equals(sourceSum)){
			community_dousername.setVisibility(View.VISIBLE);	
		}if("4".equals(sourceSum)){
			community_dousername.setVisibility(View.VISIBLE);
			community_rank.setVisibility(View.VISIBLE);
		}
		
		community_title.setText(title);
		community_info.setText(typeName);
		community_need.setText(addDate);
		community_org.setText(contents);
		community_time.setText(source);
		// Built in every state, even when the view is hidden; a null extra prints as "null"
		// through string concatenation.
		community_dousername.setText("维修人员："+dousername+"\n\n联系方式："+dophone+tt);
		community_rank.setText("满意度："+rankName);
		
		ThisUserid = SharedPreferencesCache.cacheGet("userid", "", this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, this);
		
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("报修详情");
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
	
	public void evaluate_but(View v){
		Intent it = new Intent(ReqairsNewsActivity.this,ReqairsEvaluateInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);

		it.putExtras(bundle);
		// Request code 0 is not checked on return; only the result code matters.
		startActivityForResult(it, 0);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 1 comes from dealAddEvaluate when the server reports status "1"; hiding the
		// area stops a second evaluation from this screen.
		if (1 == resultCode) {
			evaluate_butR.setVisibility(View.GONE);
			
			
		}

	}
	

	
	
	
	

}
