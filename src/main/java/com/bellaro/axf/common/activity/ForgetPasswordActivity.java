/*
 * Shows the find-password layout and hands the screen to a ForgetPasswordController, which is
 * built, registered through setOnlyController and only then initialised.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.ForgetPasswordController;
import com.bellaro.axf.framework.activity.BasicActivity;

/** 
 * 找回密码
 * 
 */
public class ForgetPasswordActivity extends BasicActivity {
	ForgetPasswordController controller;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_find_password);
		controller = new ForgetPasswordController(this);
		super.setOnlyController(controller);
		controller.init();
	}
}
