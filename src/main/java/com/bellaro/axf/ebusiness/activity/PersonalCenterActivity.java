/*
 * Personal-center screen that inflates activity_collect without a title bar and delegates to a
 * PersonalCenterController registered through setOnlyController. The back key and the results of
 * activities started from here are both forwarded to that controller.
 */
package com.bellaro.axf.ebusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.PersonalCenterController;
import com.bellaro.axf.framework.activity.BasicActivity;

public class PersonalCenterActivity extends BasicActivity  {

	private PersonalCenterController controller;

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed before setContentView, since window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect);
		controller=new PersonalCenterController(this);
		super.setOnlyController(controller);
		controller.init();
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean executed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			controller.jumpBackScreen();
		}else{
			executed = super.onKeyDown(keyCode, event);
		}
		return executed;
	}

	/**
	 * Each result goes to the controller unchanged and the base implementation is not called, so
	 * only the controller acts on it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}
}
