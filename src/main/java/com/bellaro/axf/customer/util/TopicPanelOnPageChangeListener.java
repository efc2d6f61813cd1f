package com.bellaro.axf.customer.util;

import android.support.v4.view.ViewPager;

import com.bellaro.axf.customer.controller.TopicPanelController;

/**
 * A tab page that becomes the current one (by swipe or by a tab click) loads its list.
 */
public class TopicPanelOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private TopicPanelController controller;

	public TopicPanelOnPageChangeListener(TopicPanelController controller) {
		this.controller = controller;
	}

	@Override
	public void onPageSelected(int position) {
		controller.topicPagerChanged(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
