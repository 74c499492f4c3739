/*
 * Wrapper for a roll-call timing reply. DataBean keeps the remaining seconds and the sign-in range
 * as strings, so callers must parse them.
 */
package com.coder.kzxt.entity;

public class SignTimeResult {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	/** timeRemaining 点名剩余秒数，signRange 签到范围(米，0为不限) */
	public static class DataBean {
		private String timeRemaining;
		private String signRange;

		public String getTimeRemaining() {
			return timeRemaining;
		}

		public String getSignRange() {
			return signRange;
		}
	}
}
