/*
 * Product detail screen for the points mall: onCreate inflates integral_mall_products_details and
 * creates, registers and initialises an IntegralMallProductsDetailController, while the back key
 * simply finishes the activity.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.IntegralMallProductsDetailController;
import com.bellaro.axf.framework.activity.BasicActivity;

public class IntegralMallProductsDetailActivity extends BasicActivity {

	private IntegralMallProductsDetailController controller;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall_products_details);
		controller = new IntegralMallProductsDetailController(this);
		super.setController(controller);
		controller.init();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean executed = false;
		// Back closes the screen with finish without involving the controller; any other key falls
		// through to the default handling and its result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}else{
			executed = super.onKeyDown(keyCode, event);
		}
		return executed;
	}

}
