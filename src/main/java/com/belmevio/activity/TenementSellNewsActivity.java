/*
 * Shows one house listing, for sale or for rent, built from string extras on the launching intent.
 * onCreate loads the header image and seeds the gallery's list with that same image address. It
 * fills the house-info panel and inflates two more panels. The three tab handlers then swap which
 * panel sits in insertLayout and recolour the tab buttons. The FinalBitmap instance fb is shared
 * by onCreate and the gallery adapter, so it must be created before the gallery draws any cell.
 */
package com.belmevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;
import com.common.SharedPreferencesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 房屋出售/出租信息Activity
 */
public class TenementSellNewsActivity extends FinalBaseActivity {

	LinearLayout insertLayout;

	LinearLayout goods_info_View; // 商品介绍

	LinearLayout goods_news_View; // 商品的两个button中按钮的界面

	Gallery shopping_news_gallery; // 商品图片

	MyImgAdapter ImgAdapter;

	LinearLayout good_evaluate_View; // 商品评价

	EditText goods_pay_sum;

	String userid;

	String goodsImg;
	ArrayList<HashMap<String, Object>> galleryViewData = new ArrayList<HashMap<String, Object>>();

	/**
	 * The click attribute names the handler method by string, so renaming back, shop_news,
	 * shop_info or shop_evaluate without updating these annotations breaks the binding.
	 */
	@ViewInject(click = "back", id = R.id.tv_above_return)
	ImageView tv_above_return; // 返回

	@ViewInject(id = R.id.tv_above_title)
	TextView tv_above_title; // 标题

	@ViewInject(id = R.id.tv_above_click)
	ImageView tv_above_click; // 点击按钮

	@ViewInject(id = R.id.tenement_sell_img)
	ImageView shopping_news_img; // 商品图片

	@ViewInject(id = R.id.shop_news, click = "shop_news")
	Button shop_news; // 商品详情

	@ViewInject(id = R.id.shop_info, click = "shop_info")
	Button shop_info; // 商品介绍

	@ViewInject(id = R.id.shop_evaluate, click = "shop_evaluate")
	Button shop_evaluate; // 商品评价

	private FinalBitmap fb;

	/**
	 * Each map holds one image address under the key "goodsImg"; MyImgAdapter reads both its size
	 * and its entries from this list.
	 */
	private ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>(); // 详细图片，就是保存一个图片地址

	private int page = 0;

