package com.bellaro.axf.ebusiness.activity;

import java.util.Calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.bellaro.axf.R;
import com.bellaro.axf.ebusiness.controller.OrderListController;
import com.bellaro.axf.framework.activity.BasicActivity;

/**我的订单 (back and the UnionPay result go to the controller through BasicActivity)
 */
public class OrderListActivity extends BasicActivity {

	private OrderListController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		controller = new OrderListController(this);
		super.setController(controller);
		controller.init();
	}

	/**
	 * The date dialog of the order search (showDialog(DATE_PICKER)). The controller's listener
	 * decides at set time whether the "from" or the "to" date was picked, so one dialog serves both.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == OrderListController.DATE_PICKER) {
			Calendar c = Calendar.getInstance();
			controller.mDatePickerDialog = new DatePickerDialog(this, controller.mDateSetListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			return controller.mDatePickerDialog;
		}
		return super.onCreateDialog(id);
	}
}
