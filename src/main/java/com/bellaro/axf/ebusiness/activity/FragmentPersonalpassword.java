package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentPersonalpasswordController;

/**
 * 修改密码 (password tab of the personal centre). Each time the page's view is created a new controller is built on it, and the
 * controller loads its data again.
 */
public class FragmentPersonalpassword extends Fragment {

	private FragmentPersonalpasswordController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.modifity_password, container, false);
		controller = new FragmentPersonalpasswordController(getActivity(), view);
		controller.init();
		return view;
	}
}
