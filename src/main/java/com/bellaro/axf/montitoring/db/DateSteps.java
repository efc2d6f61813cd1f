/*
 * Maps one row of the ex_date_steps table through the xUtils @Table and @Column annotations. Each
 * field is bound to the column named in its annotation, so renaming a field leaves the column
 * unchanged. A row holds a user's totals for one day (steps, distance and moving seconds), plus a
 * finished date, a finished flag and an update marker.
 */
package com.bellaro.axf.montitoring.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.bellaro.axf.common.db.DTO;

import java.io.Serializable;
import java.sql.Date;

/**
 * 日步数表
 * */
@Table(name = "ex_date_steps")
public class DateSteps extends DTO implements Serializable {
	private static final long serialVersionUID = 8478619636539654027L;
	@Column(column = "DS_ID")
	private String dsId;
	@Column(column = "IS_UPDATE")
	private String IS_UPDATE;// 是否更新标记
	@Column(column = "USER_LOGIN_ID")
	private String userLoginId;
	@Column(column = "FINASHED_DATE")
	private Date finashedDate;
	@Column(column = "IS_FINASHED")
	private String isFinashed;
	/**
	 * The three counters are boxed Long, so a row loaded without a value yields null rather than
	 * 0, and callers must check before unboxing.
	 */
	@Column(column = "SECONDS")
	private Long seconds;// 总运动时间，单位是秒
	@Column(column = "DISTANCE")
	private Long distance;
	@Column(column = "STEPS")
	private Long steps;

	public String getIS_UPDATE() {
		return IS_UPDATE;
	}

	public void setIS_UPDATE(String iS_UPDATE) {
		IS_UPDATE = iS_UPDATE;
	}

	public String getDsId() {
		return dsId;
	}

	public void setDsId(String dsId) {
		this.dsId = dsId;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public Date getFinashedDate() {
		return finashedDate;
	}

	public void setFinashedDate(Date finashedDate) {
		this.finashedDate = finashedDate;
	}

	public String getIsFinashed() {
		return isFinashed;
	}

	public void setIsFinashed(String isFinashed) {
		this.isFinashed = isFinashed;
	}

	public Long getSeconds() {
		return seconds;
	}

	public void setSeconds(Long seconds) {
		this.seconds = seconds;
	}

	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

	public Long getSteps() {
		return steps;
	}

	public void setSteps(Long steps) {
		this.steps = steps;
	}
}
