/*
 * Serializable data holder for one topic activity: its ids, name, status and type, description and
 * conclusion, date range, image paths, video count, and a list of its videos that callers fill
 * through the returned list.
 */
package com.bellaro.axf.customer.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 要约活动. One activity (topic) as the server lists it, with the videos of one detail page.
 */
public class ExActivity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after the class is rebuilt, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2273409872655402316L;

	private String activityId;

	private String activityName;

	private String activityStatusId;

	private String activityTypeId;

	private String conclusion;

	/**
	 * createdTime has only a setter, as does webPageImagePath: the value can be stored, but no
	 * method here reads it.
	 */
	private String createdTime;

	private String description;

	/**
	 * The start and end dates are kept as strings; nothing here parses or compares them.
	 */
	private String fromDate;

	private String thruDate;

	private String phoneImagePath;

	/**
	 * A separate count from videoList; setting one does not change the other.
	 */
	private int videoIdCount;

	private String webPageImagePath;

	/**
	 * Videos of this activity; filled by TopicPanelBL.getVideosByActivityId.
	 */
	private List<ExVideo> videoList = new ArrayList<ExVideo>();

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityStatusId() {
		return activityStatusId;
	}

	public void setActivityStatusId(String activityStatusId) {
		this.activityStatusId = activityStatusId;
	}

	public String getActivityTypeId() {
		return activityTypeId;
	}

	public void setActivityTypeId(String activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public String getConclusion() {
		return conclusion;
	}

	public void setConclusion(String conclusion) {
		this.conclusion = conclusion;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getThruDate() {
		return thruDate;
	}

	public void setThruDate(String thruDate) {
		this.thruDate = thruDate;
	}

	public String getPhoneImagePath() {
		return phoneImagePath;
	}

	public void setPhoneImagePath(String phoneImagePath) {
		this.phoneImagePath = phoneImagePath;
	}

	public int getVideoIdCount() {
		return videoIdCount;
	}

	public void setVideoIdCount(int videoIdCount) {
		this.videoIdCount = videoIdCount;
	}

	public void setWebPageImagePath(String webPageImagePath) {
		this.webPageImagePath = webPageImagePath;
	}

	/**
	 * Returns the list itself, which is never null because the field starts as an empty ArrayList.
	 * Callers add to it directly, and it is serialized along with the activity.
	 */
	public List<ExVideo> getVideoList() {
		return videoList;
	}
}
