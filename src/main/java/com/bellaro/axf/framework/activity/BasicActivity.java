/*
 * Base activity that holds one page controller and passes it three lifecycle events: the back key
 * goes to jumpBackScreen, activity results are forwarded after the superclass sees them, and on
 * destruction the controller's temporary files are released before the superclass tears down. With
 * no controller set, each event falls back to the default behaviour.
 */
package com.bellaro.axf.framework.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.bellaro.axf.framework.controller.BaiscController;

/**
 * 所有页面的父类：保存页面的 controller.
 */
public class BasicActivity extends FragmentActivity {

	private BaiscController controller;

	/**
	 * 设定本页面的 controller.
	 */
	public void setOnlyController(BaiscController controller) {
		this.controller = controller;
	}

	/**
	 * 设定本页面的 controller（与 setOnlyController 相同）.
	 */
	public void setController(BaiscController controller) {
		this.controller = controller;
	}

	public BaiscController getController() {
		return controller;
	}

	/**
	 * 返回键：回到页面堆栈中的上一页面.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the system does not finish the activity a
		// second time; jumpBackScreen calls finish itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && controller != null) {
			controller.jumpBackScreen();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 把结果（例如银联支付结果）交给 controller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (controller != null) {
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 页面销毁时释放 controller 的临时文件.
	 */
	@Override
	protected void onDestroy() {
		if (controller != null) {
			controller.releaseFiles();
		}
		super.onDestroy();
	}
}
