package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentPersonalAddressController;

/**
 * 收货地址 (address tab of the personal centre). Each time the page's view is created a new controller is built on it, and the
 * controller loads its data again.
 */
public class FragmentPersonalAddress extends Fragment {

	private FragmentPersonalAddressController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_receipt_address, container, false);
		controller = new FragmentPersonalAddressController(getActivity(), view);
		controller.init();
		return view;
	}
}
