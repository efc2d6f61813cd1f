/*
 * Counts down a video recording. Each tick blinks the record indicator and updates a
 * remaining-seconds label, a red stop button appears at 54 seconds left, and the controller's
 * stopRecording is called when time runs out.
 */
package com.bellaro.axf.timmer;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.bellaro.axf.customer.controller.CsRecordVideoController;

public class RecordingTimer extends CountDownTimer {
	private TextView btnRecording;
	private int second;// 剩余秒数
	private TextView timeText;
	private TextView stop_record_button;
	private CsRecordVideoController controller;

	public RecordingTimer(CsRecordVideoController controller, TextView btnRecording, TextView timeText,TextView stop_record_button,long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.controller = controller;
		this.btnRecording = btnRecording;
		this.timeText = timeText;
		this.stop_record_button = stop_record_button;
		this.second = 60;
		this.timeSize=0;
	}

	private boolean flg = true;

	public static int timeSize =0; 
	@Override
	public void onTick(long millisUntilFinished) {
		// flg starts true, so the first tick shows the indicator and each later tick flips it,
		// making it blink.
		if (flg) {
			flg = false;
			btnRecording.setVisibility(View.VISIBLE);
		} else {
			btnRecording.setVisibility(View.INVISIBLE);
			flg = true;
		}
		second = (int) (millisUntilFinished / 1000);
		// The button appears only on a tick whose truncated remainder is exactly 54; for example,
		// 54,900 ms gives 54.
		if (second == 54) {
			stop_record_button.setBackgroundColor(Color.parseColor("#d44947"));
			stop_record_button.setVisibility(View.VISIBLE);
		}
		// timeSize is static, so the tick count is shared by every instance and reset to 0 by each
		// new timer.
		timeSize = timeSize +1;
		timeText.setText("还有（" + String.valueOf(second) + "）秒停止\u05b9");
	}

	@Override
	public void onFinish() {
		stop_record_button.setVisibility(View.INVISIBLE);
		btnRecording.setVisibility(View.INVISIBLE);
		controller.stopRecording();
	}
}
