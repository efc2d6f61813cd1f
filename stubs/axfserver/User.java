// Server stand-in (replaces the app's own OFBiz-style back end): a user account (UserLogin + Party).
package axfserver;

import org.json.JSONObject;

/** One account. Fields are public and mutable; guard changes with {@code synchronized (user)}. */
public class User {
	public String userLoginId;
	public String password;
	public String partyId;
	/** real name (trueName), may be "" */
	public String name = "";
	public String phone = "";
	public String cardId = "";
	/** points balance */
	public long points;
	/** role type, e.g. "EMPLOYEE" or "CUSTOMER" */
	public String role = "CUSTOMER";
	/** "N" when the account may not log in */
	public String enabled = "Y";
	/** the sign-in token handed out by login/ssoLogin/wechat actions; null until first log-in */
	public String token;
	/** WeChat bindings ("" when not bound) */
	public String unionid = "";
	public String openid = "";
	/** "Y" when WeChat log-in is forbidden for this account (wechatAppLogin answers "disable") */
	public String wechatDisabled = "N";
	/** invitation code used at registration */
	public String invitationCode = "";

	static User fromJson(JSONObject o) {
		User u = new User();
		u.userLoginId = o.optString("userLoginId");
		u.password = o.optString("password");
		u.partyId = o.optString("partyId");
		u.name = o.optString("name", "");
		u.phone = o.optString("phone", "");
		u.cardId = o.optString("cardId", "");
		u.points = o.optLong("points", 0);
		u.role = o.optString("role", "CUSTOMER");
		u.enabled = o.optString("enabled", "Y");
		u.unionid = o.optString("unionid", "");
		u.openid = o.optString("openid", "");
		u.wechatDisabled = o.optString("wechatDisabled", "N");
		return u;
	}
}
