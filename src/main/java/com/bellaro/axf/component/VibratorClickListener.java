/*
 * Base click listener: each click vibrates for 30 ms, shakes the clicked view and then calls
 * myClick. The flag passed to myClick is false for a click that comes within 500 ms of the
 * previous one.
 */
package com.bellaro.axf.component;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.controller.BaiscController;

/**
 * 点击反馈：振动并晃动被点击的视图.
 * 字段都是 private，名字也不与 BaiscController 的成员相同：匿名子类里不加限定的名字指外层的 controller.
 */
public class VibratorClickListener implements View.OnClickListener {

	private final BaiscController ctl;

	/** 上次点击的时间，用来挡住连击. */
	private long lastClick = 0;

	public VibratorClickListener(BaiscController controller) {
		this.ctl = controller;
	}

	@Override
	public void onClick(View v) {
		long t = System.currentTimeMillis();
		// The first click passes because lastClick starts at 0. Clicks at 1000 and 1300 ms are 300
		// ms apart, so the second is flagged. The time is stored even for flagged clicks, so a
		// steady run of fast clicks stays flagged.
		boolean isLoaded = t - lastClick > 500;
		lastClick = t;
		shake(v);
		myClick(v, isLoaded);
	}

	/**
	 * 振动，并让视图晃动一下.
	 */
	public void shake(View v) {
		Vibrator vibrator = (Vibrator) ctl.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(30);
		}
		if (v != null) {
			Animation anim = AnimationUtils.loadAnimation(ctl.getActivity(), R.anim.button_shake);
			v.startAnimation(anim);
		}
	}

	/**
	 * 点击后的处理（子类按需覆盖）.
	 *
	 * @param isLoaded 不是连击
	 */
	protected void myClick(View v, boolean isLoaded) {
	}
}
