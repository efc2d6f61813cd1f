/*
 * Sets up the order comment screen: the layout is set first, then a comment controller is created,
 * handed to the base activity and only then initialised.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.CommentController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**订单评价 (opened by JumpToCommentListener with the order id under "orOrderId")
 */
public class CommentActivity extends BasicActivity {

	private CommentController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		controller = new CommentController(this);
		// Done before init, so the base activity already holds this controller while init runs.
		super.setController(controller);
		controller.init();
	}
}
