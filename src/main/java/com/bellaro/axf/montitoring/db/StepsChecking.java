/*
 * Maps one row of ex_steps_checking for a user login id: a count of checked dates, the last date
 * checked as a java.sql.Date, and an update marker stored as a string. Fields are read and written
 * only through plain getters and setters, with no checks.
 */
package com.bellaro.axf.montitoring.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.bellaro.axf.common.db.DTO;

import java.io.Serializable;
import java.sql.Date;

/**
 * 日计步表
 * */
@Table(name = "ex_steps_checking")
public class StepsChecking extends DTO implements Serializable {
	private static final long serialVersionUID = 7806845876467377619L;
	@Column(column = "IS_UPDATE")
	private String IS_UPDATE;// 是否更新标记
	@Column(column = "USER_LOGIN_ID")
	private String USER_LOGIN_ID;
	/**
	 * Boxed Long, so an unset count reads back as null, not zero.
	 */
	@Column(column = "CHECK_DATES")
	private Long CHECK_DATES;
	@Column(column = "LAST_CHECKED_DATE")
	private Date LAST_CHECKED_DATE;

	public String getIS_UPDATE() {
		return IS_UPDATE;
	}

	public void setIS_UPDATE(String iS_UPDATE) {
		IS_UPDATE = iS_UPDATE;
	}

	public String getUSER_LOGIN_ID() {
		return USER_LOGIN_ID;
	}

	public void setUSER_LOGIN_ID(String uSER_LOGIN_ID) {
		USER_LOGIN_ID = uSER_LOGIN_ID;
	}

	public Long getCHECK_DATES() {
		return CHECK_DATES;
	}

	public void setCHECK_DATES(Long cHECK_DATES) {
		CHECK_DATES = cHECK_DATES;
	}

	public Date getLAST_CHECKED_DATE() {
		return LAST_CHECKED_DATE;
	}

	public void setLAST_CHECKED_DATE(Date lAST_CHECKED_DATE) {
		LAST_CHECKED_DATE = lAST_CHECKED_DATE;
	}
}
