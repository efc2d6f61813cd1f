/*
 * Shows the reset-password layout and gives the screen to a ResetPasswordController, which is
 * registered through setOnlyController before its init is called.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.ResetPasswordController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 重设密码
 * 
 */
public class ResetPasswordActivity extends BasicActivity {
	ResetPasswordController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_reset_password);
		controller = new ResetPasswordController(this);
		super.setOnlyController(controller);
		controller.init();
	}
}
