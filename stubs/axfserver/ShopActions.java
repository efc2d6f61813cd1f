// Server stand-in (replaces the app's own OFBiz-style back end): the shop area's actions — the
// catalogue (search, details, combos, reviews, feature switches), the cart, the checkout (freight,
// stores, geo table, coupons), orders and their status rules, reviews and the points payment.
// UnionPay's transaction number is a plain stand-in (the payment stays unpaid). State shared with
// PersonalActions (addresses, coupons, points) is reached through server.area(...) under one lock.
package axfserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shop-area actions and their state (catalogue, carts, checkouts, orders). */
public class ShopActions {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

	/** One catalogue entry; kind NORMAL, POINT (points mall), STAFF (staff mall) or GIFT (promotion gift only). */
	public static class Product {
		public String id, name, kind, image, crossBorder, chargeShipping, description, payMethod;
		public BigDecimal defaultPrice = ZERO, promoPrice = ZERO;
		public long points, minPoints;
		public int stock, sold;
		/** {nickname, postedDateTime, comment}, oldest first */
		public final List<JSONObject> reviews = new ArrayList<JSONObject>();

		public boolean isPoints() {
			return "POINT".equals(kind);
		}

		/** The price a unit sells at: the promotion price when there is one. */
		public BigDecimal unitPrice() {
			return promoPrice.signum() > 0 ? promoPrice : defaultPrice;
		}

		String payMethodName() {
			return "COMBINE".equals(payMethod) ? "积分+现金" : "积分支付";
		}
	}

	public static class Combo {
		public String id, productId, name, image;
		public BigDecimal price;
	}

	static class Promotion {
		String productId, name, giftProductId;
		int minQuantity, giftQuantity;
		BigDecimal discount = ZERO;
	}

	public static class Store {
		public String id, name, areaId, street, contactPerson;
	}

	/** A cart line (one per product) or a checkout line. */
	public static class CartLine {
		public String productId, comboId;
		public int quantity;
		public boolean selected = true;

		CartLine copy() {
			CartLine c = new CartLine();
			c.productId = productId;
			c.comboId = comboId;
			c.quantity = quantity;
			c.selected = selected;
			return c;
		}
	}

	/** What confrimOrder / additemToOrder prepared and submitOrder turns into an order. */
	public static class Checkout {
		public final List<CartLine> lines = new ArrayList<CartLine>();
		public boolean fromCart, points;
		public String addressId, couponCdkey;
	}

	/** A line priced at the server's prices. */
	static class Priced {
		Product p;
		Combo combo;
		int qty;
		boolean gift;
		BigDecimal list = ZERO, special = ZERO, unit = ZERO, gross = ZERO, adj = ZERO, subtotal = ZERO;
		long pointsEach, pointsTotal;

		String name() {
			return combo == null ? p.name : p.name + "（" + combo.name + "）";
		}

		String image() {
			return combo != null && combo.image != null ? combo.image : p.image;
		}
	}

	/** The figures of a checkout or order. */
	static class Totals {
		final List<Priced> lines = new ArrayList<Priced>();
		BigDecimal amount = ZERO, sale = ZERO, tax = ZERO, freight = ZERO, freightC = ZERO, coupon = ZERO, pay = ZERO;
		boolean cross, points, combine;
		long pointsTotal, minPoints, usablePoints;
		BigDecimal lackMoney = ZERO;

		BigDecimal goods() {
			return amount.subtract(sale);
		}
	}

	public static class OrderLine {
		public String productId, name, image, crossBorder;
		public int quantity;
		public boolean gift;
		public BigDecimal unitList = ZERO, unitPrice = ZERO, adjustment = ZERO, total = ZERO;
		public long pointsEach, pointsTotal;
	}

	public static class Order {
		public String orderId, partyId, userLoginId, orderDate, statusId = "ORDER_CREATED";
		/** CASH, POINT (points only) or COMBINE (points plus a cash top-up) */
		public String payType = "CASH";
		public final List<OrderLine> lines = new ArrayList<OrderLine>();
		public final List<JSONObject> statuses = new ArrayList<JSONObject>();
		public BigDecimal itemsTotal = ZERO, sale = ZERO, freight = ZERO, freightC = ZERO, tax = ZERO, coupon = ZERO,
				grandTotal = ZERO, lockMoney = ZERO;
		public long pointsTotal, pointsToPay;
		public String couponCdkey, storeId, storeText, invoiceTitle, customerMessage = "";
		public String attnName = "", phoneNumber = "", geoPName = "", geoCName = "", geoAName = "", address1 = "";
		public String payFlag = "N", returnFlag, logisticsCompanyName = "", wayBillNumber = "", unionPayTn;
		public boolean cross, reviewed;
		public JSONObject review;

		public boolean isPoints() {
			return !"CASH".equals(payType);
		}

		/** Cash still to pay: the grand total, or the top-up of a COMBINE order. */
		BigDecimal cashDue() {
			return isPoints() ? lockMoney : grandTotal;
		}
	}

	final AxfServer server;
	/** Held by every shop and personal action: their states refer to each other. */
	final Object lock = new Object();
	final Map<String, Product> products = new LinkedHashMap<String, Product>();
	final Map<String, Combo> combos = new LinkedHashMap<String, Combo>();
	final List<Promotion> promotions = new ArrayList<Promotion>();
	/** geoId → {geoId, geoName, parent} */
	final Map<String, JSONObject> geo = new LinkedHashMap<String, JSONObject>();
	final List<Store> stores = new ArrayList<Store>();
	/** cart lines by partyId */
	final Map<String, List<CartLine>> carts = new HashMap<String, List<CartLine>>();
	/** the open checkout by partyId */
	final Map<String, Checkout> checkouts = new HashMap<String, Checkout>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final JSONObject properties, freightRules;
	final int pointsPerYuan;
	final BigDecimal taxRate;
	final String crossMessage;
	private final Random random = new Random();
	private int nextOrder = 10010;

