/*
 * Shows the WeChat binding layout without a title bar, registers a WXBindController with
 * setOnlyController and then initialises it.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;
import android.view.Window;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.WXBindController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 微信绑定页
 * 
 */
public class WXBindActivity extends BasicActivity{
	WXBindController controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_binding);
		controller = new WXBindController(this);
		super.setOnlyController(controller);
		controller.init();
	}
}
