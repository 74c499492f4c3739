// Stand-in for the SinVoice sound-code library (com.libra.sinvoice.LogHelper): debug log.
package com.libra.sinvoice;

import android.util.Log;

public class LogHelper {
	public static int d(String tag, String msg) {
		return Log.d(tag, msg);
	}
}
