/*
 * Shows the layout for a finished password reset and runs it through a
 * SetPasswordFinishController, which is created, registered with setOnlyController, then
 * initialised.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.SetPasswordFinishController;
import com.bellaro.axf.framework.activity.BasicActivity;

/** 
 * 重置密码完成
 */
public class SetPasswordFinishActivity extends BasicActivity {

	SetPasswordFinishController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_setpassword_finish);
		controller = new SetPasswordFinishController(this);
		super.setOnlyController(controller);
		controller.init();
	}
}
