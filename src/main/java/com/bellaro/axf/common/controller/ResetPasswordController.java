/*
 * Sets a new password for a user named by the previous screen. init copies the userName entry from
 * the passed ScreenParam into a ForgetPasswordEntity. The button then compares the two password
 * fields and names confirmationPasswordReset, which connect invokes by reflection. That method
 * sends the stored login ID with the new password and reports through ResetPasswordHandler: code 1
 * opens the finish screen and code 2 shows a network-error message.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.SetPasswordFinishActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.entity.ForgetPasswordEntity;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordController extends BaiscController {
	private EditText newpasstext;// 新密码
	private EditText confirmpasstext;// 确认密码
	private Button button;
	/**
	 * Used here only for the login ID, which init fills when a serializable parameter is present.
	 */
	ForgetPasswordEntity entity = new ForgetPasswordEntity();

	public ResetPasswordController(Activity activity) {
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
	public void init() {
		mHandler = new ResetPasswordHandler();
		Serializable s = getSerializable();
		if (s != null) {
			// The parameter is cast to ScreenParam without a type check, and only its userName
			// entry is read.
			ScreenParam screenParam = (ScreenParam) s;
			entity.setUsernametext(screenParam.param.get("userName"));

		}
		newpasstext = (EditText) activity.findViewById(R.id.c_r_p_newpasstext);
		confirmpasstext = (EditText) activity
				.findViewById(R.id.c_r_p_confirmpasstext);
		button = (Button) activity.findViewById(R.id.c_r_p_button);
		button.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				// Only equality is checked, so two empty fields pass and are sent as an empty new
				// password.
				if (!newpasstext.getText().toString()
						.equals(confirmpasstext.getText().toString())) {
					showMessage("两次密码输入不一致");
				} else {
					actionStart("confirmationPasswordReset");
				}
			}
		});
	}

	public void confirmationPasswordReset() {
		Map<String, String> param = new HashMap<String, String>();
		String username = entity.getUsernametext();
		param.put("userLoginId", username);
		param.put("newPassword", newpasstext.getText().toString());
		JSONObject obj;
		Message msg = new Message();
		try {
			obj = super.executeAction("confirmationPasswordReset", param);
			// Any non-success response becomes code 2 and shows the network message whatever the
			// server's reason; an exception, such as a null response, sends no message at all.
			String responseMessage = obj.getString("responseMessage");
			if (responseMessage.equals("success")) {
				msg.what = 1;
				mHandler.sendMessage(msg);
			} else {
				msg.what = 2;
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ResetPasswordHandler extends AxfHandler {

		public ResetPasswordHandler() {
			super(ResetPasswordController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 1:
				jumpScreen(true, false, SetPasswordFinishActivity.class, null);
				break;
			case 2:
				showMessage("啊哦~网络有问题，请一会儿再试~");
				break;
			}
		}

	}
}
