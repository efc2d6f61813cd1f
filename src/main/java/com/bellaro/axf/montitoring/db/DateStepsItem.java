/*
 * Maps one row of ex_date_steps_item, a single timed step interval with start and end times,
 * moving seconds, distance and steps, plus an update marker. Its DS_ID column carries the same
 * name as the DS_ID column in DateSteps, and each field uses the column named in its @Column
 * annotation.
 */
package com.bellaro.axf.montitoring.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.bellaro.axf.common.db.DTO;

import java.io.Serializable;

/**
 * 日计步轮询表
 * */
@Table(name = "ex_date_steps_item")
public class DateStepsItem extends DTO implements Serializable {
	private static final long serialVersionUID = 8857122925526058444L;
	@Column(column = "IS_UPDATE")
	private String IS_UPDATE;// 是否更新标记
	@Column(column = "DS_ITEM_ID")
	private String DS_ITEM_ID;
	@Column(column = "DS_ID")
	private String DS_ID;
	/**
	 * Start and end times are kept as plain strings, unlike the java.sql.Date fields of the other
	 * tables, so their format is whatever the writer stores and no date parsing happens here.
	 */
	@Column(column = "START_TIME")
	private String START_TIME;
	@Column(column = "END_TIME")
	private String END_TIME;
	@Column(column = "SECONDS")
	private Long SECONDS;
	@Column(column = "DISTANCE")
	private Long DISTANCE;// 距离
	@Column(column = "STEPS")
	private Long STEPS;

	public String getIS_UPDATE() {
		return IS_UPDATE;
	}

	public void setIS_UPDATE(String iS_UPDATE) {
		IS_UPDATE = iS_UPDATE;
	}

	public String getDS_ITEM_ID() {
		return DS_ITEM_ID;
	}

	public void setDS_ITEM_ID(String dS_ITEM_ID) {
		DS_ITEM_ID = dS_ITEM_ID;
	}

	public String getDS_ID() {
		return DS_ID;
	}

	public void setDS_ID(String dS_ID) {
		DS_ID = dS_ID;
	}

	public String getSTART_TIME() {
		return START_TIME;
	}

	public void setSTART_TIME(String sTART_TIME) {
		START_TIME = sTART_TIME;
	}

	public String getEND_TIME() {
		return END_TIME;
	}

	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}

	public Long getSECONDS() {
		return SECONDS;
	}

	public void setSECONDS(Long sECONDS) {
		SECONDS = sECONDS;
	}

	public Long getDISTANCE() {
		return DISTANCE;
	}

	public void setDISTANCE(Long dISTANCE) {
		DISTANCE = dISTANCE;
	}

	public Long getSTEPS() {
		return STEPS;
	}

	public void setSTEPS(Long sTEPS) {
		STEPS = sTEPS;
	}
}
