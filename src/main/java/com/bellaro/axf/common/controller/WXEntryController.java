/*
 * Runs the app's sign-in through WeChat, starting from the SDK response handed to getUserInfo.
 * Each network step is started by name through actionStart and ends by sending mHandler a Message
 * whose what field (0 to 3) tells WXEntryHandler which step finished. The handler then starts the
 * next step. The chain is: exchange the auth code for WeChat ids (0), ask the app server whether
 * that unionid is bound (1), then either log in with the returned token (2) or check whether the
 * user follows the official account (3). Login stores a User row and replaces the static WeChat
 * settings in WeChatContent.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bellaro.axf.common.activity.WXAttentionActivity;
import com.bellaro.axf.common.activity.WXBindActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryController extends BaiscController {
	private IWXAPI api;
	/**
	 * Local database handle, used only by login to keep one User row per login id.
	 */
	private DbUtils db;
	
	public WXEntryController(Activity activity){
		super(activity);
		// Opens the database named MHYDB once per controller, so login can write to it without
		// opening it again.
		db = DbUtils.create(activity, "MHYDB");
	}
	/**
	 * Runs a public no-argument method of this class by name. Class.getMethod only finds public
	 * methods, so a step called this way must stay public. Any failure, including an exception the
	 * target throws (which invoke wraps in InvocationTargetException), goes to ExceptionBusiness
	 * instead of propagating.
	 */
	public void connect(String methodName){
		try{
			getClass().getMethod(methodName).invoke(this);
		}catch(Exception e){
			ExceptionBusiness.commitException(e);
		}
	}
	/**
	 * pType must match the target's declared parameter types exactly, for example four
	 * String.class entries for getStart. A mismatch makes getMethod fail, and the step is silently
	 * reported instead of run.
	 */
	public void connect(String methodName,Class[] pType,Object[] param){
		try{
			getClass().getMethod(methodName,pType).invoke(this, param);;
		}catch(Exception e){
			ExceptionBusiness.commitException(e);
		}
	}
	/**
	 * Must run before any step, because every step posts its result to mHandler, which is created
	 * here.
	 */
	public void init(){
		mHandler = new WXEntryHandler();
		api =  WXAPIFactory.createWXAPI(activity, WeChatContent.APP_ID, true);
	}
	/**
	 * Entry point for the SDK callback. Auth responses start the token exchange, share responses
	 * close the activity, and any other response type is ignored.
	 */
	public void getUserInfo(BaseResp resp){
		if(resp instanceof SendAuth.Resp){
			SendAuth.Resp authResp = (SendAuth.Resp)resp;
			int errCode = authResp.errCode;
			// A negative errCode is treated as the user backing out, so no network call is made.
			if (errCode < 0) {
				this.showMessage("您已取消使用微信登录！");
				super.jumpBackScreen();
			} else {
				// The fourth argument only fills getStart's signature. getStart always sends
				// grant_type=authorization_code whatever is passed.
				actionStart("getStart", new Class[]{String.class,String.class,String.class,String.class}, new Object[]{WeChatContent.APP_ID ,
					WeChatContent.SECRET, authResp.code,""});
			}
		} else if (resp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) resp;
			activity.finish();
		}
	}

		//Step 2：调用 Auth2.0 接口（第一步获取code的）返回code，根据code获取 access_token 
		//请求方法 https://api.weixin.qq.com/sns/oauth2/access_token？ 
		//    appid=APPID&
		//    secret=SECRET&
		//    code=CODE&
    //    grant_type=authorization_code
	public void getStart(String appid,String secret,String code,String grant_type){
		// 先连接微信获取用户信息
		Message msg = new Message();
		// msg.obj stays null unless all three WeChat calls succeed. Case 0 of the handler then
		// does nothing, so the flow stops quietly on any failure.
		msg.what = 0;
		StringBuffer getAccessTokenHttp = new StringBuffer();
		getAccessTokenHttp.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		getAccessTokenHttp.append("appid=").append(appid);
		getAccessTokenHttp.append("&secret=").append(secret);
		getAccessTokenHttp.append("&code=").append(code);
		getAccessTokenHttp.append("&grant_type=authorization_code");
		try {
			JSONObject getAccessTokenObj = super.executeActionWithGet(getAccessTokenHttp.toString());
			// An errcode in the token response means the code was rejected. The message is still
			// sent, with a null obj.
			if (getAccessTokenObj.has("errcode")){
				// 失败
			} else {
				String access_token = getAccessTokenObj.getString("access_token");
				String refresh_token = getAccessTokenObj.getString("refresh_token");
				String openid = getAccessTokenObj.getString("openid");
				String scope = getAccessTokenObj.getString("scope");
				// These values are read only to validate the response. getString throws if a key
				// is absent, which skips the rest and leaves obj null.
				String unionid = getAccessTokenObj.getString("unionid");
				StringBuffer autoAccessToken = new StringBuffer();
				autoAccessToken.append("https://api.weixin.qq.com/sns/auth?").append("access_token="+access_token).append("&openid="+openid);
        JSONObject autoAccessTokenObj = super.executeActionWithGet(autoAccessToken.toString());
        // sns/auth confirms the access token before it is used. Only errcode 0 with errmsg "ok"
        // goes on to the userinfo request.
        int errcode = autoAccessTokenObj.getInt("errcode");
        String errmsg = autoAccessTokenObj.getString("errmsg");
        if (errcode == 0 && "ok".equals(errmsg)) {
          StringBuffer getUserInfo = new StringBuffer();
          getUserInfo.append("https://api.weixin.qq.com/sns/userinfo?").append("access_token="+access_token).append("&openid="+openid);
          JSONObject getUserInfoObj = super.executeActionWithGet(getUserInfo.toString());
          if (!getUserInfoObj.has("errcode")){
            // The ids come from the userinfo response, not from the token response. These are what
            // the handler passes on to checkIsBinding.
            String openIdFinal = getUserInfoObj.getString("openid");
            String unionidFilan = getUserInfoObj.getString("unionid");
            msg.obj = "success";
            Bundle data = new Bundle();
            data.putString("openIdFinal", openIdFinal);
            data.putString("unionidFilan", unionidFilan);
            msg.setData(data);
          }
        }
      }
    } catch(Exception e){}
    // Sent even after a swallowed exception, so the handler always gets a what=0 message.
    mHandler.sendMessage(msg);
  }
	
	/**
	 * Asks the app server whether this unionid is bound. The raw CODE string becomes msg.obj, and
	 * the handler knows "success", "disable", "unbind" and "paramerr". A missing CODE or any
	 * exception gives "error".
	 */
	public void  checkIsBinding(final String openid,final String unionid){
		Message msg = new Message();
		msg.what = 1;
		StringBuffer sb = new StringBuffer();
		sb.append(ViewContent.http);
		sb.append("/wechat/control/wechatAppLogin");
		sb.append("?unionid="+unionid);
		Bundle data = new Bundle();
		try {
			JSONObject checkisBindingObj = super.executeActionWithGet(sb.toString());
			// isNull is true both for a missing key and for a JSON null, so either case is treated
			// as an error.
			if (!checkisBindingObj.isNull("CODE")){
				String code = checkisBindingObj.getString("CODE");
				msg.obj = code;
				if ("success".equals(code)){
					if (!checkisBindingObj.isNull("TOKEN")){
						String  token = checkisBindingObj.getString("TOKEN");
						data.putString("token", token);
					}
					if (!checkisBindingObj.isNull("USERNAME")){
						String  USERNAME = checkisBindingObj.getString("USERNAME");
						data.putString("USERNAME", USERNAME);
					}
				}
			} else {
				msg.obj = "error";
			}
		} catch (Exception e){
			msg.obj = "error";
		}
		// Both ids are attached on every outcome, because both the "unbind" branch and the success
		// branch read them back.
		data.putString("unionid", unionid);
		data.putString("openid", openid);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	/**
	 * Exchanges the bound USERNAME and token for a session through ssoLogin, and caches the user
	 * locally. It then loads the encrypted WeChat settings through get1001. msg.obj stays the
	 * server's responseMessage unless a later step fails.
	 */
	public void login(String USERNAME,String token,String unionid){
		Map<String,String> param = new HashMap<String,String>();
		Message msg = new Message();
		msg.what = 2;
		try {
			param.put("USERNAME", USERNAME);
			param.put("token", token);
			param.put("exLoginFrom", "A");
			param.put("exDeviceNo", ViewContent.deviceNo);
			JSONObject obj = super.executeAction("ssoLogin", param);
			String responseMessage = obj.getString("responseMessage");
			msg.obj = responseMessage;
			if ("success".equals(responseMessage)){
				// The session data is attached before the database and get1001 steps. If those
				// fail, obj becomes "error" and the handler ignores this data.
				Bundle data = new Bundle();
				data.putString("token", obj.getString("token"));
				data.putString("partyId", obj.getString("partyId"));
				data.putString("userLoginId", obj.getString("userLoginId"));
				msg.setData(data);
				// 获取微信配置信息
				Map<String,String> paramWxInfo = new LinkedHashMap<String,String>();
				paramWxInfo.put("userLoginId", obj.getString("userLoginId"));
				paramWxInfo.put("token", obj.getString("token"));
				
				// 将该用户信息保存到数据库中
				List<User> list = db.findAll(Selector.from(User.class).where("USER_LOGIN_ID", "=", obj.getString("userLoginId")));
				if (list != null && list.size() > 0){
					db.deleteAll(list);
				}
				User user = new User();
				user.setUserLoginId(obj.getString("userLoginId"));
				user.setPassword("");
				user.setToken(obj.getString("token"));
				user.setUnionid(unionid);
				db.save(user);
				// The request map keeps its insertion order, so userLoginId is sent before token.
				JSONObject wxObj = super.executeAction("get1001", paramWxInfo);
				String responseWx = wxObj.getString("responseMessage");
				if ("success".equals(responseWx)){
					String appIdKey = wxObj.getString("appIdKey");
					String appIdValue = wxObj.getString("appIdValue");
					// Each setting is decoded from its value and key pair into static fields of
					// WeChatContent. These overwrite the values in use, so later WeChat calls in
					// the app use them.
					WeChatContent.APP_ID = WxPayUtil.getValue(appIdValue, "YOUR_DECRYPT_KEY", appIdKey);
					String secretKey = wxObj.getString("secretKey");
					String secretValue = wxObj.getString("secretValue");
					WeChatContent.SECRET = WxPayUtil.getValue(secretValue, "YOUR_DECRYPT_KEY", secretKey);
					String mchIdKey = wxObj.getString("mchIdKey");
					String mchIdValue = wxObj.getString("mchIdValue");
					WeChatContent.MCH_ID = WxPayUtil.getValue(mchIdValue, "YOUR_DECRYPT_KEY", mchIdKey);
					String mchKeyKey = wxObj.getString("mchKeyKey");
					String mchKeyValue = wxObj.getString("mchKeyValue");
					WeChatContent.MCH_KEY = WxPayUtil.getValue(mchKeyValue, "YOUR_DECRYPT_KEY", mchKeyKey);
				} else {
					// Example: ssoLogin says "success" but get1001 does not. The User row is
					// already saved, yet the handler shows the failure message and closes.
					msg.obj = "error";
				}
			}
		}catch (Exception e){
			msg.obj = "error";
			Log.e(this.toString(),this.toString(),e);
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Asks the server whether this unionid follows the official account. The answer travels in the
	 * CODE bundle entry; msg.obj is not read by case 3.
	 */
	public void checkScribe(String unionid,String openid){
		Map<String,String> param = new HashMap<String,String>();
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("openid", openid);
		msg.what = 3;
		try {
			param.put("unionid", unionid);
			// The unionid is stored before the network call, so it still reaches the handler if
			// the call throws.
			data.putString("unionid", unionid);
			JSONObject obj = super.executeAction("checkWxOa", param);
			String responseMessage = obj.getString("responseMessage");
			msg.obj = responseMessage;
			if ("success".equals(responseMessage)){
				String CODE = obj.getString("CODE");
				data.putString("CODE", CODE);
			} else {
				// An empty CODE is set so that case 3 takes the not-following branch.
				data.putString("CODE", "");
			}
		}catch (Exception e){
			msg.obj = "error";
		}
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds an id from the current time in milliseconds. For example, type "img" at 1000 ms gives
	 * "img1000"; a null type gives "1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder().append(
				type).append(System.currentTimeMillis()).toString();
	}
	/**
	 * Receives each step's result and starts the next step by name, or ends the flow with a
	 * message and closes the activity.
	 */
	private class WXEntryHandler extends  AxfHandler {
		public WXEntryHandler(){
			super(WXEntryController.this);
		}
		@Override
		public void childHandlerMessage(Message msg) {
			switch(msg.what){
			case 0:
				if ("success".equals(msg.obj)){
					String openIdFinal = msg.getData().getString("openIdFinal");
					String unionidFilan = msg.getData().getString("unionidFilan");
					actionStart("checkIsBinding", new Class[]{String.class,String.class}, new Object[]{openIdFinal,unionidFilan});
				}
				break;
        case 1:
          // An obj outside the listed codes matches no branch, so nothing happens and the activity
          // stays open.
          if ("success".equals(msg.obj)){
            String unionid = msg.getData().getString("unionid");
            String openid = msg.getData().getString("openid");
            String USERNAME = msg.getData().getString("USERNAME");
            String token = msg.getData().getString("token");
            actionStart("login", new Class[]{String.class,String.class,String.class},new Object[]{USERNAME,token,unionid});
          } else if ("disable".equals(msg.obj)){
            showMessage("改用户已被禁止使用微信登录，请联系管理员！");
            WXEntryController.this.activity.finish();
          } else if ("unbind".equals(msg.obj)){
            String unionid = msg.getData().getString("unionid");
            String openid = msg.getData().getString("openid");
            actionStart("checkScribe", new Class[]{String.class,String.class},new Object[]{unionid,openid});
          } else if ("paramerr".equals(msg.obj)) {
            showMessage("无法取得微信账户，请检查手机是否安装微信！");
            WXEntryController.this.activity.finish();
          } else if ("error".equals(msg.obj)) {
            showMessage("调用错误，请重新启动爱心福！");
            WXEntryController.this.activity.finish();
          }
          break;
        case 2:
          if ("success".equals(msg.obj)){
            String token = msg.getData().getString("token");
            String partyId = msg.getData().getString("partyId");
            String userLoginId = msg.getData().getString("userLoginId");
            // The session is published through static ViewContent fields. The password is blanked
            // because this login has none.
            ViewContent.isLogin = true;
            ViewContent.username = userLoginId;
            ViewContent.password = "";
            ViewContent.token = token;
            ViewContent.partyId = partyId;
            ViewContent.userLoginId = userLoginId;
            jumpBackScreen();
          } else {
            showMessage("微信登录失败，请联系管理员！");
            WXEntryController.this.activity.finish();
          }
          break;
        case 3:
          String unionid = msg.getData().getString("unionid");
          String CODE = msg.getData().getString("CODE");
          String openid = msg.getData().getString("openid");
          ScreenParam sp = new ScreenParam();
          sp.param.put("unionid", unionid);
          sp.param.put("openid", openid);
          // Only "scribe" leads to the bind screen. An empty or null CODE (from a failure or an
          // exception) leads to the follow-account screen.
          if ("scribe".equals(CODE)){
            jumpScreen(true, false, WXBindActivity.class, sp);
          } else {
            showMessage("您还没有关注爱信福公众号，请先关注爱信福公众号。");
            jumpScreen(true, false, WXAttentionActivity.class, sp);
          }
          break;
      }
    }
  }
}
