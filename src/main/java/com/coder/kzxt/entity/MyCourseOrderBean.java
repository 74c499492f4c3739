/*
 * Mutable row model for the order list. Order-level fields (id, number, status, payment amounts,
 * item count) sit next to the fields of one item in that order (item id, target id, title, image,
 * price, type, public flag, source). Every value is a String, so amounts and counts must be parsed
 * by whoever uses them. Getters and setters do no checking.
 */
package com.coder.kzxt.entity;

/** 我的订单列表项 */
public class MyCourseOrderBean {
	private String orderId, sn, status, payType, payment, totalPrice, couponPayment, finalPayment, itemCount;
	private String itemId, targetId, title, image, price, itemType, publicCourse, source;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCouponPayment() {
		return couponPayment;
	}

	public void setCouponPayment(String couponPayment) {
		this.couponPayment = couponPayment;
	}

	public String getFinalPayment() {
		return finalPayment;
	}

	public void setFinalPayment(String finalPayment) {
		this.finalPayment = finalPayment;
	}

	public String getItemCount() {
		return itemCount;
	}

	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getPublicCourse() {
		return publicCourse;
	}

	public void setPublicCourse(String publicCourse) {
		this.publicCourse = publicCourse;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
