// Server stand-in (replaces the app's own OFBiz-style back end): the step counter's actions — the
// day's steps (one row per user per date, goal 4000 steps), the walking sessions, the consecutive
// finished days and the completed streaks of the reward activity (data/steps.json).
package axfserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Step-counter actions. Payload keys are at the top level of the answer (ExDateSteps, ExStepsOngoing,
 * ExStepsChecking, ExStepsActivity); the user is the session's.
 */
public class StepActions {
	/** The day's goal: reaching it ends the day. */
	public static final long GOAL = 4000;

	/** One walking session of a day. */
	public static class Item {
		public String dsItemId, startTime, endTime;
		public long seconds, distance, steps;
	}

	/** A user's day. */
	public static class Day {
		public String dsId, userLoginId;
		public LocalDate date;
		public String isFinashed = "N";
		public long seconds, distance, steps;
		public final Map<String, Item> items = new LinkedHashMap<String, Item>();
	}

	/** A completed streak (award record): status "N" award not yet taken, "Y" taken. */
	public static class Streak {
		public String soId;
		public long days;
		public LocalDate startDate, endDate;
		public String status = "N";
	}

	/** A user's running count of consecutive finished days. */
	public static class Checking {
		public long checkDates;
		public LocalDate lastCheckedDate;
	}

	/** The reward activities (data/steps.json "activities"); the active one is the first whose period holds today. */
	public final List<JSONObject> activities = new ArrayList<JSONObject>();
	private final Map<String, Day> days = new LinkedHashMap<String, Day>();
	private final Map<String, Checking> checking = new HashMap<String, Checking>();
	private final Map<String, Map<String, Streak>> streaks = new HashMap<String, Map<String, Streak>>();

