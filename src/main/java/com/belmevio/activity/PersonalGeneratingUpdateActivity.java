/*
 * Shows one existing record passed in through the Intent extras: up to two images loaded from the
 * patn prefix plus an image name, and a list of text lines. Tapping either image opens
 * ViewPagerActivity with both image URLs. The edit button appears only for the types "提交" and "退回"
 * and opens PersonalGeneratingUpdatetoActivity with the record id and amount. Any result coming
 * back from that screen makes this one return result code 1 and finish.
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

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class PersonalGeneratingUpdateActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back")
	ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title;

	@ViewInject(id = R.id.personal_change_but, click = "but")
	Button personal_change_but;

	String type;
	String id;
	String patn;
	@ViewInject(id = R.id.listView1)
	ListView listView1;
	@ViewInject(id = R.id.ImageVs1, click = "setting_click")
	ImageView ImageVs1;
	@ViewInject(id = R.id.ImageVs2, click = "setting_click")
	ImageView ImageVs2;
	String imgurl1, imgurl2, generating;
	ArrayList<String> text = new ArrayList<String>();

	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_generating_update);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);

		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("详情");
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		type = bundle.getString("type");
		id = bundle.getString("id");
		patn = bundle.getString("patn");
		imgurl1 = bundle.getString("imgurl1");
		imgurl2 = bundle.getString("imgurl2");
		// An image is requested only when its name is non-empty. The URL is the plain
		// concatenation of patn and the name.
		if (imgurl1 != null && !"".equals(imgurl1))
			fb.display(ImageVs1, patn + imgurl1);
		if (imgurl2 != null && !"".equals(imgurl2))
			fb.display(ImageVs2, patn + imgurl2);
		generating = bundle.getString("generating");
		text = bundle.getStringArrayList("text");
		// For any other type the button keeps its layout default, so editing is offered only in
		// these two states.
		if (type != null && !"".equals(type)
				&& ("提交".equals(type) || "退回".equals(type))) {
			personal_change_but.setText("修改");
			personal_change_but.setVisibility(View.VISIBLE);
		}
		
		// Each string in the text extra becomes one row of the built-in single-line list item.
		listView1.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, text
               ));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * Whatever the request and result codes are, code 1 is passed up and the screen closes, so an
	 * edit made on the next screen reaches the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Intent datas = new Intent();
		this.setResult(1, datas);
		// 设置成功状态码1
		this.finish();
	}

	/**
	 * Both entries are added in a fixed order whatever the imgurl values are. paths and pathdetail
	 * are kept parallel, index by index.
	 */
	public void setting_click(View v) {

		Bundle pBundle = new Bundle();

		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> pathdetail = new ArrayList<String>();

		paths.add(patn + imgurl1);
		pathdetail.add("图片1");

		paths.add(patn + imgurl2);
		pathdetail.add("图片2");

		pBundle.putStringArrayList("pathdetail", pathdetail);
		pBundle.putStringArrayList("paths", paths);

		openActivity(ViewPagerActivity.class, pBundle);
	}

	/**
	 * Uses request code 0. The reply is handled by onActivityResult above.
	 */
	public void but(View v) {

		Intent it = new Intent(this,
				PersonalGeneratingUpdatetoActivity.class);

		Bundle bundle = new Bundle();

		bundle.putString("id", id);
		bundle.putString("generating", generating);
		it.putExtras(bundle);// 将bundle传输到即将显示的activity中
		startActivityForResult(it, 0);
	}
}
