/*
 * Android Handler base class: each incoming message goes first to the subclass's
 * childHandlerMessage, and then the controller's custom progress dialog is hidden.
 */
package com.bellaro.axf.framework.controller;

import android.os.Handler;
import android.os.Message;

public abstract class AxfHandler extends Handler{

	private BaiscController controller;

	public AxfHandler(BaiscController controller) {
		this.controller = controller;
	}


	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		this.childHandlerMessage(msg);
		// This runs after the subclass hook, so the dialog stays up until the reply has been
		// handled.
		controller.hideCustomProgressDialog();
	}

	public abstract void childHandlerMessage(Message msg);
}
