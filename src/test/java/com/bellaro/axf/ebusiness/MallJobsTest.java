/*
 * Drives the shop tab's points mall, staff mall, daily sign-in and red gift screens under
 * Robolectric. Each test logs in first, then walks from HomeActivity to each next screen with the
 * static helpers shared from PersonalJobsTest: click a view, take the activity the previous screen
 * started, then assert on texts, list counts, toasts or the parameters handed to the next screen.
 * Which user logs in, "test" or "staff", decides what the shop tab offers, so the expected values
 * belong to that user's data.
 */
package com.bellaro.axf.ebusiness;

import static com.bellaro.axf.ebusiness.PersonalJobsTest.click;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.home;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.logIn;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.next;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.param;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.row;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.text;
import static com.bellaro.axf.ebusiness.PersonalJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.ebusiness.activity.GenerateOrderActivity;
import com.bellaro.axf.ebusiness.activity.IntegralMallActivity;
import com.bellaro.axf.ebusiness.activity.IntegralMallProductsDetailActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.ebusiness.activity.RedGiftCompletedActivity;
import com.bellaro.axf.ebusiness.activity.RedGiftGettingActivity;
import com.bellaro.axf.ebusiness.activity.StaffMallalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Points mall, staff mall, daily sign-in and red gift, from the shop tab, against the server stand-in. */
public class MallJobsTest extends AxfTestBase {