	StepActions(AxfServer server) {
		JSONArray arr = server.data("steps").optJSONArray("activities");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			activities.add(arr.optJSONObject(i));
		}
	}

	public static void register(AxfServer s) {
		StepActions a = new StepActions(s);
		s.putArea(a);
		s.register("initStepsByDay", a::initStepsByDay);
		s.register("pauseSteps", a::pauseSteps);
		s.register("endSteps", a::endSteps);
		s.register("getStepsHistory", a::getStepsHistory);
		s.register("getFinashedHistory", a::getFinashedHistory);
		s.register("getStepActivity", a::getStepActivity);
	}

	/** The server's date: the day of initStepsByDay. */
	public LocalDate today() {
		return LocalDate.now();
	}

	/** The user's day of that date, or null. */
	public synchronized Day day(String userLoginId, LocalDate date) {
		for (Day d : days.values()) {
			if (d.userLoginId.equals(userLoginId) && d.date.equals(date)) {
				return d;
			}
		}
		return null;
	}

	/** The user's day of that date, made (no steps yet) when missing. */
	public synchronized Day dayOf(String userLoginId, LocalDate date) {
		Day d = day(userLoginId, date);
		if (d == null) {
			d = new Day();
			d.dsId = UUID.randomUUID().toString().replace("-", "");
			d.userLoginId = userLoginId;
			d.date = date;
			days.put(d.dsId, d);
		}
		return d;
	}

	/** The user's completed streaks, by soId. */
	public synchronized Map<String, Streak> streaks(String userLoginId) {
		Map<String, Streak> m = streaks.get(userLoginId);
		if (m == null) {
			m = new LinkedHashMap<String, Streak>();
			streaks.put(userLoginId, m);
		}
		return m;
	}

	/** The user's consecutive-day count (made when missing). */
	public synchronized Checking checking(String userLoginId) {
		Checking c = checking.get(userLoginId);
		if (c == null) {
			c = new Checking();
			checking.put(userLoginId, c);
		}
		return c;
	}

	/** The activity whose period (startDate..endDate, date parts) holds the date, or null. */
	public synchronized JSONObject activityOn(LocalDate date) {
		for (JSONObject a : activities) {
			if (!date.isBefore(dateOf(a.optString("startDate"))) && !date.isAfter(dateOf(a.optString("endDate")))) {
				return a;
			}
		}
		return null;
	}

	private static LocalDate dateOf(String s) {
		return LocalDate.parse(s.split(" ")[0]);
	}

	// ---- actions ----

	/** {} → ExDateSteps{dsId, userLoginId, finashedDate, isFinashed, seconds, distance, steps}: today's row, made when missing. */
	synchronized Object initStepsByDay(Req r) {
		User u = r.requireUser();
		Day d = dayOf(u.userLoginId, today());
		JSONObject o = Json.success();
		Json.put(o, "ExDateSteps", Json.obj("dsId", d.dsId, "userLoginId", d.userLoginId, "finashedDate",
				d.date.toString(), "isFinashed", d.isFinashed, "seconds", String.valueOf(d.seconds), "distance",
				String.valueOf(d.distance), "steps", String.valueOf(d.steps)));
		return o;
	}

	/** {dsId, seconds, distance, steps, item_*}: the day's totals and the session (by item_dsItemId). */
	synchronized Object pauseSteps(Req r) {
		User u = r.requireUser();
		Day d = ownDay(r, u);
		long steps = number(r, "steps");
		if (!"Y".equals(d.isFinashed)) {
			d.seconds = number(r, "seconds");
			d.distance = number(r, "distance");
			d.steps = Math.min(steps, GOAL);
		}
		putItem(r, d);
		return Json.success();
	}

	/**
	 * pauseSteps' fields + soId: the day reached its goal and is finished. Counts it into the consecutive
	 * days; when the count reaches the active activity's awardDates, records the completed streak as soId
	 * and answers it in ExStepsOngoing{days, startDate, endDate, status}.
	 */
	synchronized Object endSteps(Req r) {
		User u = r.requireUser();
		Day d = ownDay(r, u);
		if (number(r, "steps") < GOAL) {
			return Json.error("今天还没有走满" + GOAL + "步！");
		}
		String soId = r.param("soId", UUID.randomUUID().toString().replace("-", ""));
		putItem(r, d);
		if (!"Y".equals(d.isFinashed)) {
			d.isFinashed = "Y";
			d.seconds = number(r, "seconds");
			d.steps = GOAL;
			d.distance = GOAL / 2;
			Checking c = checking(u.userLoginId);
			LocalDate yesterday = d.date.minusDays(1);
			JSONObject act = activityOn(d.date);
			// a streak counts from the activity's first day on
			boolean goesOn = c.lastCheckedDate != null && c.lastCheckedDate.equals(yesterday)
					&& (act == null || !yesterday.isBefore(dateOf(act.optString("startDate"))));
			c.checkDates = goesOn ? c.checkDates + 1 : 1;
			c.lastCheckedDate = d.date;
			long award = act == null ? 0 : act.optLong("awardDates");
			if (award > 0 && c.checkDates >= award) {
				Streak s = new Streak();
				s.soId = soId;
				s.days = c.checkDates;
				s.endDate = d.date;
				s.startDate = d.date.minusDays(c.checkDates - 1);
				streaks(u.userLoginId).put(soId, s);
				c.checkDates = 0;
			}
		}
		JSONObject o = Json.success();
		Streak s = streaks(u.userLoginId).get(soId);
		if (s != null) {
			Json.put(o, "ExStepsOngoing", streakJson(s));
		}
		return o;
	}

	/** {} → ExDateSteps{dsId:{finashedDate, steps}}, the newest day first. */
	synchronized Object getStepsHistory(Req r) {
		User u = r.requireUser();
		List<Day> mine = new ArrayList<Day>();
		for (Day d : days.values()) {
			if (d.userLoginId.equals(u.userLoginId)) {
				mine.add(d);
			}
		}
		mine.sort((a, b) -> b.date.compareTo(a.date));
		JSONObject list = new JSONObject();
		for (Day d : mine) {
			Json.put(list, d.dsId, Json.obj("finashedDate", d.date.toString(), "steps", d.steps));
		}
		return Json.put(Json.success(), "ExDateSteps", list);
	}

	/**
	 * {} or {startDate, endDate} → ExStepsOngoing{soId:{days, startDate, endDate, status}} (the completed
	 * streaks, those overlapping the dates when given), ExStepsChecking{checkDates, lastCheckedDate} (the
	 * running streak; 0 days once a day was missed) and, with dates, ExStepsActivity{startDate, endDate,
	 * awardDates} of the active activity.
	 */
	synchronized Object getFinashedHistory(Req r) {
		User u = r.requireUser();
		LocalDate from = null, to = null;
		if (r.param("startDate", null) != null || r.param("endDate", null) != null) {
			try {
				from = LocalDate.parse(r.param("startDate", ""));
				to = LocalDate.parse(r.param("endDate", ""));
			} catch (RuntimeException e) {
				return Json.error("日期格式不对！");
			}
		}
		JSONObject o = Json.success();
		JSONObject list = new JSONObject();
		for (Streak s : streaks(u.userLoginId).values()) {
			if (from == null || (!s.endDate.isBefore(from) && !s.startDate.isAfter(to))) {
				Json.put(list, s.soId, streakJson(s));
			}
		}
		Json.put(o, "ExStepsOngoing", list);
		Checking c = checking(u.userLoginId);
		if (c.lastCheckedDate != null) {
			boolean broken = c.lastCheckedDate.isBefore(today().minusDays(1));
			Json.put(o, "ExStepsChecking", Json.obj("checkDates", broken ? 0 : c.checkDates, "lastCheckedDate",
					c.lastCheckedDate.toString()));
		}
		JSONObject act = activityOn(today());
		if (from != null && act != null) {
			Json.put(o, "ExStepsActivity", Json.obj("startDate", act.optString("startDate"), "endDate",
					act.optString("endDate"), "awardDates", act.optLong("awardDates")));
		}
		return o;
	}

	/** {} → ExStepsActivity{startDate, endDate, actName, maxValue, awardDates, wishing, remark} when one is active. */
	synchronized Object getStepActivity(Req r) {
		JSONObject o = Json.success();
		JSONObject act = activityOn(today());
		if (act != null) {
			Json.put(o, "ExStepsActivity", Json.obj("startDate", act.optString("startDate"), "endDate",
					act.optString("endDate"), "actName", act.optString("actName"), "maxValue", act.optLong("maxValue"),
					"awardDates", act.optLong("awardDates"), "wishing", act.optString("wishing"), "remark",
					act.optString("remark")));
		}
		return o;
	}

	// ---- helpers ----

	private Day ownDay(Req r, User u) {
		Day d = days.get(r.param("dsId", ""));
		if (d == null || !d.userLoginId.equals(u.userLoginId)) {
			throw new AxfServer.Fail("没有这一天的记步数据！");
		}
		return d;
	}

	private static long number(Req r, String name) {
		try {
			long n = Long.parseLong(r.param(name, "").trim());
			if (n >= 0) {
				return n;
			}
		} catch (NumberFormatException e) {
			// answered below
		}
		throw new AxfServer.Fail("数据不正确：" + name);
	}

	/** Adds or replaces the session item_dsItemId of the day (a retried upload changes nothing more). */
	private static void putItem(Req r, Day d) {
		String id = r.param("item_dsItemId", "");
		if (id.isEmpty()) {
			throw new AxfServer.Fail("数据不正确：item_dsItemId");
		}
		Item it = new Item();
		it.dsItemId = id;
		it.startTime = r.param("item_startTime", "");
		it.endTime = r.param("item_endTime", "");
		it.seconds = number(r, "item_seconds");
		it.distance = number(r, "item_distance");
		it.steps = number(r, "item_steps");
		d.items.put(id, it);
	}

	private static JSONObject streakJson(Streak s) {
		return Json.obj("days", s.days, "startDate", s.startDate.toString(), "endDate", s.endDate.toString(),
				"status", s.status);
	}
}
