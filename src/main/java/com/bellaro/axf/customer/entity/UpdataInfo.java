/*
 * Plain holder for the newest app version: whether an update applies, its version number, download
 * location, time and description.
 */
package com.bellaro.axf.customer.entity;

/**
 * 应用的新版本信息.
 */
public class UpdataInfo {

	/**
	 * A string, not a boolean, so callers compare its text.
	 */
	private String isUpdate;

	private String versionNo;

	private String updateUrl;

	/**
	 * Has only a setter; nothing in this class reads it.
	 */
	private String updateTime;

	private String description;

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
