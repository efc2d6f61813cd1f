/*
 * Pairs one home tab's Fragment with the RadioButton that selects it; both are fixed at
 * construction and can only be read afterwards.
 */
package com.bellaro.axf.common.model;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;

/**
 * 主页的一个页签：页面 Fragment 与它的按钮.
 */
public class HomeMenuMobile {

	private Fragment fragment;

	private RadioButton rb;

	public HomeMenuMobile(Fragment fragment, RadioButton rb) {
		this.fragment = fragment;
		this.rb = rb;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public RadioButton getRb() {
		return rb;
	}
}
