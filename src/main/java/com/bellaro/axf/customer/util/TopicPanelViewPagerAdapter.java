/*
 * Shows a fixed list of ready-made page views in a ViewPager. For a position, the same view object
 * from the list is attached and returned as the page key, and destroyItem detaches it so it can be
 * attached again later.
 */
package com.bellaro.axf.customer.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.axf.customer.controller.TopicPanelController;

import java.util.List;

/**
 * Pages of the topic tabs: the pager views built by TopicPanelController (now, history, health and,
 * when logged in, mine).
 */
public class TopicPanelViewPagerAdapter extends PagerAdapter {

	private List<View> pagers;

	private TopicPanelController controller;

	public TopicPanelViewPagerAdapter(List<View> pagers, TopicPanelController controller) {
		this.pagers = pagers;
		this.controller = controller;
	}

	@Override
	public int getCount() {
		return pagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View pager = pagers.get(position);
		// A view can have only one parent, so this relies on destroyItem having removed the view
		// earlier.
		container.addView(pager);
		return pager;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
