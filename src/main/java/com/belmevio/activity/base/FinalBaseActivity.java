package com.belmevio.activity.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

	private Intent pendingCamera;

	/* 打开相机：应用声明了相机权限，未授予时直接打开相机会抛出 SecurityException，所以先申请权限，授予后再打开 */
	public void startCameraForResult(Intent intent, int requestCode) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(intent, requestCode);
		} else {
			pendingCamera = intent;
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (pendingCamera != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(pendingCamera, requestCode);
		}
		pendingCamera = null;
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
