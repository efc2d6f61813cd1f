/*
 * Callbacks that ObservableScrollView fires when its scroll position reaches the top or the
 * bottom.
 */
package com.bellaro.axf.component;

/**
 * ObservableScrollView 滚到顶或到底时的监听器.
 */
public interface ScrollViewListener {

	void onScrollTop();

	void onScrollBottom();
}
