/*
 * Runs the app's start-up sequence: check the server for a newer build, optionally download and
 * install it, then restore a saved login and move on to the guide page. Work methods such as
 * getUpdateInfo, checkUserLocal, login and wxLogin report back by posting a Message code to
 * WelcomeHandler, and the handler decides the next step, often by naming the next public method
 * for actionStart. The fields result, file and pd carry state between those steps, so
 * getUpdateInfo must fill result before the dialog or download reads it. init must run first
 * because it creates pd and mHandler and sets the base URLs.
 */
package com.bellaro.axf.common.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.GuidePageActivity;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.common.util.WeChatContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.customer.entity.UpdataInfo;
import com.bellaro.axf.ebusiness.pay.wx.MD5Util;
import com.bellaro.axf.ebusiness.pay.wx.WxPayUtil;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.net.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeController extends BaiscController {
    /**
     * Latest-version record parsed by getUpdateInfo; showUpdataDialog, downLoadApk and the
     * GET_UPDATE_SUCCESS branch all read it and assume it is non-null.
     */
    private UpdataInfo result;
    /**
     * APK written by downLoadApk and read by the DOWNLOAD_SUCCESS branch when it starts the
     * install.
     */
    private File file;
    // 定义HANDLER标识
    private static final int UPDATE_YES = 0;
    private static final int UPDATE_NO = 1;
    private static final int GET_UPDATE_FAIL = 2;
    private static final int DOWNLOAD_FAIL = 3;
    private static final int GET_UPDATE_SUCCESS = 4;
    private static final int DOWNLOAD_SUCCESS = 5;
    /**
     * Codes 0 to 5 and 7 to 9 are named here; code 6 is posted as a bare literal by jumpToPanel
     * and handled as the jump to the guide page.
     */
    private static final int CHECK_USER_LOCAL = 7;
    private static final int LOGIN = 8;
    private static final int WX_LOGIN = 9;

    // 定义一个下载对话框
    private ProgressDialog pd;
    /**
     * Local xUtils database holding the saved User row that checkUserLocal reads.
     */
    private DbUtils db;
    public WelcomeController(Activity activity) {
        super(activity);
        db = DbUtils.create(activity, "MHYDB");
    }

    /**
     * Must run before any other method, because every later step posts through mHandler and the
     * update dialog uses pd.
     */
    public void init() {
		// Being offline only shows a warning; set-up continues and later requests fail on their
		// own paths.
		if(!isNetWork()){
			showDialog("警告", "您的手机没有联网，请连接互联网！");
		}
		// The base URLs are copied into shared static fields here, so getUpdateInfo and wxLogin
		// build empty-prefixed URLs if init has not run.
		ViewContent.http = activity.getResources().getString(R.string.http);
		ViewContent.https=activity.getResources().getString(R.string.https);
		pd = new ProgressDialog(activity);
		mHandler = new WelcomeHandler();
    }


    /**
     * Saved credentials count only when exactly one User row exists. For example, with zero or two
     * rows, or a DbException, the message keeps obj "error" and the handler goes straight to
     * jumpToPanel without logging in.
     */
    public void checkUserLocal(){
        Message msg = new Message();
        msg.what = CHECK_USER_LOCAL;
        msg.obj = "error";
        try {

            db.createTableIfNotExist(User.class);
            List<User> list = db.findAll(Selector.from(User.class));
            if(list!=null&&list.size()==1) {
                User user = list.get(0);
                Bundle data = new Bundle();
                data.putString("userLoginId",user.getUserLoginId());
                data.putString("password",user.getPassword());
                data.putString("token",user.getToken());
                data.putString("unionid",user.getUnionid());
                msg.setData(data);
                msg.obj="success";
            }
        } catch (DbException e) {
        }
        // The message is sent on every path except an unchecked exception, so start-up always
        // reaches the handler from here.
        mHandler.sendMessage(msg);
    }

    /**
     * Calls a no-argument method by name through reflection; getMethod sees only public methods,
     * so every name passed here must be public. Lookup or invocation failures are reported to
     * ExceptionBusiness instead of being thrown.
     */
    public void connect(String methodName) {
        try {
            getClass().getMethod(methodName).invoke(this);
        } catch (Exception e) {

            ExceptionBusiness.commitException(e);
        }
    }


    /**
     * pType must match the declared parameter types exactly, for example String.class twice for
     * login, or getMethod throws and the error is only reported.
     */
    public void connect(String methodName, Class[] pType, Object[] param) {
        try {
            getClass().getMethod(methodName, pType).invoke(this, param);
        } catch (Exception e) {
            ExceptionBusiness.commitException(e);
        }
    }

    /**
     * 获取软件版本号
     */
    public PackageInfo getVersion() {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {


        }
        // Null when the package lookup fails; getUpdateInfo then sends no request, and the
        // GET_UPDATE_SUCCESS branch takes no step.
        return packInfo;

    }
    /**
     * Builds the message from the version number and description in result and shows one dialog
     * whether or not the server marks the update as required.
     */
    public void showUpdataDialog() {
		 //自定义弹出框
	 	StringBuffer sb = new StringBuffer();
		sb.append("版本升级:");
		sb.append(result.getVersionNo());
		sb.append("\n");
		sb.append(result.getDescription());
		AlertDialogComponent adc = new AlertDialogComponent(activity,sb.toString(), ViewContent.INF_W,new AlertDialogComponent.InfButtonClickListener() {

			@Override
			public void cancel() {
				// Declining the update ends the app process, so the user can only continue by
				// upgrading.
				int nPid = android.os.Process.myPid();
				android.os.Process.killProcess(nPid);
			}
			@Override
			public void confirm() {
				// pd is switched to a horizontal bar before the download starts so HttpUtil can
				// report progress through it.
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setMessage("正在下载更新");
                pd.show();
				actionStart("downLoadApk");
			}
		});
        adc.show();
    }

    /**
     * Posts DOWNLOAD_SUCCESS only when the fetched file exists and carries the installed app's
     * package name and signatures; any exception, or a failed check, posts DOWNLOAD_FAIL.
     */
    public void downLoadApk() {
		Message msg = new Message();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				String sdpath = Environment.getExternalStorageDirectory() + "/";
				String mSavePath = sdpath + "download";

				Log.e("adsf",mSavePath);
				Log.e("url",result.getUpdateUrl());
				// The APK is saved under a download folder on external storage, and pd is passed
				// in so the transfer can update the progress bar.
				file = HttpUtil.getFileFromServer(result.getUpdateUrl(), pd,mSavePath);
				msg.what = isSignedAsInstalled(file) ? DOWNLOAD_SUCCESS : DOWNLOAD_FAIL;
			} catch (Exception e) {
				msg.what = DOWNLOAD_FAIL;
			}
		} else {
			// With external storage not mounted, this branch hands the file field to the
			// package-installer view and then ends the process.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			activity.startActivity(i);
			int nPid = android.os.Process.myPid();
			android.os.Process.killProcess(nPid);
		}
		mHandler.sendMessage(msg);
    }

	/**
	 * Accepts a downloaded APK only if it is a regular file, parses with signatures, declares this
	 * app's own package name and has signatures equal to the installed copy's.
	 */
	private boolean isSignedAsInstalled(File apk) {
		if (apk == null || !apk.isFile()) {
			return false;
		}
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !activity.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order, so a
			// differing count or order of signers also rejects the file.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the installer start as a separate task from the welcome screen.
	 */
	public void installApk(File file) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

    /**
     * Asks the server for the newest app build and stores the first element of the JSON array
     * reply in result, then posts GET_UPDATE_SUCCESS or GET_UPDATE_FAIL.
     */
    public void getUpdateInfo() {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			// API 29+ gives the IMEI only to privileged apps; null hashes to "" (device not known)
		}
		HttpClient client = HttpUtil.getClient(false);
		StringBuffer url = new StringBuffer();
		url.append(ViewContent.http);
		url.append("/control/getLastNewAppInfo");
		HttpPost post = new HttpPost(url.toString());
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The MD5 of the device ID is saved as the shared device number, which login and wxLogin
		// later send as exDeviceNo.
		imei= MD5Util.MD5Encode(imei,"UTF-8");
		ViewContent.deviceNo=imei;
		nvps.add(new BasicNameValuePair("deviceNo", imei));
		nvps.add(new BasicNameValuePair("deviceSystem", "ANDROID"));
		nvps.add(new BasicNameValuePair("deviceMobileType", android.os.Build.MODEL));
		nvps.add(new BasicNameValuePair("deviceSystemSDK", android.os.Build.VERSION.SDK));
		PackageInfo packInfo =getVersion();
		// Without package info no request is sent and no message is posted, so start-up stops
		// here.
		if (packInfo != null) {
			try {
			post.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			// The reply must be a JSON array; a missing element or key throws JSONException, which
			// lands in the catch and posts GET_UPDATE_FAIL.
			JSONArray obj = new JSONArray(personstr);
			result = new UpdataInfo();
			result.setIsUpdate(obj.getJSONObject(0).getString("isUpdate"));
			result.setVersionNo(obj.getJSONObject(0).getString("versionNo"));
			result.setUpdateUrl(obj.getJSONObject(0).getString("updateUrl"));
			result.setUpdateTime(obj.getJSONObject(0).getString("updateTime"));
			result.setDescription(obj.getJSONObject(0).getString("description"));
			Message msg = new Message();
			msg.what = GET_UPDATE_SUCCESS;
			mHandler.sendMessage(msg);
			} catch (Exception e) {
				ExceptionBusiness.commitException(e);
				Message msg = new Message();
				msg.what = GET_UPDATE_FAIL;
				mHandler.sendMessage(msg);
            }finally {
				// The operation is recorded on success and failure alike.
				ExceptionBusiness.recordOperation(ViewContent.http + "/control/getLastNewAppInfo");
			}
		}
    }

    /**
     * Dispatches every start-up message on the handler's thread and chooses the next step.
     */
    private class WelcomeHandler extends AxfHandler {
        public WelcomeHandler() {
            super(WelcomeController.this);
        }

		@Override
		public void childHandlerMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_YES:
					actionStart("checkUserLocal");
					break;
				case UPDATE_NO:
					actionStart("checkUserLocal");
					break;
				case GET_UPDATE_FAIL:
					showDialog("提示", "下载新版本信息失败！");
					break;
				case DOWNLOAD_FAIL:
					showDialog("提示", "下载新版本信息失败！");
					break;
				case GET_UPDATE_SUCCESS:
					PackageInfo packInfo = getVersion();
					if (packInfo != null) {
						// Any difference between the installed versionName and the server's
						// versionNo, not only a higher server number, counts as an update.
						if (!packInfo.versionName.equals(result.getVersionNo())) {
							// Both branches show the same dialog, so the isUpdate flag does not
							// change behaviour.
							if ("1".equals(result.getIsUpdate())) {
								// 下载、安装
								showUpdataDialog();
							} else {
								showUpdataDialog();
                            }
                        } else {
							// Versions match, so start-up moves on to restoring the saved login.
							actionStart("checkUserLocal");
                        }
                    }
					break;
				case DOWNLOAD_SUCCESS:
					// The progress dialog is closed before the installer opens over the welcome
					// screen.
					pd.dismiss();
					installApk(file);
					break;
				// Final step, reached only via jumpToPanel's one-second timer.
				case 6:
					// 倒计时结束后跳转到引导页
					jumpScreen(true, false, GuidePageActivity.class, null);
					break;
				case WX_LOGIN:
					jumpToPanel();
					break;
				case LOGIN:
					jumpToPanel();
					break;

				case CHECK_USER_LOCAL:
					// An empty unionid means a password login; otherwise the stored unionid drives
					// the WeChat login.
					if("success".equals(msg.obj)){
						Bundle data = msg.getData();
						String userLoginId = data.getString("userLoginId");
						String password = data.getString("password");
						String token = data.getString("token");
						String unionid = data.getString("unionid");
						if(StringUtils.isEmpty(unionid)) {
							actionStart("login",new Class<?>[]{String.class,String.class},new Object[]{userLoginId,password});
						}else{
							actionStart("wxLogin",new Class<?>[]{String.class},new Object[]{unionid});
						}
					}else {
						jumpToPanel();
					}
					break;
			}
		}
    }

    /**
     * Delays the final jump by one second: the timer fires once at 1000 ms, and onFinish posts
     * code 6.
     */
    private void jumpToPanel() {
		final CountDownTimer timer = new CountDownTimer(1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Message msg = new Message();
				msg.what =6;
				mHandler.sendMessage(msg);
			}  
		};  

		timer.start();
    }

	/**
	 * Logs in by unionid in three server calls: a binding check, which must return CODE "success"
	 * plus TOKEN and USERNAME, then ssoLogin, then get1001 for the payment settings. Each step
	 * runs only if the previous one succeeded.
	 */
	public void wxLogin(String unionid){

		Message msg = new Message();
		msg.what = WX_LOGIN;

		StringBuffer sb = new StringBuffer();
		sb.append(ViewContent.http);
		sb.append("/wechat/control/wechatAppLogin");
		sb.append("?unionid="+unionid);
		try {
			JSONObject checkisBindingObj = super.executeActionWithGet(sb.toString());
			if(!checkisBindingObj.isNull("CODE")){
				String code = checkisBindingObj.getString("CODE");
				if("success".equals(code)){
					if(!checkisBindingObj.isNull("TOKEN")&&!checkisBindingObj.isNull("USERNAME")){
						String token = checkisBindingObj.getString("TOKEN");
						String USERNAME = checkisBindingObj.getString("USERNAME");
						Map<String, String> param = new HashMap<String, String>();
						param.put("USERNAME",USERNAME);
						param.put("token",token);
						param.put("exLoginFrom","A");
						param.put("exDeviceNo",ViewContent.deviceNo);
						JSONObject obj = super.executeAction("ssoLogin", param);
						String responseMessage = obj.getString("responseMessage");
						if ("success".equals(responseMessage)) {
							Bundle b = new Bundle();
							String tokenO = obj.getString("token");
							String partyId = obj.getString("partyId");
							String userLoginId = obj.getString("userLoginId");
							// Shared login state is set before get1001, so a failure there still
							// leaves the user logged in; the password is blank for this kind of
							// login.
							ViewContent.isLogin = true;
							ViewContent.username = userLoginId;
							ViewContent.password = "";
							ViewContent.token = tokenO;
							ViewContent.partyId = partyId;
							ViewContent.userLoginId = userLoginId;
							Map<String, String> paramWxInfo = new LinkedHashMap<String,String>();
							paramWxInfo.put("userLoginId", obj.getString("userLoginId"));
							paramWxInfo.put("token", obj.getString("token"));
							JSONObject wxObj = super.executeAction("get1001",paramWxInfo);
							String responseWx = wxObj.getString("responseMessage");
							if("success".equals(responseWx)){
								String appIdKey = wxObj.getString("appIdKey");
								String appIdValue = wxObj.getString("appIdValue");
								// Each setting arrives as a key and value pair, and
								// WxPayUtil.getValue turns each pair into the value stored in
								// WeChatContent.
								WeChatContent.APP_ID = WxPayUtil.getValue(appIdValue,"YOUR_DECRYPT_KEY",appIdKey);
								String secretKey = wxObj.getString("secretKey");
								String secretValue = wxObj.getString("secretValue");
								WeChatContent.SECRET = WxPayUtil.getValue(secretValue,"YOUR_DECRYPT_KEY",secretKey);
								String mchIdKey = wxObj.getString("mchIdKey");
								String mchIdValue = wxObj.getString("mchIdValue");
								WeChatContent.MCH_ID = WxPayUtil.getValue(mchIdValue,"YOUR_DECRYPT_KEY",mchIdKey);
								String mchKeyKey = wxObj.getString("mchKeyKey");
								String mchKeyValue = wxObj.getString("mchKeyValue");
								WeChatContent.MCH_KEY = WxPayUtil.getValue(mchKeyValue,"YOUR_DECRYPT_KEY",mchKeyKey);
							}
						}
					}
				}
			}
		}catch (Exception e) {
		}
		// Exceptions are swallowed, so WX_LOGIN is posted whatever the outcome and the handler
		// always moves on to jumpToPanel.
		mHandler.sendMessage(msg);
	}
    /**
     * Password login. msg.obj becomes "success" only when both login and get1001 succeed;
     * otherwise the Bundle carries an errorMessage, though the LOGIN branch of the handler reads
     * neither and just calls jumpToPanel.
     */
    public void login(String userLoginId,String password) {
		final Message msg = new Message();
		msg.what = LOGIN;
		msg.obj = "error";
		try { 
			Map<String, String> param = new HashMap<String, String>();  
			param.put("USERNAME", userLoginId);
			param.put("PASSWORD", password);
			param.put("exLoginFrom", "A");
			param.put("exDeviceNo", ViewContent.deviceNo);
			JSONObject obj = super.executeAction("login", param);
			// A null reply leaves obj as "error" with no errorMessage in the Bundle.
			if (obj != null) {
				String responseMessage = obj.getString("responseMessage");
				if ("success".equals(responseMessage)) {

					String token = obj.getString("token");
					ViewContent.isLogin = true;
					ViewContent.username = userLoginId;
					ViewContent.password = password;
					ViewContent.token = token;
					ViewContent.partyId = obj.getString("partyId");
					ViewContent.userLoginId = obj.getString("userLoginId");
					Map<String, String> paramWxInfo = new LinkedHashMap<String,String>();
					paramWxInfo.put("userLoginId", ViewContent.userLoginId);
					paramWxInfo.put("token", ViewContent.token);
					JSONObject wxObj = super.executeAction("get1001",paramWxInfo);
					String responseWx = wxObj.getString("responseMessage");
					if("success".equals(responseWx)){
						String appIdKey = wxObj.getString("appIdKey");
						String appIdValue = wxObj.getString("appIdValue");
						WeChatContent.APP_ID = WxPayUtil.getValue(appIdValue,"YOUR_DECRYPT_KEY",appIdKey);
						String secretKey = wxObj.getString("secretKey");
						String secretValue = wxObj.getString("secretValue");
						WeChatContent.SECRET = WxPayUtil.getValue(secretValue,"YOUR_DECRYPT_KEY",secretKey);
						String mchIdKey = wxObj.getString("mchIdKey");
						String mchIdValue = wxObj.getString("mchIdValue");
						WeChatContent.MCH_ID = WxPayUtil.getValue(mchIdValue,"YOUR_DECRYPT_KEY",mchIdKey);
						String mchKeyKey = wxObj.getString("mchKeyKey");
						String mchKeyValue = wxObj.getString("mchKeyValue");
						WeChatContent.MCH_KEY = WxPayUtil.getValue(mchKeyValue,"YOUR_DECRYPT_KEY",mchKeyKey);

						// Here, unlike in wxLogin, a failed get1001 is reported as an error even
						// though the shared login state was already set above.
						msg.obj="success";
					}else{
						Bundle data = new Bundle();
						data.putCharSequence("errorMessage", "无法取得登录权限！");
						msg.setData(data);
					}
				}else{
					// Server refusal passes the server's own errorMessage text through in the
					// Bundle.
					String errorMessage = obj.getString("errorMessage");
					Bundle data = new Bundle();
					data.putCharSequence("errorMessage", errorMessage);
					msg.setData(data);
				}
			}
		}catch(Exception e){
		}finally {
			ExceptionBusiness.recordOperation("login");
		}
		// Posted after the finally block runs, so the operation is recorded before the handler
		// reacts.
		mHandler.sendMessage(msg);
    }
    
}
