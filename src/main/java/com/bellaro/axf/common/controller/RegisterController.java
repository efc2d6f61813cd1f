/*
 * Runs the account registration screen. init binds the form views and attaches three click
 * listeners: one opens the agreement screen, one validates the form before naming register, and
 * one checks the phone format before naming checkPhoneNumber. connect turns such names into
 * reflective calls. The worker methods call executeAction and report back through Messages to
 * RegisterHandler, with code 3 for the phone check and code 1 for registration. Sending a
 * verification code is a chain: a successful phone check starts the countdown timer and only then
 * names sendCode. A failed registration passes its text through the error field rather than the
 * message.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.CodecheckUtil;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.RegistrationAgreementActivity;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.timmer.SendCodeTimer;
import com.bellaro.axf.ui.DensityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController extends BaiscController {

	private TextView register;
	private Button btnLogin;
	private EditText userLoginId;
	private EditText currentPassword;
	private EditText currentPasswordVerify;
	private EditText phoneNumber;
	private EditText verification;
	private EditText register_trueName;
	private EditText register_cardId;
	private TextView sendCode;
	private LinearLayout screenLogin;
	private LinearLayout screenRegiste;
	private LinearLayout imageLogo;
	/**
	 * Server error text from a failed register call; it is set before the code 1 message is sent
	 * because the handler reads this field, not msg.obj, in its failure branch.
	 */
	private String error;
	private SendCodeTimer sct;
	/**
	 * Rebuilt from CodecheckUtil.regEx on each register click and kept only so the matcher can
	 * test the login ID.
	 */
	private Pattern pattern;
	private Matcher matcher;

	public RegisterController(Activity activity) {
		super(activity);
	}

	/**
	 * Looks up a public no-argument method with the given name on the runtime class and invokes
	 * it; an unknown name, or any exception thrown inside the method, is caught here and handed to
	 * ExceptionBusiness rather than propagated.
	 */
	@Override
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * Must run before any worker method, since every view field and mHandler stays null until it
	 * assigns them.
	 */
	@Override
	public void init() {
		mHandler = new RegisterHandler();
		userLoginId = (EditText) activity.findViewById(R.id.tv_login);
		currentPassword = (EditText) activity.findViewById(R.id.password);
		currentPasswordVerify = (EditText) activity.findViewById(R.id.password2);
		phoneNumber = (EditText) activity.findViewById(R.id.phone);
		verification = (EditText) activity.findViewById(R.id.verification);
		register_trueName = (EditText) activity.findViewById(R.id.register_trueName);
		register_cardId = (EditText) activity.findViewById(R.id.register_cardId);

		register = (TextView) activity.findViewById(R.id.register_tv);
		screenLogin = (LinearLayout) activity.findViewById(R.id.screen_login);
		screenRegiste = (LinearLayout) activity.findViewById(R.id.screen_registe);
		imageLogo = (LinearLayout) activity.findViewById(R.id.image_logo);
		register.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpScreen(true, true, RegistrationAgreementActivity.class, null);
			}
		});

		btnLogin = (Button) activity.findViewById(R.id.btnRegist);
		btnLogin.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Checks run in a fixed order and stop at the first failure, so the user sees one
				// message per click and register is named only when every check passes.
				if ("".equals(userLoginId.getText().toString())) {
					showMessage("请输入个人账户！");
					return;
				} else {
					pattern = Pattern.compile(CodecheckUtil.regEx);
			        matcher = pattern.matcher(userLoginId.getText().toString());
					// find() succeeds on a match anywhere in the text unless the pattern itself is
					// anchored, so the length and character rule depends on how regEx is written.
					if (!matcher.find()) {
						showMessage("个人账户,5-20位字符，支持英文、数字以及“_”组合，不允许特殊符号！");
						return;
					}
				}
				if ("".equals(currentPassword.getText().toString())) {
					showMessage("请输入密码！");
					return;
				}
				if ("".equals(currentPasswordVerify.getText().toString())) {
					showMessage("请输入确认密码！");
					return;
				}

				if (!currentPassword.getText().toString().equals(currentPasswordVerify.getText().toString())) {
					showMessage("密码不一致，请重新输入！");
					return;
				}
				// Name and ID number are both-or-neither: filling exactly one of them is rejected
				// here, while leaving both empty is allowed.
				if(!"".equals(register_cardId.getText().toString()) &&  "".equals(register_trueName.getText().toString()) ){
					showMessage("姓名不能为空！");
					return;
				}
				if(!"".equals(register_trueName.getText().toString()) && "".equals(register_cardId.getText().toString())){
					showMessage("身份证号不能为空！");
					return;
				}
				// Only lengths 15 or 18 reach iDCardValidate; a 16-character entry, for example,
				// stops at the length message. A ParseException from the validator is reported as
				// a birth-date range error and a NumberFormatException as a request for digits.
				if(register_cardId.getText().toString().length()!=0){
					if(register_cardId.getText().toString().length()==15 || register_cardId.getText().toString().length()==18){
						try {
							if(!CodecheckUtil.iDCardValidate(register_cardId.getText().toString())){
								showMessage("输入身份证的格式不正确！");
								return;
							}
						} catch (ParseException e) {
							showMessage("身份证出生年月日不在有效范围！");
							return;
						} catch (NumberFormatException e) {
							showMessage("请输入数字！");
							return;
						}
					}else{
						showMessage("身份证号码长度应该为15位或18位！");
						return;
					}
				}
				if ("".equals(phoneNumber.getText().toString())) {
					showMessage("请输入手机号码！");
					return;
				}
				if ("".equals(verification.getText().toString())) {
					showMessage("请输入验证码！");
					return;
				}
				// Phone format is not rechecked here; only the send-code listener tests it with
				// DensityUtil.isMobile.
				actionStart("register");
			}
		});

		sendCode = (TextView) activity.findViewById(R.id.send_code);
		// Built once here with 120000 and 1000, and started only from the handler after a
		// successful phone check.
		sct = new SendCodeTimer(sendCode, 120000, 1000);
		sendCode.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A malformed number never reaches the server; a well-formed one triggers the
				// availability check, whose handler then decides whether a code is sent.
				if(DensityUtil.isMobile(phoneNumber.getText().toString())){
					actionStart("checkPhoneNumber");
				}else{
					showMessage("请输入正确的手机号！");
				}
			}

		});
	}
    /**
     * 判断送验证码的按钮是否可用
     */
	public void checkPhoneNumber(){
		Map<String, String> param = new HashMap<String, String>();
		param.put("phoneNumber", phoneNumber.getText().toString());
		JSONObject obj;
		// msg.obj carries "success", the server's errorMessage, or a fixed network message; any
		// exception, including a null response or a missing key, yields the network message, so
		// the handler gets a code 3 message on every path.
		Message msg = new Message();
		msg.what = 3;
		try {
			obj = super.executeAction("checkUserPhoneNumberJson", param);
			if("success".equals(obj.getString("responseMessage"))){
				msg.obj = "success";
			}else{
				msg.obj = obj.getString("errorMessage");
			}
		} catch (Exception e) {
			msg.obj = "连接服务器失败，请检查网络！";
		}
		mHandler.sendMessage(msg);
	}
	/**
	 * 按钮可用后，调用该方法发送验证码
	 */
	public void sendCode() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phoneNumber", phoneNumber.getText().toString());
		try {
			// The response is discarded and checked exceptions are only printed, so nothing is
			// posted to the handler from here.
			super.executeAction("getInviteCode", param);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void register() {
		Message msg = new Message();
		msg.what = 1;
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userLoginId", userLoginId.getText().toString());// 【个人账户】
			param.put("currentPassword", currentPassword.getText().toString());// 【密码】
			param.put("currentPasswordVerify", currentPasswordVerify.getText().toString());// 【确认密码】
			param.put("phoneNumber", phoneNumber.getText().toString());// 【手机号】
			// Both optional keys are always sent, as empty strings when no name is given; the
			// click handler's both-or-neither rule means the name test also covers the ID number.
			if("".equals(register_trueName.getText().toString())){
				param.put("trueName", "");
			}else{
				param.put("trueName", register_trueName.getText().toString());
			}
			if("".equals(register_trueName.getText().toString())){
				param.put("cardId", "");
			}else{
				param.put("cardId", register_cardId.getText().toString());
			}
			param.put("invitationCode", verification.getText().toString());// 【验证码】
			JSONObject obj = super.executeAction("register", param);
			// A null response or any exception sends no message, so the screen stays unchanged; on
			// a failure response msg.obj stays null and the handler falls to its error branch.
			if (obj != null) {
				String responseMessage = obj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					msg.obj = "success";
				} else {
					error = obj.getString("errorMessage");
				}
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	private class RegisterHandler extends AxfHandler {

		public RegisterHandler() {
			super(RegisterController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {

			// On success the layout switches from registration to login: the login panel is shown,
			// the triangle marker moves under the login tab with 20 by 10 dp bounds, the
			// commodity_login radio is checked, and the logo area becomes full width and 210 dp
			// high with zero margins.
			case 1:
				if ("success".equals(msg.obj)) {
					showMessage("已成功注册！");
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 210));
					Drawable drawable = getActivity().getResources().getDrawable(R.drawable.triangle);
					drawable.setBounds(0, 0, DensityUtil.dip2px(activity, 20), DensityUtil.dip2px(activity, 10));
					screenLogin.setVisibility(View.VISIBLE);
					screenRegiste.setVisibility(View.GONE);
					TextView tvLogin = (TextView)activity.findViewById(R.id.triangle_login);
					TextView tvRegist = (TextView)activity.findViewById(R.id.triangle_regist);
					tvLogin.setCompoundDrawables(null, null, null, drawable);
					tvRegist.setCompoundDrawables(null, null, null, null);
					layoutParam.setMargins(0, 0, 0, 0);
					RadioButton commodityLogin = (RadioButton)activity.findViewById(R.id.commodity_login);
					commodityLogin.setChecked(true);
					imageLogo.setLayoutParams(layoutParam);
				
				} else {
					showMessage(error);
				}
				break;
			// Only a successful check starts the timer and names sendCode; any other value is the
			// text prepared in checkPhoneNumber and is shown as is.
			case 3:
				if("success".equals(msg.obj)){
					sct.start();
					actionStart("sendCode");
				}else{
					showMessage(msg.obj.toString());
				}
				break;
			}

		}

	}
}
