/*
 * ScrollView that tells a listener, on each scroll change, whether it has reached the top or the
 * bottom.
 */
package com.bellaro.axf.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚到顶或到底时通知监听器的 ScrollView.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener = null;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener == null) {
			return;
		}
		if (y == 0) {
			scrollViewListener.onScrollTop();
		} else if (getChildCount() > 0) {
			View child = getChildAt(getChildCount() - 1);
			// The bottom counts as reached when the last child's bottom edge is not below the
			// visible bottom: a child bottom of 2000, height 800 and y 1200 give 0, so
			// onScrollBottom fires, and it fires again on each later change that still meets this
			// test.
			if (child.getBottom() - (getHeight() + y) <= 0) {
				scrollViewListener.onScrollBottom();
			}
		}
	}
}
