/*
 * Article detail screen: it sets its layout, creates its controller with this activity, registers
 * the controller with the base activity through setController, and only then calls init.
 */
package com.bellaro.axf.healthy.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.healthy.controller.HealthyArticleDetailController;

/**
 * 活动详情
 *    
 *    
 */
public class HealthyArticleDetailActivity extends BasicActivity {

    private HealthyArticleDetailController controller;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hl_article_detail);
        controller = new HealthyArticleDetailController(this);
		super.setController(controller);
		controller.init();
	}

}
