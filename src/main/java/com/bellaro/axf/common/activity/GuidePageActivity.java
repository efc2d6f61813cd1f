/*
 * Shows the guide page layout and drives it with a GuidePageController that is registered before
 * init runs. The back key is caught and opens a leave-the-app confirmation dialog, while every
 * other key falls through to the base activity.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.GuidePageController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 引导页
 * 
 * 
 */
public class GuidePageActivity extends BasicActivity {
	private GuidePageController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mo_guide_page);
		controller = new GuidePageController(this);
		super.setOnlyController(controller);
		controller.init();
	}
	
	// 监听返回按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the base handler is never called and false is returned, even though the
		// dialog is shown; other keys return the base class result.
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 加载自定义的confirm对话框
			AlertDialogComponent adc = new AlertDialogComponent(
					GuidePageActivity.this,
					"您确定要离开爱信福吗？", ViewContent.INF_I,
					new AlertDialogComponent.InfButtonClickListener() {

						// 点击确定按钮退出应用程序
						@Override
						public void confirm() {
							// Killing this process's own pid ends the whole app at once, not just
							// this activity.
							int nPid = android.os.Process.myPid();
							android.os.Process.killProcess(nPid);
						}

						// 点击取消按钮，让对话框对话框框消失
						@Override
						public void cancel() {
							// Cancel only hides the controller's custom progress dialog, and the
							// screen stays open.
							controller.hideCustomProgressDialog();
						}
					});
			adc.show();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
