/*
 * Links a WeChat identity (unionid and openid from the screen parameters) to an account, either by
 * binding an existing username and password or by registering a new account and then binding it.
 * Click handlers validate the form and pass a public method name to actionStart; connect can
 * resolve such names by reflection. Each server method (binding, login, register,
 * checkPhoneNumber) posts a Message whose what code picks a branch in WXBindHandler. The handler
 * chains the steps: a successful register starts binding, a successful bind offers login in a
 * dialog, and a successful login fills ViewContent and leaves the screen. A successful phone check
 * starts the countdown and sendCode.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.CodecheckUtil;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.ebusiness.activity.RegistrationAgreementActivity;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.timmer.SendCodeTimer;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WXBindController extends BaiscController {

	
	TextView back;
	EditText userNameText;
	EditText userpassText;
	Button binding_button;
	
	/**
	 * Values for Message.what, so WXBindHandler.childHandlerMessage can tell which server call a
	 * result came from.
	 */
	private final int BINDING=0;
	private final int LOGIN=1;
	private final int REGISTER=2;
	private final int CHECKPHONENUMBER=3;
	
	private TextView register;
	private TextView sendCode;
	private SendCodeTimer sct;
	
	private String unionid;
	private String openid;
	
	LinearLayout layout_user_have;
	LinearLayout layout_user_nohave;
	
	ImageView option_button;
	TextView user_have;
	TextView user_nohave;
	
	/**
	 * True selects the existing-account form and false the registration form; option_button flips
	 * it, and binding_button reads it to choose its validation path.
	 */
	private boolean isHave=true;
	
	private EditText tv_login;
	private EditText password;
	private EditText password2;
	private EditText phone;
	private EditText verification;
	private EditText register_cardId;
	private EditText register_trueName;
	
	/**
	 * Local database opened under the name "MHYDB"; login uses it to keep the user row for the
	 * logged-in id.
	 */
	private DbUtils db;
	
	public WXBindController(Activity acti) {
		super(acti);
		db = DbUtils.create(acti, "MHYDB");
	}

	//通过反射调用指定名称的方法
	@Override
	public void connect(String method) {
		// getMethod only finds public methods, so any target named here must be public. Any
		// failure, including an exception thrown inside the invoked method, goes to
		// ExceptionBusiness.commitException.
		try {
			Method m;
			m = this.getClass().getMethod(method);
			m.invoke(this);
		} catch (Exception e) {ExceptionBusiness.commitException(e);}
	}
	
	@Override
	public void connect(String method, Class[] pType, Object[] param) {
		try {    
	        Method m;    
			// pType must match the declared parameter types exactly, e.g. {String.class,
			// String.class} for binding(String, String).
			m = this.getClass().getMethod(method, pType);
			m.invoke(this, param);
		} catch (Exception e) {ExceptionBusiness.commitException(e);}
	}

	@Override
	public void init() {
		mHandler=new WXBindHandler();
		// The previous screen passes a ScreenParam; if none was passed, unionid and openid stay
		// null.
		Serializable s = this.getSerializable();
		if(s!=null){
			ScreenParam sp = (ScreenParam) s;
			unionid=sp.param.get("unionid");
			openid=sp.param.get("openid");
		}
		
		back=(TextView)activity.findViewById(R.id.back);
		
		userNameText=(EditText)activity.findViewById(R.id.userNameText);
		userpassText=(EditText)activity.findViewById(R.id.userpassText);
		binding_button=(Button)activity.findViewById(R.id.binding_button);
		
		tv_login=(EditText) activity.findViewById(R.id.tv_login);
		password=(EditText) activity.findViewById(R.id.password);
		password2=(EditText) activity.findViewById(R.id.password2);
		phone=(EditText) activity.findViewById(R.id.phone);
		verification=(EditText) activity.findViewById(R.id.verification);
		register_cardId=(EditText) activity.findViewById(R.id.register_cardId);
		register_trueName=(EditText) activity.findViewById(R.id.register_trueName);
		
		binding_button.setOnClickListener(new VibratorClickListener(this){

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Existing-account path: the trimmed username and password must both be non-empty
				// before binding starts.
				if(isHave){
					if(StringUtils.isEmpty(userNameText.getText().toString().trim())) {
						showMessage("请输入用户名");
					} else if (StringUtils.isEmpty(userpassText.getText().toString().trim())) {
						showMessage("请输入密码");
					} else {
						actionStart("binding",new Class[]{String.class,String.class},new Object[]{userNameText.getText().toString().trim(),userpassText.getText().toString().trim()});
					}
				}else{
						// Registration path: the checks run in order and stop at the first
						// failure, showing one message.
						if("".equals(tv_login.getText().toString())){//验证个人帐户是否为空
							showMessage("请输入个人账户！");
							return;
						}else{//验证个人账户格式
							// The anchored pattern accepts 4 to 19 letters, digits or underscores,
							// so "ab_1" passes while "ab" and "a-b1" fail; with ^ and $, find()
							// behaves as a whole-string match.
							Pattern p =  Pattern.compile("^[a-zA-Z0-9_]{4,19}$");
							Matcher m = p.matcher(tv_login.getText().toString());
							boolean result = m.find();
							if(!result){
								showMessage("个人账户,5-20位字符，支持英文、数字以及“_”组合，不允许特殊符号！");
								return;
							}
						}
						if("".equals(password.getText().toString())){//做个密码验证
							showMessage("请输入密码！");
							return;
						}
						if("".equals(password2.getText().toString())){//做个密码验证
							showMessage("请输入确认密码！");
							return;
						}
						if(!password.getText().toString().equals(password2.getText().toString())){
							showMessage("密码不一致，请重新输入！");
							return;
						}
						// Real name and ID number must be filled in together or both left blank.
						if(!"".equals(register_cardId.getText().toString())){
							if("".equals(register_trueName.getText().toString())){
								showMessage("姓名不能为空！");
								return;
							}
						}
						if(!"".equals(register_trueName.getText().toString())){
							if("".equals(register_cardId.getText().toString())){
								showMessage("身份证号不能为空！");
								return;
							}
						}
						// A non-empty ID number must be 15 or 18 characters long before
						// CodecheckUtil.iDCardValidate runs. ParseException and
						// NumberFormatException from that call each map to their own message.
						if(register_cardId.getText().toString().length()!=0){
							int length=register_cardId.getText().toString().length();						
							if(length!=15 && length!=18){
								showMessage("身份证号码长度应该为15位或18位！");
								return;
							}else{
								try {
									if(!CodecheckUtil.iDCardValidate(register_cardId.getText().toString())){//验证身份证号
										showMessage("输入身份证的格式不正确！");
										return;
									}
								} catch (ParseException e) {
									showMessage("身份证出生年月日不在有效范围！");
									return;
								} catch (NumberFormatException e1) {
									showMessage("请输入数字！");
									return;
								}
							}
						}
						if("".equals(phone.getText().toString())){//验证是否输入手机号
							showMessage("请输入手机号码！");
							return;
						}
						if("".equals(verification.getText().toString())){//验证是否输入验证码
							showMessage("请输入验证码！");
							return;
						}
						// register reads the form fields itself, so no arguments are passed.
						actionStart("register");
				}
			}
			
		});
		//用户是否已注册的切换
		layout_user_have=(LinearLayout)activity.findViewById(R.id.layout_user_have);
		layout_user_nohave=(LinearLayout)activity.findViewById(R.id.layout_user_nohave);
		user_have=(TextView)activity.findViewById(R.id.user_have);
		user_nohave=(TextView)activity.findViewById(R.id.user_nohave);
		option_button=(ImageView)activity.findViewById(R.id.option_button);
		// The initial styling mirrors isHave. The active label is green (63,170,109) and the other
		// grey (102,102,102), the same pairs the toggle below uses.
		if(isHave){
			user_nohave.setTextColor(Color.rgb(102, 102, 102));    
			user_have.setTextColor(Color.rgb(63, 170, 109));
			option_button.setImageResource(R.drawable.user_have);
			layout_user_have.setVisibility(View.VISIBLE);
			layout_user_nohave.setVisibility(View.GONE);
		}else{
			
			user_have.setTextColor(Color.rgb(102, 102, 102));
			user_nohave.setTextColor(Color.rgb(63, 170, 109));
			option_button.setImageResource(R.drawable.user_nohave);
			layout_user_have.setVisibility(View.GONE);
			layout_user_nohave.setVisibility(View.VISIBLE);
			}
		option_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips isHave and swaps the label colours, the switch image and which
				// form layout is visible.
				if(isHave){
					isHave=false;
					user_have.setTextColor(Color.rgb(102, 102, 102));
					user_nohave.setTextColor(Color.rgb(63, 170, 109));
					option_button.setImageResource(R.drawable.user_nohave);
					layout_user_have.setVisibility(View.GONE);
					layout_user_nohave.setVisibility(View.VISIBLE);
				}else{
					isHave=true;
					user_nohave.setTextColor(Color.rgb(102, 102, 102));
					user_have.setTextColor(Color.rgb(63, 170, 109));
					option_button.setImageResource(R.drawable.user_have);
					layout_user_have.setVisibility(View.VISIBLE);
					layout_user_nohave.setVisibility(View.GONE);
				}
			}
		});
		
		//注册按钮
		register = (TextView)activity.findViewById(R.id.register_tv);
		register.setOnClickListener(new VibratorClickListener(this){

			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpScreen(true, true, RegistrationAgreementActivity.class, null);
			}
			
		});
		
		sendCode=(TextView) activity.findViewById(R.id.send_code);
		// The countdown runs 120000 ms in 1000 ms ticks, i.e. 120 steps of one second on the
		// send-code view. It is only started by the handler after the phone check succeeds.
		sct=new SendCodeTimer(sendCode, 120000, 1000);
		sendCode.setOnClickListener(new VibratorClickListener(this){

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Only a number accepted by DensityUtil.isMobile reaches the server check; the
				// verification code is requested after that check succeeds.
				if(DensityUtil.isMobile(phone.getText().toString())){
					//判断当前手机号是否注册
					actionStart("checkPhoneNumber");
				}else{
					showMessage("请输入正确的手机号！");
				}
			}
 			
		});
	}
	
	/**
	 * Sends a GET to ViewContent.http plus the bind path, with the values appended to the query as
	 * given. msg.obj stays null unless CODE equals "success", and an exception also leaves it
	 * null. The message is sent in every case, and the handler treats anything but "success" as
	 * failure.
	 */
	public void binding(String userName,String userPassword){
		Message msg = new Message();
		msg.what = BINDING;
		
		StringBuffer sb = new StringBuffer();
		sb.append(ViewContent.http);
		sb.append("/wechat/control/wechatAppBind");
		sb.append("?username="+userName);
		sb.append("&password="+userPassword);
		sb.append("&unionid="+unionid);
		sb.append("&openid="+openid);
		Bundle data = new Bundle();
		try {
			JSONObject isBindingObj = super.executeActionWithGet(sb.toString());
			if (isBindingObj.isNull("CODE")
					|| !"success".equals(isBindingObj.getString("CODE"))) {
			} else {
				// The token and username travel in the Bundle so that the dialog's confirm action
				// can pass them to login.
				String token = isBindingObj.getString("TOKEN");
				data.putString("token", token);
				data.putString("username", userName);
				msg.setData(data);
				msg.obj="success";
			}
		} catch (Exception e) {
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Calls "ssoLogin" with the bind token, the source flag "A" and the device number. msg.obj
	 * takes the server's responseMessage, so only a literal "success" counts as logged in.
	 */
	public void login(String USERNAME,String token){
		Map<String, String> param=new HashMap<String, String>();
		Message msg=new Message();
		msg.what=LOGIN;
		try {
			param.put("USERNAME", USERNAME);
			param.put("token", token);
			param.put("exLoginFrom", "A");
			param.put("exDeviceNo", ViewContent.deviceNo);
			JSONObject obj=super.executeAction("ssoLogin", param);
			String responseMessage=obj.getString("responseMessage");
			msg.obj=responseMessage;
			if("success".equals(responseMessage)){
				Bundle b=new Bundle();
				b.putString("token", obj.getString("token"));
				b.putString("partyId", obj.getString("partyId"));
				b.putString("userLoginId", obj.getString("userLoginId"));
				msg.setData(b);
				//微信信息
				Map<String, String> param1 = new LinkedHashMap<String, String>();
				param1.put("userLoginId", obj.getString("userLoginId"));
				param1.put("token", obj.getString("token"));
				//每次登录保存一次用户信息
				List<User> list = db.findAll(Selector.from(User.class).where("USER_LOGIN_ID", "=", obj.getString("userLoginId")));
				if (list != null && list.size() > 0)
					db.deleteAll(list);
				
				User user = new User();
				user.setUserLoginId(obj.getString("userLoginId"));//用户名
				user.setPassword("");//密码
				user.setToken(obj.getString("token"));
				user.setUnionid(unionid);
				db.save(user);
				
				// The "get1001" call returns four key/value pairs. Each pair is passed to
				// WxPayUtil.getValue with the fixed "bellaro" argument, and the results go into
				// the WeChatContent statics.
				JSONObject objTemp = super.executeAction("get1001", param1);
				String responseWx = objTemp.getString("responseMessage");
				// If this second call fails, msg.obj becomes "error" and the handler reports a
				// failed login, even though the user row was already saved.
				if (!"success".equals(responseWx)) {//服务器链接失败
					msg.obj="error";
				} else {//服务器链接成功，保存当前
					String app_id_key = objTemp.getString("appIdKey");
					String app_id_value = objTemp.getString("appIdValue");
					String appId = WxPayUtil.getValue(app_id_value, "bellaro", app_id_key);
					WeChatContent.APP_ID = appId;
					
					String secret_key = objTemp.getString("secretKey");
					String secret_value = objTemp.getString("secretValue");
					String secret = WxPayUtil.getValue(secret_value, "bellaro", secret_key);
					WeChatContent.SECRET = secret;
					
					String mch_id_key = objTemp.getString("mchIdKey");
					String mch_id_value = objTemp.getString("mchIdValue");
					String mchId = WxPayUtil.getValue(mch_id_value, "bellaro", mch_id_key);
					WeChatContent.MCH_ID = mchId;
					
					String mch_key_key = objTemp.getString("mchKeyKey");
					String mch_key_value = objTemp.getString("mchKeyValue");
					String mchKey = WxPayUtil.getValue(mch_key_value, "bellaro", mch_key_key);
					WeChatContent.MCH_KEY = mchKey;
				}
			}
		} catch (Exception e) {
			// Any exception, including a missing JSON key, turns the result into "error".
			msg.obj="error";
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Posts the registration form; the SMS code typed by the user is sent as invitationCode. A
	 * message is only posted when the server returns an object and nothing throws; otherwise the
	 * handler receives nothing.
	 */
	public void register(){
		Message msg=new Message();
		msg.what=REGISTER;
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("userLoginId", tv_login.getText().toString());
			param.put("currentPassword",  password.getText().toString());
			param.put("currentPasswordVerify", password2.getText().toString());
			// Blank fields are sent as empty strings. cardId is decided by trueName being blank;
			// the click handler only starts register after ensuring both are blank or both are
			// filled, so the outcome is the same.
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
			param.put("phoneNumber", phone.getText().toString());
			param.put("invitationCode", verification.getText().toString());
			JSONObject obj = super.executeAction("register", param);
			if (obj != null) {
				String responseMessage = obj.getString("responseMessage");
				if ("success".equals(responseMessage)) {
					msg.obj="success";
				} else {
					msg.obj=obj.getString("errorMessage");
				}
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * A "success" answer lets the handler start the countdown and request the code. Any other
	 * answer shows the server's errorMessage, and a connection failure shows a network message.
	 */
	public void checkPhoneNumber() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("phoneNumber", phone.getText().toString());
		Message msg = new Message();
		msg.what = CHECKPHONENUMBER;
		try {
			JSONObject obj = super.executeAction("checkUserPhoneNumberJson",
					param);
			String responseMessage = obj.getString("responseMessage");
			if ("success".equals(responseMessage)) {
				msg.obj="success";
			} else {
				msg.obj=obj.getString("errorMessage");
			}
		} catch (Exception e) {
			msg.obj="连接服务器失败，请检查网络！";
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Requests the SMS code. The result is ignored and no message is posted; a failure is only
	 * logged, so the countdown already started keeps running.
	 */
	public void sendCode(){
		Map<String, String> param=new HashMap<String, String>();
		param.put("phoneNumber", phone.getText().toString());
		try {
			super.executeAction("getInviteCode", param);
		} catch (Exception e) {
			Log.e("取得短信验证码", "错误");
		}
	}
	
	/**
	 * Runs results on the handler's thread. username and token hold the bind result until the user
	 * confirms the dialog.
	 */
	private class WXBindHandler extends AxfHandler {
		
		String username;			
		String token;
		
		public WXBindHandler() {
			super(WXBindController.this);
		}
		
		/**
		 * Starts the "login" action with two String arguments, matching login(String, String).
		 */
		public void login(String USERNAME,String token){
			actionStart("login",new Class[]{String.class,String.class},new Object[]{USERNAME,token});
		}
		
		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case BINDING:
				// On a successful bind, confirming logs in with the returned token and cancelling
				// leaves the screen.
				if("success".equals(msg.obj)){
					username=msg.getData().getString("username");
					token=msg.getData().getString("token");
					AlertDialogComponent adc = new AlertDialogComponent(activity,"绑定成功！点击确定登录，点击取消返回。",ViewContent.INF_I,new AlertDialogComponent.InfButtonClickListener(){

						@Override
						public void cancel() {
							jumpBackScreen();
						}

						@Override
						public void confirm() {
							WXBindHandler.this.login(username,token);
						}
						
					});
					adc.show();
				}else{
					showMessage("绑定失败！");
				}
				break;
			case LOGIN:
				// Login success sets the shared session in ViewContent, with the password left
				// blank, and then returns to the previous screen.
				if("success".equals(msg.obj)){
					String token=msg.getData().getString("token");
					String partyId=msg.getData().getString("partyId");
					String userLoginId=msg.getData().getString("userLoginId");
					
					ViewContent.isLogin=true;
					ViewContent.username=userLoginId;
					ViewContent.password="";
					ViewContent.token=token;
					ViewContent.partyId=partyId;
					ViewContent.userLoginId=userLoginId;
					
					jumpBackScreen();
				}else{
					showMessage("微信登录失败，请联系管理员！");
				}
				break;
			case REGISTER:
				// After registering, binding starts immediately with the trimmed login id and
				// password from the registration form.
				if("success".equals(msg.obj)){
					showMessage("注册成功，开始绑定。 ");
					actionStart("binding",new Class[]{String.class,String.class},new Object[]{tv_login.getText().toString().trim(),password.getText().toString().trim()});
				}else{
					showMessage(msg.obj.toString());
				}
				break;
			case CHECKPHONENUMBER:
				// The countdown starts before the code request, so the send-code view counts down
				// even if that request fails.
				if ("success".equals(msg.obj)) {
					sct.start();
					actionStart("sendCode");
				} else {
					showMessage(msg.obj.toString());
				}
				break;
			}
		}
		
		
	}
}
