package com.bellaro.axf.montitoring.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.montitoring.controller.MoMainPageController;

/**
 * 计步 tab of Home: today's steps, the run button, the records and the calendar.
 */
public class FragmentMonitoring extends Fragment {

	private MoMainPageController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_monitoring, container, false);
		controller = new MoMainPageController(getActivity(), view);
		controller.init();
		// start loads the day from the server once for each view created, not on every resume,
		// so coming back from the calendar keeps a running walk.
		controller.start();
		return view;
	}
}
