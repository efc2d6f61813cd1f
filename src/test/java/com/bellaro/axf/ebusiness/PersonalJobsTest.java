/*
 * Drives the personal centre through its screens under Robolectric, as a user would. Each test
 * logs in through the login screen, opens Home, taps the personal-centre button and then works one
 * tab or the log-out button. Every tap or screen start is followed by idle(), so that background
 * work and layout finish before any view is read. A tapped-open screen is not run on its own:
 * next() and param() take the last intent that the previous activity started, so calls must follow
 * the order in which screens are started. Server state comes through the inherited server field.
 */
package com.bellaro.axf.ebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.ebusiness.activity.AddaddressActivity;
import com.bellaro.axf.ebusiness.activity.IntegralMallProductsDetailActivity;
import com.bellaro.axf.ebusiness.activity.OrderDetailsActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;
import com.bellaro.axf.ebusiness.activity.ProductsDetailsActivity;
import com.bellaro.axf.framework.activity.BasicActivity;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.ui.ScreenParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import axfserver.PersonalActions;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The personal centre's jobs, from the shop tab's personal-centre button, against the server stand-in. */
public class PersonalJobsTest extends AxfTestBase {

	// ---- as a user would: log in, Home's shop tab, the next screen, a row, a toast ----

	/** Lets the workers end and the screens lay out (a ViewPager builds its pages at layout). */
	static void idle() {
		// Each round alternates settle() with advancing the main looper 100 ms, so work handed
		// between them over a few rounds can finish. A final settle() follows the last idle.
		for (int i = 0; i < 3; i++) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		settle();
	}

	static void logIn(String user, String pass) {
		// setup() drives the activity through create, start and resume, so its views exist before
		// text is typed into them.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.userNameText)).setText(user);
		((EditText) a.findViewById(R.id.passwdText)).setText(pass);
		// The login activity is not returned because only the effect of the click matters later.
		// idle() lets the login request finish before the caller builds the next screen.
		a.findViewById(R.id.bnLogin).performClick();
		idle();
	}

	/** Home, on its shop tab. */
	static HomeActivity home() {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return h;
	}

