/*
 * Shows the SMS verification layout and hands it to a SmsVerificationController, which is
 * registered through setOnlyController before its init is called.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.SmsVerificationController;
import com.bellaro.axf.framework.activity.BasicActivity;

/** 
 * 短信验证
 */
public class SmsVerificationActivity extends BasicActivity {
	SmsVerificationController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_sms_verification);
		controller = new SmsVerificationController(this);
		super.setOnlyController(controller);
		controller.init();
	}
}
