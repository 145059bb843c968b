/*
 * Shows a read-only list of text lines passed in by the caller and, when the item is not yet paid,
 * offers a pay button that forwards the id, userid and charge extras to PaymentSelectActivity.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommonalityNewsPage extends FinalBaseActivity {


	@ViewInject(id=R.id.listView1)ListView listView1;
	@ViewInject(id=R.id.tv_above_title)TextView tv_above_title;
    @ViewInject(id=R.id.tv_above_click)ImageView tv_above_click;
	@ViewInject(id=R.id.tv_above_return,click="back")ImageView tv_above_return;
	@ViewInject(id=R.id.personal_change_but,click="but")Button personal_change_but;

	
	String userid;
	String charge;
	String id;
	ArrayList<String> text=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("详情");
		
		// Requires extras; getExtras returns null when none were put, and the next line would then
		// throw.
		Bundle bundle = this.getIntent().getExtras(); 
		charge = bundle.getString("charge"); 
		id = bundle.getString("id"); 
		userid=bundle.getString("userid"); 
		text = bundle.getStringArrayList("text"); 
		String palystate = bundle.getString("palystate");
		
		// The pay button is shown only for a non-null state other than "已缴费" (paid); a missing
		// state leaves the button as the layout defines it.
		if(!"已缴费".equals(palystate)&&palystate!=null){
			personal_change_but.setText("缴费");
			personal_change_but.setVisibility(View.VISIBLE);
		}
		
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,text));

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
	
	public void but(View v){
		// Passes the three values read in onCreate unchanged and starts the screen with request
		// code 0.
		Intent it = new Intent(CommonalityNewsPage.this, PaymentSelectActivity.class);
		 Bundle bundle = new Bundle();
		 bundle.putString("id", id);
		 bundle.putString("userid", userid);
		 bundle.putString("charge", charge);
		 it.putExtras(bundle);
		 startActivityForResult(it,0);
		
	}

}
