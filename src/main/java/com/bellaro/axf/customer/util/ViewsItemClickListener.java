/*
 * Forwards a tap on a list row to the topic detail controller, passing the row's adapter position
 * unchanged so the controller picks the video by index.
 */
package com.bellaro.axf.customer.util;

import android.view.View;
import android.widget.AdapterView;

import com.bellaro.axf.customer.controller.TopicDetailController;

/**
 * A row of a topic's video list opens that video.
 */
public class ViewsItemClickListener implements AdapterView.OnItemClickListener {

	private TopicDetailController controller;

	public ViewsItemClickListener(TopicDetailController controller) {
		this.controller = controller;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		controller.jumpToVideoDetail(position);
	}
}