	/**
	 * The decor view is the root of the whole window, so findViewById on it searches every view
	 * the activity shows.
	 */
	private static View screen(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	@Test
	public void pointsMallProductAndExchange() throws Exception {
		logIn("test", "123456");
		HomeActivity h = home();
		// The staff mall button is hidden for "test"; staffMallForEmployees sees the same button
		// visible for "staff", so its visibility follows the logged-in user.
		assertEquals(View.GONE, screen(h).findViewById(R.id.bt_staff_mallal).getVisibility());
		click(screen(h), R.id.bt_integral_mall);
		IntegralMallActivity m = next(h, IntegralMallActivity.class);
		ListView l = (ListView) m.findViewById(R.id.integral_mall_product_list);
		// Exactly two points products are expected; row 0, the first product, is the one used for
		// the rest of the test.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("不锈钢保温杯", text(row(l, 0), R.id.integral_mall_product_name));
		assertEquals("500", text(row(l, 0), R.id.integral_mall_total_quantity_ordered));

		click(row(l, 0), R.id.integral_mall_original_image);
		IntegralMallProductsDetailActivity d = next(m, IntegralMallProductsDetailActivity.class);
		View v = screen(d);
		assertEquals("不锈钢保温杯", text(v, R.id.integral_mall_product_name));
		assertEquals("总 积 分 ：500", text(v, R.id.maxPoints));
		assertEquals("库存:30", text(v, R.id.integral_mall_stock));

		click(v, R.id.integral_mall_r_evaluation);
		ListView reviews = (ListView) d.findViewById(R.id.evaluate_list);
		assertEquals(1, reviews.getAdapter().getCount());

		// already a favourite of this user: the server's answer is shown
		click(v, R.id.integral_mall_add_favourite);
		// The favourite answer arrives as a toast, read right after the click that caused it.
		assertEquals("该商品已在您的收藏中！", toast());
		click(v, R.id.integral_mall_productDetail);
		assertEquals("加入购物车成功！", toast());

		// One press of plus raises the buy count from 1 to 2.
		click(v, R.id.integral_mall_number_plus);
		assertEquals("2", text(v, R.id.integral_mall_buy_number));
		click(v, R.id.integral_mall_buy);
		// Buying hands the order screen a JSON string under "sp"; an integralIdentification of "Y"
		// marks it as a points order.
		JSONObject sp = new JSONObject(param(d, GenerateOrderActivity.class, "sp"));
		assertEquals("Y", sp.getString("integralIdentification"));
	}

	@Test
	public void staffMallForEmployees() {
		logIn("staff", "123456");
		HomeActivity h = home();
		assertEquals(View.VISIBLE, screen(h).findViewById(R.id.bt_staff_mallal).getVisibility());
		click(screen(h), R.id.bt_staff_mallal);
		StaffMallalActivity s = next(h, StaffMallalActivity.class);
		ListView l = (ListView) s.findViewById(R.id.staff_mallal_product_list);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("员工专享坚果礼包", text(row(l, 0), R.id.product_name));

		click(row(l, 0), R.id.add_shopping_car);
		assertEquals("加入购物车成功！", toast());
		click(row(l, 0), R.id.original_image);
		// The staff product's image opens the regular ProductsDetailsActivity with its id, not a
		// staff-only details screen.
		assertEquals("S3001", param(s, ProductsDetailsActivity.class, "productId"));
	}

	@Test
	public void dailySignInOnceADayOpensThePoints() {
		logIn("test", "123456");
		HomeActivity h = home();
		View sign = screen(h).findViewById(R.id.sign_botton);
		assertEquals(View.VISIBLE, sign.getVisibility());
		click(screen(h), R.id.sign_botton);
		// The sign-in result is a dialog, not an activity, so it is read from Robolectric's latest
		// dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(text(d.getWindow().getDecorView(), R.id.inf_message).startsWith("您已签到完成！"));
		d.findViewById(R.id.confirm).performClick();

		// the points tab (the dialog names it "LL"), with the day's points
		PersonalCenterActivity pc = next(h, PersonalCenterActivity.class);
		// Confirming the dialog opens PersonalCenterActivity with its points radio button already
		// checked and the balance 1010 after the day's sign-in.
		assertTrue(((RadioButton) pc.findViewById(R.id.personal_integral)).isChecked());
		assertEquals("1010", text(screen(pc), R.id.activity_my_points_points));

		// later the same day the shop tab no longer offers it
		h = home();
		// INVISIBLE rather than GONE: the button keeps its place in the layout but is no longer
		// shown that day.
		assertEquals(View.INVISIBLE, screen(h).findViewById(R.id.sign_botton).getVisibility());
	}

	@Test
	public void redGiftCaughtOncePerActivity() {
		logIn("test", "123456");
		HomeActivity h = home();
		assertEquals(View.VISIBLE, screen(h).findViewById(R.id.home_laba_layout).getVisibility());
		assertTrue(text(screen(h), R.id.laba_msg).contains("天天红包"));
		click(screen(h), R.id.getrg_botton);
		RedGiftGettingActivity g = next(h, RedGiftGettingActivity.class);
		click(screen(g), R.id.rg_catch);
		RedGiftCompletedActivity c = next(g, RedGiftCompletedActivity.class);
		String amount = text(screen(c), R.id.rg_amount);
		assertTrue(amount, amount.startsWith("¥"));
		// Everything after the currency sign is parsed as a BigDecimal, so a non-numeric amount
		// ends the test with an exception rather than a failed assertion.
		BigDecimal yuan = new BigDecimal(amount.substring(1));
		// The amount must lie between 1.00 and 8.88 inclusive; compareTo ignores scale, so "1.0"
		// and "1.00" count as equal, where equals would not.
		assertTrue(amount, yuan.compareTo(new BigDecimal("1.00")) >= 0 && yuan.compareTo(new BigDecimal("8.88")) <= 0);

		// a second catch shows the amount the server decided the first time
		h = home();
		// The second catch goes through the same home, getting and catching screens, and must show
		// the first amount exactly, character for character.
		click(screen(h), R.id.getrg_botton);
		g = next(h, RedGiftGettingActivity.class);
		click(screen(g), R.id.rg_catch);
		assertEquals(amount, text(screen(next(g, RedGiftCompletedActivity.class)), R.id.rg_amount));
	}
}
