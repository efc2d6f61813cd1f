/*
 * Click listener that, after the inherited vibration and shake, opens CommentActivity for one
 * order and passes the order id under the key orOrderId.
 */
package com.bellaro.axf.component;

import android.view.View;

import com.bellaro.axf.ebusiness.activity.CommentActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

/**
 * 打开一个订单的评价页面（参数 orOrderId），评价后回到当前页面.
 */
public class JumpToCommentListener extends VibratorClickListener {

	private final BaiscController owner;

	private final String orderId;

	public JumpToCommentListener(BaiscController controller, String orderId) {
		super(controller);
		// The same controller goes to the parent, but the parent's field is private, so this class
		// keeps its own reference for jumpScreen.
		this.owner = controller;
		this.orderId = orderId;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		ScreenParam sp = new ScreenParam();
		sp.param.put("orOrderId", orderId);
		owner.jumpScreen(true, true, CommentActivity.class, sp);
	}
}
