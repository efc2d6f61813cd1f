/*
 * Red-gift claim-method screen that inflates eb_red_gift_get, then creates a
 * RedGiftGettingController, registers it through setOnlyController and calls init, leaving all
 * behaviour to the controller.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.RedGiftGettingController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**领取的方式-界面0
 */
public class RedGiftGettingActivity extends BasicActivity {

	RedGiftGettingController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eb_red_gift_get);
		controller = new RedGiftGettingController(this);
		super.setOnlyController(controller);
		controller.init();

	}

}
