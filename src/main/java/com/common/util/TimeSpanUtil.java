package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳（毫秒）格式化
 */
public class TimeSpanUtil {

	/**
	 * @return the epoch milliseconds in timestamp formatted with pattern; "" when timestamp is
	 *         empty, "null" or not a number
	 */
	public static String getStrTime(String timestamp, String pattern) {
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timestamp.trim())));
		} catch (Exception e) {
			return "";
		}
	}
}
