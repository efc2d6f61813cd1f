package com.bellaro.axf.healthy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.healthy.controller.HlArticleListController;

/**
 * 健康之路 tab of Home: the health articles by type.
 */
public class FragmentHealthyTheRoad extends Fragment {

	private HlArticleListController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_healthy_the_road, container, false);
		controller = new HlArticleListController(getActivity(), view);
		controller.init();
		// start appends to the lists, so it runs once for each view created.
		controller.start();
		return view;
	}
}
