// Server stand-in (replaces the app's own OFBiz-style back end): the personal centre's actions —
// favourites, points history, personal data with the avatar upload, shipping addresses, password,
// coupons, the daily sign-in, the red-packet activity (/wechat/control/appOpenRedpack, whose user id
// the app encrypts with SecrityUtil.makeSecrity: reversed here with the same key, as that protocol's
// encoding), and the points-mall and staff-mall lists. Runs under ShopActions' lock: the checkout
// uses the addresses, coupons and points kept here.
package axfserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/** Personal-centre actions and their state. */
public class PersonalActions {
	public static class Address {
		public String id, partyId, attnName = "", phoneNumber = "", postalCode = "", provinceCode, cityCode, areaCode,
				address1 = "";
	}

	public static class CouponType {
		public String id, name, imageUrl, fromDate, thruDate;
		public BigDecimal amount, minOrderAmount;
		public int total, userMax, issued;
	}

	public static class Coupon {
		public String partyId, cdkey, orderId;
		public CouponType type;
	}

	/** A points record: EARN, PAY, or LOCK (points held by an order awaiting its cash top-up). */
	public static class PointRecord {
		public String partyId, kind, time, comment, orderId;
		public long points;
	}

	/** Profile fields the User record has no place for. */
	public static class Person {
		public String nickname = "", email = "", verifiedDate, imageType;
		public byte[] image;
		public int imageVersion;
	}

	private final AxfServer server;
	private final ShopActions shop;
	final String productStoreId, secrityKey;
	final int signInPoints;
	final JSONObject redPack;
	final Map<String, Address> addresses = new LinkedHashMap<String, Address>();
	/** default shipping address id by partyId */
	final Map<String, String> defaults = new HashMap<String, String>();
	final Map<String, CouponType> couponTypes = new LinkedHashMap<String, CouponType>();
	final List<Coupon> coupons = new ArrayList<Coupon>();
	final List<PointRecord> points = new ArrayList<PointRecord>();
	final Map<String, Person> persons = new HashMap<String, Person>();
	final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	/** last sign-in day by partyId */
	final Map<String, LocalDate> signIns = new HashMap<String, LocalDate>();
	/** red-packet amount by actId + "/" + partyId, decided at the first opening */
	final Map<String, String> redPacks = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextAddress = 10100;

