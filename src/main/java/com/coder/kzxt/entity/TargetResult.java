/*
 * Reply model for the order confirm screen: the item being bought, related items that can be
 * added, and usable coupons. PurchaseInfoBean rows go to SubmitOrderAdapter, which compares
 * targetType with SubmitOrderActivity.TARGET_TYPE_SERVICE and parses price as a double.
 * CouponsBean is Serializable because My_Coupons_Activity receives the list through
 * getSerializableExtra and returns one coupon as an extra.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;
import java.util.List;

/** 订单确认页的商品信息 */
public class TargetResult {
	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private PurchaseInfoBean purchaseInfo;// 购买的课程或服务
		private List<PurchaseInfoBean> relateItems;// 可一起购买的相关课程或服务
		private List<CouponsBean> coupons;

		public PurchaseInfoBean getPurchaseInfo() {
			return purchaseInfo;
		}

		public List<PurchaseInfoBean> getRelateItems() {
			return relateItems;
		}

		public List<CouponsBean> getCoupons() {
			return coupons;
		}

		/** targetType 1课程 2服务 */
		public static class PurchaseInfoBean {
			/**
			 * Every field is a String; price must parse as a number for
			 * SubmitOrderAdapter.getSelectPrice.
			 */
			private String targetId, targetType, title, coverImage, price, source, lessonNum, isAlone, canBuyAlone;

			public String getTargetId() {
				return targetId;
			}

			public String getTargetType() {
				return targetType;
			}

			public String getTitle() {
				return title;
			}

			public String getCoverImage() {
				return coverImage;
			}

			public String getPrice() {
				return price;
			}

			public String getSource() {
				return source;
			}

			public String getLessonNum() {
				return lessonNum;
			}

			public String getIsAlone() {
				return isAlone;
			}

			public String getCanBuyAlone() {
				return canBuyAlone;
			}
		}

		public static class CouponsBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String couponId;
			private String value;// 面值

			public String getCouponId() {
				return couponId;
			}

			public String getValue() {
				return value;
			}
		}
	}
}
