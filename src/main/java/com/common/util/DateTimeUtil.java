/*
 * Date helpers using the default time zone and locale: one moves the current time back by whole
 * days, the other formats a date with a pattern.
 */
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateTimeUtil {

	/* 当前时间之前n天 */
	public static Date getNDayBeforeCurrentDateTime(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return c.getTime();
	}

	public static String getFormatString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
