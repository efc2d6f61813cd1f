/*
 * ViewPager whose finger swiping can be switched off; while swiping is off, pages can still be
 * changed through setCurrentItem.
 */
package com.bellaro.axf.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手指滑动翻页的 ViewPager（主页用）.
 */
public class LazyViewPager extends ViewPager {

	/** 可否滑动翻页. */
	private boolean isCanScroll = true;

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 打开或关闭滑动翻页.
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, super is never called, so the pager neither takes touches away
		// from its pages nor reacts to drags.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
