/*
 * Serializable data holder for one comment on a video: its id, time, author login id and text,
 * plus the ids of the video and activity it belongs to.
 */
package com.bellaro.axf.customer.entity;

import java.io.Serializable;

/**
 * 视频评论. One comment on a video.
 */
public class ExVideoComment implements Serializable {

	/**
	 * Fixed so that serialized comments stay readable across rebuilds while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 6610853260416523180L;

	private String commentId;

	/**
	 * Kept as a string; no method here parses it as a time.
	 */
	private String commentTime;

	private String commentUserLoginId;

	private String description;

	private String videoId;

	private String activityId;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentUserLoginId() {
		return commentUserLoginId;
	}

	public void setCommentUserLoginId(String commentUserLoginId) {
		this.commentUserLoginId = commentUserLoginId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
