/*
 * Counts of signed-in and not-yet-signed students in a roll call, plus the list of those signed
 * in. The counts default to 0 when absent.
 */
package com.coder.kzxt.entity;

import java.util.List;

/** 点名中的签到情况 */
public class SignManageData {
	private int signInNum;
	private int unSignInNum;
	private List<StudentBean> signInList;

	public int getSignInNum() {
		return signInNum;
	}

	public int getUnSignInNum() {
		return unSignInNum;
	}

	public List<StudentBean> getSignInList() {
		return signInList;
	}
}
