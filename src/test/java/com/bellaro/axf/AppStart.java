package com.bellaro.axf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellaro.axf.common.activity.GuidePageActivity;
import com.bellaro.axf.common.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.time.Duration;

/**
 * Starts the app: {@code mvn -B test -Dtest=AppStart}. With the server stand-in running (AxfTestBase), it
 * resolves the manifest's MAIN/LAUNCHER activity through the PackageManager, launches it in Robolectric
 * and follows the start (welcome, guide pages) to Home, printing what each screen shows.
 * (Not named *Test, so the plain test run leaves it out; StartTest uses its steps.)
 */
public class AppStart extends AxfTestBase {

	@Test
	public void start() {
		follow(System.out);
	}

	/** Launcher → welcome → guide pages → Home; returns Home. {@code out} may be null. */
	public static HomeActivity follow(PrintStream out) {
		Activity welcome = launch(out);
		Activity guide = afterWelcome(welcome, out);
		assertEquals(GuidePageActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			if (out != null) {
				out.println("== guide page " + (i + 1) + "/" + pager.getAdapter().getCount());
			}
		}
		Button start = (Button) find(pager, Button.class);
		assertNotNull("the last guide page has no start button", start);
		if (out != null) {
			out.println("   tap \"" + start.getText() + "\"");
		}
		start.performClick();
		HomeActivity home = (HomeActivity) next(guide);
		settle();
		if (out != null) {
			StringBuilder tabs = new StringBuilder();
			for (int id : new int[] { R.id.shopping, R.id.monitoring, R.id.customer_garden_plot,
					R.id.healthy_the_road, R.id.member_management }) {
				RadioButton rb = (RadioButton) home.findViewById(id);
				if (rb.getVisibility() == View.VISIBLE) {
					tabs.append(rb.isChecked() ? " [" + rb.getText() + "]" : " " + rb.getText());
				}
			}
			out.println("== Home: tabs" + tabs);
			ViewPager vp = (ViewPager) home.findViewById(R.id.viewpager);
			if (vp.getAdapter() != null) {
				View page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
				print(out, "Home, selected tab", page);
			}
		}
		return home;
	}

	/** Resolves the launcher activity from the manifest and starts it, window focused. */
	public static Activity launch(PrintStream out) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
		if (out != null) {
			out.println("launcher activity: " + intent.getComponent().getClassName());
		}
		Activity a = start(intent);
		settle();
		print(out, "welcome", a.getWindow().getDecorView());
		return a;
	}

	/** Lets the welcome screen's one-second wait pass; returns the screen it went on to. */
	public static Activity afterWelcome(Activity welcome, PrintStream out) {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return next(welcome);
	}

	/** The activity {@code from} started last, started (window focused). */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().windowFocusChanged(true).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Prints the visible texts of a view tree (and a dialog when one shows). */
	private static void print(PrintStream out, String title, View root) {
		if (out == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		texts(root, sb);
		out.println("== " + title + ":" + (sb.length() > 400 ? sb.substring(0, 400) + " …" : sb));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			StringBuilder ds = new StringBuilder();
			texts(d.getWindow().getDecorView(), ds);
			out.println("   dialog:" + ds);
		}
	}

	private static void texts(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" | ").append(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static View find(View v, Class<?> c) {
		if (c.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
