/*
 * Holds one pickup store as serializable data, with fields set and read one to one. Its toString
 * returns only the store name, which is what list widgets that rely on toString display for each
 * entry.
 */
package com.bellaro.axf.ebusiness.model;

import java.io.Serializable;

import com.bellaro.axf.framework.model.BasicModel;

/**
 * A pickup store. The store spinner shows toString(), so it returns the store name.
 */
public class StoreModel extends BasicModel implements Serializable {

	/**
	 * Kept fixed so a serialized store still reads back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String storeId;
	private String storeName;
	private String contactPerson;
	private String storeProvince;
	private String storeCity;
	private String storeCountry;
	private String storeStreet;

	@Override
	public String toString() {
		// Only the name is returned, so two stores with the same name look identical in the
		// spinner, and storeId is what tells them apart.
		return storeName;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getStoreProvince() {
		return storeProvince;
	}

	public void setStoreProvince(String storeProvince) {
		this.storeProvince = storeProvince;
	}

	public String getStoreCity() {
		return storeCity;
	}

	public void setStoreCity(String storeCity) {
		this.storeCity = storeCity;
	}

	public String getStoreCountry() {
		return storeCountry;
	}

	public void setStoreCountry(String storeCountry) {
		this.storeCountry = storeCountry;
	}

	public String getStoreStreet() {
		return storeStreet;
	}

	public void setStoreStreet(String storeStreet) {
		this.storeStreet = storeStreet;
	}
}
