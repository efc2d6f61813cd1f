/*
 * Holds two string flags for a day, whether it is consecutive and a status, as a Serializable
 * value with no table mapping.
 */
package com.bellaro.axf.montitoring.model;

import java.io.Serializable;

public class DayModel implements Serializable {

	private static final long serialVersionUID = 5036011256761144851L;
	private String isLianxu;// 是否连续
	private String status;

	public String getIsLianxu() {
		return isLianxu;
	}

	public void setIsLianxu(String isLianxu) {
		this.isLianxu = isLianxu;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
