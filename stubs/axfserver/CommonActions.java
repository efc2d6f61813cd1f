// Server stand-in (replaces the app's own OFBiz-style back end): the common area's actions —
// log-in (password, token, WeChat), registration with an SMS code, password recovery with a captcha
// and an SMS code, the start-up version check, Home's tab switches and the device/exception reports.
package axfserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** Common-area actions. State: SMS codes sent per phone, the devices' reports. */
public class CommonActions {
	/** session attribute: the code drawn on the last captcha image */
	public static final String CAPTCHA = "captcha";
	/** session attribute: the user name that passed forgetPasswordFirst */
	public static final String FORGET_USER = "forgetUser";
	/** session attribute: the user name whose SMS code was checked (may set a new password) */
	public static final String RESET_USER = "resetUser";

	private final AxfServer server;
	private final Random random = new Random();
	/** registration codes by phone number */
	private final Map<String, String> inviteCodes = Collections.synchronizedMap(new HashMap<String, String>());
	/** password-reset codes by user name */
	private final Map<String, String> resetCodes = Collections.synchronizedMap(new HashMap<String, String>());
	/** what insertMobelInfo received (model, sdk, release, other, requestUrl, time), the latest last */
	public final List<JSONObject> operations = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** what mobileService received (model, sdk, release, exception, other, time), the latest last */
	public final List<JSONObject> exceptions = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** what getLastNewAppInfo was told about each device, by deviceNo */
	public final Map<String, JSONObject> devices = Collections.synchronizedMap(new HashMap<String, JSONObject>());

	private static final int KEEP = 500;

	CommonActions(AxfServer server) {
		this.server = server;
	}

	public static void register(AxfServer s) {
		CommonActions c = new CommonActions(s);
		s.putArea(c);
		s.register("login", c::login);
		s.register("ssoLogin", c::ssoLogin);
		s.register("logout", c::logout);
		s.register("get1001", c::get1001);
		s.register("insertMobelInfo", c::insertMobelInfo);
		s.register("mobileService", c::mobileService);
		s.register("getLastNewAppInfo", c::getLastNewAppInfo);
		s.register("getMenuStatus", c::getMenuStatus);
		s.register("checkUserPhoneNumberJson", c::checkUserPhoneNumberJson);
		s.register("getInviteCode", c::getInviteCode);
		s.register("register", c::register);
		s.register("captcha.jpg", c::captcha);
		s.register("forgetPasswordFirst", c::forgetPasswordFirst);
		s.register("checkPhoneNumberByUser", c::checkPhoneNumberByUser);
		s.register("getVerificationCode", c::getVerificationCode);
		s.register("passwordResetByCode", c::passwordResetByCode);
		s.register("confirmationPasswordReset", c::confirmationPasswordReset);
		s.register("wechatAppLogin", c::wechatAppLogin);
		s.register("wechatAppBind", c::wechatAppBind);
		s.register("checkWxOa", c::checkWxOa);
		s.register("getWeixinNumber", c::getWeixinNumber);
	}

	// ---- log-in ----

	/** {USERNAME, PASSWORD, exLoginFrom, exDeviceNo} → {responseMessage, token, partyId, userLoginId}. */
	Object login(Req r) {
		String name = r.param("USERNAME", "");
		String pass = r.param("PASSWORD", "");
		if (name.isEmpty() || pass.isEmpty()) {
			return Json.error("请输入用户名和密码！");
		}
		User u = r.users().get(name);
		if (u == null || !pass.equals(u.password)) {
			return Json.error("用户名或密码错误！");
		}
		if (!"Y".equals(u.enabled)) {
			return Json.error("该账户已被停用！");
		}
		return signIn(r, u);
	}

	/** {USERNAME, token, exLoginFrom, exDeviceNo}: log-in by the token a WeChat action handed out. */
	Object ssoLogin(Req r) {
		User u = r.users().get(r.param("USERNAME"));
		String token = r.param("token", "");
		if (u == null || token.isEmpty() || !token.equals(u.token)) {
			return Json.error("登录凭证无效，请重新登录！");
		}
		if (!"Y".equals(u.enabled)) {
			return Json.error("该账户已被停用！");
		}
		return signIn(r, u);
	}

	private JSONObject signIn(Req r, User u) {
		r.session().user = u;
		return Json.obj("responseMessage", "success", "token", r.users().tokenOf(u), "partyId", u.partyId,
				"userLoginId", u.userLoginId);
	}

	/** Ends the session's log-in. */
	Object logout(Req r) {
		r.session().user = null;
		return Json.success();
	}

