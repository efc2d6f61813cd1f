/*
 * Lets a WeChat user who arrived with a unionid and openid confirm that they follow the official
 * account before binding. init creates the WeChat API handle, and only when screen parameters are
 * present does it read both ids, wire the open button and start fetching a WeChat number to
 * display. Opening WeChat shows a dialog; confirming runs checkScribe with the unionid through the
 * typed connect overload. Both checkScribe and getWxNumber return their results through
 * WXAttentionHandler, told apart by Message.what 0 or 1.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.WXBindActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXAttentionController extends BaiscController{
	
	private IWXAPI api;	//微信App接口 [方法]
	
	private String unionid;//微信用户的unionid [数据]	
	
	private String openId;
	
	EditText wx_number; // [控件] 期望绑定的微信号
	Button open_wx; // 打开微信进入公众号 [控件]
	
	public WXAttentionController(Activity activity) {
		super(activity);
	}
	
	@Override
	public void init(){
		
		api = WXAPIFactory.createWXAPI(activity, WeChatContent.APP_ID, true);
		
		mHandler = new WXAttentionHandler();
		Serializable s = getSerializable();
		// Without screen parameters neither the button nor the number field is set up and no
		// request starts, leaving the screen inert.
		if (s !=null) {
			ScreenParam sp = (ScreenParam) s;
			unionid = sp.param.get("unionid");
			openId = sp.param.get("openid");
		
			open_wx = (Button) activity.findViewById(R.id.open_wx);
			open_wx.setOnClickListener(new VibratorClickListener(this){
				
				@Override
				public void onClick(View v) {
					super.onClick(v);
					// The checks run in order: not installed, then too old for the API, and only
					// then an attempt to open WeChat; each failure shows its own message and
					// stops.
					if (!api.isWXAppInstalled()) {
						showMessage("请先安装微信应用");
						return ;
					 }
		 
					if (!api.isWXAppSupportAPI()) {
						showMessage("请先更新微信应用");
						return;
					}
					
					 if(api.openWXApp()) {//打开微信
						 AlertDialogComponent adc = new AlertDialogComponent(
								 activity , "确定：我已经关注了示例公众号！\n取消：我没有关注示例公众号。",
								 ViewContent.INF_I ,
								 new AlertDialogComponent.InfButtonClickListener() {
									
									@Override
									public void confirm() {
										//已经关注:进入绑定
										actionStart("checkScribe", new Class[]{String.class} , new Object[]{unionid});
									}
									
									@Override
									public void cancel() {
										//没有关注:回到注册/登录界面
										jumpBackScreen();
									}
								});
						 	adc.show();
						 
						 
					 }else {
						 showMessage("微信打开失败！");
					}
	   									
				}
			});
			wx_number = (EditText) activity.findViewById(R.id.wx_number);
			
			super.actionStart("getWxNumber");
		}
	}
	
	@Override
	public void connect(String methodname) {
		try {
			Class cls = this.getClass();
			Method m =cls.getMethod(methodname);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	@Override
	public void connect(String methodname, Class[] pType, Object[] param) {
		try {
			Class cls = this.getClass();
			// pType and param must line up in count and type; a mismatch throws and is passed to
			// ExceptionBusiness instead of reaching the method.
			Method m =cls.getMethod(methodname , pType);
			m.invoke(this,param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	/**
	 * 获取微信号
	 */
	public void getWxNumber(){
		Message msg = new Message();
		msg.what = 1;
		Map<String ,String> param = new HashMap<String ,String>();
		try {
			JSONObject result = super.executeAction("getWeixinNumber", param); 
			// The literal error serves as the failure marker for a null field, a failed request or
			// a thrown exception; the handler then leaves the field unchanged.
			if(!result.isNull("weixin")){
				msg.obj = result.getString("weixin");
			}else{
				msg.obj = "error";
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 检查是否已经关注了微信公众号
	 */
	public void checkScribe(String unionid){
		Map<String ,String> param = new HashMap<String ,String>();
		Message msg = new Message();
		Bundle data = new Bundle();
		// what is always 0, so the handler runs for success, refusal and exceptions alike and
		// tells them apart only by CODE.
		msg.what = 0;
		try {
			param.put("unionid", unionid);
			data.putString("unionid", unionid);
			JSONObject result = super.executeAction("checkWxOa", param); 
			String error = result.getString("responseMessage");
			msg.obj = error;
			if("success".equals(error)){
				// 执行成功，获取返回值
				String CODE = result.getString("CODE");
				data.putString("CODE", CODE);
			}else{
				// An empty CODE, or none at all after an exception, fails the scribe comparison in
				// the handler and shows the not-following message.
				data.putString("CODE", "");
			}
		} catch (Exception e) {
			msg.obj = "error";
		}
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	
	private class WXAttentionHandler extends AxfHandler {

		public WXAttentionHandler() {
			super(WXAttentionController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case 0: // 检查是否已经关注了公众号
				String unionid = msg.getData().getString("unionid");
				String CODE = msg.getData().getString("CODE");
				ScreenParam sp = new ScreenParam();
				sp.param.put("unionid", unionid);
				// openId comes from the field set in init, while unionid is read back from the
				// message data.
				sp.param.put("openid", openId);
				if("scribe".equals(CODE)){
					// 已经关注则可以绑定（跳转到绑定页面）
					jumpScreen(true, false, WXBindActivity.class, sp);
				}else{
					showMessage("您还没有关注示例公众号，请先关注示例公众号。");
				}
				break;
			case 1: // 获取微信号
				// A number whose text is exactly error would look like a failure and be skipped.
				if (!"error".equals(msg.obj)) {	
					wx_number.setText(msg.obj.toString());
				}
				break;
			}
		}
	}
}
