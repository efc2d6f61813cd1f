package com.bellaro.axf.montitoring.util;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.bellaro.axf.montitoring.component.WaveView;

/**
 * Moves the WaveView's water from the level {@link #from} to the level {@link #to} (shares of the
 * day's step goal), rolling its waves on by one wave length meanwhile. The step screen calls
 * start() on every tick with the new steps, so the water rolls while one walks.
 */
public class WaveHelper {

	public static float from = 0;

	public static float to = 0;

	/** One tick of the step timer. */
	private static final long DURATION = 1000;

	private WaveView waveView;

	private ValueAnimator levelAnimator;

	private ValueAnimator shiftAnimator;

	public WaveHelper(WaveView waveView) {
		this.waveView = waveView;
	}

	public void start() {
		if (levelAnimator != null) {
			// The last move finishes at once at its own level, where this one begins.
			levelAnimator.end();
		}
		if (shiftAnimator != null) {
			shiftAnimator.cancel();
		}
		levelAnimator = ValueAnimator.ofFloat(from, to);
		levelAnimator.setDuration(DURATION);
		levelAnimator.setInterpolator(new DecelerateInterpolator());
		levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveView.setWaterLevelRatio((Float) animation.getAnimatedValue());
			}
		});
		float shift = waveView.getWaveShiftRatio();
		shiftAnimator = ValueAnimator.ofFloat(shift, shift + 1f);
		shiftAnimator.setDuration(DURATION);
		shiftAnimator.setInterpolator(new LinearInterpolator());
		shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
			}
		});
		levelAnimator.start();
		shiftAnimator.start();
	}
}
