/*
 * Base controller that page and fragment controllers extend. It runs named public methods by
 * reflection, usually on a new background thread through actionStart, and calls the server over
 * HTTP with the session cookie kept in ViewContent.JSESSIONID. It also shows toasts and dialogs on
 * the UI thread and moves between pages through an Intent extra that carries a ScreenParam, plus
 * the ScreenUtil page stack. A subclass sets up its views in init, assigns mHandler, and starts
 * work with actionStart; payForAli, payForWx, payForYl, payForJF, releaseFiles and
 * onActivityResult are empty here so that subclasses can override them.
 */
package com.bellaro.axf.framework.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.SFProgrssDialog;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ebusiness.model.SpinnerItemModel;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.net.HttpUtil;
import com.bellaro.axf.ui.Screen;
import com.bellaro.axf.ui.ScreenParam;
import com.bellaro.axf.ui.ScreenUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有 controller 的父类：后台线程、服务器访问、对话框、页面跳转、登录状态.
 */
public class BaiscController {

	/** 页面之间传递 ScreenParam 的 Intent 键. */
	private static final String KEY = "com.bellaro.axf.ScreenParam";

	private static final String TAG = "BaiscController";

	/** 所属页面. */
	protected BasicActivity activity;

	/** Fragment 的根视图（页面 controller 为 null）. */
	protected View view;

	/** 后台线程把结果交给界面线程的 Handler. */
	protected Handler mHandler;

	/** 当前页面（返回时用）. */
	protected Screen now;

	/** 进度对话框. */
	protected SFProgrssDialog m_customProgrssDialog;

	/**
	 * The cast requires the activity to be a BasicActivity, otherwise a ClassCastException is
	 * thrown. The entries of the incoming ScreenParam are copied into a new ScreenParam held by
	 * now, which jumpScreen pushes when isSave is true.
	 */
	public BaiscController(Activity activity) {
		this.activity = (BasicActivity) activity;
		// 当前页面带着进入时的参数，返回本页面时参数仍在
		ScreenParam param = new ScreenParam();
		Serializable in = activity.getIntent() == null ? null
				: activity.getIntent().getSerializableExtra(KEY);
		// instanceof also rejects null, so a page entered without parameters gets an empty param
		// in now.
		if (in instanceof ScreenParam) {
			param.param.putAll(((ScreenParam) in).param);
		}
		this.now = new Screen(activity.getClass(), param);
	}

	/**
	 * The page constructor runs first and builds now from the activity's intent; now is then
	 * replaced by the host page's now when a page controller is already set. A fragment controller
	 * must therefore be created after the activity's setController call if it is to share that
	 * page.
	 */
	public BaiscController(Activity activity, View view) {
		this(activity);
		this.view = view;
		// Fragment 的 controller 与所在页面的 controller 共用当前页面（页签名写在同一页面上）
		if (this.activity.getController() != null) {
			this.now = this.activity.getController().now;
		}
	}

	/**
	 * 初始化（子类设定视图与监听器）.
	 */
	public void init() {
	}

	/**
	 * 执行本 controller 的无参方法 methodName.
	 */
	public void connect(String methodName) {
		try {
			// getMethod finds only public methods, inherited ones included, so the target must be
			// public and take no arguments. Any failure, including an exception thrown inside the
			// target and wrapped by invoke, is only logged, so the caller gets no signal.
			this.getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			Log.e(TAG, methodName, e);
		}
	}

