package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.OrderSuccessController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**订单提交成功 (pay the order just placed; back and the UnionPay result go to the controller through
 * BasicActivity)
 */
public class OrderSuccessActivity extends BasicActivity {

	private OrderSuccessController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success);
		controller = new OrderSuccessController(this);
		super.setController(controller);
		controller.init();
	}
}
