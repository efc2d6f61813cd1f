/*
 * Maps one row of ex_steps_ongoing for a user's exercise still in progress: its own id, the user
 * login id, start and end dates, a day count and a status string, plus an update marker. Nothing
 * here ties DAYS to the two dates, so any code that changes one must keep the others consistent
 * itself.
 */
package com.bellaro.axf.montitoring.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.bellaro.axf.common.db.DTO;

import java.io.Serializable;
import java.sql.Date;

/**
 * 运动进行中的运动表
 * */

@Table(name = "ex_steps_ongoing")
public class StepsOngoing extends DTO implements Serializable {
	private static final long serialVersionUID = 7875632832654203174L;
	@Column(column = "IS_UPDATE")
	private String IS_UPDATE;// 是否更新标记
	@Column(column = "SO_ID")
	private String SO_ID;
	@Column(column = "USER_LOGIN_ID")
	private String USER_LOGIN_ID;
	@Column(column = "START_DATE")
	private Date START_DATE;
	@Column(column = "END_DATE")
	private Date END_DATE;
	@Column(column = "DAYS")
	private Long DAYS;
	/**
	 * STATUS is a free string; this class accepts any value and defines no allowed set.
	 */
	@Column(column = "STATUS")
	private String STATUS;

	public String getIS_UPDATE() {
		return IS_UPDATE;
	}

	public void setIS_UPDATE(String iS_UPDATE) {
		IS_UPDATE = iS_UPDATE;
	}

	public String getSO_ID() {
		return SO_ID;
	}

	public void setSO_ID(String sO_ID) {
		SO_ID = sO_ID;
	}

	public String getUSER_LOGIN_ID() {
		return USER_LOGIN_ID;
	}

	public void setUSER_LOGIN_ID(String uSER_LOGIN_ID) {
		USER_LOGIN_ID = uSER_LOGIN_ID;
	}

	public Date getSTART_DATE() {
		return START_DATE;
	}

	public void setSTART_DATE(Date sTART_DATE) {
		START_DATE = sTART_DATE;
	}

	public Date getEND_DATE() {
		return END_DATE;
	}

	public void setEND_DATE(Date eND_DATE) {
		END_DATE = eND_DATE;
	}

	public Long getDAYS() {
		return DAYS;
	}

	public void setDAYS(Long dAYS) {
		DAYS = dAYS;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
}
