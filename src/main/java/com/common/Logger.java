/*
 * Sends debug lines to logcat under one fixed tag; a null message prints as "null".
 */
package com.common;

import android.util.Log;

/**
 * 调试日志
 */
public class Logger {
	private static final String TAG = "ZHCommunity";

	public static void debug(String msg) {
		Log.d(TAG, msg == null ? "null" : msg);
	}
}
