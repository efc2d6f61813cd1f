/*
 * Holds one shipping address as plain serializable data. Each name, code and id is set and read
 * one to one with no checks, so every value, including the default flag, is whatever the caller
 * put in.
 */
package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

/**
 * One shipping address of the user, as showPostalAddress lists it.
 */
public class AddressEntity implements Serializable {

	/**
	 * Kept fixed so a serialized address still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String person; // 收货人 (attnName)
	private String postalCode;
	private String contactMechId;
	private String provice; // 省
	private String city; // 市
	private String area; // 区
	private String address1; // 详细地址
	private String phoneNumber;
	/**
	 * The codes sit beside the matching names, and setting a name does not update its code or the
	 * other way round.
	 */
	private String proviceCode;
	private String cityCode;
	private String areaCCode;
	/**
	 * This is a primitive, so a new address is not the default until setDef(true) is called.
	 */
	private boolean def; // 默认地址

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getContactMechId() {
		return contactMechId;
	}

	public void setContactMechId(String contactMechId) {
		this.contactMechId = contactMechId;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getProviceCode() {
		return proviceCode;
	}

	public void setProviceCode(String proviceCode) {
		this.proviceCode = proviceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAreaCCode() {
		return areaCCode;
	}

	public void setAreaCCode(String areaCCode) {
		this.areaCCode = areaCCode;
	}

	public boolean isDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}
}
