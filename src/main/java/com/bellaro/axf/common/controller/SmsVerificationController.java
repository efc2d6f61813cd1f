/*
 * Drives the SMS step of password recovery: the user enters a phone number, the server checks that
 * it belongs to the user name passed from the previous screen, a code is sent, and the entered
 * code is verified before moving to the reset screen. Click listeners set up in init start server
 * calls by method name, and connect resolves that name to a public no-argument method by
 * reflection. Each request reports back through SmsVerificationHandler with Message.what codes 1
 * to 4. The shared entity holds the user name and mHandler is created in init, so init must run
 * before any request method.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.ResetPasswordActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.entity.ForgetPasswordEntity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.timmer.SendCodeTimer;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码-短信校验界面
 *
 */

public class SmsVerificationController extends BaiscController {

	private EditText phonetext;  //手机号
	private EditText verifytext;  //验证码

	private TextView sendcodeone;  //发送验证码
	private TextView sendcodetwo;

	private TextView descrip;    //描述语句
	private TextView descripblank;
	
	private Button button;   //下一步
	
	/**
	 * Second countdown of 120000 ms, built around sendcodeone and started together with mc once
	 * the phone number is accepted.
	 */
	private SendCodeTimer sct;
	
	/*
	 * 与服务器交互的参数封装类
	 */
	ForgetPasswordEntity entity = new ForgetPasswordEntity();

	public SmsVerificationController(Activity activity) {
		super(activity);
	}

	@Override
	public void init() {
		//获取跳转过来的参数，包括用户名
		Serializable s = getSerializable();
		if(s != null){
			ScreenParam p = (ScreenParam)s;
			// The user name from the previous screen is the key every request below sends; without
			// screen parameters it is never set here.
			entity.setUsernametext(p.param.get("userName"));
		}
		
		// The handler must exist before any request runs, because each request method posts its
		// result to it.
		mHandler = new SmsVerificationHandler();
		phonetext = (EditText) activity.findViewById(R.id.c_s_v_phonetext);
		verifytext = (EditText) activity.findViewById(R.id.c_s_v_verifytext);
		
		sendcodeone = (TextView)activity.findViewById(R.id.c_s_v_sendcodeone);
		sendcodetwo = (TextView)activity.findViewById(R.id.c_s_v_sendcodetwo);
		
		button = (Button) activity.findViewById(R.id.c_s_v_button);
		
		descrip = (TextView) activity.findViewById(R.id.c_s_v_descrip);
		descripblank = (TextView) activity.findViewById(R.id.c_s_v_descripblank);
		
		//实例化验证码发送倒计时
		sct = new SendCodeTimer(sendcodeone, 120000, 1000);
		
		sendcodeone.setOnClickListener(new VibratorClickListener(this){
			
			@Override
			public void onClick(View v) {
				String phoneStr = phonetext.getText().toString();
				// Only an empty field is rejected here; the number's format is left to the server
				// check.
				if(!"".equals(phoneStr)){
					//开启线程验证该手机号码是否与注册时的手机号码一致
					actionStart("checkPhoneNumberByUser");
				}else{
					showMessage("请输入手机号！");
				}

			}
		});
		
		button.setOnClickListener(new VibratorClickListener(this){
			
			@Override
			public void onClick(View v) {
				String verify = verifytext.getText().toString();
				if(!"".equals(verify)){
					//验证验证码是否正确
					actionStart("passwordResetByCode");
				}else{
					showMessage("请输入验证码！");
				}
			}
		});
	}

