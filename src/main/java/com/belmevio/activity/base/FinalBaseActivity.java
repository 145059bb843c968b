package com.belmevio.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import net.tsz.afinal.FinalActivity;

/**
 * 社区页面的基类：去掉系统标题栏（各页面自带标题栏），提供提示和页面跳转。
 */
public class FinalBaseActivity extends FinalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	/* 短提示 */
	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/* 打开页面 */
	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/* 打开页面并带上参数 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
