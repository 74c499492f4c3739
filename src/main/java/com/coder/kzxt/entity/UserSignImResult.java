/*
 * Wrapper whose data field holds the UserSignImBean of an IM login reply.
 */
package com.coder.kzxt.entity;

public class UserSignImResult {
	private UserSignImBean data;

	public UserSignImBean getData() {
		return data;
	}
}
