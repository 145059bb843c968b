/*
 * Shows a gallery of images, whose paths come from the extras, that the user can swipe through.
 * Each image loads through FinalBitmap, which shows a placeholder while loading and after a
 * failure. A caption below the pager shows the page position, the total and the matching entry of
 * the optional description list, and it updates on every page change.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 图片浏览：左右滑动查看extras中paths的图片，下方显示第几张和pathdetail中的说明。
 */
public class ViewPagerActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.view_pager_images) ViewPager view_pager_images;
	@ViewInject(id = R.id.view_pager_text) TextView view_pager_text;

	ArrayList<String> paths;
	ArrayList<String> pathdetail;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_activity);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("图片");

		Bundle bundle = getIntent().getExtras();
		paths = bundle.getStringArrayList("paths");
		pathdetail = bundle.getStringArrayList("pathdetail");
		// A missing paths extra becomes an empty list, so the adapter and showText can call size
		// and isEmpty without null checks.
		if (paths == null) {
			paths = new ArrayList<String>();
		}
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.button_user_help);
		fb.configLoadfailImage(R.drawable.button_user_help);

		view_pager_images.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page gets a new ImageView, which is added to the container and returned as
				// its key, so isViewFromObject can compare by identity and destroyItem can remove
				// it.
				ImageView image = new ImageView(ViewPagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				fb.display(image, paths.get(position));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		view_pager_images.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showText(position);
			}
		});
		// Page-selected events do not fire for the first page, so its caption is set here
		// directly.
		showText(0);
	}

	/* 第几张和说明 */
	private void showText(int position) {
		// Descriptions are matched by index and may be shorter or missing: with three paths and
		// one description, position 1 shows 2/3 with an empty detail.
		String detail = pathdetail != null && position < pathdetail.size() ? pathdetail.get(position) : "";
		view_pager_text.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size() + "  " + detail);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}
}
