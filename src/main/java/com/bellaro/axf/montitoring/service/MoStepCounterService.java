/*
 * Runs as a started Android service that feeds accelerometer readings to a StepDetector: onCreate
 * looks up the sensor, onStart registers the detector, and onDestroy unregisters it.
 */
package com.bellaro.axf.montitoring.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.bellaro.axf.montitoring.component.StepDetector;

/**
 * 加速器步数识别
 * */
public class MoStepCounterService extends Service {
	private static final String TAG = "MoStepCounterService";

	private SensorManager mManager = null;
	private Sensor mSensor = null;

	int x = 0;
	int y = 0;
	int z = 0;

	private SensorEventListener lsn = new StepDetector(MoStepCounterService.this);

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate");
		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		mManager.unregisterListener(lsn);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		Log.e(TAG, "onStart");
		// Relies on onCreate having already set mManager and mSensor; SENSOR_DELAY_NORMAL sets the
		// sampling rate.
		mManager.registerListener(lsn, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

}
