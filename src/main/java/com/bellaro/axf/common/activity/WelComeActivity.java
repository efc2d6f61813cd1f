/*
 * Shows the welcome layout under a WelcomeController. Each time the window gains focus, the
 * controller runs its "getUpdateInfo" action. The activity finishes as soon as it stops, and the
 * back key opens a confirmation whose confirm button kills the app process.
 */
package com.bellaro.axf.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.WelcomeController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 欢迎页
 */
public class WelComeActivity extends BasicActivity {
    private WelcomeController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come);
        controller = new WelcomeController(this);
        super.setOnlyController(controller);
        controller.init();

        // 拦截欢迎页的点击事件
        View v = findViewById(R.id.welcome);
        // An empty listener still makes the view clickable, so it takes every tap and nothing
        // behind it gets the tap.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 获得焦点后检查更新
        if (hasFocus) {
            // Focus can come back more than once, for example after a dialog closes, so this
            // action may start repeatedly.
            controller.actionStart("getUpdateInfo");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop drops the welcome screen once another activity covers it, so going
        // back never returns here.
        finish();
    }

    /**
     * Any result from a started activity is dropped here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
    // 监听返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key after the dialog is shown; other keys take the base
        // handler's result.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 加载自定义的confirm对话框
            AlertDialogComponent adc = new AlertDialogComponent(WelComeActivity.this,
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
