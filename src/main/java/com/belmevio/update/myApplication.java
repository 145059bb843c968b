/*
 * Application subclass with only an empty public constructor and no overrides.
 */
package com.belmevio.update;

import android.app.Application;

/**
 * 社区应用的Application（未在清单中注册，页面里只直接创建）。
 */
public class myApplication extends Application {
	public myApplication() {
	}
}
