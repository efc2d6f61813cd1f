/*
 * Handles WeChat SDK callbacks. onCreate registers a WXEntryController with the base activity and
 * initialises it, shows the layout, then has the WeChat API parse the launching intent and call
 * onReq or onResp here. A response is passed to the controller to fetch user info. A later intent
 * goes through the same API handling, and then the activity finishes.
 */
package com.bellaro.axf.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.R;
import com.bellaro.axf.common.controller.WXEntryController;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.framework.activity.BasicActivity;

public class WXEntryActivity extends BasicActivity implements IWXAPIEventHandler {

	/**
	 * Log標識
	 */
	private static String TAG = "WXEntryActivity";

	public static BaseResp mResp = null;

	private IWXAPI api;
	private WXEntryController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = new WXEntryController(this);
		// Registered with the base activity before init and before the progress dialog shown at
		// the end of onCreate.
		super.setController(controller);
		controller.init();
		setContentView(R.layout.wx_main);
		api = WXAPIFactory.createWXAPI(this, WeChatContent.APP_ID, false);
		api.handleIntent(getIntent(), this);
		Log.i(TAG, "onCreate----------------------------->");
		controller.showCustomProgrssDialog("");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it, not the one that first
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "onReq<------------------------------");
	}
	

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		controller.getUserInfo(resp);
	}



}