	/**
	 * Purchase quantity. It starts at 1, shop_news resets it to 1, and sumChange overwrites it
	 * from the text field.
	 */
	int goods_sum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tenement_sell_news);

		// An empty string comes back when no id is cached, and goodsPay treats that empty value as
		// not logged in.
		userid = SharedPreferencesCache.cacheGet("userid", "",
				TenementSellNewsActivity.this); // 获得用户id

		// Tab colour rule used by all three tab handlers: the selected tab gets #D8D8D8 and the
		// other two get #A4A4A4.
		shop_news.setBackgroundColor(Color.parseColor("#D8D8D8")); // 设置 “商品详情”
																	// 为按下效果
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4")); // 其他都是灰色的
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));

		fb = FinalBitmap.create(this);
		// The loading placeholder and the failure placeholder are the same drawable, so a failed
		// load looks like one still in progress.
		fb.configLoadingImage(R.drawable.button_user_help);// 设置加载的配图
		fb.configLoadfailImage(R.drawable.button_user_help);// 设置下载失败的配图

		shopping_news_gallery = (Gallery) findViewById(R.id.tenement_sell_gallery);
		ImgAdapter = new MyImgAdapter(this);
		shopping_news_gallery.setAdapter(ImgAdapter);

		// Each field is read by key; a missing key yields null, which the string concatenations
		// below print as the text "null".
		Bundle bundle = getIntent().getExtras(); // 获得从其他activity传来的值
		bundle.getString("id");
		String title = bundle.getString("title");
		String rent = bundle.getString("rent");
		String mm = bundle.getString("mm");
		String area = bundle.getString("area");
		String housetype = bundle.getString("housetype");
		String hometarget = bundle.getString("hometarget");
		String communityid = bundle.getString("communityid");
		String hometype = bundle.getString("hometype");
		String homeaddress = bundle.getString("homeaddress");
		String contactphone = bundle.getString("contactphone");
		String contactname = bundle.getString("contactname");
		String homeset = bundle.getString("homeset");
		String Stype = bundle.getString("Stype");
		String headurl = bundle.getString("headurl");
		String storey = bundle.getString("storey");

		// 加载第一张图片
		fb.display(shopping_news_img, headurl); 

		// 把图片链接信息传递给数组列表 详细图片
		HashMap<String, Object> imageItem = new HashMap<String, Object>();
		// This key must match the one getView reads, or every cell receives the string "null" as
		// its address.
		imageItem.put("goodsImg", headurl);
		mItems.add(imageItem);

		tv_above_return.setVisibility(View.VISIBLE); // 设置界面外观
		tv_above_click.setVisibility(View.GONE);
		// Only the exact string "0" selects the sale title; any other value, including null, shows
		// the rent title.
		if ("0".equals(Stype)) {
			tv_above_title.setText("出售");
		} else { 
			tv_above_title.setText("出租");
		}

		insertLayout = (LinearLayout) findViewById(R.id.linearlayout_news); // 插入“商品详情”、“商品介绍”、“商品评价”
		LayoutInflater mInflater = LayoutInflater
				.from(TenementSellNewsActivity.this);

		// 房屋信息
		goods_news_View = (LinearLayout) mInflater.inflate(
				R.layout.tenement_sell_news_house_info, null);
		TextView text_name = (TextView) goods_news_View
				.findViewById(R.id.text_name);
		TextView text_money = (TextView) goods_news_View
				.findViewById(R.id.text_money);
		TextView text_type = (TextView) goods_news_View
				.findViewById(R.id.text_type);
		TextView text_price = (TextView) goods_news_View
				.findViewById(R.id.text_price);
		TextView text_area = (TextView) goods_news_View
				.findViewById(R.id.text_area);
		TextView text_housetype = (TextView) goods_news_View
				.findViewById(R.id.text_housetype);
		TextView text_orientation = (TextView) goods_news_View
				.findViewById(R.id.text_orientation);
		TextView text_community = (TextView) goods_news_View
				.findViewById(R.id.text_community);
		TextView text_decorate = (TextView) goods_news_View
				.findViewById(R.id.text_decorate);
		TextView text_address = (TextView) goods_news_View
				.findViewById(R.id.text_address);
		TextView text_contact = (TextView) goods_news_View
				.findViewById(R.id.text_contact);
		TextView text_phone = (TextView) goods_news_View
				.findViewById(R.id.text_phone);
		TextView text_homeset = (TextView) goods_news_View
				.findViewById(R.id.text_homeset);
		
		// Values are inserted into the markup as they are, so any tag characters in title or rent
		// are parsed as HTML rather than shown literally.
		text_name.setText(Html.fromHtml("名称：<font color=\"#0101DF\">" + title
				+ "</font>"));// 标题，用蓝色字体表示
		// The sale branch shows asking price and unit price. The rent branch reuses text_price for
		// the floor and sets text_type to a bare label; in the sale branch text_type keeps
		// whatever its layout defines.
		if ("0".equals(Stype)) {
			text_money.setText(Html.fromHtml("报价：<font color=\"#FF8000\">" + rent
					+ "</font>"));// 报价，用橙色字体表示
			text_price.setText("单价：" + mm);
		} else {
			text_money.setText(Html.fromHtml("租金：<font color=\"#FF8000\">" + rent
					+ "</font>"));// 租金，用橙色字体表示
			text_price.setText("楼层：" + storey);
			text_type.setText("类型：");
		}
		
		text_area.setText("面积：" + area);
		text_housetype.setText("房型：" + housetype);
		text_orientation.setText("朝向：" + hometarget);
		text_community.setText("小区：" + communityid);
		text_decorate.setText("装修：" + hometype);
		text_address.setText("地址：" + homeaddress);
		text_contact.setText("联系人：" + contactname);
		text_phone.setText("电话号码：" + contactphone);
		text_homeset.setText("配置：" + homeset);
		
		goods_info_View = (LinearLayout) mInflater.inflate(
				R.layout.shopping_goods_info_view, null);
		TextView goods_info_text = (TextView) goods_info_View
				.findViewById(R.id.goods_news_text);
		TextView goods_news_text = (TextView) goods_info_View
				.findViewById(R.id.goods_info_text);

		// 商品评论页面
		good_evaluate_View = (LinearLayout) mInflater.inflate(
				R.layout.shopping_goods_evaluate_view, null);

		// insertLayout holds exactly one panel at a time. Removing first detaches the previous
		// panel, which lets it be added again later without the parent conflict Android raises
		// when a view already has a parent.
		insertLayout.removeAllViews();
		insertLayout.addView(goods_news_View); // 默认就是大楼概述

		shopping_news_gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Produces one gallery cell per mItems entry. getItem and getItemId return placeholders, so
	 * callers can identify items only by position.
	 */
	class MyImgAdapter extends BaseAdapter { // 填充数据的方法
		private Context mContext;

		public MyImgAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, Object> imgMap = mItems.get(position);

			// Concatenating with "" turns a missing or null value into the string "null" instead
			// of throwing.
			String img = imgMap.get("goodsImg") + "";

			// A recycled cell is reused as it is; the layout is inflated only when the gallery has
			// no cell to recycle.
			if (convertView == null) {
				convertView = View.inflate(TenementSellNewsActivity.this,
						R.layout.shopping_news_cell_item, null);
			}

			ImageView shopping_img = (ImageView) convertView
					.findViewById(R.id.img);

			shopping_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}

			});
			
			// fb loads the image asynchronously into the cell, using the placeholders configured
			// in onCreate.
			fb.display(shopping_img, img); 
			return convertView;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		this.finish(); // 返回
	}

	/**
	 * Besides selecting the details tab, this resets the quantity to 1.
	 */
	public void shop_news(View v) {
		goods_sum = 1;
		shop_news.setBackgroundColor(Color.parseColor("#D8D8D8"));
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));
		insertLayout.removeAllViews();
		insertLayout.addView(goods_news_View);
	}

	public void shop_info(View v) {
		shop_news.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_info.setBackgroundColor(Color.parseColor("#D8D8D8"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#A4A4A4"));
		insertLayout.removeAllViews();
		insertLayout.addView(goods_info_View);
	}

	public void shop_evaluate(View v) {
		shop_news.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_info.setBackgroundColor(Color.parseColor("#A4A4A4"));
		shop_evaluate.setBackgroundColor(Color.parseColor("#D8D8D8"));
		insertLayout.removeAllViews();
		insertLayout.addView(good_evaluate_View);
	}

	/**
	 * Keeps the quantity at least 1 when decrementing. An empty field counts as 1 for minus and as
	 * 0 for plus, so plus on an empty field shows 1. Example: "3" minus gives "2", "1" minus
	 * leaves the text unchanged, and "5" plus gives "6". Non-digit text makes parseInt throw
	 * NumberFormatException.
	 */
	public class sumChange implements View.OnClickListener { // 改变所购买的数量

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sum_lose:
				if (goods_pay_sum.getText() == null
						|| goods_pay_sum.getText().length() == 0) {
					goods_sum = 1;
				} else {
					goods_sum = Integer.parseInt(goods_pay_sum.getText() + "");
				}
				// Only values above 1 are decremented; 1, 0 or negative values leave both
				// goods_sum and the field unchanged.
				if (goods_sum != 1) {
					if (goods_sum > 1) {
						goods_sum--;
						goods_pay_sum.setText(goods_sum + "");
					}
				}

				break;
			case R.id.sum_add:
				if (goods_pay_sum.getText() == null
						|| goods_pay_sum.getText().length() == 0) {
					goods_sum = 0;
				} else {
					goods_sum = Integer.parseInt(goods_pay_sum.getText() + "");
				}
				// Increment has no upper bound; at Integer.MAX_VALUE it wraps to a negative
				// number.
				goods_sum++;
				goods_pay_sum.setText(goods_sum + "");

				break;
			}

		}
	}

	/**
	 * Both buttons require a non-empty userid: a logged-in user gets a confirmation dialog named
	 * after the action, anyone else gets a short toast.
	 */
	public class goodsPay implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.goods_pay_now:
				if (!"".equals(userid)) {
					messageShow("立即购买");
				}else{
					showShortToast("请先登录");
				}

				break;
			case R.id.goods_add_car:
				if (!"".equals(userid)) {
					messageShow("加入购物车");
				}else{
					showShortToast("请先登录");
				}

				break;

			}
		}

	}

	/**
	 * Builds the title as "是否" + mesg + "？", e.g. "是否立即购买？". Both buttons close the dialog, since
	 * AlertDialog dismisses on any button press and the cancel handler also dismisses explicitly.
	 */
	public void messageShow(String mesg) { // 提示用户是否同意
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TenementSellNewsActivity.this);
		builder.setTitle("是否" + mesg + "？");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calling dismiss here is redundant with the automatic dismissal but harmless.
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
