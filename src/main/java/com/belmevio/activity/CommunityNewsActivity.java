/*
 * Displays one entry's fields exactly as passed in the launching intent's extras, rendering the
 * content as HTML and using the "title" extra as the header text. Callers such as
 * CommunityActivity put label prefixes into these strings themselves.
 */
package com.belmevio.activity;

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

import net.tsz.afinal.annotation.view.ViewInject;

public class CommunityNewsActivity extends FinalBaseActivity {

	@ViewInject(id=R.id.community_title)TextView community_title;
	@ViewInject(id=R.id.community_info)TextView community_info;
	@ViewInject(id=R.id.community_need)TextView community_need;
	@ViewInject(id=R.id.community_org)TextView community_org;
	@ViewInject(id=R.id.community_time)TextView community_time;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
    @ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.list_view_but)Button list_view_but;

	String id;
	String gain_title;
	String ThisUserid;
	String account;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_news_activity);
		
				// Requires extras; getExtras returns null otherwise and the next line throws.
				Bundle bundle = this.getIntent().getExtras(); 
				 id= bundle.getString("id");
				 gain_title=bundle.getString("title");				
			     String titleTop=bundle.getString("titleTop");
			     String content =bundle.getString("content");	
			     String description =bundle.getString("description");
			     String orgName=bundle.getString("orgName");
			     String createDate =bundle.getString("createDate");
			     
			     
			     // For these two titles the requirement line is hidden, though its text is still
			     // set below; CommunityActivity passes a different title, so the line stays
			     // visible for its entries.
			     if("招商信息详情".equals(gain_title)||"信息详情".equals(gain_title)){
			    	 community_need.setVisibility(View.GONE);
			     }
			     
			 	community_title.setText(titleTop);
			 	// Html.fromHtml turns the markup into styled text; null or empty content leaves
			 	// the field blank. The null test comes second but still works, since
			 	// "".equals(null) is false.
			 	if(!"".equals(content)&&content!=null){
			 	  community_info.setText(Html.fromHtml(content));
			 	}else{
			 	  community_info.setText("");
			 	}
			 	community_need.setText(description);
			 	community_org.setText(orgName);
			 	community_time.setText(createDate);
				 
				 ThisUserid=SharedPreferencesCache.cacheGet("userid", "", CommunityNewsActivity.this);	
				 account=SharedPreferencesCache.cacheGet("useraccount", null, CommunityNewsActivity.this);
				 
				tv_above_return.setVisibility(View.VISIBLE);
				tv_above_click.setVisibility(View.GONE);
				 tv_above_title.setText(gain_title);


		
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
	
}
