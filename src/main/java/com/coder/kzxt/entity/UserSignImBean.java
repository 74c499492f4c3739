/*
 * IM login details: account type and app id as ints, identifier and user signature as strings,
 * exposed through lower-case getters.
 */
package com.coder.kzxt.entity;

/** 腾讯IM登录信息 */
public class UserSignImBean {
	private int accountType;
	private int sdkAppID;
	private String identifier;
	private String userSig;

	public int getaccountType() {
		return accountType;
	}

	public int getsdkAppID() {
		return sdkAppID;
	}

	public String getidentifier() {
		return identifier;
	}

	public String getuserSig() {
		return userSig;
	}
}
