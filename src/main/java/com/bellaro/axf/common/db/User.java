/*
 * Local database row for the signed-in user: xUtils maps each annotated field to the named column
 * of table USER, with the primary key id inherited from DTO.
 */
package com.bellaro.axf.common.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的登录用户.
 */
@Table(name = "USER")
public class User extends DTO {

	/**
	 * The table uses the column string, not the field name, so changing the string points the
	 * field at a different column.
	 */
	@Column(column = "USER_LOGIN_ID")
	private String userLoginId;

	@Column(column = "PASSWORD")
	private String password;

	@Column(column = "TOKEN")
	private String token;

	@Column(column = "UNIONID")
	private String unionid;

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
