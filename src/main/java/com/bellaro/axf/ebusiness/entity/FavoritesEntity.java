/*
 * Plain mutable holder for one product record: each private field has a matching getter and setter
 * that store and return the value as given, with no validation, copying or defaults, so every
 * field starts as null until set. Prices and point values are BigDecimal, flags and codes are
 * Strings, and the image can be held both as a URL and as a decoded Bitmap.
 */
package com.bellaro.axf.ebusiness.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable with a fixed serialVersionUID; changing that value makes instances written before
 * the change fail to read back with InvalidClassException.
 */
public class FavoritesEntity implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -953590049252050332L;

	private String productId; // 产品Id

	private String productName; // 产品名称

	private BigDecimal minPoints;

	private BigDecimal productPoints;

	private String originalImageUrl; // 产品图片

	private BigDecimal defaultPrice; // 产品原价

	private BigDecimal promoPrice; // 产品 促销价格

	/**
	 * Kept separate from promoPrice and defaultPrice; no method here chooses between the three
	 * prices, so whichever caller displays them decides which one applies.
	 */
	private BigDecimal specialPromoPrice; // 特价时，显示的价格

	private Bitmap productImage;

	private String exIsCrossBorder; // 是否跨境
	
	/**
	 * Held as a String code rather than a boolean, so checks must compare text, and a null value
	 * is a third case distinct from any code.
	 */
	private String payMethod; //0 不可以使用积分

	private String isPointProduct; //Y 全积分,N非全积分
	public BigDecimal getSpecialPromoPrice() {
		return specialPromoPrice;
	}

	public void setSpecialPromoPrice(BigDecimal specialPromoPrice) {
		this.specialPromoPrice = specialPromoPrice;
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

	public Bitmap getProductImage() {
		return productImage;
	}

	public void setProductImage(Bitmap productImage) {
		this.productImage = productImage;
	}

	public String getExIsCrossBorder() {
		return exIsCrossBorder;
	}

	public void setExIsCrossBorder(String exIsCrossBorder) {
		this.exIsCrossBorder = exIsCrossBorder;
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

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public String getIsPointProduct() {
		return isPointProduct;
	}

	public void setIsPointProduct(String isPointProduct) {
		this.isPointProduct = isPointProduct;
	}
}
