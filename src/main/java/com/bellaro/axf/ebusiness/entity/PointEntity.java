/*
 * Holds one serializable line of a points history: an integer point amount, a time text and a
 * source text, each returned exactly as set.
 */
package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

/**
 * One line of the points history.
 */
public class PointEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a primitive int, so it reads 0 until it is set.
	 */
	private int points;
	private String importTime;
	private String comment; // 来源

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getImportTime() {
		return importTime;
	}

	public void setImportTime(String importTime) {
		this.importTime = importTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
