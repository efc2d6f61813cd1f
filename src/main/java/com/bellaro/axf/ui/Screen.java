/*
 * One page-stack entry pairing a screen's class with its parameters, fixed at construction.
 */
package com.bellaro.axf.ui;

/**
 * 页面堆栈中的一项：页面的类和它的参数.
 */
public class Screen {

	private Class<?> screenClass;

	private ScreenParam param;

	public Screen(Class<?> screenClass, ScreenParam param) {
		this.screenClass = screenClass;
		this.param = param;
	}

	public Class<?> getScreenClass() {
		return screenClass;
	}

	public ScreenParam getParam() {
		return param;
	}
}
