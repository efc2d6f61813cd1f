/*
 * Serializable holder for one day's walk. It has an id, a date string, a step count and a
 * distance, with plain getters and setters.
 */
package com.bellaro.axf.montitoring.model;

import java.io.Serializable;

/**
 * 走步记录. Steps and metres walked on one day.
 */
public class WalkingRecordModel implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 2718265310893017448L;
	private String dsId;
	private String date;
	private long steps;
	/**
	 * The distance in metres, under the name as spelled.
	 */
	private long distence;// 米

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getSteps() {
		return steps;
	}

	public void setSteps(long steps) {
		this.steps = steps;
	}

	public long getDistence() {
		return distence;
	}

	public void setDistence(long distence) {
		this.distence = distence;
	}
}
