/*
 * Runs the app start through AppStart's helpers against the in-process server: launch,
 * afterWelcome and follow drive the welcome, guide and Home screens. The server's settings decide
 * which Home tabs show and whether an update dialog appears. Users saved beforehand in the local
 * MHYDB table are signed in again at start, by password or by unionid. Home is also built directly
 * with a ScreenParam extra, to check which tab a name selects. dialogText returns the message of
 * the latest dialog, or null when none is showing.
 */
package com.bellaro.axf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellaro.axf.AppStart;
import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.GuidePageActivity;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.db.User;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.LazyViewPager;
import com.bellaro.axf.healthy.activity.FragmentHealthyTheRoad;
import com.bellaro.axf.ui.ScreenParam;
import com.lidroid.xutils.DbUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartTest extends AxfTestBase {

	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was shown and then dismissed counts as none, so null means no dialog is up
		// right now.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.inf_message)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void launcherLeadsThroughTheGuideToHomeWithTheServersTabs() throws Exception {
		// The settings object is changed in place; the base class's server.reset() before each
		// test undoes it. With mo and me set to "0" the test expects the monitoring and
		// member-management tabs hidden and three pages in the pager.
		JSONObject menu = server.settings().getJSONObject("menu").getJSONObject("android");
		menu.put("mo", "0");
		menu.put("me", "0");
		// the host refuses the device id (API 29+: SecurityException); the start goes on all the same
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setReadPhoneStatePermission(false);

		HomeActivity home = AppStart.follow(null);

		assertTrue(shown(home, R.id.shopping) && shown(home, R.id.customer_garden_plot) && shown(home, R.id.healthy_the_road));
		assertFalse(shown(home, R.id.monitoring) || shown(home, R.id.member_management));
		assertTrue(((RadioButton) home.findViewById(R.id.shopping)).isChecked());
		LazyViewPager pager = (LazyViewPager) home.findViewById(R.id.viewpager);
		// Three pages for three visible tabs; the shop is page 0, and its fragment already has a
		// view.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);

		// the health tab, then back: the exit dialog
		home.findViewById(R.id.healthy_the_road).performClick();
		// The health tab is page 2, the last of the three.
		assertEquals(2, pager.getCurrentItem());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// idle() runs what the back key posted, so the exit dialog is showing before dialogText
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您确定要离开爱信福吗？", dialogText());
	}

	@Test
	public void homeOpensTheTabNamedInItsParameterAndTheShopWithoutOne() {
		ScreenParam sp = new ScreenParam();
		sp.param.put("name", ViewContent.HL);
		// The name HL selects the health tab, and the pager's current page then holds the health
		// fragment.
		HomeActivity home = home(sp);
		assertTrue(((RadioButton) home.findViewById(R.id.healthy_the_road)).isChecked());
		LazyViewPager pager = (LazyViewPager) home.findViewById(R.id.viewpager);
		assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof FragmentHealthyTheRoad);

		// a screen coming back to Home with parameters but no name (used to throw)
		home = home(new ScreenParam());
		// With no name in the parameter, Home falls back to the shop tab.
		assertTrue(((RadioButton) home.findViewById(R.id.shopping)).isChecked());
	}

	private static HomeActivity home(ScreenParam sp) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
		// Home reads its parameter under this extra key; under any other key Home would get no
		// parameter.
		intent.putExtra("com.bellaro.axf.ScreenParam", sp);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settle();
		return home;
	}

	private static void storeUser(String name, String password, String unionid) throws Exception {
		User u = new User();
		u.setUserLoginId(name);
		u.setPassword(password);
		u.setUnionid(unionid);
		DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication(), "MHYDB");
		// The table may not exist yet in a fresh sandbox, so it is created before the save.
		db.createTableIfNotExist(User.class);
		db.save(u);
	}

	@Test
	public void theStoredUserSignsInAgainAtStart() throws Exception {
		storeUser("test", "123456", null);
		Activity welcome = AppStart.launch(null);
		// With a stored user, afterWelcome goes on to the guide page and signs in along the way.
		assertEquals(GuidePageActivity.class, AppStart.afterWelcome(welcome, null).getClass());
		assertTrue(ViewContent.isLogin);
		assertEquals("test", ViewContent.userLoginId);
		// The token must be the one the server issues for that user; the stored row had none, so
		// this shows a real log-in took place.
		assertEquals(server.users().tokenOf(server.users().get("test")), ViewContent.token);
	}

	@Test
	public void theStoredWeChatUserSignsInThroughSso() throws Exception {
		storeUser("wxuser", "", "union-wxuser");
		AppStart.afterWelcome(AppStart.launch(null), null);
		assertTrue(ViewContent.isLogin);
		assertEquals("wxuser", ViewContent.userLoginId);
		// The stored password is empty, and signing in by unionid leaves it empty.
		assertEquals("", ViewContent.password);
	}

	@Test
	public void anotherVersionOnTheServerShowsTheUpdateDialog() {
		// A version number that differs from the app's brings up the update dialog.
		server.setSetting("appVersionNo", "2.0");
		Activity welcome = AppStart.launch(null);
		settle();
		assertEquals("版本升级:2.0\n修正了若干问题。", dialogText());
		// Two seconds of main-looper time pass with the dialog up and no next screen is started,
		// so the dialog holds the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
