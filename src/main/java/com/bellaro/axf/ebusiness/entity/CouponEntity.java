/*
 * Holds one coupon or coupon type as serializable data. Every value, including amounts, counts and
 * dates, is kept as the text it was set to, and nothing here parses, compares or checks it. Some
 * fields have a setter but no getter.
 */
package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

/**
 * One coupon or coupon type of the personal centre's coupon tabs.
 */
public class CouponEntity implements Serializable {

	/**
	 * Kept fixed so serialized coupons stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String couponTypeId;
	private String couponName;
	private String amount;
	/**
	 * Amounts are strings, so any numeric comparison, such as against an order total, has to parse
	 * them first.
	 */
	private String minOrderAmount;
	private String effectFromDate;
	private String effectThruDate;
	private String couponAmount; // 剩余
	private String couponQuantity; // 已领
	private String canReceiveAmount; // 可领取
	private String imageUrl;
	/**
	 * There are two date pairs, effectFromDate/effectThruDate and fromDate/thruDate. Each is set
	 * on its own, and neither falls back to the other.
	 */
	private String fromDate;
	private String thruDate;
	private String exCdkey; // 激活码
	private String orderId; // 使用的订单

	public String getCouponTypeId() {
		return couponTypeId;
	}

	public void setCouponTypeId(String couponTypeId) {
		this.couponTypeId = couponTypeId;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setMinOrderAmount(String minOrderAmount) {
		this.minOrderAmount = minOrderAmount;
	}

	public void setEffectFromDate(String effectFromDate) {
		this.effectFromDate = effectFromDate;
	}

	public void setEffectThruDate(String effectThruDate) {
		this.effectThruDate = effectThruDate;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getCouponQuantity() {
		return couponQuantity;
	}

	public void setCouponQuantity(String couponQuantity) {
		this.couponQuantity = couponQuantity;
	}

	public String getCanReceiveAmount() {
		return canReceiveAmount;
	}

	public void setCanReceiveAmount(String canReceiveAmount) {
		this.canReceiveAmount = canReceiveAmount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public void setThruDate(String thruDate) {
		this.thruDate = thruDate;
	}

	public String getExCdkey() {
		return exCdkey;
	}

	public void setExCdkey(String exCdkey) {
		this.exCdkey = exCdkey;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
