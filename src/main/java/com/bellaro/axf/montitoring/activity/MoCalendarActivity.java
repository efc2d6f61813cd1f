package com.bellaro.axf.montitoring.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.montitoring.controller.MoCalendarController;

/**
 * 日历: the streak and award days of a month; a sideways fling changes the month.
 */
public class MoCalendarActivity extends BasicActivity {

	private MoCalendarController controller;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mo_clander);
		controller = new MoCalendarController(this);
		super.setOnlyController(controller);
		controller.init();
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return controller.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch of the screen, the grid's included, goes to the fling detector first.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opened without leaving the step counter, so back just closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
