/*
 * Shopping-cart screen that inflates activity_shopping_car, then creates a ShoppingCarController,
 * registers it through setController and initialises it; the controller carries all of the
 * screen's behaviour.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.ShoppingCarController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**购物车
 */
public class ShoppingCarActivity extends BasicActivity {

	private ShoppingCarController controller ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_car);
		controller = new ShoppingCarController(this);
		super.setController(controller);
		controller.init();
	}
	

}
