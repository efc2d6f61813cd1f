/*
 * Loads the next page of a topic activity list when scrolling stops at the bottom. The flag given
 * at construction picks which TopicPanelContent page index is incremented and which controller
 * action is started.
 */
package com.bellaro.axf.customer.util;

import android.widget.AbsListView;
import android.widget.ListView;

import com.bellaro.axf.customer.controller.TopicPanelController;

public class TopicScrollListener implements AbsListView.OnScrollListener {

	private TopicPanelController controller;

	private ListView listView;

	private String flg;

	public TopicScrollListener(TopicPanelController controller,
			ListView listView, String flg) {
		this.controller = controller;
		this.listView = listView;
		this.flg = flg;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
				listView.getAdapter();
				if ("NOW".equals(flg)) {
					TopicPanelContent.nowListIndex++;
					controller.actionStart("getNowList");
				} else if ("HIS".equals(flg)) {
					TopicPanelContent.hisListIndex++;
					controller.actionStart("getHisList");
				} else if ("HEL".equals(flg)) {
					TopicPanelContent.helListIndex++;
					controller.actionStart("getHelList");
				} else {
					TopicPanelContent.mineListIndex++;
					controller.actionStart("getMineList");
				}
			}
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
