package com.bellaro.axf.ebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.activity.IntegralMallActivity;
import com.bellaro.axf.ebusiness.activity.OrderListActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.ebusiness.activity.ShoppingCarActivity;
import com.bellaro.axf.ebusiness.activity.StaffMallalActivity;
import com.bellaro.axf.ui.Screen;
import com.bellaro.axf.ui.ScreenParam;
import com.bellaro.axf.ui.ScreenUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import axfserver.ShopActions;

/** Jobs 1–12 of the shop (issue 7) from Home's shop tab, against the server stand-in (a tall screen shows whole lists). */
@Config(qualifiers = "h1000dp")
public class ShopJobsTest extends AxfTestBase {

	static final String KEY = "com.bellaro.axf.ScreenParam";

	/** Signs in through the login screen. */
	static void signIn(String user) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.userNameText)).setText(user);
		((EditText) a.findViewById(R.id.passwdText)).setText("123456");
		a.findViewById(R.id.bnLogin).performClick();
		settle();
		assertTrue(ViewContent.isLogin);
	}

	/** Home, on its shop tab, after the tab's loading chain. */
	static HomeActivity shopTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		return home;
	}

	/**
	 * Starts the screen an intent names (with its parameters) and waits for its loading. The shop's actions
	 * answer only once the screen is up and drawn, as the network does on a device.
	 */
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		assertNotNull("no screen was started", intent);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		T a;
		synchronized (ReflectionHelpers.getField(server.area(ShopActions.class), "lock")) {
			a = Robolectric.buildActivity(c, intent).setup().get();
			frame();
		}
		settle();
		frame();
		settle();
		return a;
	}

	/** The screen the activity started last. */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static Intent intent(Class<?> c, String... kv) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		ScreenParam sp = new ScreenParam();
		for (int k = 0; k < kv.length; k += 2) {
			sp.param.put(kv[k], kv[k + 1]);
		}
		return i.putExtra(KEY, sp);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static ProductsDetailsActivity product(String productId) {
		return open(ProductsDetailsActivity.class, intent(ProductsDetailsActivity.class, "productId", productId));
	}

	/** Lays the screen out (list rows, spinner selections), as a frame would. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Adds a product to the cart from its details page: quantity by the + button, combo by the spinner. */
	static void addToCart(String productId, int quantity, int combo) {
		ProductsDetailsActivity pd = product(productId);
		for (int i = 1; i < quantity; i++) {
			pd.findViewById(R.id.number_plus).performClick();
		}
		if (combo > 0) {
			((Spinner) pd.findViewById(R.id.select_set)).setSelection(combo);
			frame();
			settle();
		}
		pd.findViewById(R.id.add_to_shopping_cart).performClick();
		settle();
		assertEquals("加入购物车成功！", toast());
	}

	/** Job 1: the catalogue with prices and pictures, the red-gift notice, the points mall shown, the staff mall not. */
	@Test
	public void browseTheShop() {
		HomeActivity home = shopTab();
		ListView list = (ListView) home.findViewById(R.id.product_list);
		assertEquals(2 + 4, list.getAdapter().getCount());
		View first = row(list, 2);
		assertEquals("有机红枣礼盒", text(first, R.id.product_name));
		assertEquals("￥99.00", text(first, R.id.product_price));
		assertEquals("￥128.00", text(first, R.id.original_price));
		assertEquals("总销量:125", text(first, R.id.total_quantity_ordered));
		assertEquals("养生枸杞茶", text(row(list, 4), R.id.product_name));
		for (int i = 2; i < 6; i++) {
			assertTrue(((ImageView) row(list, i).findViewById(R.id.original_image)).getDrawable() instanceof BitmapDrawable);
		}
		assertTrue(((ImageView) list.findViewById(R.id.bannerone)).getDrawable() instanceof BitmapDrawable);
		assertTrue(shown(home.getWindow().getDecorView(), R.id.home_laba_layout));
		assertTrue(text(home.getWindow().getDecorView(), R.id.laba_msg).contains("天天红包"));
		assertTrue(shown(list, R.id.bt_integral_mall));
		assertFalse(shown(list, R.id.bt_staff_mallal));
	}

	/** Job 2: the search box lists only the products whose names match. */
	@Test
	public void search() {
		HomeActivity home = shopTab();
		((EditText) home.findViewById(R.id.search_key)).setText("枸杞");
		home.findViewById(R.id.search_product).performClick();
		settle();
		ListView list = (ListView) home.findViewById(R.id.product_list);
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertEquals("养生枸杞茶", text(row(list, 2), R.id.product_name));
	}

	/** Job 3: the menu's screens ask for log-in first, then open (the staff mall for an employee). */
	@Test
	public void shopMenuOpensItsScreensAfterLogIn() {
		HomeActivity home = shopTab();
		home.findViewById(R.id.bt_shopping_car).performClick();
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

		signIn("staff");
		home = shopTab();
		ListView list = (ListView) home.findViewById(R.id.product_list);
		assertTrue(shown(list, R.id.bt_staff_mallal));
		int[] buttons = { R.id.bt_integral_mall, R.id.bt_staff_mallal, R.id.bt_person, R.id.bt_order, R.id.bt_shopping_car };
		Class<?>[] screens = { IntegralMallActivity.class, StaffMallalActivity.class, PersonalCenterActivity.class,
				OrderListActivity.class, ShoppingCarActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started(home).getComponent().getClassName());
		}
		// each of them comes back to Home's shop tab
		Screen back = ScreenUtil.getScreen(true);
		assertEquals(HomeActivity.class, back.getScreenClass());
		assertEquals(ViewContent.EB, back.getParam().param.get("name"));
	}

	/** Job 6: name, price (which the page used to leave empty), stock, sales; a combo's price; quantity +/-. */
	@Test
	public void viewAProduct() {
		ProductsDetailsActivity pd = product("10001");
		View v = pd.getWindow().getDecorView();
		assertEquals("有机红枣礼盒", text(v, R.id.product_name));
		assertEquals("99.00", text(v, R.id.price));
		assertEquals("128.00", text(v, R.id.def_price));
		assertEquals("库存:50", text(v, R.id.stock));
		assertEquals("总销量:125", text(v, R.id.sales_volume));
		assertFalse(shown(v, R.id.freight));
		assertEquals("评价(2)", text(v, R.id.r_evaluation));

		assertTrue(shown(v, R.id.select_layout));
		Spinner combos = (Spinner) pd.findViewById(R.id.select_set);
		assertEquals(3, combos.getCount());
		combos.setSelection(2);
		frame();
		settle();
		assertEquals("￥268.00", text(v, R.id.price));
		combos.setSelection(0);
		frame();
		assertEquals("99.00", text(v, R.id.price));

		pd.findViewById(R.id.number_plus).performClick();
		pd.findViewById(R.id.number_plus).performClick();
		assertEquals("3", text(v, R.id.buy_number));
		pd.findViewById(R.id.number_minus).performClick();
		assertEquals("2", text(v, R.id.buy_number));
	}

	/** Job 7: the evaluation tab lists the reviews, newest first; a product without any shows no_list. */
	@Test
	public void readReviews() {
		ProductsDetailsActivity pd = product("10001");
		pd.findViewById(R.id.r_evaluation).performClick();
		settle();
		ListView list = (ListView) pd.findViewById(R.id.evaluate_list);
		assertTrue(list.isShown());
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("老王", text(first, R.id.user_name));
		assertEquals("送人很体面。", text(first, R.id.user_tv));

		pd = product("10004");
		pd.findViewById(R.id.r_evaluation).performClick();
		settle();
		assertTrue(pd.findViewById(R.id.no_list).isShown());
		assertFalse(pd.findViewById(R.id.evaluate_list).isShown());
	}

	/** Job 8: a product goes into the favourites once; the second add gets the server's answer. */
	@Test
	public void addToFavourites() {
		signIn("test");
		ProductsDetailsActivity pd = product("10003");
		pd.findViewById(R.id.add_favourite).performClick();
		settle();
		assertEquals("添加收藏成功！", toast());
		pd.findViewById(R.id.add_favourite).performClick();
		settle();
		assertEquals("该商品已在您的收藏中！", toast());
	}

	/** Jobs 9 and 10: added from the details page (quantity, combo) and from a shop row; the cart shows them. */
	@Test
	public void addToCartAndSeeTheCart() {
		signIn("test");
		addToCart("10001", 2, 1);
		HomeActivity home = shopTab();
		ListView list = (ListView) home.findViewById(R.id.product_list);
		row(list, 5).findViewById(R.id.add_shopping_car).performClick();
		settle();
		assertEquals("加入购物车成功！", toast());

		ShoppingCarActivity cart = open(ShoppingCarActivity.class, intent(ShoppingCarActivity.class));
		ListView lines = (ListView) cart.findViewById(R.id.cart_product_list);
		assertEquals(2, lines.getAdapter().getCount());
		View first = row(lines, 0);
		assertEquals("有机红枣礼盒（两盒装）", text(first, R.id.cart_p_name));
		assertEquals("2", text(first, R.id.product_number));
		assertEquals("按摩靠枕", text(row(lines, 1), R.id.cart_p_name));
		assertEquals("￥575.00", text(cart.getWindow().getDecorView(), R.id.cart_total));
	}

	/** Job 10: +/- and the ticks update lines and totals, delete removes a line; a line's picture and name open its product. */
	@Test
	public void editTheCart() {
		signIn("test");
		addToCart("10001", 1, 0);
		addToCart("10003", 2, 0);
		ShoppingCarActivity cart = open(ShoppingCarActivity.class, intent(ShoppingCarActivity.class));
		frame();
		View v = cart.getWindow().getDecorView();
		ListView lines = (ListView) cart.findViewById(R.id.cart_product_list);
		assertEquals(3, lines.getAdapter().getCount());
		assertEquals("枸杞茶试用装（赠品）", text(row(lines, 2), R.id.cart_p_name));
		assertEquals("￥178.80", text(v, R.id.cart_total));

		lines.getChildAt(0).findViewById(R.id.jia).performClick();
		settle();
		frame();
		assertEquals("2", text(lines.getChildAt(0), R.id.product_number));
		assertEquals("￥277.80", text(v, R.id.cart_total));

		lines.getChildAt(1).findViewById(R.id.cart_product_check).performClick();
		settle();
		frame();
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("￥198.00", text(v, R.id.cart_total));

		lines.getChildAt(0).findViewById(R.id.cart_p_image).performClick();
		assertEquals("10001", ((ScreenParam) started(cart).getSerializableExtra(KEY)).param.get("productId"));
		lines.getChildAt(0).findViewById(R.id.cart_p_name).performClick();
		assertEquals("10001", ((ScreenParam) started(cart).getSerializableExtra(KEY)).param.get("productId"));

		lines.getChildAt(0).findViewById(R.id.cart_delete).performClick();
		settle();
		frame();
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("养生枸杞茶", text(lines.getChildAt(0), R.id.cart_p_name));
	}

	/** Jobs 11 and 12: the cart's ticked lines and "buy now" each open the order screen with their checkout. */
	@Test
	public void checkOutAndBuyNow() throws Exception {
		signIn("test");
		addToCart("10001", 1, 0);
		ShoppingCarActivity cart = open(ShoppingCarActivity.class, intent(ShoppingCarActivity.class));
		cart.findViewById(R.id.cirferm_order).performClick();
		settle();
		JSONObject sp = new JSONObject(spOf(started(cart)));
		assertEquals("10001", sp.getJSONArray("cartLines").getJSONObject(0).getString("productId"));
		assertEquals(99.0, sp.getDouble("amount_pay"), 0.001);

		ProductsDetailsActivity pd = product("10004");
		pd.findViewById(R.id.number_plus).performClick();
		pd.findViewById(R.id.buy).performClick();
		settle();
		sp = new JSONObject(spOf(started(pd)));
		assertEquals(1, sp.getJSONArray("cartLines").length());
		assertEquals(2, sp.getJSONArray("cartLines").getJSONObject(0).getInt("quantity"));
	}

	static String spOf(Intent i) {
		assertEquals(GenerateOrderActivity.class.getName(), i.getComponent().getClassName());
		return ((ScreenParam) i.getSerializableExtra(KEY)).param.get("sp");
	}
}
