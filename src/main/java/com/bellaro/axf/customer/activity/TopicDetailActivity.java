/*
 * Topic detail screen: builds its controller, registers it with the base activity, initialises it,
 * loads the first page of videos, and sends the back key to the controller's jumpBackScreen.
 */
package com.bellaro.axf.customer.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.TopicDetailController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 要约详细: one topic (ViewContent.exa) with its videos.
 */
public class TopicDetailActivity extends BasicActivity {

	private TopicDetailController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_topic_detail);
		controller = new TopicDetailController(this);
		super.setController(controller);
		controller.init();
		// Nothing else requests the first page of videos.
		controller.initVideoList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			controller.jumpBackScreen();
			// The key is handled here and super is skipped, so leaving the screen depends on
			// jumpBackScreen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
