/*
 * Drives a change-password form: init binds the four text fields and the submit button, fills the
 * username with the login id as a read-only field, and checks input on click. When the checks pass
 * it starts the updatePassword action, which sends the four values to the server and reports the
 * outcome as a message code to DataControllerHandler. Code 2 shows success and returns to the
 * previous screen, and code 1 shows failure. The connect methods invoke actions by method name
 * through reflection.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersonalpasswordController extends BaiscController {

	private EditText username_et;

	private EditText pwd_old_et;

	private EditText pwd_new_et;

	private EditText pwd_new_sure_et;

	private Button submit;

	public FragmentPersonalpasswordController(Activity activity, View view) {
		super(activity, view);
		// Stores ViewContent.PD under the key "name" in the parameter map of now during
		// construction.
		now.getParam().param.put("name", ViewContent.PD);
	}

	@Override
	public void connect(String action) {
		try {
			// getMethod resolves only public methods, so an action name such as updatePassword
			// must name a public no-argument method. A missing name, or an exception thrown inside
			// the action, goes to ExceptionBusiness.commitException instead of propagating.
			this.getClass().getMethod(action).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String action, Class[] pType, Object[] param) {
		try {
			this.getClass().getMethod(action, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		mHandler = new DataControllerHandler();
		username_et = (EditText) view.findViewById(R.id.username_et);
		pwd_old_et = (EditText) view.findViewById(R.id.pwd_old_et);
		pwd_new_et = (EditText) view.findViewById(R.id.pwd_new_et);
		pwd_new_sure_et = (EditText) view.findViewById(R.id.pwd_new_sure_et);
		submit = (Button) view.findViewById(R.id.submit);
		username_et.setText(ViewContent.userLoginId);
		// The field cannot be focused by touch, so the userLoginId that gets sent is the login id
		// set on the line above.
		username_et.setFocusableInTouchMode(false);

		submit.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// When checkIsPass() returns true, jumpToLogin(null) is called and none of the
				// field checks run.
				if (checkIsPass()) {
					jumpToLogin(null);
				} else {
					// Only the first empty field, in form order, is reported. The update starts
					// only when the old, new and confirm fields are non-empty and the new password
					// equals the confirmation.
					if ("".equals(username_et.getText().toString())) {
						showMessage("请输入用户名！");
					} else if ("".equals(pwd_old_et.getText().toString())) {
						showMessage("请输入旧密码！");
					} else {
						if (!pwd_old_et.getText().toString()
								.equals(ViewContent.password)) {
							showMessage("输入的旧密码不符合！");
						}

						if ("".equals(pwd_new_et.getText().toString())) {
							showMessage("请输入新密码!");
						} else if ("".equals(pwd_new_sure_et.getText()
								.toString())) {
							showMessage("请输入确认密码!");
						} else if (!pwd_new_et.getText().toString()
								.equals(pwd_new_sure_et.getText().toString())) {
							showMessage("新密码与确认密码不符！");
						} else {
							actionStart("updatePassword");
						}
					}
				}
			}
		});

	}

	public void updatePassword() {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userLoginId", username_et.getText().toString());
			param.put("currentPassword", pwd_old_et.getText().toString());
			param.put("newPassword", pwd_new_et.getText().toString());
			param.put("newPasswordVerify", pwd_new_sure_et.getText().toString());

			JSONObject obj = super.executeAction("updatePassword", param);
			// A null result posts no message, and the exceptions below are only printed, so in
			// those cases the form shows nothing. Any responseMessage other than "success" posts
			// code 1.
			if (obj != null) {
				String responseMessage = obj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class DataControllerHandler extends AxfHandler {
		public DataControllerHandler() {
			super(FragmentPersonalpasswordController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showMessage("修改密码失败！");
				break;
			case 2:
				showMessage("修改密码成功！");
				jumpBackScreen();
				break;
			}
		}
	}
}
