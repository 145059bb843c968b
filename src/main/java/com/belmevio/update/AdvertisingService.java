/*
 * Service with no work of its own; onBind returns null, so no client ever receives a binder.
 */
package com.belmevio.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 广告服务：页面退出时只对它调用stopService，本身不做事。
 */
public class AdvertisingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
