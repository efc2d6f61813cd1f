/*
 * Video detail screen: it sets its layout, adds the hardware-acceleration window flag, and then
 * creates, registers and initialises its controller. When paused, it reloads the controller's
 * video before the base pause runs.
 */
package com.bellaro.axf.healthy.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.healthy.controller.HealthyVideoDetailController;

/**
 * 健康卫视视频详情
 *    
 *    
 */
public class HealthyVideoDetailActivity extends BasicActivity {

	private HealthyVideoDetailController controller;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.hl_video_detail);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		controller = new HealthyVideoDetailController(this);
		super.setController(controller);
		controller.init();
	}
	@Override
 	protected void onPause(){
		// The reload is called before super.onPause, so it still happens while the activity is in
		// its resumed state.
		controller.video.reload();
	  	super.onPause();
	 }
}
