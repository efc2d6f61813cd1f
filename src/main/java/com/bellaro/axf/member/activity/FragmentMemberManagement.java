package com.bellaro.axf.member.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.R;

/**
 * 会员管理 tab of Home: a page that says the member service is coming.
 */
public class FragmentMemberManagement extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_member_management, container, false);
	}
}
