/*
 * Shows the WeChat follow page without a title bar and drives it with a WXAttentionController,
 * registered via setController and then initialised.
 */
package com.bellaro.axf.common.activity;

import android.os.Bundle;
import android.view.Window;

import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.WXAttentionController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * 微信公众号关注
 */
public class WXAttentionActivity extends BasicActivity {
    WXAttentionController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or the platform rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_attention);
        controller = new WXAttentionController(this);
        setController(controller);
        controller.init();
    }
}
