/*
 * Reads, writes and removes string settings in one private preferences file. A non-null Context
 * passed to any method has its application context, or the context itself when that is null,
 * stored in a static field for later calls. Until a non-null Context arrives, reads return the
 * default and writes do nothing.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmevio.Common.Constants;

/**
 * 应用设置的读写（文件 Constants.PREFS_NAME_APP_SETTING）。
 * A null Context stands for the application context of the last call that gave one.
 */
public class SharedPreferencesCache {
	private static Context appContext;

	private static SharedPreferences prefs(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
		return appContext == null ? null
				: appContext.getSharedPreferences(Constants.PREFS_NAME_APP_SETTING, Context.MODE_PRIVATE);
	}

	public static String cacheGet(String key, String defValue, Context context) {
		SharedPreferences prefs = prefs(context);
		return prefs == null ? defValue : prefs.getString(key, defValue);
	}

	public static void cacheSave(String key, String value, Context context) {
		SharedPreferences prefs = prefs(context);
		if (prefs != null) {
			// commit writes to storage synchronously and blocks until the file is saved.
			prefs.edit().putString(key, value).commit();
		}
	}

	public static void clearCache(String key, Context context) {
		SharedPreferences prefs = prefs(context);
		if (prefs != null) {
			prefs.edit().remove(key).commit();
		}
	}
}
