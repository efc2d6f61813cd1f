/*
 * Ends the password reset: init wires the single button to leave for the login screen, with no
 * request or input involved.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.BaiscController;

public class SetPasswordFinishController extends BaiscController {
	private Button button;
	public SetPasswordFinishController(Activity activity) {
		super(activity);
	}

	@Override
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		button = (Button) activity.findViewById(R.id.c_s_f_button);
		button.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				// No check or server call happens here; jumpScreen receives LoginActivity
				// directly, with the same flags the reset screen uses.
				jumpScreen(true, false, LoginActivity.class, null);
			}
		});
	}
}
