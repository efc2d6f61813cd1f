package com.bellaro.axf.ebusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentPersonalmeansController;

/**
 * 个人资料 (personal data tab of the personal centre). Each time the page's view is created a new controller is built on it, and the
 * controller loads its data again.
 */
public class FragmentPersonalmeans extends Fragment {

	private FragmentPersonalmeansController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_personal_data, container, false);
		controller = new FragmentPersonalmeansController(getActivity(), view);
		controller.init();
		return view;
	}

	/**
	 * Camera, gallery and crop results reach the personal centre's activity, which hands them on
	 * here; the controller's method is onActivityResult.
	 */
	public void onMyActivityResult(int requestCode, int resultCode, Intent data) {
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
}
