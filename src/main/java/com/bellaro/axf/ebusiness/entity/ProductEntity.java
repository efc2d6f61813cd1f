/*
 * Mutable, serializable holder for one product line: identifiers, name, image URL and decoded
 * Bitmap, prices, quantities, point values and selection flags. Each field has a plain getter and
 * setter that store and return the value as given, with no checks or derived values. Fields
 * therefore start as null or false, and nothing recomputes totals from quantity and price.
 */
package com.bellaro.axf.ebusiness.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable with a fixed serialVersionUID; instances written under one value fail to read back
 * with InvalidClassException once it changes.
 */
public class ProductEntity implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -2159079038833050286L;
	private String productId; // 产品Id
	private String productName; // 产品名称
	private String originalImageUrl; // 产品图片
	/**
	 * Money values are BigDecimal, whose equals also compares scale: 1.0 and 1.00 are unequal by
	 * equals but equal by compareTo, so price comparisons should use compareTo.
	 */
	private BigDecimal defaultPrice; // 产品原价
	private BigDecimal promoPrice; // 产品 促销价格
	private BigDecimal availableToPromiseTotal;
	/**
	 * Held as a String, unlike the BigDecimal freight on OrderEntity, so moving the value between
	 * the two classes needs conversion, and a null or non-numeric string fails there.
	 */
	private String freight;
	private String totalQuantityOrdered;
	private BigDecimal quantity; // 购买数量
	private BigDecimal orderReviewCount;
	private String longDescription; // 产品 长描述
	private Bitmap productImage;

	private BigDecimal displayItemSubTotal;
	private BigDecimal otherAdjustments;
	private String exIsCrossBorder; // 是否跨境
	private String payMethodName; // 付款方式
	/**
	 * price and priceCancel are Strings beside the BigDecimal defaultPrice and promoPrice; they
	 * are set independently and never kept in step with them.
	 */
	private String price;
	/**
	 * Stored as given; no method here computes it or displayItemSubTotal from quantity and price,
	 * so a caller that changes quantity must update them too.
	 */
	private BigDecimal total;


	private BigDecimal minPoints;
	private BigDecimal productPoints;
	/**
	 * A String marker rather than a boolean, so a null value is a third state that any check
	 * comparing text must handle.
	 */
	private String integralIdentification;// 可以参加积分支付标识
	private BigDecimal pointNumber;

	/**
	 * Defaults to false. Its accessors are isCheck and setCheck, which JavaBeans naming reads as a
	 * property called check. isFlag below uses getIsFlag and setIsFlag and reads as isFlag.
	 */
	private boolean isCheck;

	private String priceCancel;

	private boolean isFlag;

	public String getExIsCrossBorder() {
		return exIsCrossBorder;
	}

	public void setExIsCrossBorder(String exIsCrossBorder) {
		this.exIsCrossBorder = exIsCrossBorder;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceCancel() {
		return priceCancel;
	}

	public void setPriceCancel(String priceCancel) {
		this.priceCancel = priceCancel;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

	public BigDecimal getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(BigDecimal defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	public BigDecimal getPromoPrice() {
		return promoPrice;
	}

	public void setPromoPrice(BigDecimal promoPrice) {
		this.promoPrice = promoPrice;
	}

	public BigDecimal getAvailableToPromiseTotal() {
		return availableToPromiseTotal;
	}

	public void setAvailableToPromiseTotal(BigDecimal availableToPromiseTotal) {
		this.availableToPromiseTotal = availableToPromiseTotal;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getTotalQuantityOrdered() {
		return totalQuantityOrdered;
	}

	public void setTotalQuantityOrdered(String totalQuantityOrdered) {
		this.totalQuantityOrdered = totalQuantityOrdered;
	}

	public BigDecimal getOrderReviewCount() {
		return orderReviewCount;
	}

	public void setOrderReviewCount(BigDecimal orderReviewCount) {
		this.orderReviewCount = orderReviewCount;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public Bitmap getProductImage() {
		return productImage;
	}

	public void setProductImage(Bitmap productImage) {
		this.productImage = productImage;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getDisplayItemSubTotal() {
		return displayItemSubTotal;
	}

	public void setDisplayItemSubTotal(BigDecimal displayItemSubTotal) {
		this.displayItemSubTotal = displayItemSubTotal;
	}

	public BigDecimal getOtherAdjustments() {
		return otherAdjustments;
	}

	public void setOtherAdjustments(BigDecimal otherAdjustments) {
		this.otherAdjustments = otherAdjustments;
	}

	public String getPayMethodName() {
		return payMethodName;
	}

	public void setPayMethodName(String payMethodName) {
		this.payMethodName = payMethodName;
	}

	public BigDecimal getMinPoints() {
		return minPoints;
	}

	public void setMinPoints(BigDecimal minPoints) {
		this.minPoints = minPoints;
	}

	public BigDecimal getProductPoints() {
		return productPoints;
	}

	public void setProductPoints(BigDecimal productPoints) {
		this.productPoints = productPoints;
	}

	public BigDecimal getPointNumber() {
		return pointNumber;
	}

	public void setPointNumber(BigDecimal pointNumber) {
		this.pointNumber = pointNumber;
	}




	public String getIntegralIdentification() {
		return integralIdentification;
	}

	public void setIntegralIdentification(String integralIdentification) {
		this.integralIdentification = integralIdentification;
	}

	public void setIsFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	public boolean getIsFlag() {
		return isFlag;
	}
}