	/**
	 * {userLoginId, token} → the WeChat credentials, in the stored (undecoded) form of
	 * settings.wxCredentials, for a signed-in user only.
	 */
	Object get1001(Req r) {
		User u = r.users().get(r.param("userLoginId"));
		String token = r.param("token", "");
		if (u == null || token.isEmpty() || !token.equals(u.token) || !"Y".equals(u.enabled)) {
			return Json.error("无法取得登录权限！");
		}
		JSONObject cred = server.settings().optJSONObject("wxCredentials");
		JSONObject o = Json.success();
		String[] keys = { "appIdKey", "appIdValue", "secretKey", "secretValue", "mchIdKey", "mchIdValue",
				"mchKeyKey", "mchKeyValue" };
		for (String k : keys) {
			Json.put(o, k, cred == null ? "" : cred.optString(k, ""));
		}
		return o;
	}

	// ---- device reports ----

	/** {MODEL, SDK, RELEASE, OTHER, REQUESTURL}: one record of an operation. */
	Object insertMobelInfo(Req r) {
		keep(operations, Json.obj("model", r.param("MODEL"), "sdk", r.param("SDK"), "release", r.param("RELEASE"),
				"other", r.param("OTHER"), "requestUrl", r.param("REQUESTURL"), "time", now()));
		return Json.success();
	}

	/** {MODEL, SDK, RELEASE, EXCEPTION, OTHER}: an exception the app reports; printed on the console. */
	Object mobileService(Req r) {
		keep(exceptions, Json.obj("model", r.param("MODEL"), "sdk", r.param("SDK"), "release", r.param("RELEASE"),
				"exception", r.param("EXCEPTION"), "other", r.param("OTHER"), "time", now()));
		System.out.println("axfserver: app reported: " + r.param("EXCEPTION"));
		return Json.success();
	}

	private static void keep(List<JSONObject> list, JSONObject o) {
		synchronized (list) {
			list.add(o);
			if (list.size() > KEEP) {
				list.remove(0);
			}
		}
	}

	/**
	 * {deviceNo, deviceSystem, deviceMobileType, deviceSystemSDK} → [{isUpdate, versionNo, updateUrl,
	 * updateTime, description}] for the device's system (only ANDROID has a release; others get []).
	 */
	Object getLastNewAppInfo(Req r) {
		String system = r.param("deviceSystem", "");
		String deviceNo = r.param("deviceNo", "");
		if (!deviceNo.isEmpty()) {
			devices.put(deviceNo, Json.obj("deviceSystem", system, "deviceMobileType", r.param("deviceMobileType"),
					"deviceSystemSDK", r.param("deviceSystemSDK"), "time", now()));
		}
		JSONArray arr = new JSONArray();
		if ("ANDROID".equalsIgnoreCase(system)) {
			String file = server.setting("appUpdateFile", "/apk/axf.apk");
			arr.put(Json.obj("isUpdate", server.setting("appForceUpdate", "0"),
					"versionNo", server.setting("appVersionNo", "1.0"),
					"updateUrl", file.startsWith("http") ? file : server.baseUrl() + file,
					"updateTime", server.setting("appUpdateTime", ""),
					"description", server.setting("appUpdateDescription", "")));
		}
		return arr;
	}

	/** {flgType} → data{sp, mo, cu, he, me}: "1" shows the Home tab, from settings.menu[flgType]. */
	Object getMenuStatus(Req r) {
		JSONObject menus = server.settings().optJSONObject("menu");
		JSONObject m = menus == null ? null : menus.optJSONObject(r.param("flgType", ""));
		if (m == null) {
			return Json.error("未知的终端类型！");
		}
		JSONObject data = new JSONObject();
		for (String k : new String[] { "sp", "mo", "cu", "he", "me" }) {
			Json.put(data, k, m.optString(k, "0"));
		}
		return Json.success(data);
	}

	// ---- registration ----