	/** The screen that from started last, started as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity() takes the intent off the shadow's queue, so a second call gets
		// a later start or null. Checking the class name first turns a wrong screen into a clear
		// assertion failure.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Building from the started intent hands its extras, such as the ScreenParam, to the new
		// activity.
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	/** The ScreenParam value that the screen from started last was given. */
	static String param(Activity from, Class<?> cls, String key) {
		// This also consumes the started intent, so next() and param() cannot both be used for one
		// start. It returns the value from the first extra that is a ScreenParam, whatever its
		// key, and null if no extra is one.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		for (String k : i.getExtras().keySet()) {
			if (i.getExtras().get(k) instanceof ScreenParam) {
				return ((ScreenParam) i.getExtras().get(k)).param.get(key);
			}
		}
		return null;
	}

	/** The row on screen at that position. */
	static View row(ListView l, int position) {
		// getChildAt() counts only views that are laid out, so the first visible position is
		// subtracted. A row scrolled out of view gives null, and the assertion then names its
		// position.
		View v = l.getChildAt(position - l.getFirstVisiblePosition());
		assertNotNull("row " + position, v);
		return v;
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String s) {
		((EditText) root.findViewById(id)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static int rows(Activity a, int listId) {
		// Counts the adapter's items, including rows not laid out on screen.
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	/** Logs in, opens Home and its personal-centre button. */
	static PersonalCenterActivity personalCentre(String user) {
		logIn(user, "123456");
		return personalCentre();
	}

	/** Opens Home and its personal-centre button. */
	static PersonalCenterActivity personalCentre() {
		HomeActivity h = home();
		// Searching the decor view finds the button whichever page of Home holds it.
		click(h.getWindow().getDecorView(), R.id.bt_person);
		return next(h, PersonalCenterActivity.class);
	}

	/** A personal-centre tab chosen by its button. */
	static View tab(PersonalCenterActivity pc, int buttonId) {
		click(pc.getWindow().getDecorView(), buttonId);
		// The checked state shows that the tap reached the radio button. The whole decor view is
		// returned because the tab's content is in the same window.
		assertTrue(((RadioButton) pc.findViewById(buttonId)).isChecked());
		return pc.getWindow().getDecorView();
	}

	// ---- the jobs ----

	@Test
	public void openPersonalCentreOnFavourites() {
		PersonalCenterActivity pc = personalCentre("test");
		// Favourites is the checked tab without any tap.
		assertTrue(((RadioButton) pc.findViewById(R.id.personal_favorites)).isChecked());
		assertEquals(2, rows(pc, R.id.favority_list));
	}

	@Test
	public void favouritesOpenAddToCartAndDelete() {
		PersonalCenterActivity pc = personalCentre("test");
		ListView l = (ListView) pc.findViewById(R.id.favority_list);
		assertEquals("有机红枣礼盒", text(row(l, 0), R.id.collect_name));
		assertEquals("500积分", text(row(l, 1), R.id.product_price));

		// Row 0 opens the shop's product details and row 1, priced in points, opens the
		// points-mall details. Each start is read before the next click, so the queue stays in
		// order.
		click(row(l, 0), R.id.original_image);
		assertEquals("10001", param(pc, ProductsDetailsActivity.class, "productId"));
		click(row(l, 1), R.id.original_image);
		assertEquals("P2001", param(pc, IntegralMallProductsDetailActivity.class, "productId"));

		click(row(l, 0), R.id.add_shopping_car);
		assertEquals("加入购物车成功！", toast());

		// The delete shrinks the same adapter in place, so the former row 1 becomes row 0.
		click(row(l, 0), R.id.delete_collect_item);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("不锈钢保温杯", text(row(l, 0), R.id.collect_name));
	}

	@Test
	public void pointsHistoryTenToAPage() throws Exception {
		logIn("test", "123456");
		// eleven days of the daily sign-in: 13 earned entries
		BasicActivity a = Robolectric.buildActivity(BasicActivity.class).setup().get();
		// forgetSignIn clears partyId 10000's sign-in record, so every userSignIn call earns
		// again. A bare BasicActivity is enough context for BaiscController to send the action
		// without any screen.
		for (int i = 0; i < 11; i++) {
			server.area(PersonalActions.class).forgetSignIn("10000");
			new BaiscController(a).executeAction("userSignIn", Collections.singletonMap("userLoginId", "test"));
		}
		PersonalCenterActivity pc = personalCentre();
		View v = tab(pc, R.id.personal_integral);
		assertEquals("1110", text(v, R.id.activity_my_points_points));
		// 13 entries exist, but only 10 rows are shown, one page of the history.
		assertEquals(10, rows(pc, R.id.points_list));
		assertEquals("每日签到", text(row((ListView) pc.findViewById(R.id.points_list), 0), R.id.integral_source));

		// The pay-points button makes the payPointMessage view visible.
		click(v, R.id.integral_r_payPoints);
		assertEquals(View.VISIBLE, pc.findViewById(R.id.payPointMessage).getVisibility());
	}

	@Test
	public void personalDataSavedWithANewAvatar() throws Exception {
		PersonalCenterActivity pc = personalCentre("test");
		View v = tab(pc, R.id.personal_means);
		assertEquals("小测", text(v, R.id.nickname));
		assertEquals("13800138000", text(v, R.id.personalphone));

		// the head image: from the gallery, then cropped
		click(v, R.id.set_head_Image);
		// The latest popup the application registered is the one set_head_Image opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers the picked image's URI to the activity as the pick's result. The
		// activity then starts the crop, which the next line reads.
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's result carries a real 30×30 bitmap in the "data" extra.
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		type(v, R.id.nickname, "新昵称");
		type(v, R.id.idnumb, "11010519491231002X");
		click(v, R.id.ok);
		assertEquals("修改成功！", toast());

		// the save went back to Home's shop tab
		HomeActivity h = next(pc, HomeActivity.class);
		click(h.getWindow().getDecorView(), R.id.bt_person);
		pc = next(h, PersonalCenterActivity.class);
		v = tab(pc, R.id.personal_means);
		assertEquals("新昵称", text(v, R.id.nickname));
		try (InputStream in = new URL(ViewContent.http + "/control/personImage?partyId=10000").openStream()) {
			// 0x89 is the first byte of the PNG signature, so the server serves the saved avatar
			// as a PNG image.
			assertEquals(0x89, in.read());
		}
	}

	@Test
	public void addressesAddEditDefaultDeleteAndBackToTheAddressTab() {
		PersonalCenterActivity pc = personalCentre("test");
		View v = tab(pc, R.id.personal_address);
		ListView l = (ListView) pc.findViewById(R.id.address_lv);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("默认地址", text(row(l, 0), R.id.choose_add));

		click(v, R.id.add_address_btn);
		AddaddressActivity add = next(pc, AddaddressActivity.class);
		View f = add.getWindow().getDecorView();
		assertEquals("新建收货地址", text(f, R.id.add_address_title));
		type(f, R.id.add_name, "张三");
		type(f, R.id.add_phonenumber, "13512345678");
		type(f, R.id.add_postalcode, "518000");
		type(f, R.id.add_address_add, "深南大道1号");
		// choose() idles after each selection, so any items a later spinner gets from an earlier
		// pick are present before that spinner is searched.
		choose(f, R.id.address_province, "广东省");
		choose(f, R.id.address_city, "深圳市");
		choose(f, R.id.add_areaCode, "福田区");
		click(f, R.id.preservation);
		assertEquals("已成功创建收货地址!", toast());

		// back on the address tab (not on a tab the pager built beside it)
		pc = next(add, PersonalCenterActivity.class);
		assertTrue(((RadioButton) pc.findViewById(R.id.personal_address)).isChecked());
		l = (ListView) pc.findViewById(R.id.address_lv);
		assertEquals(2, l.getAdapter().getCount());
		// The address line joins province, city, area and street in that order.
		assertEquals("广东省深圳市福田区深南大道1号", text(row(l, 1), R.id.address));

		// edit it: the form comes filled, the area spinners on its codes
		click(row(l, 1), R.id.update_address);
		add = next(pc, AddaddressActivity.class);
		f = add.getWindow().getDecorView();
		assertEquals("修改收货地址", text(f, R.id.add_address_title));
		assertEquals("福田区", ((Spinner) f.findViewById(R.id.add_areaCode)).getSelectedItem().toString());
		type(f, R.id.add_address_add, "深南大道2号");
		click(f, R.id.preservation);
		assertEquals("已成功修改收货地址!", toast());
		pc = next(add, PersonalCenterActivity.class);
		assertTrue(((RadioButton) pc.findViewById(R.id.personal_address)).isChecked());
		l = (ListView) pc.findViewById(R.id.address_lv);
		assertEquals("广东省深圳市福田区深南大道2号", text(row(l, 1), R.id.address));

		// Making row 1 the default moves the "默认地址" label from row 0 to row 1 in the same list.
		click(row(l, 1), R.id.choose_add);
		assertEquals("设定默认地址成功！", toast());
		assertEquals("默认地址", text(row(l, 1), R.id.choose_add));
		assertEquals("设为默认", text(row(l, 0), R.id.choose_add));

		// Deleting row 0, the old default, leaves only the new address.
		click(row(l, 0), R.id.delete_btn);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("张三", text(row(l, 0), R.id.attnName));
	}

	/** Picks an item of a spinner by its text, as a tap on it would. */
	static void choose(View root, int id, String item) {
		Spinner s = (Spinner) root.findViewById(id);
		// Items are matched by their toString() text. If no item matches, an AssertionError naming
		// the item fails the test.
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i).toString())) {
				s.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not in spinner");
	}

	@Test
	public void changePassword() {
		PersonalCenterActivity pc = personalCentre("test");
		View v = tab(pc, R.id.personal_password);
		assertEquals("test", text(v, R.id.username_et));
		// The wrong old password brings a failure toast. The new-password fields keep their text,
		// so only the old password is retyped next.
		type(v, R.id.pwd_old_et, "wrong1");
		type(v, R.id.pwd_new_et, "654321");
		type(v, R.id.pwd_new_sure_et, "654321");
		click(v, R.id.submit);
		assertEquals("修改密码失败！", toast());

		type(v, R.id.pwd_old_et, "123456");
		click(v, R.id.submit);
		assertEquals("修改密码成功！", toast());

		// Logging in with the new password shows that the server stored the change.
		logIn("test", "654321");
		assertEquals("登录成功!", toast());
	}

	@Test
	public void couponsReceiveUseAndExpire() {
		PersonalCenterActivity pc = personalCentre("test");
		View v = tab(pc, R.id.personal_coupon);
		ListView receive = (ListView) pc.findViewById(R.id.receive_coupon_list);
		assertEquals(2, receive.getAdapter().getCount());
		// Row 1 has one coupon left, so receiving it removes the row and the list drops from 2
		// rows to 1.
		assertEquals("剩余:1张", text(row(receive, 1), R.id.coupon_residual_quantity));
		click(row(receive, 1), R.id.coupon_button);
		assertEquals("领取优惠券成功!", toast());
		assertEquals(1, receive.getAdapter().getCount());

		click(v, R.id.personal_not_used_coupon);
		ListView unused = (ListView) pc.findViewById(R.id.other_states_coupon_list);
		assertEquals(2, unused.getAdapter().getCount());
		assertEquals("优惠券激活码:AXF20OFF0001", text(row(unused, 0), R.id.coupon_activation_code));

		click(v, R.id.personal_already_used_coupon);
		ListView used = (ListView) pc.findViewById(R.id.already_use_coupon_list);
		assertEquals(1, used.getAdapter().getCount());
		// Tapping a used coupon's code opens the order the coupon was used on.
		click(row(used, 0), R.id.coupon_activation_code);
		assertEquals("WS10002", param(pc, OrderDetailsActivity.class, "orderId"));

		click(v, R.id.personal_expired_coupon);
		assertEquals(1, rows(pc, R.id.time_over_coupon_list));
	}

	@Test
	public void logOutForgetsTheStoredUser() throws Exception {
		PersonalCenterActivity pc = personalCentre("test");
		click(pc.getWindow().getDecorView(), R.id.logout);
		// The confirmation is the latest dialog shown, the one the logout tap opened.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定退出登录吗？", text(d.getWindow().getDecorView(), R.id.inf_message));
		((Button) d.findViewById(R.id.confirm)).performClick();
		idle();

		assertFalse(ViewContent.isLogin);
		// DbUtils.create opens the app's "MHYDB" database. Both null and an empty list count as no
		// stored user.
		List<User> rows = DbUtils.create(pc, "MHYDB").findAll(Selector.from(User.class));
		assertTrue(rows == null || rows.isEmpty());
		// After the logout the personal centre starts Home.
		assertEquals(HomeActivity.class.getName(), shadowOf(pc).getNextStartedActivity().getComponent().getClassName());
	}
}
