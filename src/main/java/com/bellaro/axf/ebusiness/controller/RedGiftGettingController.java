/*
 * Lets a user claim a red gift: tapping the image sends a GET request to the server and, on
 * success, opens RedGiftCompletedActivity with the amount won. When checkIsPass() holds, the tap
 * goes to login instead. Otherwise a non-cancelable progress dialog is shown and
 * actionStart("catchRedGift") runs catchRedGift. catchRedGift packs the outcome into a Message,
 * with a "success" or "error" tag in obj and either the amount or an error text in its Bundle. The
 * handler then navigates or shows the error, and finally dismisses the dialog.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.SecrityUtil;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.SFProgrssDialog;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.RedGiftCompletedActivity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.net.HttpUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RedGiftGettingController extends BaiscController {

	/**
	 * Message code shared by catchRedGift and the handler's switch.
	 */
	private final int CATCH_RED_GIFT = 0;

	private ImageView rg_catch;
	private TextView o_d_back;

	public RedGiftGettingController(Activity activity) {
		super(activity);
	}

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
		mHandler = new RedGiftGettingHandler();
		o_d_back = (TextView) activity.findViewById(R.id.o_d_back);
		o_d_back.setOnClickListener(new VibratorClickListener(this){
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});
		
		rg_catch = (ImageView) activity.findViewById(R.id.rg_catch);
		rg_catch.setOnClickListener(new VibratorClickListener(this){
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				
				if(checkIsPass()){
					jumpToLogin(null);
				}else{
					
					// The dialog is created once and reused until the handler dismisses it and
					// clears the field.
					if (m_customProgrssDialog == null) {
						m_customProgrssDialog = SFProgrssDialog
								.createProgrssDialog(activity);
					}

					if (m_customProgrssDialog != null) {
						m_customProgrssDialog.setMessage("");
						m_customProgrssDialog.show();
						m_customProgrssDialog.setCancelable(false);
					}
					actionStart("catchRedGift");
				}
				
			}
			
		});
		
	}

	/**
	 * Each failure maps to its own error text: a protocol error, a connect timeout, unparsable
	 * JSON or any other I/O error. ConnectTimeoutException and ClientProtocolException are both
	 * IOException subclasses, so their catches must stay above the IOException catch to keep their
	 * own messages.
	 */
	public void catchRedGift() {
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = CATCH_RED_GIFT;
		DefaultHttpClient client = HttpUtil.getClient(false);
		try {
			// Connect timeout of 10000 ms, that is 10 seconds; only connection setup is bounded
			// here, not the reading of the response.
			client.getParams()
					.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
							10000);// 连接超时时间

			StringBuffer url = new StringBuffer();
			url.append(ViewContent.http);
			url.append("/wechat/control/");
			url.append("appOpenRedpack");

			// 个人登陆ID
			url.append("?userLoginId="
					+ SecrityUtil.makeSecrity(ViewContent.userLoginId, "SECRITY_KEY_PLACEHOLDER"));
			// The full URL, including the login id passed through SecrityUtil.makeSecrity with a
			// fixed key string, is recorded through ExceptionBusiness.recordOperation before
			// sending.
			ExceptionBusiness.recordOperation(url.toString());
			HttpGet get = new HttpGet(url.toString());
			// The Cookie and User-Agent headers are added only when a session id is held.
			if (!"".equals(ViewContent.JSESSIONID)) {
				get.setHeader("Cookie", "JSESSIONID=" + ViewContent.JSESSIONID);
				get.setHeader("User-Agent", "MicroMessenger");
			}
			HttpResponse response = client.execute(get);
			// A 200 reply counts as a win only when its JSON has a non-null amount. Otherwise the
			// server's result text, or a default retry message, becomes the error. Any other
			// status gives the default message.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject jo = new JSONObject(strResult);
				if (jo.isNull("amount")) {
					msg.obj = "error";
					if (!jo.isNull("result")) {
						String msgStr = jo.getString("result");
						data.putString("errorMessage", msgStr);
					}else{
						data.putString("errorMessage", "手慢了！再来一次！");
					}
				}else{
					msg.obj = "success";
					String amount = jo.getString("amount");
					data.putString("amount", amount);
				}
			}else{
				msg.obj = "error";
				data.putString("errorMessage", "手慢了！再来一次！");
			}
		} catch (ClientProtocolException e) {
			msg.obj = "error";
			data.putString("errorMessage", "连接失败！");
		} catch (ConnectTimeoutException e) {
			msg.obj = "error";
			data.putString("errorMessage", "连接超时！请重试！");
		} catch (JSONException e) {
			msg.obj = "error";
			data.putString("errorMessage", "连接错误！");
		} catch (IOException e) {
			msg.obj = "error";
			data.putString("errorMessage", "连接错误！！");
		} finally {
			// Shuts the client's connection manager down on every path, success or failure, before
			// the message is sent.
			client.getConnectionManager().shutdown();
		}
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private class RedGiftGettingHandler extends AxfHandler {

		public RedGiftGettingHandler() {
			super(RedGiftGettingController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case CATCH_RED_GIFT:
				if("success".equals(msg.obj)){
					ScreenParam sp = new ScreenParam();
					String amount = msg.getData().getString("amount");
					sp.param.put("amount", amount);
					// The amount string is carried unchanged to the completion screen under the
					// same "amount" key that screen reads.
					jumpScreen(true, false, RedGiftCompletedActivity.class, sp);
				}else{
					showMessage(msg.getData().getString("errorMessage"));
				}
				// Clearing the field makes the next tap create a fresh dialog.
				if (m_customProgrssDialog != null) {
					m_customProgrssDialog.dismiss();
					m_customProgrssDialog = null;
				}
				break;
			}
		}

	}
}
