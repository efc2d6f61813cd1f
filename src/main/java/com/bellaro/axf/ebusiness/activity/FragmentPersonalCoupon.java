package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.FragmentPersonalCouponController;

/**
 * 我的优惠券 (coupon tab of the personal centre). Each time the page's view is created a new controller is built on it, and the
 * controller loads its data again.
 */
public class FragmentPersonalCoupon extends Fragment {

	private FragmentPersonalCouponController controller;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my_coupon, container, false);
		controller = new FragmentPersonalCouponController(getActivity(), view);
		controller.init();
		return view;
	}
}
