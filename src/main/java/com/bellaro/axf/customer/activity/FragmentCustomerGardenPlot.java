package com.bellaro.axf.customer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.TopicPanelController;

/**
 * 要约 tab of Home: the topic lists (now, history, health, mine).
 */
public class FragmentCustomerGardenPlot extends Fragment {

	private TopicPanelController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customer_garden_plot, container, false);
		// The controller is not registered on the host: Home's own controller stays the
		// activity's controller.
		controller = new TopicPanelController(getActivity(), view);
		controller.init();
		controller.initAction();
		return view;
	}
}
