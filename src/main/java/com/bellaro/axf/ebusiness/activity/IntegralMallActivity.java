/*
 * Points-mall screen whose views are bound by xUtils injection and whose behaviour is delegated to
 * an IntegralMallController. onCreate inflates the layout, injects the product list and back
 * label, then creates, registers and initialises the controller. The getters hand out the injected
 * views, and back-label clicks and the hardware back key both go to the controller.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.IntegralMallController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**积分商城
 */
public class IntegralMallActivity extends BasicActivity {
    
	
	private IntegralMallController controller;
	
	@ViewInject(R.id.integral_mall_product_list)
	ListView productList;
	
	@ViewInject(R.id.integral_mall_cart_back)
	TextView integral_mall_cart_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mall);
		// Runs after setContentView because it looks up the annotated ids in the inflated layout,
		// and before the controller is built so the getters already return views rather than null.
		ViewUtils.inject(this);
		controller = new IntegralMallController(this);
		super.setController(controller);
		controller.init();
	}

	public TextView getIntegralMallCartBack(){
		return integral_mall_cart_back;
	}
	
	public ListView getProductList() {
		return productList;
	}
	
	@OnClick(R.id.integral_mall_cart_back)
	public void backButtonClick(View v){
		controller.backButtonClick(v);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean executed = false;
		// Back goes to controller.jumpBackScreen and the default back handling is skipped;
		// executed stays false in this branch.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			controller.jumpBackScreen();
		}else{
			executed = super.onKeyDown(keyCode, event);
		}
		return executed;
	}
	
	
	
}
