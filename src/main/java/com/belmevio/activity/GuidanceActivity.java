/*
 * Shows a three-page introduction in a ViewPager with a row of indicator images. InitView inflates
 * the pages into pageViews, and that list's order is what both the adapter and the page listener
 * use as the page index. Swiping calls onPageSelected, which highlights the image matching the new
 * page. The toindex click handler leaves for the main screen.
 */
package com.belmevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class GuidanceActivity extends FinalBaseActivity {
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private List<String> titleList;
	@ViewInject(id = R.id.imageView11)
	ImageView imageView1;
	@ViewInject(id = R.id.imageView22)
	ImageView imageView2;
	@ViewInject(id = R.id.imageView33)
	ImageView imageView3;
	private View view1, view2, view3;
	private ImageView[] dots;
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidancemain);
		InitView();
	}

	/**
	 * 
	 * 初始化点
	 */

	public void initDots() {
		// The indicator dots are the first pageViews.size() children of the "ll" layout, in order.
		// Enabled means grey, and disabled marks the current page.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[pageViews.size()];
		// 循环取得小点图片
		for (int i = 0; i < pageViews.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	public void InitView() {
		view1 = findViewById(R.layout.guidancestart);
		view2 = findViewById(R.layout.guidancemiddle);
		view2 = findViewById(R.layout.guidanceend);
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		// Pages are inflated with no parent because the pager attaches them itself in
		// instantiateItem.
		view1 = lf.inflate(R.layout.guidancestart, null);
		view2 = lf.inflate(R.layout.guidancemiddle, null);
		view3 = lf.inflate(R.layout.guidanceend, null);
		// The order of pageViews fixes the page indices: start is 0, middle is 1, end is 2.
		pageViews = new ArrayList<View>();
		pageViews.add(view1);
		pageViews.add(view2);
		pageViews.add(view3);
		viewPager = (ViewPager) findViewById(R.id.vp1);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	public void toindex(View v) {
		switch (v.getId()) {
		// The activity finishes after starting indexActivity, so pressing back does not return to
		// the guide.
		case R.id.toindexbt:
			Intent intent = new Intent(GuidanceActivity.this,
					indexActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Only detaches the view. pageViews keeps the instance, so instantiateItem can add the
		 * same view again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state of its own.
			return null;
		}

	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Pages 0–2 each highlight their own image and grey the other two. Any other index
			// leaves the images unchanged.
			if (arg0 == 0) {
				imageView1.setImageResource(R.drawable.round);
				imageView2.setImageResource(R.drawable.round_gray);
				imageView3.setImageResource(R.drawable.round_gray);
			} else if (arg0 == 1) {
				imageView1.setImageResource(R.drawable.round_gray);
				imageView2.setImageResource(R.drawable.round);
				imageView3.setImageResource(R.drawable.round_gray);
			} else if (arg0 == 2) {
				imageView1.setImageResource(R.drawable.round_gray);
				imageView2.setImageResource(R.drawable.round_gray);
				imageView3.setImageResource(R.drawable.round);
			}

		}

	}
}
