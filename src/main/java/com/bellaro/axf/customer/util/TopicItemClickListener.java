/*
 * Forwards a click on a list item to the controller's jumpToDetail, passing the clicked position
 * and the stored list flag.
 */
package com.bellaro.axf.customer.util;

import android.view.View;
import android.widget.AdapterView;

import com.bellaro.axf.customer.controller.TopicPanelController;

public class TopicItemClickListener implements AdapterView.OnItemClickListener {
	private TopicPanelController controller;
	
	private String flg;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		controller.jumpToDetail(position, flg);
	}

}