	/**
	 * 执行本 controller 的方法 methodName(param).
	 */
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			// getMethod matches pType exactly, so a method taking int needs int.class in pType,
			// not Integer.class, while param may hold a boxed Integer that invoke unboxes.
			this.getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			Log.e(TAG, methodName, e);
		}
	}

	/**
	 * 在新的后台线程上执行方法 methodName.
	 */
	public void actionStart(final String methodName) {
		// Each call starts its own thread, so the target runs off the UI thread and must reach
		// views through mHandler or runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect(methodName);
			}
		}).start();
	}

	/**
	 * 在新的后台线程上执行方法 methodName(param).
	 */
	public void actionStart(final String methodName, final Class[] pType, final Object[] param) {
		// The arrays are captured by reference, so a change made to them before the thread runs
		// changes the call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect(methodName, pType, param);
			}
		}).start();
	}

	// ---------------------------------------------------------------- 服务器访问

	/**
	 * 以表单（UTF-8）POST 到 <http>/control/<action>，返回应答的 JSON；状态不是 200 时返回 null.
	 * 请求带上会话 cookie（JSESSIONID），服务器由此认出已登录的用户.
	 */
	public JSONObject executeAction(String action, Map<String, String> param)
			throws ClientProtocolException, IOException, JSONException {
		// ViewContent.http is the server base; for example, action additem posts to
		// <http>/control/additem. A null map sends an empty form, because toPairs returns an empty
		// list.
		HttpPost post = new HttpPost(ViewContent.http + "/control/" + action);
		post.setEntity(new UrlEncodedFormEntity(toPairs(param), "UTF-8"));
		// A non-200 status or a missing body makes execute return null, and toJson passes that
		// null on, so callers must check for null. A 200 body that is not a JSON object throws
		// JSONException.
		return toJson(execute(post));
	}

	/**
	 * GET 一个完整的 URL，返回应答的 JSON.
	 */
	public JSONObject executeActionWithGet(String url)
			throws ClientProtocolException, IOException, JSONException {
		// url must be absolute, with a scheme, because execute reads the scheme to pick the
		// client.
		return toJson(execute(new HttpGet(url)));
	}

	/**
	 * 以 multipart 表单（文字 UTF-8 + 文件）POST 到 <http>/control/<action>.
	 */
	public JSONObject executeActionWithMultipart(String action, Map<String, String> param,
			Map<String, File> files) throws ClientProtocolException, IOException, JSONException {
		HttpPost post = new HttpPost(ViewContent.http + "/control/" + action);
		// BROWSER_COMPATIBLE mode writes each part the way a browser form does, and the UTF-8
		// charset covers non-ASCII field values; the null boundary lets the library generate one.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));
		if (param != null) {
			for (Map.Entry<String, String> e : param.entrySet()) {
				// A null text value becomes an empty part instead of being dropped, so the server
				// still receives the field.
				entity.addPart(e.getKey(), new StringBody(e.getValue() == null ? "" : e.getValue(),
						Charset.forName("UTF-8")));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				// A null file is skipped, unlike null text, so its field is absent from the
				// request.
				if (e.getValue() != null) {
					entity.addPart(e.getKey(), new FileBody(e.getValue()));
				}
			}
		}
		post.setEntity(entity);
		return toJson(execute(post));
	}

	/**
	 * 以表单 POST 到 url，把应答内容（例如验证码图片）存为文件；失败时返回 null.
	 */
	public File executeDownloadByUrl(String url, Map<String, String> param) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(toPairs(param), "UTF-8"));
		DefaultHttpClient client = HttpUtil.getClient(false);
		try {
			HttpResponse response = send(client, post);
			// This returns null without creating a file. Any other failure propagates as an
			// IOException, and the outer finally still shuts the client down.
			if (response.getStatusLine().getStatusCode() != 200 || response.getEntity() == null) {
				return null;
			}
			// The temporary file lands in the app cache directory with prefix download and the
			// default suffix. This method does not delete it, so the caller owns it.
			File file = File.createTempFile("download", null, activity.getCacheDir());
			InputStream is = response.getEntity().getContent();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Entries keep the map's iteration order, so a HashMap sends its fields in no fixed order.
	 */
	private static List<NameValuePair> toPairs(Map<String, String> param) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (param != null) {
			for (Map.Entry<String, String> e : param.entrySet()) {
				nvps.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
		}
		return nvps;
	}

	/** 发送请求，返回状态 200 时的应答正文，否则 null. */
	private String execute(HttpRequestBase request) throws IOException {
		// The scheme of the request URI selects the client, true for https. The finally shuts the
		// client's connection manager down even when sending or reading throws.
		DefaultHttpClient client = HttpUtil.getClient(request.getURI().getScheme().equals("https"));
		try {
			HttpResponse response = send(client, request);
			// The body is read whatever the status and then dropped unless the status is exactly
			// 200, so a 201 or a 302 also yields null.
			String body = response.getEntity() == null ? null
					: EntityUtils.toString(response.getEntity(), "UTF-8");
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** 带上会话 cookie 发送，并记下服务器给的新会话. */
	private HttpResponse send(DefaultHttpClient client, HttpRequestBase request) throws IOException {
		// An empty JSESSIONID, as loginout leaves it, sends the request with no session cookie.
		if (ViewContent.JSESSIONID != null && ViewContent.JSESSIONID.length() > 0) {
			request.addHeader("Cookie", "JSESSIONID=" + ViewContent.JSESSIONID);
		}
		HttpResponse response = client.execute(request);
		// When the cookie store holds a JSESSIONID after the call, its value replaces
		// ViewContent.JSESSIONID, which every later request from any controller reads. With no
		// such cookie, the old value stays.
		for (Cookie cookie : client.getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				ViewContent.JSESSIONID = cookie.getValue();
			}
		}
		return response;
	}

	private static JSONObject toJson(String body) throws JSONException {
		// Any non-null body must be a JSON object, otherwise JSONException is thrown.
		return body == null ? null : new JSONObject(body);
	}

	// ---------------------------------------------------------------- 界面

	/**
	 * 显示提示（任何线程都可调用）.
	 */
	public void showMessage(final String msg) {
		// runOnUiThread runs the toast at once when the caller is already on the UI thread and
		// otherwise posts it. A null msg shows an empty toast.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示只有【确定】按钮的对话框.
	 */
	public void showDialog(final String title, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The confirm button has a null listener, so pressing it only closes the dialog.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * 显示进度对话框.
	 */
	public void showCustomProgrssDialog(String msg) {
		// The dialog is created on first use and then reused, so a second call only changes the
		// message. The call is not wrapped in runOnUiThread, so callers must already be on the UI
		// thread.
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(activity);
		}
		m_customProgrssDialog.setMessage(msg);
		m_customProgrssDialog.show();
	}

	/**
	 * 关闭进度对话框（没有显示时什么也不做）.
	 */
	public void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			// Clearing the field makes a second hide do nothing and makes the next show create a
			// new dialog.
			m_customProgrssDialog = null;
		}
	}

	// ---------------------------------------------------------------- 页面跳转

	/**
	 * 跳转到 target 页面.
	 *
	 * @param isFinish 关闭当前页面
	 * @param isSave   把当前页面放入页面堆栈（以后 jumpBackScreen 回到这里）
	 * @param target   目标页面
	 * @param param    目标页面的参数（可为 null）
	 */
	public void jumpScreen(boolean isFinish, boolean isSave, Class<?> target, ScreenParam param) {
		// Pushing now before starting the target lets a jumpBackScreen on the target page reopen
		// this page with the parameters it was entered with. For example, jumpToShoppingCart
		// passes true and true, so the cart replaces this page and back returns to it.
		if (isSave) {
			ScreenUtil.setScreen(now);
		}
		Intent intent = new Intent(activity, target);
		// With param null, a BaiscController on the target page gets an empty param in now and
		// null from getSerializable.
		if (param != null) {
			intent.putExtra(KEY, param);
		}
		activity.startActivity(intent);
		if (isFinish) {
			activity.finish();
		}
	}

	/**
	 * 回到页面堆栈顶上的页面，并关闭当前页面.
	 */
	public void jumpBackScreen() {
		// The saved page is reopened with its saved parameters. When ScreenUtil returns no page,
		// this page just finishes and nothing else is started.
		Screen screen = ScreenUtil.getScreen(true);
		if (screen != null) {
			Intent intent = new Intent(activity, screen.getScreenClass());
			if (screen.getParam() != null) {
				intent.putExtra(KEY, screen.getParam());
			}
			activity.startActivity(intent);
		}
		activity.finish();
	}

	/**
	 * 进入本页面时的参数（ScreenParam，可为 null）.
	 */
	public Serializable getSerializable() {
		// This reads the intent extra directly, unlike now, so it returns null when the page was
		// entered without a ScreenParam. Subclasses that cast it and dereference it depend on the
		// caller always passing one.
		return activity.getIntent().getSerializableExtra(KEY);
	}

	/**
	 * 转到登录页；登录成功后回到当前页面.
	 */
	public void jumpToLogin(ScreenParam param) {
		// This page is both closed and pushed, so a jumpBackScreen from the login page reopens it.
		jumpScreen(true, true, LoginActivity.class, param);
	}

	/**
	 * 注销：清除登录信息，回到上一页面.
	 */
	public void loginout(ScreenParam param) {
		// Every login field in ViewContent is cleared, JSESSIONID included, so send stops adding
		// the session cookie.
		ViewContent.isLogin = false;
		ViewContent.username = "";
		ViewContent.password = "";
		ViewContent.token = "";
		ViewContent.partyId = "";
		ViewContent.userLoginId = "";
		ViewContent.JSESSIONID = "";
		jumpBackScreen();
	}

	public View getViewById(int id) {
		// A fragment controller searches its own root view; a page controller searches the whole
		// activity.
		return view != null ? view.findViewById(id) : activity.findViewById(id);
	}

	public BasicActivity getActivity() {
		return activity;
	}

	/**
	 * 是否需要登录：true 表示用户还没有登录.
	 */
	public boolean checkIsPass() {
		// Only the static flag is read, which loginout sets to false.
		return !ViewContent.isLogin;
	}

	/**
	 * 是否连着网络.
	 */
	public boolean isNetWork() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service, no active network, or a network that is not yet connected all
		// give false.
		return info != null && info.isConnected();
	}

	/**
	 * 页面关闭时释放临时文件（子类按需覆盖）.
	 */
	public void releaseFiles() {
	}

	/**
	 * 页面收到的结果（子类按需覆盖）.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// ---------------------------------------------------------------- 商城与支付（ebusiness）

	/**
	 * 打开购物车；购物车返回时回到当前页面.
	 */
	public void jumpToShoppingCart() {
		jumpScreen(true, true, ShoppingCarActivity.class, null);
	}

	/**
	 * 加入购物车（在后台线程上调用，调用者设定 what 后发送）. obj 为 "success"；失败时为 "error"，
	 * 提示在 getData() 的 errorMessage 中.
	 */
	public Message addToShoppingCar(String quantity, String productId) {
		// The empty combo id is still sent as an add_product_comboId field rather than left out.
		return addToShoppingCar(quantity, productId, "");
	}

	/**
	 * 把商品的某个套餐加入购物车（productComboId 为 "" 时不选套餐）.
	 */
	public Message addToShoppingCar(String quantity, String productId, String productComboId) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// obj and errorMessage start as the failure values, so a null reply, a non-success answer
		// or an exception all report failure. The server's errorMessage replaces the default text
		// only when it is present and not JSON null.
		msg.obj = "error";
		bundle.putString("errorMessage", "加入购物车失败！");
		Map<String, String> param = new HashMap<String, String>();
		param.put("add_product_id", productId);
		param.put("quantity", quantity);
		param.put("add_product_comboId", productComboId);
		try {
			JSONObject result = executeAction("additem", param);
			if (result != null) {
				if ("success".equals(result.getString("responseMessage"))) {
					msg.obj = "success";
				} else if (!result.isNull("errorMessage")) {
					bundle.putString("errorMessage", result.getString("errorMessage"));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "additem", e);
		}
		msg.setData(bundle);
		return msg;
	}

	/**
	 * 加入收藏（在后台线程上调用）. obj 为 "success"，否则为要显示的提示.
	 */
	public Message addToFavourite(String productId) {
		Message msg = new Message();
		// obj holds either the literal success or text to display, so callers test for success. A
		// reply without responseMessage throws JSONException, which is logged, and the default
		// text stays.
		msg.obj = "添加收藏失败！";
		Map<String, String> param = new HashMap<String, String>();
		param.put("productId", productId);
		try {
			JSONObject result = executeAction("addMyFavorites", param);
			if (result != null) {
				if ("success".equals(result.getString("responseMessage"))) {
					msg.obj = "success";
				} else if (!result.isNull("errorMessage")) {
					msg.obj = result.getString("errorMessage");
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "addMyFavorites", e);
		}
		return msg;
	}

	/**
	 * 改变订单状态（在后台线程上调用）：action 为 cancelOrder（取消）、customReturnApply（申请退款）
	 * 或 confirmAcceptOrder（确认收货），也就是服务器上的动作名. obj 为 "success" 或 "error".
	 */
	public Message changeOrder(String orderId, String action) {
		Message msg = new Message();
		msg.obj = "error";
		Map<String, String> param = new HashMap<String, String>();
		param.put("orderId", orderId);
		try {
			// action serves both as the server action name and as the log message. Any reply other
			// than responseMessage success, a non-200 status included, yields error, and the
			// server's errorMessage is not passed on.
			JSONObject result = executeAction(action, param);
			if (result != null && "success".equals(result.getString("responseMessage"))) {
				msg.obj = "success";
			}
		} catch (Exception e) {
			Log.e(TAG, action, e);
		}
		return msg;
	}

	/**
	 * 支付宝支付（在后台线程上调用）：把订单交给支付宝，obj 为 "success"（已支付）或 "error".
	 *
	 * @param totalFee 金额（元，两位小数）
	 */
	public Message payAli(String orderId, String subject, String totalFee, String notifyUrl) {
		StringBuilder orderInfo = new StringBuilder();
		// Each value is wrapped in double quotes and joined with &. For example, orderId 1001 and
		// totalFee 0.01 give out_trade_no="1001"&…&total_fee="0.01".
		orderInfo.append("out_trade_no=\"").append(orderId).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(subject).append("\"");
		orderInfo.append("&total_fee=\"").append(totalFee).append("\"");
		orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		// PayTask.pay blocks until the payment screen returns, so this method must run off the UI
		// thread.
		String result = new PayTask(activity).pay(orderInfo.toString());
		Message msg = new Message();
		// resultStatus 9000 表示支付成功
		msg.obj = result != null && result.contains("resultStatus={9000}") ? "success" : "error";
		// A null result, or any result string without the success status, is reported as error,
		// cancellation included.
		return msg;
	}

	/**
	 * 地区列表（在后台线程上调用）："CHN" 得到各省，省的代码得到其下的市，市的代码得到其下的区.
	 * 第一项总是 "请选择"（代码为 ""）；取不到时只有这一项.
	 */
	public List<SpinnerItemModel> getAreaInformation(String geoId) {
		List<SpinnerItemModel> list = new ArrayList<SpinnerItemModel>();
		// The placeholder is added before the request, so a failed call still returns a one-item
		// list the spinner can show, and index 0 never names a real area. For example, geoId CHN
		// with two provinces in geoList gives three items.
		list.add(new SpinnerItemModel("", "请选择"));
		Map<String, String> param = new HashMap<String, String>();
		param.put("geoId", geoId);
		try {
			JSONObject result = executeAction("getAreaInformation", param);
			if (result != null && "success".equals(result.getString("responseMessage"))) {
				// A success reply without geoList, or an entry missing geoId or geoName, throws
				// JSONException. Entries added before that point stay, so the list can come back
				// partly filled.
				JSONArray geoList = result.getJSONArray("geoList");
				for (int i = 0; i < geoList.length(); i++) {
					JSONObject geo = geoList.getJSONObject(i);
					list.add(new SpinnerItemModel(geo.getString("geoId"), geo.getString("geoName")));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getAreaInformation", e);
		}
		return list;
	}

	/**
	 * 选择支付方式（支付宝、微信、银联），确定后在后台线程上执行 payForAli、payForWx 或 payForYl.
	 */
	public void exePay() {
		showPayType(false);
	}

	/**
	 * 积分支付：确定后在后台线程上执行 payForJF.
	 */
	public void exePayForJF() {
		showPayType(true);
	}

	/** 支付方式对话框（布局 eb_pay_type）；积分支付时只有积分一项. */
	private void showPayType(final boolean forPoints) {
		// The dialog is built inside runOnUiThread, so exePay and exePayForJF may be called from
		// any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog = new Dialog(activity, R.style.SF_dialogCustom);
				dialog.setContentView(R.layout.eb_pay_type);
				final RadioGroup group = (RadioGroup) dialog.findViewById(R.id.pay_type_group);
				// For points, only pay_jf stays visible and checked. Otherwise pay_jf is hidden
				// and Alipay is preselected, so confirm always finds one checked id.
				if (forPoints) {
					dialog.findViewById(R.id.pay_ali).setVisibility(View.GONE);
					dialog.findViewById(R.id.pay_wx).setVisibility(View.GONE);
					dialog.findViewById(R.id.pay_yl).setVisibility(View.GONE);
					group.check(R.id.pay_jf);
				} else {
					dialog.findViewById(R.id.pay_jf).setVisibility(View.GONE);
					group.check(R.id.pay_ali);
				}
				// 没有选择就关闭时，点击时显示的进度对话框也关闭
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						hideCustomProgressDialog();
					}
				});
				Button confirm = (Button) dialog.findViewById(R.id.confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dismiss does not fire the cancel listener, so a progress dialog the
						// caller showed stays up while the payment runs.
						dialog.dismiss();
						int checked = group.getCheckedRadioButtonId();
						// The chosen payment method is run by reflection on a new thread, so a
						// subclass override must stay public and take no arguments.
						if (checked == R.id.pay_ali) {
							actionStart("payForAli");
						} else if (checked == R.id.pay_wx) {
							actionStart("payForWx");
						} else if (checked == R.id.pay_yl) {
							actionStart("payForYl");
						} else if (checked == R.id.pay_jf) {
							actionStart("payForJF");
						}
					}
				});
				dialog.show();
			}
		});
	}

	/** 支付宝支付（支付页面的 controller 覆盖）. */
	public void payForAli() {
	}

	/** 微信支付（支付页面的 controller 覆盖）. */
	public void payForWx() {
	}

	/** 银联支付（支付页面的 controller 覆盖）. */
	public void payForYl() {
	}

	/** 积分支付（支付页面的 controller 覆盖）. */
	public void payForJF() {
	}

}
