/*
 * Comment detail screen: it sets its layout, registers its controller through setOnlyController
 * rather than setController, and initialises it. The back key is handed to the controller's
 * jumpBackScreen instead of the default handling.
 */
package com.bellaro.axf.healthy.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.healthy.controller.HlArticleCommentController;

/**
 * 评论详情
 */
public class HlArticleDetailCommentActivity extends BasicActivity {

	private HlArticleCommentController controller;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hl_article_comment);
		controller = new HlArticleCommentController(this);
		super.setOnlyController(controller);
		controller.init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this stays false, so the key is reported as not consumed. Every other
		// key takes the base activity's result.
		boolean result = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			controller.jumpBackScreen();
		}else{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
