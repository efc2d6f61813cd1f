/*
 * Order-generation screen that inflates generate_order, then hands itself to a
 * GenerateOrderController, registers it with the BasicActivity base and runs its init, leaving all
 * behaviour to the controller.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.GenerateOrderController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**生成订单
 */
public class GenerateOrderActivity extends BasicActivity {
    private   GenerateOrderController  controller ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generate_order);
		controller=new GenerateOrderController(this);
	    super.setController(controller);
	    controller.init();
	}


}
