/*
 * Runs the login screen. init wires the forgot-password link, the password login button and the
 * WeChat login button; the password button checks that both fields are filled and then starts
 * login by name through connect. login posts the credentials and, on success, fills the shared
 * ViewContent session fields, replaces the locally saved User row, and fetches and derives the
 * WeChatContent settings. Results go to LoginHandler as what 0 (exception), 1 (failure with a
 * message) or 2 (success), which shows a dialog or a message and may call jumpToHome.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.ForgetPasswordActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginController extends BaiscController {
	
	private EditText userNameText;
	
	private EditText passwdText;

	// 登录按钮
	private Button bnLogin;
	
	// 微信登录
	private Button wsLogin;
	
	// 忘记密码
	private TextView cnmm;
	
	/**
	 * Created by regToWx during init; the WeChat button's listener reads it.
	 */
	private IWXAPI api;
	
	private DbUtils db;

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public LoginController(Activity activity) {
		super(activity);
		// The local database "MHYDB" is opened in the constructor, before init, so it is ready
		// when login saves the User row.
		db = DbUtils.create(activity, "MHYDB");

	}

	/**
	 * Controller内的方法执行路由
	 * 
	 */
	@Override
	public void connect(String cmd) {
		// getMethod finds only public no-argument methods, so login must stay public; any failure
		// goes to ExceptionBusiness.commitException.
		try {
			this.getClass().getMethod(cmd).invoke(this);
		} catch (Exception e) {
			
			ExceptionBusiness.commitException(e);
		}

	}
	
	private void regToWx() {
		// Uses the value WeChatContent.APP_ID holds at the time init runs; when login later
		// assigns a new APP_ID, this already created api keeps the value it was given.
		api = WXAPIFactory.createWXAPI(activity, WeChatContent.APP_ID, true);
	}

	/**
	 * 设定按钮监听器
	 * 
	 */
	@Override
	public void init() {
		// mHandler must exist before login runs, because every result is posted to it.
		mHandler = new LoginHandler();
		userNameText = (EditText) activity.findViewById(R.id.userNameText);
		passwdText = (EditText) activity.findViewById(R.id.passwdText);
		bnLogin = (Button) activity.findViewById(R.id.bnLogin);
		cnmm = (TextView) activity.findViewById(R.id.cnmm);
		cnmm.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpScreen(true, false, ForgetPasswordActivity.class, null);
			}
		});
		// 登录按钮事件
		bnLogin.setOnClickListener(new VibratorClickListener(this) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// An empty field stops here with a prompt; text made only of spaces still passes,
				// since it is not the empty string.
				if("".equals(userNameText.getText().toString())){
					showMessage("请输入用户名！");
					return;
				}
				if("".equals(passwdText.getText().toString())){
					showMessage("请输入密码！");
					return;
				}
				// The name "login" must match the public method below for connect to find it.
				actionStart("login");
			}
		});
		
		// 微信登录注册
		regToWx();
		// regToWx has already run above, so api is set before this button's listener can use it.
		wsLogin = (Button) activity.findViewById(R.id.wsLogin);
		// 微信登录按钮事件
		wsLogin.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Installation is checked first, then API support; the auth request is sent only
				// when both checks pass.
				if (!api.isWXAppInstalled()) {
					showMessage("请先安装微信应用");
				} else if (!api.isWXAppSupportAPI()) {
					showMessage("请先更新微信应用");
				} else {
					// login wechat
					SendAuth.Req req = new SendAuth.Req();
					// Requests the snsapi_userinfo scope and sends a fixed state string with it;
					// the activity is finished right after the request is sent.
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					api.sendReq(req);
					activity.finish();
				}
			}
		});
	}
	
	/**
	 * 登录处理
	 * 
	 */
	public void login(){
		
		try {
			// 获取用户输入用户数据
			Map<String, String> param = new HashMap<String, String>();
			param.put("USERNAME", userNameText.getText().toString());
			param.put("PASSWORD", passwdText.getText().toString());
			// exLoginFrom is always "A" from this screen, and the device number comes from
			// ViewContent.
			param.put("exLoginFrom", "A");
			param.put("exDeviceNo", ViewContent.deviceNo);
			JSONObject obj = super.executeAction("login", param);
			
			if(obj != null){
				String responseMessage = obj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					String token = obj.getString("token");
					
					// 登录成功
					ViewContent.isLogin = true;
					ViewContent.username = userNameText.getText().toString();
					ViewContent.password = passwdText.getText().toString();
					ViewContent.token = token;
					ViewContent.partyId = obj.getString("partyId");
					ViewContent.userLoginId = obj.getString("userLoginId");
					
					// 获取本地保存的用户登录信息，先删除，再添加。
					List<User> list = db.findAll(Selector
							.from(User.class)
							.where("USER_LOGIN_ID", "=",
									userNameText.getText().toString()));
					if (list != null && list.size() > 0) {
						db.deleteAll(list);
					}
					
					// 本地保存用户登录信息
					User user = new User();
					user.setUserLoginId(ViewContent.userLoginId);
					user.setPassword(ViewContent.password);
					user.setToken(ViewContent.token);
					// Unionid is stored as an empty string for a password login.
					user.setUnionid("");
					db.save(user);
					
					Map<String, String> paramWxInfo = new LinkedHashMap<String, String>();
					paramWxInfo.put("userLoginId",ViewContent.userLoginId );
					paramWxInfo.put("token",ViewContent.token );
					
					// A second request sent with the new token. A non-success reply is reported as
					// what 1 with a fixed message; an exception from either request falls to the
					// catch as what 0.
					JSONObject wxObj = super.executeAction("get1001", paramWxInfo);
					String responseWx = wxObj.getString("responseMessage");
					
					if ("success".equals(responseWx)) {
						
						String appIdKey = wxObj.getString("appIdKey");
						String appIdValue = wxObj.getString("appIdValue");
						// Each of the four WeChatContent values is derived in the same way, from a
						// value/key pair in the reply, through WxPayUtil.getValue. All four are
						// set before the success message is sent.
						WeChatContent.APP_ID = WxPayUtil.getValue(appIdValue, "YOUR_TEMP_KEY", appIdKey);
						
						String secretKey = wxObj.getString("secretKey");
						String secretValue = wxObj.getString("secretValue");
						WeChatContent.SECRET = WxPayUtil.getValue(secretValue, "YOUR_TEMP_KEY", secretKey);
						
						
						String mchIdKey = wxObj.getString("mchIdKey");
						String mchIdValue = wxObj.getString("mchIdValue");
						WeChatContent.MCH_ID = WxPayUtil.getValue(mchIdValue, "YOUR_TEMP_KEY", mchIdKey);
						
						String mchKeyKey = wxObj.getString("mchKeyKey");
						String mchKeyValue = wxObj.getString("mchKeyValue");
						WeChatContent.MCH_KEY = WxPayUtil.getValue(mchKeyValue, "YOUR_TEMP_KEY", mchKeyKey);
						
						// 登录成功
						mHandler.sendEmptyMessage(2);
						
					} else {
						
						Message msg = new Message();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putCharSequence("errorMessage", "无法取得登录权限！");
						msg.setData(data);
						mHandler.sendMessage(msg);
						
					}
					
					
				} else {
					String errorMessage = obj.getString("errorMessage");
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putCharSequence("errorMessage", errorMessage);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {

			// Any exception ends here, including a missing JSON key in either reply or a database
			// error.
			mHandler.sendEmptyMessage(0);
		}finally {
			// Runs on every path, whether login succeeds or fails.
			ExceptionBusiness.recordOperation("login");
		}
	}
	
	public void jumpToHome(){
		// Delegates to the base class's jumpBackScreen; called from both dialogs' confirm buttons
		// and on success.
		super.jumpBackScreen();
	}
	
	
	/**
	 * 登录结果处理
	 * 
	 */
	private class LoginHandler extends AxfHandler{
		
		public LoginHandler(){
			super(LoginController.this);
		}
		
		@Override
		public void childHandlerMessage(Message msg) {
			// For what 0 and 1, a dialog is shown whose confirm calls jumpToHome and whose cancel
			// only hides the progress dialog so the user can try again. For what 2, a message is
			// shown and jumpToHome is called.
			switch (msg.what) {
				case 0:
					AlertDialogComponent adc = new AlertDialogComponent(activity,
							"登录异常，请检查网络。点击【确定】返回主页；点击【取消】继续尝试登录。",
							ViewContent.INF_E,
							new AlertDialogComponent.InfButtonClickListener() {

								@Override
								public void confirm() {
									// 返回主页
									jumpToHome();
								}

								@Override
								public void cancel() {
									// 继续操作。
									hideCustomProgressDialog();
								}
							});
					adc.show();
					break;
				case 1:
					// Reads the text login stored under "errorMessage": either the server's error
					// text or the fixed message for a failed get1001 request.
					String msgStr = msg.getData().getCharSequence("errorMessage").toString();
					AlertDialogComponent adcErr = new AlertDialogComponent(activity,
							msgStr + "点击【确定】返回主页；点击【取消】继续尝试登录.",
							ViewContent.INF_W,
							new AlertDialogComponent.InfButtonClickListener() {

								@Override
								public void confirm() {
									// 返回主页
									jumpToHome();
								}

								@Override
								public void cancel() {
									// 继续操作。
									hideCustomProgressDialog();
								}
							});
					adcErr.show();
					break;
				case 2:
					showMessage("登录成功!");
					jumpToHome();
					break;
				default:
					break;
			}
		}
	}
}
