/*
 * Holds the user name entered on one password-recovery screen so that later screens can read it.
 */
package com.bellaro.axf.common.entity;

/**
 * 找回密码各页面之间传递的用户名.
 */
public class ForgetPasswordEntity {

	private String usernametext;

	public String getUsernametext() {
		return usernametext;
	}

	public void setUsernametext(String usernametext) {
		this.usernametext = usernametext;
	}
}
