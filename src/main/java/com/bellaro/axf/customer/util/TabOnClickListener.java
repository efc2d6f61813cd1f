/*
 * Handles a click on one tab: after the base class's onClick, it moves the ViewPager with id
 * tab_view to the page index fixed at construction, then hides the controller's progress dialog.
 */
package com.bellaro.axf.customer.util;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bellaro.axf.R;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.controller.TopicPanelController;

public class TabOnClickListener extends VibratorClickListener {

	private TopicPanelController controller;

	private int position;

	public TabOnClickListener(TopicPanelController controller, int position) {
		super(controller);
		this.controller = controller;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		ViewPager viewPager = (ViewPager) controller.getViewById(R.id.tab_view);
		viewPager.setCurrentItem(position);
		controller.hideCustomProgressDialog();
	}
}
