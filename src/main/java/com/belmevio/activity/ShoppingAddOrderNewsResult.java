/*
 * Shows the result of a submitted order as list rows built from extras. For card payment it offers
 * a button that opens the card payment screen. A result code of 4 from that screen counts as paid:
 * the screen shows a toast and closes.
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

/**
 * 订单提交结果：显示订单信息；一卡通支付（payId 4）的订单可以去支付。
 */
public class ShoppingAddOrderNewsResult extends FinalBaseActivity {
	@ViewInject(id = R.id.listView1) ListView listView1;
	@ViewInject(id = R.id.tv_above_title) TextView tv_above_title;
	@ViewInject(id = R.id.tv_above_click) ImageView tv_above_click;
	@ViewInject(id = R.id.tv_above_return, click = "back") ImageView tv_above_return;
	@ViewInject(id = R.id.personal_change_but, click = "but") Button personal_change_but;

	/**
	 * Kept so the pay button can pass the order id and total on to the payment screen.
	 */
	String oId;
	String Omoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonality_news_page);
		tv_above_return.setVisibility(View.VISIBLE);
		tv_above_click.setVisibility(View.GONE);
		tv_above_title.setText("订单提交结果");

		Bundle bundle = getIntent().getExtras();
		oId = bundle.getString("oId");
		Omoney = bundle.getString("Omoney");
		String payId = bundle.getString("payId");
		String goodName = bundle.getString("goodName");
		// One trailing comma is removed: "a,b," becomes "a,b", while ",," becomes ",".
		if (goodName != null && goodName.endsWith(",")) {
			goodName = goodName.substring(0, goodName.length() - 1);
		}
		// Codes 4, 2 and 5 get labels; any other code, including null, is shown as it was passed.
		String pay = "4".equals(payId) ? "一卡通支付" : "2".equals(payId) ? "支付宝" : "5".equals(payId) ? "暂不支付" : payId;

		ArrayList<String> text = new ArrayList<String>();
		text.add(bundle.getString("info"));
		text.add("订单号：" + oId);
		text.add("商品：" + goodName);
		text.add("订单总价：￥" + Omoney);
		text.add("支付方式：" + pay);
		text.add("手机号码：" + bundle.getString("mobile"));
		listView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, text));

		if ("4".equals(payId)) {
			personal_change_but.setText("去支付");
			personal_change_but.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void back(View v) {
		finish();
	}

	/* 一卡通支付 */
	public void but(View v) {
		Intent it = new Intent(this, ShoppingOrderPayCardWsreduce.class);
		Bundle bundle = new Bundle();
		bundle.putString("oId", oId);
		bundle.putString("Omoney", Omoney);
		// The order id is sent twice, under the keys oId and orderNum.
		bundle.putString("orderNum", oId);
		it.putExtras(bundle);
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付成功
		if (4 == resultCode) {
			showShortToast("支付成功");
			finish();
		}
	}
}
