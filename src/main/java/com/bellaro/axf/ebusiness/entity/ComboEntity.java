package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

/**
 * One combo (package) of a product. The combo spinner shows toString(), so it returns the name.
 */
public class ComboEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productComboId;
	private String productComboName;
	private String productId;

	@Override
	public String toString() {
		return productComboName;
	}

	public String getProductComboId() {
		return productComboId;
	}

	public void setProductComboId(String productComboId) {
		this.productComboId = productComboId;
	}

	public void setProductComboName(String productComboName) {
		this.productComboName = productComboName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