	ShopActions(AxfServer server) {
		this.server = server;
		JSONObject d = server.data("shop");
		JSONObject p = d.optJSONObject("properties");
		properties = p == null ? new JSONObject() : p;
		JSONObject f = d.optJSONObject("freight");
		freightRules = f == null ? new JSONObject() : f;
		pointsPerYuan = d.optInt("pointsPerYuan", 100);
		taxRate = BigDecimal.valueOf(d.optDouble("taxRate", 0));
		crossMessage = d.optString("crossMessage", "");
		JSONArray arr = d.optJSONArray("products");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Product x = new Product();
			x.id = o.optString("productId");
			x.name = o.optString("productName");
			x.kind = o.optString("kind", "NORMAL");
			x.image = o.optString("image", "");
			x.crossBorder = o.optString("crossBorder", "N");
			x.chargeShipping = o.optString("chargeShipping", "N");
			x.description = o.optString("description", "");
			x.defaultPrice = money(o.optDouble("defaultPrice", 0));
			x.promoPrice = money(o.optDouble("promoPrice", 0));
			x.points = o.optLong("points", 0);
			x.minPoints = o.optLong("minPoints", x.points);
			x.payMethod = o.optString("payMethod", "POINT");
			x.stock = o.optInt("stock", 0);
			x.sold = o.optInt("sold", 0);
			products.put(x.id, x);
		}
		arr = d.optJSONArray("combos");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Combo c = new Combo();
			c.id = o.optString("productComboId");
			c.productId = o.optString("productId");
			c.name = o.optString("productComboName");
			c.price = money(o.optDouble("price", 0));
			c.image = o.has("image") ? o.optString("image") : null;
			combos.put(c.id, c);
		}
		arr = d.optJSONArray("promotions");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Promotion pr = new Promotion();
			pr.productId = o.optString("productId");
			pr.name = o.optString("name");
			pr.minQuantity = o.optInt("minQuantity", 1);
			pr.discount = money(o.optDouble("discount", 0));
			pr.giftProductId = o.has("giftProductId") ? o.optString("giftProductId") : null;
			pr.giftQuantity = o.optInt("giftQuantity", 1);
			promotions.add(pr);
		}
		arr = d.optJSONArray("reviews");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Product x = products.get(o.optString("productId"));
			if (x != null) {
				x.reviews.add(Json.obj("nickname", o.optString("nickname"), "postedDateTime",
						o.optString("postedDateTime"), "comment", o.optString("comment")));
			}
		}
		arr = d.optJSONArray("geo");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			geo.put(o.optString("geoId"), o);
		}
		arr = d.optJSONArray("stores");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			Store s = new Store();
			s.id = o.optString("storeId");
			s.name = o.optString("storeName");
			s.areaId = o.optString("areaId");
			s.street = o.optString("street");
			s.contactPerson = o.optString("contactPerson");
			stores.add(s);
		}
	}

	public static void register(AxfServer s) {
		ShopActions c = new ShopActions(s);
		s.putArea(c);
		// catalogue
		c.on("getMobileProperty", c::getMobileProperty);
		c.on("getStaffMallShow", c::getStaffMallShow);
		c.on("keywordsSearch", c::keywordsSearch);
		c.on("productDetail", c::productDetail);
		c.on("getPackageDisplay", c::getPackageDisplay);
		c.on("getPackagePrice", c::getPackagePrice);
		c.on("getProductReviewList", c::getProductReviewList);
		// cart
		c.on("additem", c::additem);
		c.on("showCart", c::showCart);
		c.on("updateShoppingCart", c::updateShoppingCart);
		c.on("deleteFromCart", c::deleteFromCart);
		c.on("confrimOrder", c::confrimOrder);
		c.on("additemToOrder", c::additemToOrder);
		// checkout
		c.on("getAreaInformation", c::getAreaInformation);
		c.on("countFreight", c::countFreight);
		c.on("getAdStoreList", c::getAdStoreList);
		c.on("getAssocStoreList", c::getAssocStoreList);
		c.on("checkCouponCdkey", c::checkCouponCdkey);
		c.on("submitOrder", c::submitOrder);
		// orders
		c.on("getOrderList", c::getOrderList);
		c.on("getOrderDetail", c::getOrderDetail);
		c.on("cancelOrder", c::cancelOrder);
		c.on("customReturnApply", c::customReturnApply);
		c.on("confirmAcceptOrder", c::confirmAcceptOrder);
		c.on("reviewOrder", c::reviewOrder);
		// payment
		c.on("callPointpaypaid", c::callPointpaypaid);
		c.on("callChinapayMobilepaid", c::callChinapayMobilepaid);
	}

	/** Registers an action that runs under the shared lock. */
	void on(String name, Action a) {
		server.register(name, r -> {
			synchronized (lock) {
				return a.handle(r);
			}
		});
	}

	PersonalActions personal() {
		PersonalActions p = server.area(PersonalActions.class);
		if (p == null) {
			throw new AxfServer.Fail("服务暂不可用！");
		}
		return p;
	}

	// ---- helpers ----

	static BigDecimal money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
	}

	static String str(BigDecimal v) {
		return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static int toInt(String s, int def) {
		try {
			return new BigDecimal(s.trim()).intValue();
		} catch (RuntimeException e) {
			return def;
		}
	}

	public Product product(String id) {
		return id == null ? null : products.get(id);
	}

	String geoName(String id) {
		JSONObject g = id == null ? null : geo.get(id);
		return g == null ? "" : g.optString("geoName");
	}

	String geoParent(String id) {
		JSONObject g = id == null ? null : geo.get(id);
		return g == null ? null : g.optString("parent");
	}

	/** True when child is a geo directly under parent. */
	boolean geoUnder(String child, String parent) {
		return child != null && geo.containsKey(child) && parent != null && parent.equals(geoParent(child));
	}

	Store store(String id) {
		for (Store s : stores) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** A product the user may buy, or a Fail with the reason. */
	Product buyable(User u, String productId) {
		Product p = product(productId);
		if (p == null || "GIFT".equals(p.kind)) {
			throw new AxfServer.Fail("该商品不存在或已下架！");
		}
		if ("STAFF".equals(p.kind) && !"EMPLOYEE".equals(u.role)) {
			throw new AxfServer.Fail("该商品仅限员工购买！");
		}
		return p;
	}

	Promotion promotion(String productId) {
		for (Promotion p : promotions) {
			if (p.productId.equals(productId)) {
				return p;
			}
		}
		return null;
	}

	Priced price(CartLine l) {
		Priced x = new Priced();
		x.p = products.get(l.productId);
		x.combo = l.comboId == null ? null : combos.get(l.comboId);
		x.qty = l.quantity;
		BigDecimal q = BigDecimal.valueOf(l.quantity);
		if (x.p.isPoints()) {
			x.pointsEach = x.p.points;
			x.pointsTotal = x.p.points * l.quantity;
			return x;
		}
		if (x.combo != null) {
			x.list = x.combo.price;
			x.unit = x.combo.price;
		} else {
			x.list = x.p.defaultPrice;
			x.special = x.p.promoPrice.signum() > 0 ? x.p.promoPrice : ZERO;
			x.unit = x.p.unitPrice();
		}
		x.gross = x.unit.multiply(q).setScale(2, RoundingMode.HALF_UP);
		Promotion pr = promotion(x.p.id);
		if (pr != null && pr.discount.signum() > 0 && l.quantity >= pr.minQuantity) {
			x.adj = pr.discount.min(x.gross);
		}
		x.subtotal = x.gross.subtract(x.adj);
		return x;
	}

	/** The lines priced, followed by the gifts their promotions give. */
	List<Priced> priceAll(List<CartLine> lines) {
		List<Priced> out = new ArrayList<Priced>();
		List<Priced> gifts = new ArrayList<Priced>();
		for (CartLine l : lines) {
			Priced x = price(l);
			out.add(x);
			Promotion pr = promotion(l.productId);
			if (pr != null && pr.giftProductId != null && l.quantity >= pr.minQuantity
					&& products.containsKey(pr.giftProductId)) {
				Priced g = new Priced();
				g.p = products.get(pr.giftProductId);
				g.qty = pr.giftQuantity;
				g.gift = true;
				gifts.add(g);
			}
		}
		out.addAll(gifts);
		return out;
	}

	/** The cart-line JSON that showCart, updateShoppingCart and the checkout share. */
	JSONObject lineJson(Priced x) {
		JSONObject o = Json.obj("productId", x.p.id, "smallImageUrl", x.image(), "productName", x.name(),
				"exIsCrossBorder", x.p.crossBorder, "isPromo", x.gift, "integralIdentification",
				x.p.isPoints() ? "Y" : "N", "quantity", x.qty);
		if (x.p.isPoints()) {
			Json.put(o, "buyIntegralCommodity", String.valueOf(x.pointsEach));
			Json.put(o, "buyIntegralCommodityTotal", String.valueOf(x.pointsTotal));
		} else {
			Json.put(o, "displayPrice", x.list.doubleValue());
			Json.put(o, "specialPromoPrice", x.special.doubleValue());
			Json.put(o, "displayItemSubTotal", x.subtotal.doubleValue());
			Json.put(o, "otherAdjustments", x.adj.doubleValue());
		}
		return o;
	}

	/** Freight for the chargeable goods to that province (0 when none is chargeable or no address). */
	BigDecimal freightFor(List<Priced> lines, String provinceCode) {
		boolean chargeable = false;
		for (Priced x : lines) {
			chargeable |= !x.gift && !x.p.isPoints() && "Y".equals(x.p.chargeShipping);
		}
		if (!chargeable || provinceCode == null) {
			return ZERO;
		}
		JSONObject by = freightRules.optJSONObject("byProvince");
		double f = by != null && by.has(provinceCode) ? by.optDouble(provinceCode) : freightRules.optDouble("default", 0);
		return money(f);
	}

	/** The figures of a set of lines delivered to an address (null: none chosen), with a coupon amount. */
	Totals totals(User u, List<CartLine> lines, PersonalActions.Address addr, BigDecimal coupon) {
		Totals t = new Totals();
		t.lines.addAll(priceAll(lines));
		boolean allCombine = true;
		for (Priced x : t.lines) {
			if (x.gift) {
				continue;
			}
			if (x.p.isPoints()) {
				t.points = true;
				t.pointsTotal += x.pointsTotal;
				t.minPoints += x.p.minPoints * x.qty;
				allCombine &= "COMBINE".equals(x.p.payMethod);
			} else {
				t.amount = t.amount.add(x.gross);
				t.sale = t.sale.add(x.adj);
				if ("Y".equals(x.p.crossBorder)) {
					t.cross = true;
					t.tax = t.tax.add(x.subtotal.multiply(taxRate));
				}
			}
		}
		t.tax = t.tax.setScale(2, RoundingMode.HALF_UP);
		if (t.points) {
			long balance = u.points;
			t.combine = allCombine && balance < t.pointsTotal;
			t.usablePoints = t.combine ? Math.max(0, balance) : t.pointsTotal;
			if (t.combine) {
				t.lackMoney = BigDecimal.valueOf(t.pointsTotal - t.usablePoints)
						.divide(BigDecimal.valueOf(pointsPerYuan), 2, RoundingMode.UP);
			}
			return t;
		}
		t.freight = freightFor(t.lines, addr == null ? null : addr.provinceCode);
		if (t.freight.signum() > 0 && t.goods().compareTo(money(freightRules.optDouble("freeOver", Double.MAX_VALUE / 2))) >= 0) {
			t.freightC = t.freight;
		}
		t.coupon = coupon == null ? ZERO : coupon.min(t.goods());
		t.pay = t.goods().add(t.freight).subtract(t.freightC).add(t.tax).subtract(t.coupon).max(ZERO);
		return t;
	}

	Totals totals(User u, Checkout co) {
		PersonalActions.Coupon cp = co.couponCdkey == null ? null : personal().coupon(u.partyId, co.couponCdkey);
		return totals(u, co.lines, personal().address(u.partyId, co.addressId), cp == null ? null : cp.type.amount);
	}

	List<CartLine> cart(String partyId) {
		List<CartLine> c = carts.get(partyId);
		if (c == null) {
			c = new ArrayList<CartLine>();
			carts.put(partyId, c);
		}
		return c;
	}

	CartLine cartLine(String partyId, String productId) {
		for (CartLine l : cart(partyId)) {
			if (l.productId.equals(productId)) {
				return l;
			}
		}
		return null;
	}

	/** The user's open checkout, or a Fail. */
	Checkout checkout(User u) {
		Checkout co = checkouts.get(u.partyId);
		if (co == null) {
			throw new AxfServer.Fail("订单信息已失效，请重新下单！");
		}
		return co;
	}

	/** The user's order, or a Fail. */
	Order order(User u, String orderId) {
		Order o = orderId == null ? null : orders.get(orderId);
		if (o == null || !o.partyId.equals(u.partyId)) {
			throw new AxfServer.Fail("订单不存在！");
		}
		return o;
	}

	void status(Order o, String statusId, String who, String description) {
		o.statusId = statusId;
		history(o, who, description);
	}

	/** Adds a line to the order's history without changing its status. */
	void history(Order o, String who, String description) {
		o.statuses.add(Json.obj("statusUserLogin", who, "statusDatetime", now(), "description", description));
	}

	// ---- catalogue ----

	/** {type, functionType} → {responseMessage, status: "Y" shows that mall's button}. */
	Object getMobileProperty(Req r) {
		JSONObject t = properties.optJSONObject(r.param("type", ""));
		String f = r.param("functionType", "");
		if (t == null || !t.has(f)) {
			return Json.error("未知的功能类型！");
		}
		return Json.put(Json.success(), "status", t.optString(f));
	}

	/** {} → {responseMessage, roleTypeId}: the signed-in user's role. */
	Object getStaffMallShow(Req r) {
		User u = r.requireUser();
		return Json.put(Json.success(), "roleTypeId", u.role);
	}

	/** The list-row JSON of keywordsSearch and getStaffMallal. */
	JSONObject listJson(Product p) {
		return Json.obj("productId", p.id, "productName", p.name, "promoPrice", p.promoPrice.doubleValue(),
				"defaultPrice", p.defaultPrice.doubleValue(), "smallImageUrl", p.image,
				"totalQuantityOrdered", String.valueOf(p.sold), "exIsCrossBorder", p.crossBorder);
	}

	/** Products of a kind whose names match the keywords (all of them when none), paged; null when none match. */
	JSONObject search(Req r, String kind) {
		String key = r.param("SEARCH_STRING", "").trim().toLowerCase(Locale.ROOT);
		boolean and = "AND".equalsIgnoreCase(r.param("SEARCH_OPERATOR", "OR"));
		boolean inStock = "Y".equals(r.param("hasInventoryOnly"));
		List<Product> found = new ArrayList<Product>();
		for (Product p : products.values()) {
			if (!kind.equals(p.kind) || (inStock && p.stock <= 0)) {
				continue;
			}
			if (!key.isEmpty()) {
				String name = p.name.toLowerCase(Locale.ROOT);
				boolean any = false, all = true;
				for (String k : key.split("\\s+")) {
					boolean m = name.contains(k);
					any |= m;
					all &= m;
				}
				if (and ? !all : !any) {
					continue;
				}
			}
			found.add(p);
		}
		Comparator<Product> bySales = Comparator.comparingInt(p -> p.sold);
		found.sort("Y".equals(r.param("sortAscending")) ? bySales : bySales.reversed());
		int size = Math.max(1, r.intParam("VIEW_SIZE", 30));
		int index = Math.max(0, r.intParam("VIEW_INDEX", 0));
		JSONArray arr = new JSONArray();
		for (int i = index * size; i < found.size() && i < (index + 1) * size; i++) {
			arr.put(listJson(found.get(i)));
		}
		return Json.obj("productValues", arr.length() == 0 ? null : arr, "listSize", found.size(), "viewIndex", index,
				"viewSize", size);
	}

	/** The catalogue's ordinary products matching SEARCH_STRING (see search). */
	Object keywordsSearch(Req r) {
		return Json.success(search(r, "NORMAL"));
	}

	/** {product_id} → data: the product, with price/priceCancel as numeric text and points fields for points products. */
	Object productDetail(Req r) {
		Product p = product(r.param("product_id"));
		if (p == null) {
			return Json.error("该商品不存在！");
		}
		JSONObject d = Json.obj("productId", p.id, "productName", p.name, "exIsCrossBorder", p.crossBorder,
				"originalImageUrl", p.image, "smallImageUrl", p.image, "price", str(p.unitPrice()),
				"priceCancel", str(p.defaultPrice), "chargeShipping", p.chargeShipping,
				"availableToPromiseTotal", p.stock, "totalQuantityOrdered", String.valueOf(p.sold),
				"orderReviewCount", p.reviews.size(), "longDescription", p.description, "isPointProduct",
				p.isPoints() ? "Y" : "N");
		if (p.isPoints()) {
			Json.put(d, "productPoints", String.valueOf(p.points));
			Json.put(d, "minPoints", String.valueOf(p.minPoints));
			Json.put(d, "payMethodName", p.payMethodName());
		}
		return Json.success(d);
	}

	/** {productId} → data{isProductPackage, productPackageHeaders[]}. */
	Object getPackageDisplay(Req r) {
		Product p = product(r.param("productId"));
		if (p == null) {
			return Json.error("该商品不存在！");
		}
		JSONArray arr = new JSONArray();
		for (Combo c : combos.values()) {
			if (c.productId.equals(p.id)) {
				arr.put(Json.obj("productComboId", c.id, "productComboName", c.name, "productId", c.productId));
			}
		}
		return Json.success(Json.obj("isProductPackage", arr.length() > 0 ? "Y" : "N", "productPackageHeaders", arr));
	}

	/** {productComboId} → data{price, originalImageUrl (null when the combo has no picture of its own)}. */
	Object getPackagePrice(Req r) {
		Combo c = combos.get(r.param("productComboId", ""));
		if (c == null) {
			return Json.error("该套餐不存在！");
		}
		return Json.success(Json.obj("price", c.price.doubleValue(), "originalImageUrl", c.image));
	}

	/** {productId, pageIndex (from 1), option} → {responseMessage, productReview[] newest first, ten a page, listSize}. */
	Object getProductReviewList(Req r) {
		Product p = product(r.param("productId"));
		if (p == null) {
			return Json.error("该商品不存在！");
		}
		int page = Math.max(1, r.intParam("pageIndex", 1));
		JSONArray arr = new JSONArray();
		for (int i = p.reviews.size() - 1 - (page - 1) * 10, n = 0; i >= 0 && n < 10; i--, n++) {
			arr.put(p.reviews.get(i));
		}
		return Json.put(Json.put(Json.success(), "productReview", arr), "listSize", p.reviews.size());
	}

	// ---- cart ----

	/** {add_product_id, quantity, add_product_comboId}: adds to the cart (one line per product; the latest combo counts). */
	Object additem(Req r) {
		User u = r.requireUser();
		Product p = buyable(u, r.param("add_product_id"));
		int q = toInt(r.param("quantity", ""), 0);
		if (q < 1) {
			return Json.error("请输入正确的购买数量！");
		}
		String comboId = r.param("add_product_comboId", "");
		Combo c = comboId.isEmpty() ? null : combos.get(comboId);
		if (!comboId.isEmpty() && (c == null || !c.productId.equals(p.id))) {
			return Json.error("该套餐不存在！");
		}
		CartLine l = cartLine(u.partyId, p.id);
		int total = q + (l == null ? 0 : l.quantity);
		if (total > p.stock) {
			return Json.error("库存不足！");
		}
		if (l == null) {
			l = new CartLine();
			l.productId = p.id;
			cart(u.partyId).add(l);
		}
		l.quantity = total;
		if (c != null || l.comboId == null) {
			l.comboId = c == null ? null : c.id;
		}
		l.selected = true;
		return Json.success();
	}

	/** The cart's data: lines (null when empty; gifts last), totals of the selected lines. */
	JSONObject cartData(User u) {
		List<CartLine> cart = cart(u.partyId);
		List<CartLine> selected = new ArrayList<CartLine>();
		for (CartLine l : cart) {
			if (l.selected) {
				selected.add(l);
			}
		}
		Totals t = totals(u, selected, null, null);
		JSONArray lines = new JSONArray();
		for (CartLine l : cart) {
			lines.put(lineJson(price(l)));
		}
		for (Priced x : t.lines) {
			if (x.gift) {
				lines.put(lineJson(x));
			}
		}
		return Json.obj("total", t.goods().add(t.tax).doubleValue(), "sale", t.sale.doubleValue(), "tax",
				t.cross ? t.tax.doubleValue() : null, "pointTotal", (double) t.pointsTotal, "cartLines",
				cart.isEmpty() ? null : lines);
	}

	JSONObject cartAnswer(User u) {
		JSONObject o = Json.success(cartData(u));
		for (CartLine l : cart(u.partyId)) {
			if ("Y".equals(products.get(l.productId).crossBorder)) {
				Json.put(o, "crossMessage", crossMessage);
				break;
			}
		}
		return o;
	}

	/** {} → the signed-in user's cart; every line shown selected, as the app shows it. */
	Object showCart(Req r) {
		User u = r.requireUser();
		for (CartLine l : cart(u.partyId)) {
			l.selected = true;
		}
		return cartAnswer(u);
	}

	/**
	 * ?removeSelected&cartLineSelected&update_i=q&hidden_update_i=q&selectedItem=i… (in the action's query):
	 * i is a line's position in the last cart shown (gift lines come last); a line without update_i keeps its
	 * quantity, q below 1 removes it, q above the stock is cut to the stock; selection = the selectedItem list.
	 */
	Object updateShoppingCart(Req r) {
		User u = r.requireUser();
		List<CartLine> cart = cart(u.partyId);
		List<String> sel = r.paramValues("selectedItem");
		List<CartLine> remove = new ArrayList<CartLine>();
		for (int i = 0; i < cart.size(); i++) {
			CartLine l = cart.get(i);
			String q = r.param("update_" + i);
			if (q != null) {
				int n = toInt(q, l.quantity);
				if (n < 1) {
					remove.add(l);
				}
				l.quantity = Math.min(n, Math.max(1, products.get(l.productId).stock));
			}
			l.selected = sel.contains(String.valueOf(i));
		}
		if ("true".equals(r.param("removeSelected"))) {
			for (CartLine l : cart) {
				if (l.selected) {
					remove.add(l);
				}
			}
		}
		cart.removeAll(remove);
		return cartAnswer(u);
	}

	/** {DELETE_<position>=productId}: removes that product's line. */
	Object deleteFromCart(Req r) {
		User u = r.requireUser();
		String productId = null;
		for (Map.Entry<String, String> e : r.params().entrySet()) {
			if (e.getKey().startsWith("DELETE_")) {
				productId = e.getValue();
			}
		}
		CartLine l = cartLine(u.partyId, productId);
		if (l == null) {
			return Json.error("购物车中没有该商品！");
		}
		cart(u.partyId).remove(l);
		return Json.success();
	}

	/** Opens a checkout of those lines (all points or all cash, in stock) and answers its summary (the app's "sp"). */
	JSONObject openCheckout(User u, List<CartLine> lines, boolean fromCart) {
		if (lines.isEmpty()) {
			return Json.error("请选择商品！");
		}
		Boolean points = null;
		for (CartLine l : lines) {
			Product p = buyable(u, l.productId);
			if (points != null && points != p.isPoints()) {
				return Json.error("积分商品与普通商品请分开结算！");
			}
			points = p.isPoints();
			if (l.quantity > p.stock) {
				return Json.error(p.name + " 库存不足！");
			}
		}
		Checkout co = new Checkout();
		for (CartLine l : lines) {
			co.lines.add(l.copy());
		}
		co.fromCart = fromCart;
		co.points = points;
		PersonalActions.Address a = personal().defaultAddress(u.partyId);
		co.addressId = a == null ? null : a.id;
		Totals t = totals(u, co);
		if (t.combine && u.points < t.minPoints) {
			return Json.error("积分不足，最低需要" + t.minPoints + "积分！");
		}
		checkouts.put(u.partyId, co);
		return Json.success(summary(u, t));
	}

	JSONObject summary(User u, Totals t) {
		JSONArray lines = new JSONArray();
		for (Priced x : t.lines) {
			lines.put(lineJson(x));
		}
		if (t.points) {
			return Json.obj("partyId", u.partyId, "isCoupon", false, "integralIdentification", "Y", "amount_pay",
					String.valueOf(t.pointsTotal), "usablePoints", (double) t.usablePoints, "lackMoney",
					t.lackMoney.doubleValue(), "cartLines", lines);
		}
		return Json.obj("partyId", u.partyId, "isCoupon", true, "integralIdentification", "N", "freight",
				t.freight.doubleValue(), "amount", t.amount.doubleValue(), "amount_pay", t.pay.doubleValue(), "sale",
				t.sale.doubleValue(), "freight_c", t.freightC.doubleValue(), "tax", t.cross ? t.tax.doubleValue() : null,
				"cartLines", lines);
	}

	/** {} → a checkout of the cart's selected lines. */
	Object confrimOrder(Req r) {
		User u = r.requireUser();
		List<CartLine> sel = new ArrayList<CartLine>();
		for (CartLine l : cart(u.partyId)) {
			if (l.selected) {
				sel.add(l);
			}
		}
		return openCheckout(u, sel, true);
	}

	/** {add_product_id, quantity, add_product_comboId, …} → a checkout of just that item ("buy now" / exchange). */
	Object additemToOrder(Req r) {
		User u = r.requireUser();
		Product p = buyable(u, r.param("add_product_id"));
		CartLine l = new CartLine();
		l.productId = p.id;
		l.quantity = toInt(r.param("quantity", ""), 0);
		if (l.quantity < 1) {
			return Json.error("请输入正确的购买数量！");
		}
		String comboId = r.param("add_product_comboId", "");
		if (!comboId.isEmpty()) {
			Combo c = combos.get(comboId);
			if (c == null || !c.productId.equals(p.id)) {
				return Json.error("该套餐不存在！");
			}
			l.comboId = c.id;
		}
		List<CartLine> one = new ArrayList<CartLine>();
		one.add(l);
		return openCheckout(u, one, false);
	}

	// ---- checkout ----

	/** {geoId} → {responseMessage, geoList[{geoId, geoName}]}: the geos directly under it ("CHN" → provinces). */
	Object getAreaInformation(Req r) {
		String parent = r.param("geoId", "");
		JSONArray arr = new JSONArray();
		for (JSONObject g : geo.values()) {
			if (parent.equals(g.optString("parent"))) {
				arr.put(Json.obj("geoId", g.optString("geoId"), "geoName", g.optString("geoName")));
			}
		}
		return Json.put(Json.success(), "geoList", arr);
	}

	/** {id = contactMechId or ""} → {message: SUCCESS, freight, amount (to pay), shippingAdjustment}; the checkout keeps the address. */
	Object countFreight(Req r) {
		User u = r.requireUser();
		Checkout co = checkouts.get(u.partyId);
		if (co == null) {
			return Json.obj("message", "ERROR", "errorMessage", "订单信息已失效，请重新下单！");
		}
		String id = r.param("id", "");
		if (!id.isEmpty() && personal().address(u.partyId, id) == null) {
			return Json.obj("message", "ERROR", "errorMessage", "收货地址不存在！");
		}
		co.addressId = id.isEmpty() ? null : id;
		Totals t = totals(u, co);
		return Json.obj("message", "SUCCESS", "freight", t.freight.doubleValue(), "amount",
				(t.points ? t.lackMoney : t.pay).doubleValue(), "shippingAdjustment", t.freightC.doubleValue());
	}

	/** {contactMechId} → {responseMessage, json{success, defaultStoreList[]}}: the stores in that address's city. */
	Object getAdStoreList(Req r) {
		User u = r.requireUser();
		PersonalActions.Address a = personal().address(u.partyId, r.param("contactMechId"));
		JSONArray arr = new JSONArray();
		for (Store s : stores) {
			String city = geoParent(s.areaId);
			if (a != null && city != null && city.equals(a.cityCode)) {
				arr.put(Json.obj("storeId", s.id, "stateProvinceName", geoName(geoParent(city)), "cityName",
						geoName(city), "countName", geoName(s.areaId), "storeName", s.name, "storeStreet", s.street));
			}
		}
		return Json.put(Json.success(), "json", Json.obj("success", a != null, "defaultStoreList", arr));
	}

	/** {geoIdForm = area code} → {responseMessage, geoList[{storeId, storeName, contactPerson}]}. */
	Object getAssocStoreList(Req r) {
		String area = r.param("geoIdForm", "");
		JSONArray arr = new JSONArray();
		for (Store s : stores) {
			if (s.areaId.equals(area)) {
				arr.put(Json.obj("storeId", s.id, "storeName", s.name, "contactPerson", s.contactPerson));
			}
		}
		return Json.put(Json.success(), "geoList", arr);
	}

	/**
	 * {cdkey}: one of the user's own unused, unexpired coupons whose minimum the goods reach is applied to the
	 * checkout → {displayGrandTotal, couponAdjustment, couponAmount (text)}; otherwise the checkout loses its
	 * coupon and the error carries the totals without one.
	 */
	Object checkCouponCdkey(Req r) {
		User u = r.requireUser();
		Checkout co = checkout(u);
		String cdkey = r.param("cdkey", "").trim();
		co.couponCdkey = null;
		String problem = co.points ? "积分订单不能使用优惠券！"
				: cdkey.isEmpty() ? "请输入优惠券号码！" : personal().couponProblem(u, cdkey, totals(u, co).goods());
		if (problem == null) {
			co.couponCdkey = cdkey;
		}
		Totals t = totals(u, co);
		JSONObject o = problem == null ? Json.success() : Json.error(problem);
		Json.put(o, "displayGrandTotal", str(t.pay));
		Json.put(o, "couponAdjustment", str(t.coupon));
		if (problem == null) {
			Json.put(o, "couponAmount", "优惠券可抵扣" + str(t.coupon) + "元");
		}
		return o;
	}

	/**
	 * {shipping_contact_mech_id, coupon_cdkey, storeId?, noInvoiceBox, invoiceTitle, customerMessage_10240, amount, …}:
	 * creates the order from the open checkout at the server's prices (the amount sent is not trusted), takes the
	 * stock, uses the coupon, locks the points of a points + cash order and removes the lines from the cart.
	 */
	Object submitOrder(Req r) {
		User u = r.requireUser();
		Checkout co = checkout(u);
		PersonalActions personal = personal();
		PersonalActions.Address a = personal.address(u.partyId, r.param("shipping_contact_mech_id"));
		if (a == null) {
			return Json.error("请指定收货地址！");
		}
		String storeId = r.param("storeId", "");
		Store store = storeId.isEmpty() ? null : store(storeId);
		if (!storeId.isEmpty() && store == null) {
			return Json.error("门店不存在！");
		}
		String cdkey = r.param("coupon_cdkey", "").trim();
		co.addressId = a.id;
		co.couponCdkey = null;
		if (!cdkey.isEmpty() && !co.points) {
			String problem = personal.couponProblem(u, cdkey, totals(u, co).goods());
			if (problem != null) {
				return Json.error(problem);
			}
			co.couponCdkey = cdkey;
		}
		for (CartLine l : co.lines) {
			Product p = buyable(u, l.productId);
			if (l.quantity > p.stock) {
				return Json.error(p.name + " 库存不足！");
			}
		}
		Totals t = totals(u, co);
		if (t.combine && u.points < t.minPoints) {
			return Json.error("积分不足，最低需要" + t.minPoints + "积分！");
		}
		Order o = new Order();
		o.orderId = "WS" + nextOrder++;
		o.partyId = u.partyId;
		o.userLoginId = u.userLoginId;
		o.orderDate = now();
		fill(o, t, a);
		if (store != null) {
			o.storeId = store.id;
			String city = geoParent(store.areaId);
			o.storeText = geoName(geoParent(city)) + geoName(city) + geoName(store.areaId) + " " + store.name + " ("
					+ store.street + ")";
		}
		o.invoiceTitle = "N".equals(r.param("noInvoiceBox")) ? r.param("invoiceTitle", "") : null;
		o.customerMessage = r.param("customerMessage_10240", "");
		status(o, "ORDER_CREATED", u.userLoginId, "订单已提交");
		for (CartLine l : co.lines) {
			Product p = products.get(l.productId);
			p.stock -= l.quantity;
			p.sold += l.quantity;
		}
		if (co.couponCdkey != null) {
			o.couponCdkey = co.couponCdkey;
			personal.coupon(u.partyId, co.couponCdkey).orderId = o.orderId;
		}
		if ("COMBINE".equals(o.payType) && o.pointsToPay > 0) {
			personal.lockPoints(u, o.pointsToPay, o.orderId, "订单" + o.orderId + "锁定积分");
		}
		orders.put(o.orderId, o);
		checkouts.remove(u.partyId);
		if (co.fromCart) {
			for (CartLine l : co.lines) {
				cart(u.partyId).remove(cartLine(u.partyId, l.productId));
			}
		}
		JSONObject d = Json.obj("orderId", o.orderId, "exCrossBorder", o.cross ? "Y" : "N", "geoPName", o.geoPName,
				"geoCName", o.geoCName, "geoAName", o.geoAName, "address", o.address1);
		if (o.isPoints()) {
			Json.put(d, "status", o.payType);
			Json.put(d, "price", String.valueOf(o.pointsToPay));
			Json.put(d, "usablePoints", String.valueOf(u.points));
			Json.put(d, "lackMoney", str(o.lockMoney));
		} else {
			Json.put(d, "price", str(o.grandTotal));
		}
		return Json.success(d);
	}

	/** Copies the figures, lines and address into the order. */
	void fill(Order o, Totals t, PersonalActions.Address a) {
		for (Priced x : t.lines) {
			OrderLine l = new OrderLine();
			l.productId = x.p.id;
			l.name = x.name();
			l.image = x.image();
			l.crossBorder = x.p.crossBorder;
			l.quantity = x.qty;
			l.gift = x.gift;
			l.unitList = x.list;
			l.unitPrice = x.unit;
			l.adjustment = x.adj;
			l.total = x.subtotal;
			l.pointsEach = x.pointsEach;
			l.pointsTotal = x.pointsTotal;
			o.lines.add(l);
		}
		o.cross = t.cross;
		if (t.points) {
			o.payType = t.combine ? "COMBINE" : "POINT";
			o.pointsTotal = t.pointsTotal;
			o.pointsToPay = t.usablePoints;
			o.lockMoney = t.lackMoney;
		} else {
			o.itemsTotal = t.amount;
			o.sale = t.sale;
			o.freight = t.freight;
			o.freightC = t.freightC;
			o.tax = t.tax;
			o.coupon = t.coupon;
			o.grandTotal = t.pay;
		}
		if (a != null) {
			o.attnName = a.attnName;
			o.phoneNumber = a.phoneNumber;
			o.geoPName = geoName(a.provinceCode);
			o.geoCName = geoName(a.cityCode);
			o.geoAName = geoName(a.areaCode);
			o.address1 = a.address1;
		}
	}

	/** Builds the seed orders of data/shop.json (called by PersonalActions once addresses exist). */
	void seedOrders(PersonalActions personal) {
		JSONArray arr = server.data("shop").optJSONArray("orders");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject s = arr.optJSONObject(i);
			User u = server.users().byPartyId(s.optString("partyId"));
			if (u == null) {
				continue;
			}
			List<CartLine> lines = new ArrayList<CartLine>();
			JSONArray ls = s.optJSONArray("lines");
			for (int j = 0; ls != null && j < ls.length(); j++) {
				CartLine l = new CartLine();
				l.productId = ls.optJSONObject(j).optString("productId");
				l.quantity = ls.optJSONObject(j).optInt("quantity", 1);
				if (products.containsKey(l.productId)) {
					lines.add(l);
				}
			}
			PersonalActions.Address a = personal.address(u.partyId, s.optString("addressId"));
			BigDecimal coupon = s.has("couponAmount") ? money(s.optDouble("couponAmount")) : null;
			Order o = new Order();
			o.orderId = s.optString("orderId");
			o.partyId = u.partyId;
			o.userLoginId = u.userLoginId;
			o.orderDate = s.optString("orderDate");
			fill(o, totals(u, lines, a, coupon), a);
			o.couponCdkey = s.has("couponCdkey") ? s.optString("couponCdkey") : null;
			o.logisticsCompanyName = s.optString("logisticsCompanyName", "");
			o.wayBillNumber = s.optString("wayBillNumber", "");
			String st = s.optString("statusId", "ORDER_CREATED");
			// the history up to the seed's status, one day a step (the app keys the history by its time)
			String[][] steps = { { "ORDER_CREATED", "订单已提交" }, { "ORDER_APPROVED", "订单已支付" },
					{ "ORDER_SENT", "订单已发货" }, { "ORDER_COMPLETED", "已确认收货，订单完成" } };
			LocalDateTime t = LocalDateTime.parse(o.orderDate, TIME);
			for (int k = 0; k < steps.length; k++) {
				o.statuses.add(Json.obj("statusUserLogin", k == 0 || k == 3 ? u.userLoginId : "system",
						"statusDatetime", t.plusDays(k).format(TIME), "description", steps[k][1]));
				if (steps[k][0].equals(st) || !"ORDER_APPROVED ORDER_SENT ORDER_COMPLETED".contains(st)) {
					break;
				}
			}
			if ("ORDER_CANCELLED".equals(st)) {
				o.statuses.add(Json.obj("statusUserLogin", u.userLoginId, "statusDatetime", t.plusHours(1).format(TIME),
						"description", "订单已取消"));
			}
			o.payFlag = "ORDER_CREATED".equals(st) || "ORDER_CANCELLED".equals(st) ? "N" : "Y";
			o.statusId = st;
			orders.put(o.orderId, o);
		}
	}

	/** The order, for tests and the other areas (null when unknown). */
	public Order order(String orderId) {
		synchronized (lock) {
			return orders.get(orderId);
		}
	}

	// ---- orders ----

	static boolean pendingReview(Order o) {
		return "ORDER_COMPLETED".equals(o.statusId) && !o.reviewed;
	}

	JSONObject orderLineJson(Order o, OrderLine l) {
		JSONObject j = Json.obj("productId", l.productId, "quantity", l.quantity, "exIsCrossBorder", l.crossBorder,
				"itemDescription", l.name, "smallImageUrl", l.image, "orderAdjustment", l.adjustment.doubleValue());
		if (o.isPoints()) {
			Json.put(j, "exPoints", l.pointsTotal);
			Json.put(j, "pointsOneIntegral", l.pointsEach);
			Json.put(j, "pointsAllIntegral", l.pointsTotal);
		} else {
			Json.put(j, "exPoints", null);
			Json.put(j, "unitPrice", l.unitList.doubleValue());
			Json.put(j, "unitPromoPrice", l.unitPrice.doubleValue());
			Json.put(j, "itemTotal", l.total.doubleValue());
		}
		return j;
	}

	/**
	 * {VIEW_INDEX, statusId? | orderReviewed=N?, orderDate_fld0_value?, orderDate_fld1_value?} → data{the tab counts,
	 * listSize, viewIndex, viewSize (10), orderHeaders[]}: the user's orders, newest first.
	 */
	Object getOrderList(Req r) {
		User u = r.requireUser();
		String from = r.param("orderDate_fld0_value", "");
		String to = r.param("orderDate_fld1_value", "");
		String statusId = r.param("statusId", "");
		boolean toReview = "N".equals(r.param("orderReviewed"));
		List<Order> mine = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.partyId.equals(u.partyId) && (from.isEmpty() || o.orderDate.compareTo(from) >= 0)
					&& (to.isEmpty() || o.orderDate.compareTo(to) <= 0)) {
				mine.add(o);
			}
		}
		mine.sort(Comparator.comparing((Order o) -> o.orderDate).thenComparing(o -> o.orderId).reversed());
		int created = 0, approved = 0, sent = 0, review = 0;
		List<Order> list = new ArrayList<Order>();
		for (Order o : mine) {
			created += "ORDER_CREATED".equals(o.statusId) ? 1 : 0;
			approved += "ORDER_APPROVED".equals(o.statusId) ? 1 : 0;
			sent += "ORDER_SENT".equals(o.statusId) ? 1 : 0;
			review += pendingReview(o) ? 1 : 0;
			if ((statusId.isEmpty() || statusId.equals(o.statusId)) && (!toReview || pendingReview(o))) {
				list.add(o);
			}
		}
		int size = 10, index = Math.max(0, r.intParam("VIEW_INDEX", 0));
		JSONArray headers = new JSONArray();
		for (int i = index * size; i < list.size() && i < (index + 1) * size; i++) {
			Order o = list.get(i);
			JSONArray lines = new JSONArray();
			for (OrderLine l : o.lines) {
				lines.put(orderLineJson(o, l));
			}
			JSONObject h = Json.obj("stateId", o.payType, "orderId", o.orderId, "statusId", o.statusId, "orderDate",
					o.orderDate, "exCrossBorder", o.cross ? "Y" : "N", "exReturnFlag", o.returnFlag, "freight",
					o.freight.doubleValue(), "freight_c", o.freightC.doubleValue(), "tax", o.tax.doubleValue(), "sales",
					o.sale.doubleValue(), "orderReviewed", o.reviewed ? "Y" : "N", "orders", lines);
			if (o.isPoints()) {
				Json.put(h, "allPointsTotal", o.pointsTotal);
				Json.put(h, "allEXPoints", o.pointsToPay);
				Json.put(h, "LockMoney", str(o.lockMoney));
			} else {
				Json.put(h, "grandTotal", o.grandTotal.doubleValue());
			}
			headers.put(h);
		}
		return Json.success(Json.obj("allOrderSize", mine.size(), "createdOrderSize", created, "approvedOrderSize",
				approved, "sentOrderSize", sent, "pendingReviewedOrderSize", review, "listSize", list.size(),
				"viewIndex", index, "viewSize", size, "orderHeaders", headers));
	}

	/** {orderId} → data: the order with its lines, address, store, totals and status history. */
	Object getOrderDetail(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orderId"));
		JSONArray lines = new JSONArray();
		for (OrderLine l : o.lines) {
			lines.put(orderLineJson(o, l));
		}
		JSONArray st = new JSONArray();
		for (JSONObject s : o.statuses) {
			st.put(s);
		}
		JSONObject d = Json.obj("orderId", o.orderId, "statusId", o.statusId, "payFlag", o.payFlag, "exCrossBorder",
				o.cross ? "Y" : "N", "tax", o.tax.doubleValue(), "orderReviewId", o.reviewed ? "Y" : "N", "exReturnFlag",
				o.returnFlag, "orderTypeEnumId", "SALES_ORDER", "logisticsCompanyName", o.logisticsCompanyName,
				"wayBillNumber", o.wayBillNumber, "attnName", o.attnName, "phoneNumber", o.phoneNumber, "address",
				o.geoPName + o.geoCName + o.geoAName + o.address1, "storeInfomation", o.storeText, "customerMessage",
				o.customerMessage, "loaction", null, "invoiceTitle", o.invoiceTitle, "statuses", st, "orders", lines,
				"isFlags", !o.isPoints(), "freight", o.freight.doubleValue(), "freightCharges", o.freightC.doubleValue(),
				"salePro", o.sale.doubleValue(), "couponTotal", str(o.coupon));
		if (o.isPoints()) {
			Json.put(d, "pointAmount", str(o.lockMoney));
			Json.put(d, "grandTotal", o.pointsTotal);
			Json.put(d, "allExpoints", o.pointsToPay);
		} else {
			Json.put(d, "itemsTotal", o.itemsTotal.doubleValue());
			Json.put(d, "grandTotal", o.grandTotal.doubleValue());
		}
		return Json.success(d);
	}

	/** {orderId}: an unpaid order is cancelled; its stock, coupon and locked points come back. */
	Object cancelOrder(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orderId"));
		if (!"ORDER_CREATED".equals(o.statusId)) {
			return Json.error("只有待付款的订单可以取消！");
		}
		status(o, "ORDER_CANCELLED", u.userLoginId, "订单已取消");
		for (OrderLine l : o.lines) {
			Product p = products.get(l.productId);
			if (p != null && !l.gift) {
				p.stock += l.quantity;
				p.sold -= l.quantity;
			}
		}
		personal().releaseOrder(u, o.orderId);
		return Json.success();
	}

	/** {orderId}: a paid cash order awaiting shipment gets the refund flag (shown as 退款中). */
	Object customReturnApply(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orderId"));
		if (!"ORDER_APPROVED".equals(o.statusId) || o.isPoints() || o.returnFlag != null) {
			return Json.error("该订单不能申请退款！");
		}
		o.returnFlag = "Y";
		history(o, u.userLoginId, "已申请退款");
		return Json.success();
	}

	/** {orderId}: a shipped order is received and completed (it may then be reviewed). */
	Object confirmAcceptOrder(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orderId"));
		if (!"ORDER_SENT".equals(o.statusId)) {
			return Json.error("只有待收货的订单可以确认收货！");
		}
		status(o, "ORDER_COMPLETED", u.userLoginId, "已确认收货，订单完成");
		return Json.success();
	}

	/** {orOrderId, reviewComment, descriptionRating, serverRating, deliveryRating}: reviews a completed order once. */
	Object reviewOrder(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orOrderId"));
		if (!pendingReview(o)) {
			return Json.error("该订单不能评价！");
		}
		String comment = r.param("reviewComment", "").trim();
		if (comment.isEmpty()) {
			comment = "好评！";
		}
		o.reviewed = true;
		o.review = Json.obj("reviewComment", comment, "descriptionRating", r.param("descriptionRating", "0"),
				"serverRating", r.param("serverRating", "0"), "deliveryRating", r.param("deliveryRating", "0"));
		String time = now();
		String nick = personal().nickname(u);
		for (OrderLine l : o.lines) {
			Product p = products.get(l.productId);
			if (p != null && !l.gift) {
				p.reviews.add(Json.obj("nickname", nick, "postedDateTime", time, "comment", comment));
			}
		}
		history(o, u.userLoginId, "已评价");
		return Json.success();
	}

	// ---- payment ----

	/**
	 * {orderId, point, paymentMethodTypeId}: pays a points-only order from the user's balance; refused when the
	 * balance is short, the points sent differ from the order's or the order is not a points-only unpaid order.
	 */
	Object callPointpaypaid(Req r) {
		User u = r.requireUser();
		Order o = order(u, r.param("orderId"));
		if (!"ORDER_CREATED".equals(o.statusId)) {
			return Json.error("该订单不是待付款订单！");
		}
		if (!"POINT".equals(o.payType)) {
			return Json.error("该订单需要现金支付补足金额！");
		}
		String sent = r.param("point", "").trim();
		try {
			if (new BigDecimal(sent).compareTo(BigDecimal.valueOf(o.pointsToPay)) != 0) {
				return Json.error("支付积分与订单不符！");
			}
		} catch (NumberFormatException e) {
			return Json.error("支付积分与订单不符！");
		}
		if (!personal().payPoints(u, o.pointsToPay, o.orderId, "订单" + o.orderId + "积分支付")) {
			return Json.error("您的积分不足，无法支付！");
		}
		o.payFlag = "Y";
		status(o, "ORDER_APPROVED", u.userLoginId, "积分支付成功");
		return Json.success();
	}

	/**
	 * GET ?orderId=axf<orderId>&txnAmt=<fen> → the UnionPay transaction number as plain text (a stand-in number:
	 * UnionPay itself, which alone could take the money, is not reached, so the order stays unpaid); "" when the
	 * order is unknown, not awaiting payment or the amount is not its cash due.
	 */
	Object callChinapayMobilepaid(Req r) {
		String id = r.param("orderId", "");
		Order o = orders.get(id.startsWith("axf") ? id.substring(3) : id);
		BigDecimal fen = o == null ? null : o.cashDue().multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP);
		if (o == null || !"ORDER_CREATED".equals(o.statusId) || fen.signum() <= 0
				|| fen.compareTo(BigDecimal.valueOf(toInt(r.param("txnAmt", ""), -1))) != 0) {
			return "";
		}
		StringBuilder tn = new StringBuilder(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		for (int i = 0; i < 7; i++) {
			tn.append(random.nextInt(10));
		}
		o.unionPayTn = tn.toString();
		return o.unionPayTn;
	}
}
