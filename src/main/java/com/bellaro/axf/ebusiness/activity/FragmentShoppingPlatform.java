package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentShoppingPlatformController;

/**
 * 商城首页 (the shop tab of the home screen). Each time the page's view is created a new controller is built on it, and the
 * controller loads its data again.
 */
public class FragmentShoppingPlatform extends Fragment {

	private FragmentShoppingPlatformController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shopping_platform, container, false);
		controller = new FragmentShoppingPlatformController(getActivity(), view);
		controller.init();
		controller.start();
		return view;
	}
}
