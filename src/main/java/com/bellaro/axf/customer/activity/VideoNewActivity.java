package com.bellaro.axf.customer.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.VideoNewController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 上传视频: the form, the recordings in the app's files and their preview. Opened with the
 * ScreenParam key "activity" (the topic's id).
 */
public class VideoNewActivity extends BasicActivity {

	private VideoNewController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cs_video_new);
		controller = new VideoNewController(this);
		super.setController(controller);
		controller.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lists the recordings again, e.g. after coming back from CsRecordVideoActivity.
		controller.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes the preview surface once the layout knows its width.
		controller.onChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		controller.mp.release();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			controller.jumpBackScreen();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
