/*
 * My-points screen on a plain Activity that only inflates activity_my_points, with no controller
 * or event handling.
 */
package com.bellaro.axf.ebusiness.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bellaro.axf.R;

public class MyPointsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
	}
}
