/*
 * Password-change screen built on a plain Activity rather than BasicActivity: onCreate hides the
 * title bar before inflating modifity_password, then calls init on its controller field.
 */
package com.bellaro.axf.ebusiness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentPersonalpasswordController;

public class ModifityPasswordActivity extends Activity{

	private FragmentPersonalpasswordController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifity_password);
		controller.init();
	}
}
