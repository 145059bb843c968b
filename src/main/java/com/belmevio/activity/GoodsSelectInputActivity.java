/*
 * Collects a free-text query and an optional 1–5 score for a goods search, then returns the text
 * to the calling activity. The caller supplies a title and an id in the intent extras. The title
 * is shown above the input box. The submit button ends the screen with result code 2 and the typed
 * text in a one-element list.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class GoodsSelectInputActivity extends FinalBaseActivity {

	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.evaluate_text)
	EditText evaluate_text;
	@ViewInject(id = R.id.evaluate_title)
	TextView evaluate_title;
	@ViewInject(id=R.id.radioGroup_score)
	RadioGroup radioGroup_score;
	@ViewInject(id = R.id.personal_change_but, click="personal_change_but")
	Button personal_change_but;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_select_input);
		// The caller must put "title" and "id" into the extras. The bundle is read without any
		// fallback.
		Bundle bundle = getIntent().getExtras(); // 加载数据bundle
		String title = bundle.getString("title");
		String id = bundle.getString("id");
		ids = id;
		// The user id falls back to an empty string and the account to null when nothing is
		// cached.
		userid = SharedPreferencesCache.cacheGet("userid", "", this);
		account = SharedPreferencesCache.cacheGet("useraccount", null, this);
		evaluate_title.setText(title);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.tab_profile_disabled);
		fb.configLoadfailImage(R.drawable.button_user_help);
		radioGroup_score.setOnCheckedChangeListener(new radio_score());
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("商品查询");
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
	
	public void personal_change_but(View v){
		// regionId starts empty and the activity finishes right after this step, so the result
		// list holds exactly the typed text.
		regionId.add("" + evaluate_text.getText());
		Intent data = new Intent();
		data.putExtra("text", regionId);
		GoodsSelectInputActivity.this.setResult(2, data);
		finish();	
	}

	private class radio_score implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the five radio buttons to the score strings "1" to "5". Any other id leaves the
			// score unchanged.
			switch (checkedId) {
			case R.id.radio0:
				evaluateParame = "1";
				break;
			case R.id.radio1:
				evaluateParame = "2";
				break;
			case R.id.radio2:
				evaluateParame = "3";
				break;
			case R.id.radio3:
				evaluateParame = "4";
				break;
			case R.id.radio4:
				evaluateParame = "5";

				break;
			}
		}

	}

	String userid;
	String account;
	/**
	 * Stays "5" until the user picks a different radio button, matching the last button's value.
	 */
	String evaluateParame = "5";
	private FinalBitmap fb;
	String ids = "";
	String paramname;
	ArrayList<String> regionId = new ArrayList<String>();
}
