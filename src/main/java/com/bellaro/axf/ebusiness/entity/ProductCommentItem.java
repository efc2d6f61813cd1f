/*
 * Holds one product review as serializable data. The nickname, posting time and text are plain
 * strings passed through unchanged, and the review adapter reads all three to fill one row.
 */
package com.bellaro.axf.ebusiness.entity;

import java.io.Serializable;

/**
 * One review of a product.
 */
public class ProductCommentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nickName;
	/**
	 * The time stays the text it was given, with no parsing or formatting here.
	 */
	private String postedDateTime;
	private String comment;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPostedDateTime() {
		return postedDateTime;
	}

	public void setPostedDateTime(String postedDateTime) {
		this.postedDateTime = postedDateTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
