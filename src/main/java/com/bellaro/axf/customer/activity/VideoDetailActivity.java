/*
 * Video detail screen: builds and registers its controller, initialises it, then requests the
 * first page of comments; the back key goes to the controller's jumpBackScreen.
 */
package com.bellaro.axf.customer.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.VideoDetailController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 视频详细: one video (ViewContent.ev), its comments and likes.
 */
public class VideoDetailActivity extends BasicActivity {

	private VideoDetailController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_video_detail);
		controller = new VideoDetailController(this);
		super.setController(controller);
		controller.init();
		// Nothing else requests the first page of comments.
		controller.initCommentList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			controller.jumpBackScreen();
			// Super is skipped for the back key, so leaving the screen is left entirely to
			// jumpBackScreen.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
