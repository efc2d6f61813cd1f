/*
 * Full-screen camera recording screen. onCreate removes the title and status bars, inflates the
 * recording layout, looks up its views and hands the rest to a CsRecordVideoController, which
 * reaches the views through the getters. Button clicks go to the controller. The back key either
 * stops an active recording through the controller or closes the screen.
 */
package com.bellaro.axf.customer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.CsRecordVideoController;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.timmer.RecordingTimer;

/**
 * 录制视频: camera preview (landscape, full screen), record/stop button and camera switch.
 */
public class CsRecordVideoActivity extends BasicActivity {

	private SurfaceView video_record_screen;
	private TextView red_point;
	private TextView rest_time;
	private TextView stop_record_button;
	private View change_caram;

	private CsRecordVideoController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cs_video_recording);
		video_record_screen = (SurfaceView) findViewById(R.id.video_record_screen);
		red_point = (TextView) findViewById(R.id.red_point);
		rest_time = (TextView) findViewById(R.id.rest_time);
		stop_record_button = (TextView) findViewById(R.id.stop_record_button);
		change_caram = findViewById(R.id.change_caram);

		// The controller is created and initialised only after every view field is set, since the
		// getters return whatever the fields hold at that moment.
		controller = new CsRecordVideoController(this);
		super.setOnlyController(controller);
		controller.init();

		// The same button starts the recording and, once shown again, stops it.
		stop_record_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.recordButtonClick(v);
			}
		});
		change_caram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.caramButtonClick(v);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The timer ticks only once the recorder has started; stopping an idle recorder
			// would throw, so an idle screen just closes.
			if (RecordingTimer.timeSize > 0) {
				controller.stopRecording();
			} else {
				finish();
			}
			// Returning without calling super.onKeyDown means the default back handling does not
			// run for this key; all other keys go to super.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public SurfaceView getVideo_record_screen() {
		return video_record_screen;
	}

	public TextView getRed_point() {
		return red_point;
	}

	public TextView getRest_time() {
		return rest_time;
	}

	public TextView getStop_record_button() {
		return stop_record_button;
	}

	public View getChange_caram() {
		return change_caram;
	}
}
