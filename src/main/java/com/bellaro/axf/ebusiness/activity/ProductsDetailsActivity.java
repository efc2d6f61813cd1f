/*
 * Product detail screen: onCreate inflates products_details and creates, registers with the
 * BasicActivity base and initialises a ProductsDetailsController, while the back key finishes the
 * activity directly.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.ProductsDetailsController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**商品详情
 */
public class ProductsDetailsActivity extends BasicActivity{

	private ProductsDetailsController controller; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_details);
		controller=new ProductsDetailsController(this);
		super.setController(controller);
		controller.init();
	
	}

	/**
	 * onKeyDown:(退出键).
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean executed = false;
		// Back finishes the screen and returns false; any other key gets the default Activity
		// handling and its result.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}else{
			executed = super.onKeyDown(keyCode, event);
		}
		return executed;
	}



	
}
