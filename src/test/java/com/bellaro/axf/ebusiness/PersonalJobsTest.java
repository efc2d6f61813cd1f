package com.bellaro.axf.ebusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.ebusiness.activity.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The personal centre's jobs, from the shop tab's personal-centre button, against the server stand-in. */
public class PersonalJobsTest extends AxfTestBase {

	/** Lets workers end and the screens lay out (pages of a ViewPager are built at layout). */
	static void idle() {
		for (int i = 0; i < 3; i++) {
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		settle();
	}

	static void logIn(String user, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.userNameText)).setText(user);
		((EditText) a.findViewById(R.id.passwdText)).setText(pass);
		a.findViewById(R.id.bnLogin).performClick();
		idle();
	}

	/** Home on its shop tab. */
	static HomeActivity home() {
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		return h;
	}

	/** The screen that from started last, started as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	static PersonalCenterActivity personalCentre() {
		HomeActivity h = home();
		h.findViewById(R.id.bt_person).performClick();
		return next(h, PersonalCenterActivity.class);
	}

	@Test
	public void openPersonalCentre() {
		logIn("test", "123456");
		PersonalCenterActivity pc = personalCentre();
		assertTrue(((RadioButton) pc.findViewById(R.id.personal_favorites)).isChecked());
		ListView l = (ListView) pc.findViewById(R.id.favority_list);
		assertEquals(2, l.getAdapter().getCount());
	}
}
