/*
 * Shows the amount of a received red gift, prefixed with ¥. The amount comes from the "amount"
 * entry of the ScreenParam passed by the previous screen. A back button returns to the earlier
 * screen.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;

public class RedGiftCompletedController extends BaiscController {
	
	private TextView rg_amount;
	private TextView o_d_back;

	public RedGiftCompletedController(Activity activity) {
		super(activity);
	}

	/**
	 * Both connect overloads call a public method of this class by name through reflection, with
	 * no arguments or with the given types and values; any failure goes to
	 * ExceptionBusiness.commitException.
	 */
	@Override
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			this.getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		mHandler = new RedGiftCompletedHandler();
		
		rg_amount = (TextView) activity.findViewById(R.id.rg_amount);
		o_d_back = (TextView) activity.findViewById(R.id.o_d_back);
		
		Serializable s = getSerializable();
		// Without a parameter, the amount text stays as laid out and the back button gets no click
		// listener.
		if(s!=null){
			ScreenParam param = (ScreenParam)s;
			String amount = param.param.get("amount");
			rg_amount.setText("¥"+amount);

			o_d_back.setOnClickListener(new VibratorClickListener(this){
				@Override
				public void onClick(View v) {
					super.onClick(v);
					jumpBackScreen();
				}
			});
		}
	}
	
	/**
	 * Set as mHandler in init; it reads the message code but acts on no message.
	 */
	private class RedGiftCompletedHandler extends AxfHandler{

		public RedGiftCompletedHandler() {
			super(RedGiftCompletedController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			int what = msg.what;
		}
		
		
	}
}
