/*
 * Order detail carried by OrderResult: the order's fields as strings plus the list of items
 * bought. ItemListBean rows feed OrderDetailAdapter, which reads type and publicCourse to build
 * each row's source line.
 */
package com.coder.kzxt.entity;

import java.util.List;

/** 订单详情；createTime、paidTime为秒级时间戳 */
public class OrderBean {
	private String orderId, sn, status, payment, createTime, paidTime, totalPrice, couponPayment, finalPayment;
	/**
	 * Null unless filled; OrderDetailAdapter needs it non-null.
	 */
	private List<ItemListBean> itemList;

	public String getOrderId() {
		return orderId;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getPayment() {
		return payment;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPaidTime() {
		return paidTime;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public String getCouponPayment() {
		return couponPayment;
	}

	public String getFinalPayment() {
		return finalPayment;
	}

	public List<ItemListBean> getItemList() {
		return itemList;
	}

	/** 订单中的商品（课程或服务） */
	public static class ItemListBean {
		/**
		 * OrderDetailAdapter treats publicCourse "0" as a non-public course, and type "2" under
		 * that as an item showing its publisher.
		 */
		private String itemId, title, picture, price, type, publicCourse, source;

		public String getTitle() {
			return title;
		}

		public String getPicture() {
			return picture;
		}

		public String getPrice() {
			return price;
		}

		public String getType() {
			return type;
		}

		public String getPublicCourse() {
			return publicCourse;
		}

		public String getSource() {
			return source;
		}
	}
}
