/*
 * Wrapper whose data field holds the OrderBean of an order detail reply.
 */
package com.coder.kzxt.entity;

public class OrderResult {
	private OrderBean data;

	public OrderBean getData() {
		return data;
	}
}
