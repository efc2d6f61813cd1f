/*
 * Article list screen: it uses the fragment_healthy_the_road layout as its content view, then
 * creates its list controller, registers it with the base activity and calls init last.
 */
package com.bellaro.axf.healthy.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.healthy.controller.HlArticleListController;

/**
 * 健康人生文章list
 *    
 */
public class HlArticleListActivity extends BasicActivity {


    private HlArticleListController controller;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_healthy_the_road);
        this.controller = new HlArticleListController(this);
        super.setController(controller);
        this.controller.init();
	}
 
}
