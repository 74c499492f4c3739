/*
 * Forwards verbose messages to Log.v without filtering.
 */
package com.coder.kzxt.utils;

import android.util.Log;

/** 日志 */
public class L {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
