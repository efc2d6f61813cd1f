// Alipay stand-in for com.alipay.sdk.app.PayTask (the Alipay SDK is not served by any registry).
// A billing stand-in that takes no payment: pay() answers at once, in Alipay's result format, that the
// user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** The result of paying {@code orderInfo}: always "cancelled by the user", nothing paid. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
