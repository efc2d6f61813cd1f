/*
 * Holds one video record as plain string fields plus an optional thumbnail bitmap, with a getter
 * and a setter for each field and no logic of its own. In this document it is read by
 * TopicDetailViewListAdapter, which takes each entry of TopicPanelContent.videoList and copies
 * these values into a list row. The class is Serializable, and instances carry the fixed version
 * id declared below.
 */
package com.bellaro.axf.customer.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ExVideo implements Serializable {
	
	/**
	 * Fixed serialization version id; changing it makes streams written with the old id fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 3517075209059827365L;
	
	private String errorMessage;
	
	private String videoId;
	
	private String activityId;
	
	private String videoStatusId;
	
	private String videoPath;
	
	private String recordingPerson;
	
	private String recordingAge;
	
	private String recordingAddress;
	
	private String userLoginId;
	
	private String description;
	
	/**
	 * Kept as text and shown as-is by the topic detail list, so nothing here parses it as a
	 * number.
	 */
	private String favourCount;
	
	private String videoCreateTime;
	
	/**
	 * The topic detail list compares this with exactly "Y" to pick one head background; any other
	 * value, null included, selects the other background.
	 */
	private String gender;
	
	private String job;
	
	private String commentCount;
	
	/**
	 * Relative path; the topic detail list prefixes it with ViewContent.http and stores the result
	 * in VideoContent.imageMap, keyed by the row position.
	 */
	private String videoImagePath;
	
	/**
	 * Optional thumbnail; when it is null the topic detail list shows a placeholder drawable in
	 * its place.
	 */
	private Bitmap videoImage;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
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

	public String getVideoStatusId() {
		return videoStatusId;
	}

	public void setVideoStatusId(String videoStatusId) {
		this.videoStatusId = videoStatusId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getRecordingPerson() {
		return recordingPerson;
	}

	public void setRecordingPerson(String recordingPerson) {
		this.recordingPerson = recordingPerson;
	}

	public String getRecordingAge() {
		return recordingAge;
	}

	public void setRecordingAge(String recordingAge) {
		this.recordingAge = recordingAge;
	}

	public String getRecordingAddress() {
		return recordingAddress;
	}

	public void setRecordingAddress(String recordingAddress) {
		this.recordingAddress = recordingAddress;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFavourCount() {
		return favourCount;
	}

	public void setFavourCount(String favourCount) {
		this.favourCount = favourCount;
	}

	public String getVideoCreateTime() {
		return videoCreateTime;
	}

	public void setVideoCreateTime(String videoCreateTime) {
		this.videoCreateTime = videoCreateTime;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getVideoImagePath() {
		return videoImagePath;
	}

	public void setVideoImagePath(String videoImagePath) {
		this.videoImagePath = videoImagePath;
	}

	public Bitmap getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(Bitmap videoImage) {
		this.videoImage = videoImage;
	}
}
