/*
 * Registration-agreement screen: onCreate inflates activity_registration_agreement, then builds a
 * RegistrationAgreementController, registers it with setOnlyController and runs its init, so the
 * layout exists before the controller starts.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.RegistrationAgreementController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**注册协议
 */
public class RegistrationAgreementActivity extends BasicActivity {
	
	private RegistrationAgreementController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_agreement);
		controller=new RegistrationAgreementController(this);
		super.setOnlyController(controller);
		controller.init();
	}
	
}
