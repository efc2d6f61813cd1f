/*
 * Builds the order details screen in a fixed order: the layout is set, then the controller is
 * created, handed to the base activity and initialised.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.OrderDetailsController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**订单详情 (back and the UnionPay result go to the controller through BasicActivity)
 */
public class OrderDetailsActivity extends BasicActivity {

	private OrderDetailsController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		controller = new OrderDetailsController(this);
		// Must come before init, so the base activity already holds the controller that back
		// presses and payment results are routed to.
		super.setController(controller);
		controller.init();
	}
}
