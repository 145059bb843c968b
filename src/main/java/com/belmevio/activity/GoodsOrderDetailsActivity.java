/*
 * Shows an order's number, order status and payment status as three list rows, and turns the
 * numeric status codes passed in the extras into readable labels.
 */
package com.belmevio.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.activity.base.FinalBaseActivity;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 订单详情：订单号、订单状态和支付状态
 */
public class GoodsOrderDetailsActivity extends FinalBaseActivity {
	@ViewInject(id = R.id.listView1) ListView listView1;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("订单详情");

		// The extras must be present; os and ps hold status codes as strings, and orderSn is shown
		// as given.
		Bundle bundle = this.getIntent().getExtras();
		String os = bundle.getString("os");
		String ps = bundle.getString("ps");
		// 订单状态 0未确认 1已确认 2已取消 3无效 4退货；支付状态 0未付款 2已付款
		String[] orderStatus = { "未确认", "已确认", "已取消", "无效", "退货" };
		// Payment codes other than 0 and 2, including null, are shown as they were passed, so a
		// code of 1 shows as "1".
		String payStatus = "0".equals(ps) ? "未付款" : "2".equals(ps) ? "已付款" : ps;
		ArrayList<String> text = new ArrayList<String>();
		text.add("订单号：" + bundle.getString("orderSn"));
		// The length-one check and the digit check keep parseInt in 0..4, so the array index is
		// always valid: "3" selects index 3, while "7" or "12" is shown raw.
		text.add("订单状态：" + (os != null && os.length() == 1 && "01234".contains(os) ? orderStatus[Integer.parseInt(os)] : os));
		text.add("支付状态：" + payStatus);
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, text));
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
