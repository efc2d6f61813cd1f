/*
 * Receives WeChat payment results. The SDK object parses each delivered intent and calls onResp,
 * which hands the response to the controller.
 */
package com.bellaro.axf.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.WXPayEntryController;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.framework.activity.BasicActivity;

/**
 * WeChat hands the result of a payment to this activity (the SDK requires this exact name); the
 * controller opens the order or goes back.
 */
public class WXPayEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	private IWXAPI api;
	private WXPayEntryController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay);
		controller = new WXPayEntryController(this);
		// The controller is set before handleIntent below, so it exists when onResp is called.
		super.setController(controller);
		api = WXAPIFactory.createWXAPI(this, WeChatContent.APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent returns the newest result when this activity
		// receives another delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// All handling of the result, opening the order or going back, lives in the controller.
		controller.onResp(resp);
	}
}
