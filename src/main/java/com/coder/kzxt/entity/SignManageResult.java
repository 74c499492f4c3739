/*
 * Wrapper whose data field holds the SignManageData of a roll-call status reply.
 */
package com.coder.kzxt.entity;

public class SignManageResult {
	private SignManageData data;

	public SignManageData getData() {
		return data;
	}
}
