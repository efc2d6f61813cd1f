/*
 * Staff-mall screen whose views are bound by xUtils injection and whose behaviour lives in a
 * StaffMallalController. onCreate inflates the layout, injects the product list and back label,
 * then creates, registers and initialises the controller. The getters hand out the injected views,
 * and both back-label clicks and the hardware back key are routed to the controller.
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
import com.bellaro.axf.ebusiness.controller.StaffMallalController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**员工商城
 */
public class StaffMallalActivity extends BasicActivity {
    
	private StaffMallalController controller;
	
	@ViewInject(R.id.staff_mallal_product_list)
	ListView staff_mallal_product_list;
	
	@ViewInject(R.id.staff_mallal_back)
	TextView staff_mallal_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff_mallal);
		// Must follow setContentView, because the annotated ids are looked up in the inflated
		// layout; it precedes the controller so the getters no longer return null.
		ViewUtils.inject(this);
		controller = new StaffMallalController(this);
		super.setController(controller);
		controller.init();
	}
	
	public TextView getStaffMallalBack(){
		return staff_mallal_back;
	}
	
	public ListView getStaffMallalProductList() {
		return staff_mallal_product_list;
	}
	
	@OnClick(R.id.staff_mallal_back)
	public void backButtonClick(View v){
		controller.backButtonClick(v);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean executed = false;
		// Back is handled by controller.jumpBackScreen instead of the default finish, and executed
		// stays false; other keys use the base handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			controller.jumpBackScreen();
		}else{
			executed = super.onKeyDown(keyCode, event);
		}
		return executed;
	}
	
}
