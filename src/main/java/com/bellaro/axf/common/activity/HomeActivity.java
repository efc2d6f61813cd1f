/*
 * Shows the home layout through a HomeController, registered with setController rather than
 * setOnlyController, and then initialised. The back key opens a confirmation dialog: confirm kills
 * the app process, and cancel hides the controller's progress dialog.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.HomeController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 首页
 */
public class HomeActivity extends BasicActivity {
    private HomeController controller;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the controller is created, so it is in place by the time init
        // runs.
        setContentView(R.layout.fragment);
        controller = new HomeController(this);
        setController(controller);
        controller.init();
    }
    // 监听返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // The back key never reaches the base class here and yields false, while other keys return
        // whatever the base handler returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 加载自定义的confirm对话框
            AlertDialogComponent adc = new AlertDialogComponent(HomeActivity.this,
                    "您确定要离开爱信福吗？", ViewContent.INF_I, new AlertDialogComponent.InfButtonClickListener() {
                // 点击确定按钮退出应用程序
                @Override
                public void confirm() {
                    int nPid = android.os.Process.myPid();
                    android.os.Process.killProcess(nPid);
                }

                // 点击取消按钮，让对话框对话框框消失
                @Override
                public void cancel() {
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