	/**
	 * 验证手机号是否正确
	 */
	public void checkPhoneNumberByUser(){
		Map<String ,String> param = new HashMap<String ,String>();
		String username = entity.getUsernametext();
		
		//将输入的手机号放入其中
		param.put("phoneNumber", phonetext.getText().toString());  
		//将找回密码时传来的userName参数放入其中
		param.put("userName", username);  
		
		Message msg = new Message();
		try {
			// A thrown exception leaves msg.what at 0, which the handler's default branch ignores,
			// so a failed request gives the user no feedback.
			JSONObject o = super.executeAction("checkPhoneNumberByUser", param);
			String statcode = o.getString("responseMessage");
			// A missing responseMessage makes getString throw and lands in the catch; any value
			// other than success becomes code 2.
			if("success".equals(statcode)){
				msg.what = 1;
			}else{
				msg.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
	}
	
	//发送验证码到手机
	public void sendCode(){
		Map<String ,String> param = new HashMap<String ,String>();
		//从entity对象中获取用户名
		String username = entity.getUsernametext();
		//将输入的手机号放入其中
		param.put("phoneNumber", phonetext.getText().toString());  
		//将找回密码时传来的userName参数放入其中
		param.put("userName", username);  
		
		try {
			//调用后台getVerificationCode方法
			super.executeAction("getVerificationCode", param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//校验输入的验证码
	public void passwordResetByCode(){
		Map<String ,String> param = new HashMap<String ,String>();
		String username = entity.getUsernametext();
		
		//将找回密码时传来的userName参数放入其中
		param.put("userName", username);  
		//将验证码输入框输入的验证码放入其中
		param.put("verificationCode", verifytext.getText().toString());  
		Message m = new Message();
		
		try {
			// Unlike checkPhoneNumberByUser, a thrown exception here sends no message at all, so
			// the handler sees nothing.
			JSONObject returnJSON = super.executeAction("passwordResetByCode", param); 
			//获取返回的状态
			String responseMessage = returnJSON.getString("responseMessage");
			//判断校验是否成功
			if(responseMessage.equals("success")){
				m.what = 3;
				mHandler.sendMessage(m);
			}else{
				//如果校验失败，获取提示信息
				String msgStr = returnJSON.getString("errorMessage");
				m.what = 4;
				Bundle data = new Bundle();
				data.putCharSequence("errorMessage",msgStr);
				m.setData(data);
				
				mHandler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回上一页面
	 */
	public void jumpToHome(){
		super.jumpBackScreen();
	}
	
	@Override
	public void connect(String methodname) {
		try {
			Class cls = this.getClass();
			// getMethod finds only public methods with no parameters, so the names passed to
			// actionStart must match such a method exactly; any lookup or invocation failure goes
			// to ExceptionBusiness.
			Method m =cls.getMethod(methodname);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	private class SmsVerificationHandler extends AxfHandler{
		
		public SmsVerificationHandler(){
			super(SmsVerificationController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case 1://手机号码正确，发送验证码
				descrip.setVisibility(View.VISIBLE);
				descripblank.setVisibility(View.GONE);
				sendcodeone.setVisibility(View.GONE);
				sendcodetwo.setVisibility(View.VISIBLE);
				//开启倒计时
				mc = new MyCount(118000, 1000);
				mc.start();	
				sct.start();
				// The code is requested only after the phone check passed, making sendCode the
				// second server call in the chain.
				actionStart("sendCode");
				break;
			case 2:
				//弹出提示信息
				showMessage("手机号输入不正确，请重新输入！");
				break;
			case 3://验证码正确，跳转到重置密码页面
				ScreenParam sp = new ScreenParam();
				sp.param.put("userName",entity.getUsernametext());
				
				// Only the user name is forwarded; the verification code itself is not passed on.
				jumpScreen(true, false, ResetPasswordActivity.class, sp);
				
				break;
			case 4://验证码校验失败
				String msgStr = msg.getData().getCharSequence("errorMessage").toString();
				AlertDialogComponent adc = new AlertDialogComponent(activity,msgStr+"点击【确定】返回主页；点击【取消】继续尝试登录.",ViewContent.INF_W,
						new AlertDialogComponent.InfButtonClickListener(){

							@Override
							public void confirm() {
								jumpToHome();
							}

							@Override
							public void cancel() {
								
							}

						});
				adc.show();
				break;
			default:
				break;
			}
		}
		
	}
	private MyCount mc;	
	/**
	 * Countdown for the wait before a new code may be requested, ticking every 1000 ms.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		//计时完毕时触发
		@Override
		public void onFinish() {
				descrip.setText("");
				// Swaps the views back so sendcodeone can be clicked again to restart the phone
				// check.
				sendcodeone.setVisibility(View.VISIBLE);
				sendcodetwo.setVisibility(View.GONE);
			
		}
		
		//计时过程
		@Override
		public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 117500 ms left shows as 117 seconds.
				descrip.setText("验证码已发出，请注意查收短信，如果没有收到，你可以在"+millisUntilFinished/1000+"秒后请求系统重新发送");
		}
	}
}
