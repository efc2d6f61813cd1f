/*
 * Holds a favourite product's id, the URL of its image and, once fetched, the image itself, so a
 * list can draw the row before the picture arrives.
 */
package com.bellaro.axf.ebusiness.model;

import android.graphics.Bitmap;

import com.bellaro.axf.framework.model.BasicModel;

/**
 * A favourite product whose image is loaded lazily.
 */
public class FavoritesListItemModel extends BasicModel {

	private String productId;
	private String originalImageUrl;
	/**
	 * Null until something sets it, so readers must handle a row with no bitmap yet.
	 */
	private Bitmap originalImage;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getOriginalImageUrl() {
		return originalImageUrl;
	}

	public void setOriginalImageUrl(String originalImageUrl) {
		this.originalImageUrl = originalImageUrl;
	}

	public Bitmap getOriginalImage() {
		return originalImage;
	}

	public void setOriginalImage(Bitmap originalImage) {
		this.originalImage = originalImage;
	}
}
