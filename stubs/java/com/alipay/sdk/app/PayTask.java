// Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app.PayTask): billing stand-in.
// Every payment answers unpaid (resultStatus 6001, user cancelled). Only a test may make the next
// single pay() answer another status through setNextResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextStatus;

	public PayTask(Activity activity) {
	}

	/** Test hook: the next pay() call (one only) answers this resultStatus, e.g. "9000". */
	public static synchronized void setNextResultStatusForTest(String status) {
		nextStatus = status;
	}

	private static synchronized String takeStatus() {
		String s = nextStatus == null ? "6001" : nextStatus;
		nextStatus = null;
		return s;
	}

	/**
	 * No payment page is shown here, unlike the real SDK; the status comes only from a test.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = takeStatus();
		boolean paid = "9000".equals(status);
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
				+ "};result={" + (paid ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
