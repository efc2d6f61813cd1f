/*
 * Counts down before a verification code can be sent again, showing the remaining seconds on the
 * text view and keeping it disabled until onFinish restores its label and enables it.
 */
package com.bellaro.axf.timmer;

import android.os.CountDownTimer;
import android.widget.TextView;

public class SendCodeTimer extends CountDownTimer {
	private TextView btnRecording;
	private int second;// 剩余秒数
	private TextView timeText;

	public SendCodeTimer(TextView timeText, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btnRecording = btnRecording;
		this.timeText = timeText;
		this.second = 120;
	}

	private boolean flg = true;

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 119,400 ms shows 119.
		second = (int) (millisUntilFinished / 1000);
		timeText.setText("发送验证码（"  + String.valueOf(second) + "）\u05b9");
		timeText.setEnabled(false);
	}

	@Override
	public void onFinish() {
		timeText.setText("发送验证码");
		timeText.setEnabled(true);
	}
}
