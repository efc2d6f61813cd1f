/*
 * Mutable, serializable record of one status entry, holding three Strings (user login, date-time
 * text and description) with plain getters and setters. All three start null, and because the
 * date-time is kept as text, ordering entries by time needs parsing.
 */
package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

public class OrderStatusEntity implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 2568127910426173624L;



	private String statusUserLogin;
	private String statusDatetime;
	private String description;


	public String getStatusUserLogin() {
		return statusUserLogin;
	}

	public void setStatusUserLogin(String statusUserLogin) {
		this.statusUserLogin = statusUserLogin;
	}
	public String getStatusDatetime() {
		return statusDatetime;
	}

	public void setStatusDatetime(String statusDatetime) {
		this.statusDatetime = statusDatetime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
