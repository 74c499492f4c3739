/*
 * Formats seconds since the epoch as device-local time; seconds * 1000 is long arithmetic.
 */
package com.coder.kzxt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/** 秒级时间戳转为 yyyy-MM-dd HH:mm:ss */
	public static String getDateSecond(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}
}