	PersonalActions(AxfServer server, ShopActions shop) {
		this.server = server;
		this.shop = shop;
		JSONObject d = server.data("personal");
		productStoreId = d.optString("productStoreId", "9000");
		secrityKey = d.optString("secrityKey", "");
		signInPoints = d.optInt("signInPoints", 10);
		JSONObject rp = d.optJSONObject("redPack");
		redPack = rp == null ? new JSONObject() : rp;
		JSONArray arr = d.optJSONArray("addresses");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Address a = new Address();
			a.id = o.optString("contactMechId");
			a.partyId = o.optString("partyId");
			a.attnName = o.optString("attnName");
			a.phoneNumber = o.optString("phoneNumber");
			a.postalCode = o.optString("postalCode");
			a.provinceCode = o.optString("provinceCode");
			a.cityCode = o.optString("cityCode");
			a.areaCode = o.optString("areaCCode");
			a.address1 = o.optString("address1");
			addresses.put(a.id, a);
			if (o.optBoolean("default")) {
				defaults.put(a.partyId, a.id);
			}
		}
		arr = d.optJSONArray("couponTypes");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			CouponType t = new CouponType();
			t.id = o.optString("couponTypeId");
			t.name = o.optString("couponName");
			t.amount = ShopActions.money(o.optDouble("amount", 0));
			t.minOrderAmount = ShopActions.money(o.optDouble("minOrderAmount", 0));
			t.fromDate = o.optString("fromDate");
			t.thruDate = o.optString("thruDate");
			t.total = o.optInt("total", 0);
			t.userMax = o.optInt("userMax", 1);
			t.imageUrl = o.optString("imageUrl", "");
			couponTypes.put(t.id, t);
		}
		arr = d.optJSONArray("coupons");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Coupon c = new Coupon();
			c.partyId = o.optString("partyId");
			c.type = couponTypes.get(o.optString("couponTypeId"));
			c.cdkey = o.optString("exCdkey");
			c.orderId = o.has("orderId") ? o.optString("orderId") : null;
			if (c.type != null) {
				c.type.issued++;
				coupons.add(c);
			}
		}
		arr = d.optJSONArray("points");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			PointRecord p = new PointRecord();
			p.partyId = o.optString("partyId");
			p.kind = o.optString("kind", "EARN");
			p.points = o.optLong("points");
			p.time = o.optString("time");
			p.comment = o.optString("comment");
			points.add(p);
		}
		arr = d.optJSONArray("persons");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Person p = person(o.optString("partyId"));
			p.nickname = o.optString("nickname", "");
			p.email = o.optString("email", "");
		}
		arr = d.optJSONArray("favorites");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			favorites(o.optString("partyId")).add(o.optString("productId"));
		}
	}

	public static void register(AxfServer s) {
		ShopActions shop = s.area(ShopActions.class);
		if (shop == null) {
			return;
		}
		PersonalActions c = new PersonalActions(s, shop);
		s.putArea(c);
		shop.seedOrders(c);
		// favourites
		shop.on("addMyFavorites", c::addMyFavorites);
		shop.on("myFavorites", c::myFavorites);
		shop.on("deleteMyFavorites", c::deleteMyFavorites);
		// points
		shop.on("getPoints", c::getPoints);
		shop.on("getPayPoints", c::getPayPoints);
		shop.on("getLockPoints", c::getLockPoints);
		// personal data
		shop.on("getPersonData", c::getPersonData);
		shop.on("modifyPerson", c::modifyPerson);
		shop.on("personImage", c::personImage);
		shop.on("updatePassword", c::updatePassword);
		// addresses
		shop.on("showPostalAddress", c::showPostalAddress);
		shop.on("createPostalAddress", c::createPostalAddress);
		shop.on("updateAddress", c::updateAddress);
		shop.on("deleteContactMech", c::deleteContactMech);
		shop.on("setprofiledefault", c::setprofiledefault);
		// coupons
		shop.on("getReceiveCouponList", c::getReceiveCouponList);
		shop.on("newReceiveCoupons", c::newReceiveCoupons);
		shop.on("getNotUseredData", c::getNotUseredData);
		shop.on("getUseredData", c::getUseredData);
		shop.on("getTimeOverData", c::getTimeOverData);
		// sign-in, red packet, malls
		shop.on("getSignStatus", c::getSignStatus);
		shop.on("userSignIn", c::userSignIn);
		shop.on("getRedGiftStatus", c::getRedGiftStatus);
		shop.on("appOpenRedpack", c::appOpenRedpack);
		shop.on("showPointsShop", c::showPointsShop);
		shop.on("getStaffMallal", c::getStaffMallal);
	}

	// ---- API for ShopActions (called under the shared lock) ----

	Address address(String partyId, String id) {
		Address a = id == null ? null : addresses.get(id);
		return a != null && a.partyId.equals(partyId) ? a : null;
	}

	Address defaultAddress(String partyId) {
		return address(partyId, defaults.get(partyId));
	}

	Coupon coupon(String partyId, String cdkey) {
		for (Coupon c : coupons) {
			if (c.cdkey.equalsIgnoreCase(cdkey) && c.partyId.equals(partyId)) {
				return c;
			}
		}
		return null;
	}

	static boolean expired(CouponType t) {
		return ShopActions.now().compareTo(t.thruDate) > 0;
	}

	/** Why the user can't use that coupon on goods of that value, or null when they can. */
	String couponProblem(User u, String cdkey, BigDecimal goods) {
		Coupon c = coupon(u.partyId, cdkey);
		if (c == null) {
			return "优惠券号码不存在！";
		}
		if (c.orderId != null) {
			return "该优惠券已使用！";
		}
		if (expired(c.type) || ShopActions.now().compareTo(c.type.fromDate) < 0) {
			return "该优惠券不在有效期内！";
		}
		if (goods.compareTo(c.type.minOrderAmount) < 0) {
			return "订单金额满" + ShopActions.str(c.type.minOrderAmount) + "元才能使用该优惠券！";
		}
		return null;
	}

	private PointRecord record(User u, String kind, long n, String orderId, String comment) {
		PointRecord p = new PointRecord();
		p.partyId = u.partyId;
		p.kind = kind;
		p.points = n;
		p.time = ShopActions.now();
		p.comment = comment;
		p.orderId = orderId;
		points.add(p);
		return p;
	}

	/** Moves points from the balance into a lock held by the order. */
	void lockPoints(User u, long n, String orderId, String comment) {
		synchronized (u) {
			u.points -= n;
		}
		record(u, "LOCK", n, orderId, comment);
	}

	/** Takes points from the balance for the order; false when the balance is short. */
	boolean payPoints(User u, long n, String orderId, String comment) {
		synchronized (u) {
			if (u.points < n) {
				return false;
			}
			u.points -= n;
		}
		record(u, "PAY", n, orderId, comment);
		return true;
	}

	/** A cancelled order gives back its locked points and its coupon. */
	void releaseOrder(User u, String orderId) {
		for (PointRecord p : new ArrayList<PointRecord>(points)) {
			if ("LOCK".equals(p.kind) && orderId.equals(p.orderId)) {
				points.remove(p);
				synchronized (u) {
					u.points += p.points;
				}
			}
		}
		for (Coupon c : coupons) {
			if (orderId.equals(c.orderId)) {
				c.orderId = null;
			}
		}
	}

	String nickname(User u) {
		Person p = persons.get(u.partyId);
		return p != null && !p.nickname.isEmpty() ? p.nickname : u.userLoginId;
	}

	Person person(String partyId) {
		Person p = persons.get(partyId);
		if (p == null) {
			p = new Person();
			persons.put(partyId, p);
		}
		return p;
	}

	Set<String> favorites(String partyId) {
		Set<String> s = favorites.get(partyId);
		if (s == null) {
			s = new LinkedHashSet<String>();
			favorites.put(partyId, s);
		}
		return s;
	}

	// ---- favourites ----

	/** {productId}: adds to favourites; a product already there is refused. */
	Object addMyFavorites(Req r) {
		User u = r.requireUser();
		ShopActions.Product p = shop.product(r.param("productId"));
		if (p == null || "GIFT".equals(p.kind)) {
			return Json.error("该商品不存在！");
		}
		if (!favorites(u.partyId).add(p.id)) {
			return Json.error("该商品已在您的收藏中！");
		}
		return Json.success();
	}

	/** {} → data{partyId, favorites[]}: each with its current prices (or points) and isPointProduct. */
	Object myFavorites(Req r) {
		User u = r.requireUser();
		JSONArray arr = new JSONArray();
		for (String id : favorites(u.partyId)) {
			ShopActions.Product p = shop.product(id);
			if (p == null) {
				continue;
			}
			JSONObject o = Json.obj("productId", p.id, "productName", p.name, "smallImageUrl", p.image,
					"exIsCrossBorder", p.crossBorder, "isPointProduct", p.isPoints() ? "Y" : "N");
			if (p.isPoints()) {
				Json.put(o, "productPoints", (double) p.points);
				Json.put(o, "minPoints", (double) p.minPoints);
				Json.put(o, "payMethodName", p.payMethodName());
			} else {
				Json.put(o, "DEFAULT_PRICE", p.defaultPrice.doubleValue());
				if (p.promoPrice.signum() > 0) {
					Json.put(o, "PROMO_PRICE", p.promoPrice.doubleValue());
				}
			}
			arr.put(o);
		}
		return Json.success(Json.obj("partyId", u.partyId, "favorites", arr));
	}

	/** {productId, partyId}: removes from the user's favourites. */
	Object deleteMyFavorites(Req r) {
		User u = r.requireUser();
		String party = r.param("partyId", "");
		if (!party.isEmpty() && !party.equals(u.partyId)) {
			return Json.error("无权删除该收藏！");
		}
		if (!favorites(u.partyId).remove(r.param("productId", ""))) {
			return Json.error("该商品不在您的收藏中！");
		}
		return Json.success();
	}

	// ---- points ----

	/** The signed-in user; otherwise a Fail in the points pages' error shape (message under data). */
	private static User pointsUser(Req r) {
		User u = r.user();
		if (u == null) {
			JSONObject e = Json.error("请先登录！");
			throw new AxfServer.Fail(Json.put(e, "data", Json.obj("errorMessage", "请先登录！")));
		}
		return u;
	}

	/** One page (VIEW_INDEX from 0, VIEW_SIZE) of that kind, newest first, with the total count. */
	private JSONObject page(Req r, User u, String kind, String timeKey) {
		List<PointRecord> l = new ArrayList<PointRecord>();
		for (PointRecord p : points) {
			if (p.partyId.equals(u.partyId) && p.kind.equals(kind)) {
				l.add(0, p);
			}
		}
		int size = Math.max(1, r.intParam("VIEW_SIZE", 10));
		int index = Math.max(0, r.intParam("VIEW_INDEX", 0));
		JSONArray arr = new JSONArray();
		for (int i = index * size; i < l.size() && i < (index + 1) * size; i++) {
			PointRecord p = l.get(i);
			arr.put(Json.obj("points", p.points, timeKey, p.time, "comment", p.comment));
		}
		return Json.obj("myPoint", u.points, "pointListSize", l.size(), "pointList", arr);
	}

	/** {VIEW_INDEX, VIEW_SIZE} → data{myPoint (balance), pointListSize, pointList[{points, importTime, comment}]}: earned. */
	Object getPoints(Req r) {
		User u = pointsUser(r);
		return Json.success(page(r, u, "EARN", "importTime"));
	}

	/** As getPoints for points paid (createdTime). */
	Object getPayPoints(Req r) {
		User u = pointsUser(r);
		return Json.success(page(r, u, "PAY", "createdTime"));
	}

	/** As getPoints for points locked by orders awaiting their cash top-up (createdTime). */
	Object getLockPoints(Req r) {
		User u = pointsUser(r);
		return Json.success(page(r, u, "LOCK", "createdTime"));
	}

	// ---- personal data ----

	private static Object orNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	/** {} → data{person{trueName, phoneNumber, nickname, cardId, exImageUrl, partyId, email, exIdVerified, exVerifiedDate}}; empty fields are null. */
	Object getPersonData(Req r) {
		User u = r.requireUser();
		Person p = person(u.partyId);
		boolean verified = !u.name.isEmpty() && !u.cardId.isEmpty();
		JSONObject person = Json.obj("trueName", orNull(u.name), "phoneNumber", orNull(u.phone), "nickname",
				orNull(p.nickname), "cardId", orNull(u.cardId), "exImageUrl",
				p.image == null ? null : "/control/personImage?partyId=" + u.partyId + "&v=" + p.imageVersion,
				"partyId", u.partyId, "email", orNull(p.email), "exIdVerified", verified ? "Y" : "N", "exVerifiedDate",
				verified ? orNull(p.verifiedDate) : null);
		return Json.success(Json.obj("person", person));
	}

	private static JSONObject modifyError(String msg) {
		return Json.put(Json.error(msg), "_FORWARDED_FROM_SERVLET_", "false");
	}

	/**
	 * multipart {partyId, nickname, phoneNumber, email, cardId?, trueName?} + file exImage: saves the profile and
	 * the avatar → {_ERROR_MESSAGE_: "" and _FORWARDED_FROM_SERVLET_: "true"} or the error in _ERROR_MESSAGE_ (an ID
	 * number or phone another account has is refused).
	 */
	Object modifyPerson(Req r) {
		User u = r.requireUser();
		String party = r.param("partyId", "");
		if (!party.isEmpty() && !party.equals(u.partyId)) {
			return modifyError("无权修改该用户资料！");
		}
		String phone = r.param("phoneNumber", "").trim();
		String cardId = r.param("cardId", "").trim();
		String trueName = r.param("trueName", "").trim();
		if (!phone.isEmpty() && !CommonActions.isMobile(phone)) {
			return modifyError("请输入正确的手机号！");
		}
		for (User o : server.users().all()) {
			if (o == u) {
				continue;
			}
			if (!cardId.isEmpty() && cardId.equalsIgnoreCase(o.cardId)) {
				return modifyError("身份证号已经存在！");
			}
			if (!phone.isEmpty() && phone.equals(o.phone)) {
				return modifyError("该手机号已被其他用户使用！");
			}
		}
		Person p = person(u.partyId);
		p.nickname = r.param("nickname", "").trim();
		p.email = r.param("email", "").trim();
		synchronized (u) {
			u.phone = phone;
			if (!cardId.isEmpty()) {
				u.cardId = cardId;
			}
			if (!trueName.isEmpty()) {
				u.name = trueName;
			}
			if (!u.name.isEmpty() && !u.cardId.isEmpty() && p.verifiedDate == null) {
				p.verifiedDate = ShopActions.now();
			}
		}
		Req.Upload img = r.file("exImage");
		if (img != null && img.bytes.length > 0) {
			p.image = img.bytes;
			boolean png = img.bytes.length > 3 && (img.bytes[0] & 0xff) == 0x89 && img.bytes[1] == 'P';
			p.imageType = png ? "image/png" : "image/jpeg";
			p.imageVersion++;
		}
		JSONObject o = Json.success();
		Json.put(o, "_ERROR_MESSAGE_", "");
		return Json.put(o, "_FORWARDED_FROM_SERVLET_", "true");
	}

	/** GET ?partyId= → the avatar modifyPerson kept (the exImageUrl getPersonData gives). */
	Object personImage(Req r) {
		Person p = persons.get(r.param("partyId", ""));
		if (p == null || p.image == null) {
			return Json.error("没有头像！");
		}
		r.contentType(p.imageType);
		return p.image;
	}

	/** {userLoginId, currentPassword, newPassword, newPasswordVerify}: the signed-in user's own password. */
	Object updatePassword(Req r) {
		User u = r.requireUser();
		if (!u.userLoginId.equals(r.param("userLoginId", ""))) {
			return Json.error("只能修改当前用户的密码！");
		}
		String pass = r.param("newPassword", "");
		synchronized (u) {
			if (!u.password.equals(r.param("currentPassword", ""))) {
				return Json.error("旧密码不正确！");
			}
			if (pass.isEmpty()) {
				return Json.error("请输入新密码！");
			}
			if (!pass.equals(r.param("newPasswordVerify", ""))) {
				return Json.error("两次输入的新密码不一致！");
			}
			u.password = pass;
		}
		return Json.success();
	}

	// ---- addresses ----

	JSONObject addressJson(Address a) {
		return Json.obj("contactMechId", a.id, "attnName", a.attnName, "postalCode", a.postalCode, "province",
				shop.geoName(a.provinceCode), "city", shop.geoName(a.cityCode), "area", shop.geoName(a.areaCode),
				"address1", a.address1, "phoneNumber", a.phoneNumber, "provinceCode", a.provinceCode, "cityCode",
				a.cityCode, "areaCCode", a.areaCode);
	}

	/** {} → data{partyId, productStoreId, defaultShipAddr (null when none), addresses[]}. */
	Object showPostalAddress(Req r) {
		User u = r.requireUser();
		JSONArray arr = new JSONArray();
		for (Address a : addresses.values()) {
			if (a.partyId.equals(u.partyId)) {
				arr.put(addressJson(a));
			}
		}
		return Json.success(Json.obj("partyId", u.partyId, "productStoreId", productStoreId, "defaultShipAddr",
				defaultAddress(u.partyId) == null ? null : defaults.get(u.partyId), "addresses", arr));
	}

	/** Fills the address from the form; the reason it can't be saved, or null. */
	private String fillAddress(Req r, Address a) {
		String name = r.param("attnName", "").trim();
		String phone = r.param("phoneNumber", "").trim();
		String addr = r.param("address1", "").trim();
		String prov = r.param("stateProvinceGeoId", ""), city = r.param("cityGeoId", ""), area = r.param("countyGeoId", "");
		if (name.isEmpty()) {
			return "请输入收货人！";
		}
		if (!CommonActions.isMobile(phone)) {
			return "请输入正确的手机号！";
		}
		if (!shop.geoUnder(prov, "CHN") || !shop.geoUnder(city, prov) || !shop.geoUnder(area, city)) {
			return "请选择省、市、区！";
		}
		if (addr.isEmpty()) {
			return "请输入详细地址！";
		}
		a.attnName = name;
		a.phoneNumber = phone;
		a.postalCode = r.param("postalCode", "").trim();
		a.provinceCode = prov;
		a.cityCode = city;
		a.areaCode = area;
		a.address1 = addr;
		return null;
	}

	/** {partyId, attnName, phoneNumber, postalCode, address1, stateProvinceGeoId, cityGeoId, countyGeoId, setDefault, …}. */
	Object createPostalAddress(Req r) {
		User u = r.requireUser();
		String party = r.param("partyId", "");
		if (!party.isEmpty() && !party.equals(u.partyId)) {
			return Json.error("无权为其他用户添加地址！");
		}
		Address a = new Address();
		String problem = fillAddress(r, a);
		if (problem != null) {
			return Json.error(problem);
		}
		a.id = "CM" + nextAddress++;
		a.partyId = u.partyId;
		addresses.put(a.id, a);
		if ("Y".equals(r.param("setDefault")) || defaultAddress(u.partyId) == null) {
			defaults.put(u.partyId, a.id);
		}
		return Json.put(Json.success(), "contactMechId", a.id);
	}

	/** {contactMechId, the same fields, setDefault}: "Y" makes it the default; "N" leaves the default as it is. */
	Object updateAddress(Req r) {
		User u = r.requireUser();
		Address old = address(u.partyId, r.param("contactMechId"));
		if (old == null) {
			return Json.error("收货地址不存在！");
		}
		Address a = new Address();
		String problem = fillAddress(r, a);
		if (problem != null) {
			return Json.error(problem);
		}
		a.id = old.id;
		a.partyId = old.partyId;
		addresses.put(a.id, a);
		if ("Y".equals(r.param("setDefault"))) {
			defaults.put(u.partyId, a.id);
		}
		return Json.put(Json.success(), "contactMechId", a.id);
	}

	/** {contactMechId}: deletes one of the user's addresses (the default goes with it). */
	Object deleteContactMech(Req r) {
		User u = r.requireUser();
		Address a = address(u.partyId, r.param("contactMechId"));
		if (a == null) {
			return Json.error("收货地址不存在！");
		}
		addresses.remove(a.id);
		if (a.id.equals(defaults.get(u.partyId))) {
			defaults.remove(u.partyId);
		}
		return Json.success();
	}

	/** {defaultShipAddr, productStoreId, partyId}: the default address; an error carries _ERROR_MESSAGE_LIST_. */
	Object setprofiledefault(Req r) {
		User u = r.user();
		Address a = u == null ? null : address(u.partyId, r.param("defaultShipAddr"));
		String party = r.param("partyId", "");
		String msg = u == null ? "请先登录！" : a == null || (!party.isEmpty() && !party.equals(u.partyId)) ? "收货地址不存在！" : null;
		if (msg != null) {
			JSONArray list = new JSONArray();
			list.put(msg);
			return Json.put(Json.error(msg), "_ERROR_MESSAGE_LIST_", list);
		}
		defaults.put(u.partyId, a.id);
		return Json.success();
	}

	// ---- coupons ----

	private int claimed(String partyId, CouponType t) {
		int n = 0;
		for (Coupon c : coupons) {
			n += c.type == t && c.partyId.equals(partyId) ? 1 : 0;
		}
		return n;
	}

	/** {} → data[]: the coupon types the user can still receive (in date, in stock, under the per-user maximum). */
	Object getReceiveCouponList(Req r) {
		User u = r.requireUser();
		String now = ShopActions.now();
		JSONArray arr = new JSONArray();
		for (CouponType t : couponTypes.values()) {
			int mine = claimed(u.partyId, t);
			if (expired(t) || now.compareTo(t.fromDate) < 0 || t.issued >= t.total || mine >= t.userMax) {
				continue;
			}
			arr.put(Json.obj("couponTypeId", t.id, "couponName", t.name, "amount", ShopActions.str(t.amount),
					"minOrderAmount", ShopActions.str(t.minOrderAmount), "effectFromDate", t.fromDate, "effectThruDate",
					t.thruDate, "couponAmount", String.valueOf(t.total - t.issued), "couponQuantity",
					String.valueOf(mine), "userMaxAmount", String.valueOf(t.userMax), "imageUrl", t.imageUrl));
		}
		return Json.success(arr);
	}

	/** {couponTypeId}: gives the user one coupon with a new cdkey → responseMessage "SUCCESS". */
	Object newReceiveCoupons(Req r) {
		User u = r.requireUser();
		CouponType t = couponTypes.get(r.param("couponTypeId", ""));
		String now = ShopActions.now();
		String problem = t == null ? "优惠券不存在！"
				: expired(t) || now.compareTo(t.fromDate) < 0 ? "该优惠券不在领取时间内！"
						: t.issued >= t.total ? "该优惠券已领完！"
								: claimed(u.partyId, t) >= t.userMax ? "您已达到该优惠券的领取上限！" : null;
		if (problem != null) {
			return Json.error(problem);
		}
		Coupon c = new Coupon();
		c.partyId = u.partyId;
		c.type = t;
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		do {
			StringBuilder sb = new StringBuilder("AXF");
			for (int i = 0; i < 9; i++) {
				sb.append(chars.charAt(random.nextInt(chars.length())));
			}
			c.cdkey = sb.toString();
		} while (cdkeyTaken(c.cdkey));
		coupons.add(c);
		t.issued++;
		return Json.obj("responseMessage", "SUCCESS", "exCdkey", c.cdkey);
	}

	private boolean cdkeyTaken(String cdkey) {
		for (Coupon c : coupons) {
			if (c.cdkey.equalsIgnoreCase(cdkey)) {
				return true;
			}
		}
		return false;
	}

	/** The user's coupons: which = 0 unused and in date, 1 used, 2 unused and expired. */
	private JSONArray couponList(User u, int which) {
		JSONArray arr = new JSONArray();
		for (Coupon c : coupons) {
			if (!c.partyId.equals(u.partyId)) {
				continue;
			}
			int state = c.orderId != null ? 1 : expired(c.type) ? 2 : 0;
			if (state != which) {
				continue;
			}
			JSONObject o = Json.obj("couponName", c.type.name, "amount", ShopActions.str(c.type.amount),
					"minOrderAmount", ShopActions.str(c.type.minOrderAmount), "fromDate", c.type.fromDate, "thruDate",
					c.type.thruDate, "imageUrl", c.type.imageUrl);
			if (which == 0) {
				Json.put(o, "exCdkey", c.cdkey);
			} else if (which == 1) {
				Json.put(o, "orderId", c.orderId);
			}
			arr.put(o);
		}
		return arr;
	}

	Object getNotUseredData(Req r) {
		return Json.success(couponList(r.requireUser(), 0));
	}

	Object getUseredData(Req r) {
		return Json.success(couponList(r.requireUser(), 1));
	}

	Object getTimeOverData(Req r) {
		return Json.success(couponList(r.requireUser(), 2));
	}

	// ---- daily sign-in ----

	/** {} → data{signInDone: 1 when the user signed in today, else 0; signInPoints}. */
	Object getSignStatus(Req r) {
		User u = r.requireUser();
		boolean done = LocalDate.now().equals(signIns.get(u.partyId));
		return Json.success(Json.obj("signInDone", done ? 1 : 0, "signInPoints", signInPoints));
	}

	/** {userLoginId}: once a day, adds the day's points to the balance (an earned-points record). */
	Object userSignIn(Req r) {
		User u = r.requireUser();
		if (!u.userLoginId.equals(r.param("userLoginId", ""))) {
			return Json.error("签到用户与登录用户不一致！");
		}
		if (LocalDate.now().equals(signIns.get(u.partyId))) {
			return Json.error("您今天已经签到过了！");
		}
		signIns.put(u.partyId, LocalDate.now());
		synchronized (u) {
			u.points += signInPoints;
		}
		record(u, "EARN", signInPoints, null, "每日签到");
		return Json.success(Json.obj("points", signInPoints, "myPoint", u.points));
	}

	// ---- red packet ----

	private boolean redPackOn() {
		String now = ShopActions.now();
		return redPack.has("actId") && now.compareTo(redPack.optString("fromDate")) >= 0
				&& now.compareTo(redPack.optString("thruDate")) <= 0;
	}

	/** {} → data{redPackResult: {enabled, actName, fromDate, thruDate} while an activity runs, else null}. */
	Object getRedGiftStatus(Req r) {
		JSONObject res = redPackOn() ? Json.obj("enabled", redPack.optString("enabled", "N"), "actName",
				redPack.optString("actName"), "fromDate", redPack.optString("fromDate"), "thruDate",
				redPack.optString("thruDate")) : null;
		return Json.success(Json.obj("redPackResult", res));
	}

	/** The app's SecrityUtil.makeSecrity reversed: AES/ECB/PKCS5 with the MD5 of the key, hex text; null when it won't. */
	String unSecrity(String hex) {
		try {
			byte[] in = new byte[hex.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] k = MessageDigest.getInstance("MD5").digest(secrityKey.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
			return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET /wechat/control/appOpenRedpack?userLoginId=<makeSecrity(id)> → {amount, result}: the user's packet of the
	 * running activity, its amount drawn once per user and activity (a second opening shows the same amount);
	 * {result: why} without amount otherwise.
	 */
	Object appOpenRedpack(Req r) {
		String id = unSecrity(r.param("userLoginId", ""));
		User u = id == null ? null : server.users().get(id);
		if (u == null || !"Y".equals(u.enabled)) {
			return Json.obj("result", "用户信息有误，请重新登录！");
		}
		User s = r.session().user;
		if (s != null && s != u) {
			return Json.obj("result", "用户信息有误，请重新登录！");
		}
		if (!redPackOn() || !"Y".equals(redPack.optString("enabled"))) {
			return Json.obj("result", "活动还没开始呢！太着急了！");
		}
		String key = redPack.optString("actId") + "/" + u.partyId;
		String amount = redPacks.get(key);
		if (amount != null) {
			return Json.obj("amount", amount, "result", "您已领过本次红包");
		}
		BigDecimal min = ShopActions.money(redPack.optDouble("minAmount", 1));
		BigDecimal max = ShopActions.money(redPack.optDouble("maxAmount", 1));
		long span = max.subtract(min).movePointRight(2).longValue();
		amount = min.add(BigDecimal.valueOf(span <= 0 ? 0 : (long) (random.nextDouble() * (span + 1))).movePointLeft(2))
				.setScale(2, RoundingMode.HALF_UP).toPlainString();
		redPacks.put(key, amount);
		return Json.obj("amount", amount, "result", "恭喜您抢到红包！");
	}

	// ---- points mall and staff mall ----

	/** {} → data{productValues[{productId, productName, smallImageUrl, exIsCrossBorder, minPoints, payMethodName, productPoints}] | null}. */
	Object showPointsShop(Req r) {
		JSONArray arr = new JSONArray();
		for (ShopActions.Product p : shop.products.values()) {
			if (p.isPoints()) {
				arr.put(Json.obj("productId", p.id, "productName", p.name, "smallImageUrl", p.image, "exIsCrossBorder",
						p.crossBorder, "minPoints", String.valueOf(p.minPoints), "payMethodName", p.payMethodName(),
						"productPoints", String.valueOf(p.points)));
			}
		}
		return Json.success(Json.obj("productValues", arr.length() == 0 ? null : arr));
	}

	/** {} → data{productValues} of the staff products (as keywordsSearch), for an EMPLOYEE only. */
	Object getStaffMallal(Req r) {
		User u = r.requireUser();
		if (!"EMPLOYEE".equals(u.role)) {
			return Json.error("员工商城仅对员工开放！");
		}
		return Json.success(shop.search(r, "STAFF"));
	}

	/** Forgets that the user signed in today (tests use it to stand for the next day). */
	public void forgetSignIn(String partyId) {
		synchronized (shop.lock) {
			signIns.remove(partyId);
		}
	}
}
