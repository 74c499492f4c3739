/*
 * Holds the roll-call number returned when a roll call is started, read through getsignInNumber.
 */
package com.coder.kzxt.entity;

/** 发起点名返回的点名号 */
public class SignBean {
	private String signInNumber;

	public String getsignInNumber() {
		return signInNumber;
	}
}
