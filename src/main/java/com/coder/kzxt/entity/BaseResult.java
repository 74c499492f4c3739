/*
 * Immutable holder for one parsed server reply: the numeric code, the message, the full reply
 * text, and the data part still as a JSON string for later parsing.
 */
package com.coder.kzxt.entity;

/**
 * 接口返回：code、msg，allMsg为完整JSON，data为data部分的JSON字符串
 */
public class BaseResult {
	private int code;
	private String msg;
	private String allMsg;
	private String data;

	public BaseResult(int code, String msg, String allMsg, String data) {
		this.code = code;
		this.msg = msg;
		this.allMsg = allMsg;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getAllMsg() {
		return allMsg;
	}

	public String getData() {
		return data;
	}
}
