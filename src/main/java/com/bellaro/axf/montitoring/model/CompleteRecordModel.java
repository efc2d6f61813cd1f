package com.bellaro.axf.montitoring.model;

import java.io.Serializable;

/**
 * 完成记录. One streak of finished days: a completed one (soId set) or the running one (soId "").
 */
public class CompleteRecordModel implements Serializable {

	private static final long serialVersionUID = -3961386018125283941L;
	private String soId;
	private long days;
	private String startDate;
	private String endDate;
	private String status;// N 奖励未领取 / Y 已领取

	public String getSoId() {
		return soId;
	}

	public void setSoId(String soId) {
		this.soId = soId;
	}

	public long getDays() {
		return days;
	}

	public void setDays(long days) {
		this.days = days;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
