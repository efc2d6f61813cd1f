/*
 * Lets a user change a password from a view holding four text fields and a submit button. The
 * click handler checks that no field is empty, then starts updatePassword, which sends the four
 * values and signals DataControllerHandler with code 2 for success or 1 for failure, each shown
 * through showMessage.
 */
package com.bellaro.axf.ebusiness.controller;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordController extends BaiscController{

	private EditText username_et;
	private EditText pwd_old_et;
	private EditText pwd_new_et;
	private EditText pwd_new_sure_et;
	private Button submit;
	
	public UpdatePasswordController(Activity activity,View view) {
		super(activity,view);
	}
	
	/**
	 * Calls the named public no-argument method by reflection; any failure goes to
	 * ExceptionBusiness.
	 */
	@Override
	public void connect(String methodName) {
		try{
			Method method = this.getClass().getMethod(methodName);
			method.invoke(this);
			
		}catch(Exception e){ 
			ExceptionBusiness.commitException(e);
		}

	}

	@Override
	public void init() {
		// Fields come from the view given to the constructor, not the activity.
		mHandler = new DataControllerHandler();
		username_et=(EditText)view.findViewById(R.id.username_et);
		pwd_old_et=(EditText)view.findViewById(R.id.pwd_old_et);
		pwd_new_et=(EditText)view.findViewById(R.id.pwd_new_et);
		pwd_new_sure_et=(EditText)view.findViewById(R.id.pwd_new_sure_et);
		submit=(Button)view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in screen order and only the first empty one is reported; a
				// value of only spaces passes, and the new and confirmation passwords are checked
				// only for emptiness and sent as typed.
				if("".equals(username_et.getText().toString())){
					showMessage("请输入用户名");
				}else if("".equals(pwd_old_et.getText().toString())){
					showMessage("请输入旧密码");
				}else if("".equals(pwd_new_et.getText().toString())){
					showMessage("请输入新密码");
				}else if("".equals(pwd_new_sure_et.getText().toString())){
					showMessage("请输入确认密码");
				}else{
					actionStart("updatePassword");
				}	
			}
		});
		
	}
	
	//修改密码
	public void updatePassword(){
		// A null result or any of the three caught exceptions sends no message, so the screen
		// shows nothing in those cases; only a parsed responseMessage leads to code 1 or 2.
		try {
			Map<String,String> param = new HashMap<String,String>();
			param.put("userLoginId", username_et.getText().toString());
			param.put("currentPassword", pwd_old_et.getText().toString());
			param.put("newPassword", pwd_new_et.getText().toString());
			param.put("newPasswordVerify", pwd_new_sure_et.getText().toString());
			
			JSONObject obj = super.executeAction("updatePassword", param);
			if(obj!=null){
				String responseMessage = obj.getString("responseMessage");
				// Any responseMessage other than "success" counts as a failure.
				if("success".equals(responseMessage)){
					mHandler.sendEmptyMessage(2);
				}else{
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
	
	private class DataControllerHandler extends AxfHandler{
		public DataControllerHandler(){
			super(UpdatePasswordController.this);
		}
		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case 1:
				showMessage("修改密码失败！");
				break;
			case 2:
				showMessage("修改密码成功！");
				break;
			default:
				break;
			}
		}
		
	}

}