	static boolean isMobile(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/** {phoneNumber}: success when it is a mobile number no account uses yet. */
	Object checkUserPhoneNumberJson(Req r) {
		String phone = r.param("phoneNumber", "");
		if (!isMobile(phone)) {
			return Json.error("请输入正确的手机号！");
		}
		if (r.users().byPhone(phone) != null) {
			return Json.error("该手机号已被注册！");
		}
		return Json.success();
	}

	/** {phoneNumber}: "sends" a registration code by SMS (printed on the console). */
	Object getInviteCode(Req r) {
		String phone = r.param("phoneNumber", "");
		if (!isMobile(phone)) {
			return Json.error("请输入正确的手机号！");
		}
		if (r.users().byPhone(phone) != null) {
			return Json.error("该手机号已被注册！");
		}
		String code = code(6);
		inviteCodes.put(phone, code);
		server.sms(phone, "您的注册验证码是" + code + "。");
		return Json.success();
	}

	/** {userLoginId, currentPassword, currentPasswordVerify, phoneNumber, trueName, cardId, invitationCode} */
	Object register(Req r) {
		String login = r.param("userLoginId", "").trim();
		String pass = r.param("currentPassword", "");
		String phone = r.param("phoneNumber", "");
		if (login.isEmpty()) {
			return Json.error("请输入用户名！");
		}
		if (pass.isEmpty() || !pass.equals(r.param("currentPasswordVerify", ""))) {
			return Json.error("两次输入的密码不一致！");
		}
		if (!isMobile(phone)) {
			return Json.error("请输入正确的手机号！");
		}
		String code = inviteCodes.get(phone);
		if (code == null || !code.equals(r.param("invitationCode", ""))) {
			return Json.error("验证码不正确！");
		}
		synchronized (r.users()) {
			if (r.users().get(login) != null) {
				return Json.error("该用户名已被注册！");
			}
			if (r.users().byPhone(phone) != null) {
				return Json.error("该手机号已被注册！");
			}
			User u = new User();
			u.userLoginId = login;
			u.password = pass;
			u.phone = phone;
			u.name = r.param("trueName", "");
			u.cardId = r.param("cardId", "");
			u.invitationCode = code;
			r.users().add(u);
		}
		inviteCodes.remove(phone);
		return Json.success();
	}

	// ---- password recovery ----

	/** A captcha image (JPEG); its code is kept in the session for forgetPasswordFirst. */
	Object captcha(Req r) throws IOException {
		String code = code(4);
		r.session().put(CAPTCHA, code);
		r.contentType("image/jpeg");
		return drawCaptcha(code);
	}

	/** {userName, imgCode}: the account exists and the captcha code matches (one try per image). */
	Object forgetPasswordFirst(Req r) {
		String name = r.param("userName", "");
		Object expected = r.session().get(CAPTCHA);
		r.session().put(CAPTCHA, null);
		if (expected == null || !expected.toString().equalsIgnoreCase(r.param("imgCode", "").trim())) {
			return Json.error("图片验证码不正确！");
		}
		User u = r.users().get(name);
		if (u == null) {
			return Json.error("该用户不存在！");
		}
		r.session().put(FORGET_USER, name);
		return Json.success();
	}

	/** {phoneNumber, userName}: the phone is the one on that account (after forgetPasswordFirst). */
	Object checkPhoneNumberByUser(Req r) {
		JSONObject err = checkPhone(r);
		return err != null ? err : Json.success();
	}

	/** null when the phone belongs to the account that passed forgetPasswordFirst in this session, else the error. */
	private JSONObject checkPhone(Req r) {
		String name = r.param("userName", "");
		if (!name.equals(r.session().get(FORGET_USER))) {
			return Json.error("请先验证用户名！");
		}
		User u = r.users().get(name);
		if (u == null || u.phone.isEmpty() || !u.phone.equals(r.param("phoneNumber", ""))) {
			return Json.error("手机号输入不正确，请重新输入！");
		}
		return null;
	}

	/** {phoneNumber, userName}: "sends" the reset code by SMS (printed on the console). */
	Object getVerificationCode(Req r) {
		JSONObject err = checkPhone(r);
		if (err != null) {
			return err;
		}
		String name = r.param("userName");
		String code = code(6);
		resetCodes.put(name, code);
		server.sms(r.param("phoneNumber"), "您正在找回密码，验证码是" + code + "。");
		return Json.success();
	}

	/** {userName, verificationCode}: the SMS code matches; the session may then set a new password. */
	Object passwordResetByCode(Req r) {
		String name = r.param("userName", "");
		String code = resetCodes.get(name);
		if (!name.equals(r.session().get(FORGET_USER)) || code == null
				|| !code.equals(r.param("verificationCode", "").trim())) {
			return Json.error("验证码不正确！");
		}
		resetCodes.remove(name);
		r.session().put(RESET_USER, name);
		return Json.success();
	}

	/** {userLoginId, newPassword}: sets the password of the account this session verified. */
	Object confirmationPasswordReset(Req r) {
		String name = r.param("userLoginId", "");
		String pass = r.param("newPassword", "");
		User u = r.users().get(name);
		if (u == null || !name.equals(r.session().get(RESET_USER))) {
			return Json.error("请先完成短信验证！");
		}
		if (pass.isEmpty()) {
			return Json.error("请输入新密码！");
		}
		synchronized (u) {
			u.password = pass;
		}
		r.session().put(RESET_USER, null);
		r.session().put(FORGET_USER, null);
		return Json.success();
	}

	// ---- WeChat (webapp /wechat/control/) ----

	/** GET ?unionid= → {CODE: success (with TOKEN, USERNAME) | unbind | disable | paramerr}. */
	Object wechatAppLogin(Req r) {
		String unionid = r.param("unionid", "");
		if (unionid.isEmpty()) {
			return Json.obj("CODE", "paramerr");
		}
		User u = r.users().byUnionid(unionid);
		if (u == null) {
			return Json.obj("CODE", "unbind");
		}
		if ("Y".equals(u.wechatDisabled) || !"Y".equals(u.enabled)) {
			return Json.obj("CODE", "disable");
		}
		return Json.obj("CODE", "success", "TOKEN", r.users().tokenOf(u), "USERNAME", u.userLoginId);
	}

	/** GET ?username=&password=&unionid=&openid= → binds the WeChat account: {CODE: success + TOKEN | error | paramerr}. */
	Object wechatAppBind(Req r) {
		String unionid = r.param("unionid", "");
		String openid = r.param("openid", "");
		if (unionid.isEmpty() || r.param("username", "").isEmpty()) {
			return Json.obj("CODE", "paramerr");
		}
		User u = r.users().check(r.param("username"), r.param("password"));
		if (u == null) {
			return Json.obj("CODE", "error", "MESSAGE", "用户名或密码错误！");
		}
		synchronized (r.users()) {
			User other = r.users().byUnionid(unionid);
			if (other != null && other != u) {
				return Json.obj("CODE", "error", "MESSAGE", "该微信已绑定其他账户！");
			}
			u.unionid = unionid;
			u.openid = openid;
		}
		return Json.obj("CODE", "success", "TOKEN", r.users().tokenOf(u), "USERNAME", u.userLoginId);
	}

	/** {unionid} → {responseMessage, CODE: "scribe" when that WeChat user follows the official account, else "unscribe"}. */
	Object checkWxOa(Req r) {
		String unionid = r.param("unionid", "");
		if (unionid.isEmpty()) {
			return Json.error("缺少unionid！");
		}
		JSONArray subs = server.settings().optJSONArray("wxSubscribers");
		boolean follows = false;
		for (int i = 0; subs != null && i < subs.length(); i++) {
			follows |= unionid.equals(subs.optString(i));
		}
		return Json.put(Json.success(), "CODE", follows ? "scribe" : "unscribe");
	}

	/** {} → {responseMessage, weixin}: the official account's WeChat number (settings.weixin). */
	Object getWeixinNumber(Req r) {
		return Json.put(Json.success(), "weixin", server.setting("weixin", ""));
	}

	// ---- helpers ----

	private String code(int digits) {
		StringBuilder sb = new StringBuilder();
		synchronized (random) {
			for (int i = 0; i < digits; i++) {
				sb.append(random.nextInt(10));
			}
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 5x7 digit glyphs, so the captcha needs no fonts. */
	private static final String[] GLYPHS = {
			"01110100011001110101110011000101110", "00100011000010000100001000010001110",
			"01110100010000100010001000100011111", "11111000100010000010000011000101110",
			"00010001100101010010111110001000010", "11111100001111000001000011000101110",
			"00110010001000011110100011000101110", "11111000010001000100010000100001000",
			"01110100011000101110100011000101110", "01110100011000101111000010001001100" };

	private byte[] drawCaptcha(String code) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		int scale = 4, w = 24 + code.length() * 26, h = 44;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		Random rnd;
		synchronized (random) {
			rnd = new Random(random.nextLong());
		}
		g.setColor(new Color(235, 240, 245));
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(150 + rnd.nextInt(80), 150 + rnd.nextInt(80), 150 + rnd.nextInt(80)));
			g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
		}
		for (int c = 0; c < code.length(); c++) {
			String glyph = GLYPHS[code.charAt(c) - '0'];
			int x0 = 12 + c * 26, y0 = 4 + rnd.nextInt(5);
			g.setColor(new Color(rnd.nextInt(100), rnd.nextInt(100), 60 + rnd.nextInt(120)));
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < 5; x++) {
					if (glyph.charAt(y * 5 + x) == '1') {
						g.fillRect(x0 + x * scale, y0 + y * scale + (x * c) % 2, scale, scale);
					}
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
