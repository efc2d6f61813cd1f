package com.bellaro.axf.montitoring.component;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bellaro.axf.montitoring.util.CountUtil;

/**
 * 加速器步数识别. Counts a step into CountUtil.counts each time the size of the acceleration rises
 * above the peak level of a step, once it has fallen below the low level since the last step.
 * The one-second timer of the step screen takes the new counts from there.
 */
public class StepDetector implements SensorEventListener {

	/** A step's push-off lifts the acceleration this far above gravity (m/s²). */
	private static final float PEAK = SensorManager.STANDARD_GRAVITY + 2.0f;

	/** Between two steps it falls this far below gravity (m/s²). */
	private static final float LOW = SensorManager.STANDARD_GRAVITY - 1.0f;

	/** True once the acceleration has been low since the last counted step. */
	private boolean ready = true;

	public StepDetector(Context context) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		double size = Math.sqrt(x * x + y * y + z * z);
		if (ready && size > PEAK) {
			CountUtil.counts++;
			ready = false;
		} else if (!ready && size < LOW) {
			ready = true;
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
	}
}
