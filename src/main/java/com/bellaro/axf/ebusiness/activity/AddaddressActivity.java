/*
 * Screen for adding an address: it hides the title bar, inflates activity_add_address, then
 * creates an AddaddressController, registers it with the BasicActivity base and calls its init.
 */
package com.bellaro.axf.ebusiness.activity;

import android.os.Bundle;
import android.view.Window;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.AddaddressController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**添加地址
 */
public class AddaddressActivity extends BasicActivity {

	private AddaddressController controller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		controller = new AddaddressController(this);
		super.setController(controller);
		controller.init();
	}

}
