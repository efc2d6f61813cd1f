package com.bellaro.axf.montitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellaro.axf.AxfTestBase;
import com.bellaro.axf.R;
import com.bellaro.axf.common.activity.HomeActivity;
import com.bellaro.axf.common.activity.LoginActivity;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.montitoring.activity.MoCalendarActivity;
import com.bellaro.axf.montitoring.activity.MoStepActivity;
import com.bellaro.axf.montitoring.db.DateSteps;
import com.bellaro.axf.montitoring.db.DateStepsItem;
import com.bellaro.axf.montitoring.db.StepsOngoing;
import com.bellaro.axf.montitoring.service.MoStepCounterService;
import com.bellaro.axf.montitoring.util.CountUtil;
import com.bellaro.axf.ui.ScreenParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import axfserver.StepActions;

/** The step counter (jobs M1–M4) from Home's 计步 tab, signed in as "test". */
public class StepJobsTest extends AxfTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private StepActions steps;
	private LocalDate today;
	private SensorManager sensors;
	private ServiceController<MoStepCounterService> service;
	private HomeActivity home;

	@Before
	public void signIn() {
		steps = server.area(StepActions.class);
		today = steps.today();
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userNameText)).setText("test");
		((EditText) login.findViewById(R.id.passwdText)).setText("123456");
		login.findViewById(R.id.bnLogin).performClick();
		settle();
		assertTrue(ViewContent.isLogin);
		while (shadowOf(app).getNextStartedActivity() != null) {
			// where the log-in went on to
		}
	}

	@After
	public void stopWalking() {
		if (CountUtil.timer != null) {
			CountUtil.timer.cancel();
		}
	}

	/** Home opened on the 计步 tab, today's day loaded. */
	private HomeActivity openTab() {
		ScreenParam sp = new ScreenParam();
		sp.param.put("name", ViewContent.MO);
		Intent intent = new Intent(app, HomeActivity.class).putExtra("com.bellaro.axf.ScreenParam", sp);
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		settle();
		return home;
	}

	private TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/** Presses the run button to start walking; the system starts the counting service. */
	private void startWalking() {
		home.findViewById(R.id.runButton).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MoStepCounterService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MoStepCounterService.class, started).create().startCommand(0, 1);
	}

	/** n steps of the accelerometer: each a push-off above and a fall below gravity. */
	private void walk(int n) {
		assertEquals(1, shadowOf(sensors).getListeners().size());
		for (int i = 0; i < n; i++) {
			for (float z : new float[] { 13f, 8f }) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
						.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { 0f, 0f, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			}
		}
	}

	/** Waits (the timer ticks each second) until the screen shows that many steps. */
	private void waitForSteps(String shown) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shown.equals(text(home, R.id.stepNumber).getText().toString())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("steps shown: " + text(home, R.id.stepNumber).getText());
	}

	private void swipe(int viewId, float dy) {
		View v = home.findViewById(viewId);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 52, 200 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 52, 200 + dy, 0));
		settle();
	}

	/** The texts of row i of a list, as its adapter shows them. */
	private View row(int listId, int i) {
		ListView list = (ListView) home.findViewById(listId);
		return list.getAdapter().getView(i, null, list);
	}

	private Activity next(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return a;
	}

	@Test
	public void countSteps() throws Exception {
		openTab();
		assertEquals("0步", text(home, R.id.stepNumber).getText().toString());
		View lock = home.findViewById(R.id.cross_over);

		startWalking();
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.touch_up).getVisibility());
		walk(2);
		waitForSteps("2步");
		assertEquals(2, ((ProgressBar) home.findViewById(R.id.progressbar)).getSecondaryProgress());
		assertEquals("0.0公里", text(home, R.id.walkKilometers).getText().toString());

		// pause: the service stops, the day and the walk go to the server, the tabs are free
		home.findViewById(R.id.runButton).performClick();
		assertEquals(MoStepCounterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		settle();
		assertEquals("数据上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, lock.getVisibility());
		StepActions.Day day = steps.day("test", today);
		assertEquals(2, day.steps);
		StepActions.Item item = day.items.values().iterator().next();
		assertEquals(2, item.steps);
		assertEquals(1, item.distance); // half a metre a step (was 0 until 3,999 steps)
		List<DateStepsItem> local = DbUtils.create(app, "MHYDB").findAll(Selector.from(DateStepsItem.class));
		assertEquals(Long.valueOf(1), local.get(0).getDISTANCE());

		// the same day again: the server keeps one day per user and date
		openTab();
		assertEquals("2步", text(home, R.id.stepNumber).getText().toString());
		List<DateSteps> days = DbUtils.create(app, "MHYDB").findAll(Selector.from(DateSteps.class));
		assertEquals(1, days.size());
		assertEquals(day.dsId, days.get(0).getDsId());
	}

	@Test
	public void theGoalEndsTheDayAndCompletesTheStreak() throws Exception {
		steps.dayOf("test", today).steps = 3998;
		StepActions.Checking c = steps.checking("test");
		c.checkDates = 6;
		c.lastCheckedDate = today.minusDays(1);
		openTab();
		assertEquals("3998步", text(home, R.id.stepNumber).getText().toString());

		startWalking();
		walk(2);
		waitForSteps("4000步");
		settle();
		assertEquals(MoStepCounterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals("数据上传成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.runButton).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.cross_over).getVisibility());
		assertEquals("Y", steps.day("test", today).isFinashed);
		StepActions.Streak s = steps.streaks("test").values().iterator().next();
		assertEquals(7, s.days);
		assertEquals(today.minusDays(6), s.startDate);
		List<StepsOngoing> saved = DbUtils.create(app, "MHYDB").findAll(Selector.from(StepsOngoing.class));
		assertEquals(Long.valueOf(7), saved.get(0).getDAYS());
	}

	@Test
	public void aMissedDayStartsTheCountAgain() throws Exception {
		steps.dayOf("test", today).steps = 3999;
		StepActions.Checking c = steps.checking("test");
		c.checkDates = 6;
		c.lastCheckedDate = today.minusDays(2);
		openTab();
		startWalking();
		walk(1);
		waitForSteps("4000步");
		settle();
		assertEquals("Y", steps.day("test", today).isFinashed);
		assertEquals(1, c.checkDates);
		assertTrue(steps.streaks("test").isEmpty());
	}

	@Test
	public void history() {
		StepActions.Day old = steps.dayOf("test", today.minusDays(2));
		old.steps = 3000;
		steps.dayOf("test", today.minusDays(1)); // no steps: not listed
		StepActions.Streak s = new StepActions.Streak();
		s.soId = "SO1";
		s.days = 7;
		s.startDate = today.minusDays(16);
		s.endDate = today.minusDays(10);
		steps.streaks("test").put(s.soId, s);
		StepActions.Checking c = steps.checking("test");
		c.checkDates = 2;
		c.lastCheckedDate = today.minusDays(1);
		openTab();

		swipe(R.id.touch_up, -100);
		assertEquals(View.GONE, home.findViewById(R.id.date_step).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.second_screen).getVisibility());
		assertEquals(1, ((ListView) home.findViewById(R.id.walkingRecordList)).getAdapter().getCount());
		View r = row(R.id.walkingRecordList, 0);
		assertEquals(old.date.toString(), ((TextView) r.findViewById(R.id.completeDate)).getText().toString());
		assertEquals("3000步/1500米", ((TextView) r.findViewById(R.id.stepNumberAndKilometers)).getText().toString());

		home.findViewById(R.id.completeRecord).performClick();
		settle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.completeRecordList).getVisibility());
		assertEquals(2, ((ListView) home.findViewById(R.id.completeRecordList)).getAdapter().getCount());
		r = row(R.id.completeRecordList, 0);
		assertEquals(s.startDate + " ~ " + s.endDate, ((TextView) r.findViewById(R.id.timePeriodOfRecord)).getText().toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.medal).getVisibility());
		r = row(R.id.completeRecordList, 1);
		assertEquals(today.minusDays(2) + " ~ ", ((TextView) r.findViewById(R.id.timePeriodOfRecord)).getText().toString());
		assertEquals("2", ((TextView) r.findViewById(R.id.dayForRecord)).getText().toString());

		swipe(R.id.touch_down, 100);
		assertEquals(View.VISIBLE, home.findViewById(R.id.date_step).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.second_screen).getVisibility());
	}

	private static String month(LocalDate d) {
		return d.getYear() + "年" + d.getMonthValue() + "月\t";
	}

	/** A horizontal fling across the calendar screen by dx pixels. */
	private static void fling(Activity a, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = dx < 0 ? 600 : 100;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
		for (int i = 1; i <= 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, 400, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 400, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void calendar() {
		StepActions.Streak s = new StepActions.Streak();
		s.soId = "SO1";
		s.startDate = today.withDayOfMonth(1);
		s.endDate = today;
		s.days = today.getDayOfMonth();
		steps.streaks("test").put(s.soId, s);
		openTab();
		assertEquals(String.valueOf(today.getDayOfMonth()), text(home, R.id.clander).getText().toString());

		home.findViewById(R.id.clander).performClick();
		Activity cal = next(home, MoCalendarActivity.class);
		assertEquals(month(today), text(cal, R.id.tv_month).getText().toString());
		GridView grid = (GridView) cal.findViewById(R.id.gridview);
		int firstCell = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		View cell = grid.getAdapter().getView(firstCell + today.getDayOfMonth() - 1, null, grid);
		assertEquals(String.valueOf(today.getDayOfMonth()), ((TextView) cell.findViewById(R.id.clander_day)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.lianxu).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.jiang).getVisibility());

		cal.findViewById(R.id.btn_next_month).performClick();
		settle();
		assertEquals(month(today.plusMonths(1)), text(cal, R.id.tv_month).getText().toString());
		fling(cal, 400);
		assertEquals(month(today), text(cal, R.id.tv_month).getText().toString());
		fling(cal, 400);
		assertEquals(month(today.minusMonths(1)), text(cal, R.id.tv_month).getText().toString());
		fling(cal, -400);
		assertEquals(month(today), text(cal, R.id.tv_month).getText().toString());
	}

	@Test
	public void rewardActivity() {
		openTab();
		home.findViewById(R.id.getGiftDis).performClick();
		MoStepActivity a = (MoStepActivity) next(home, MoStepActivity.class);
		assertEquals(View.VISIBLE, a.getMain().getVisibility());
		assertEquals("健步走，连续七天有奖", a.getActivity_name().getText().toString());
		assertEquals("2015-06-01 ~ 2099-12-31", a.getFrom_to_date().getText().toString());
		assertEquals("\uffe550.00", a.getAmount().getText().toString());
		assertEquals("7", a.getDays().getText().toString());

		steps.activities.clear();
		home.findViewById(R.id.getGiftDis).performClick();
		a = (MoStepActivity) next(home, MoStepActivity.class);
		assertEquals("暂无奖励活动", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
