// UnionPay stand-in for com.unionpay.UPPayAssistEx (the UnionPay plugin is not served by any registry).
// A billing stand-in that takes no payment: startPay answers "cancel" at once, the way the plugin reports
// its result, i.e. to the calling Activity's onActivityResult with the Intent extra "pay_result"; the call
// is posted to the main thread. A context that is not an Activity gets no answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** The request code the answer comes back with. */
	public static final int REQUEST_CODE = 10;

	private UPPayAssistEx() {
	}

	/** Nothing to install: the stand-in is built in. */
	public static void installUPPayPlugin(Context context) {
	}

	public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		if (!(context instanceof Activity)) {
			return;
		}
		final Activity activity = (Activity) context;
		final Intent answer = new Intent();
		answer.putExtra("pay_result", "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliver(activity, answer);
			}
		});
	}

	private static void deliver(Activity activity, Intent answer) {
		for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, answer);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
