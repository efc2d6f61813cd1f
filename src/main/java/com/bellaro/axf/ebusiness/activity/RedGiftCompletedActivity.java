/*
 * Red-gift "sent" screen that inflates eb_red_gift_complete and delegates all behaviour to a
 * RedGiftCompletedController, registered through setOnlyController before its init is called.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.RedGiftCompletedController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**发送完成-界面1
 */
public class RedGiftCompletedActivity extends BasicActivity{
	
	RedGiftCompletedController controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eb_red_gift_complete);
		controller=new RedGiftCompletedController(this);
		super.setOnlyController(controller);
		controller.init();
	}
	
		

	
}
