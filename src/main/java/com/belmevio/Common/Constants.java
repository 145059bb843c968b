/*
 * Holds shared constants: the preferences name for app settings and the base addresses that
 * activities prefix onto API names and page paths.
 */
package com.belmevio.Common;

public class Constants {
	
	/**
	 * 应用设置保存
	 */
	public static final String PREFS_NAME_APP_SETTING = "ZHCommunity_APP_SETTING";
	/**
	 * 基础url地址
	 */
	public static final String HTTP_URL="http://www.portal.example/api/";
	public static final String HTTP_WEB="http://203.0.113.10:8080/zx_ics/mobilePage/";

}
