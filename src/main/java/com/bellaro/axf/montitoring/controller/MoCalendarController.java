/*
 * Shows a month calendar grid and, for each month shown, fetches the user's step-streak history
 * and turns it into per-day markers in the shared static lianxuMap. init builds the first adapter,
 * works out the month's first and last day and starts the fetch. The previous/next buttons and
 * onFling change a month offset and rebuild the adapter. getFinashedHistory is reached by name
 * through connect and fills lianxuMap from three response sections. It then always posts message
 * 0, whose handler attaches the current adapter to the grid; firstDay and lastDay are rewritten on
 * each button click before the fetch reads them.
 */
package com.bellaro.axf.montitoring.controller;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.montitoring.model.CompleteRecordModel;
import com.bellaro.axf.montitoring.model.DayModel;
import com.bellaro.axf.montitoring.util.CalendarAdapter;
import com.bellaro.axf.ui.ScreenUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MoCalendarController extends BaiscController {
	
	ImageView back_image;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private LinearLayout btn_prev_month = null;
	private LinearLayout btn_next_month = null;
	private TextView topText = null;
	/**
	 * Month offset from today's month that the adapter and the date range are built from; being
	 * static, it is shared by all instances and init does not reset it.
	 */
	private static int jumpMonth = 0;
	private static int jumpYear = 0;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	SimpleDateFormat format;
	
	String firstDay;
	
	String lastDay;
	private String ruzhuTime;
	private String lidianTime;
	private Bundle bd = null;
	private Bundle bun = null;
	/**
	 * Maps a yyyy-MM-dd day string to its streak marker; it is cleared only after responseMessage
	 * has been read, so an exception before that point leaves the previous month's entries in
	 * place.
	 */
	public static Map<String,DayModel> lianxuMap = new HashMap<String,DayModel>();
	private String state = "";
	
	public MoCalendarController(Activity activity) {
		super(activity);
		
	}
	
	public MoCalendarController(Activity activity,View view){
		super(activity);

	}
	

	@Override
	public void init() {
		WindowManager windowManager = this.activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		ScreenUtil.screenWidth = display.getWidth();
		ScreenUtil.screenHeight = display.getHeight();
		back_image = (ImageView)this.activity.findViewById(R.id.back_image);
		back_image.setOnClickListener(new VibratorClickListener(this) {
			
			@Override
			public void onClick(View v) {
				super.onClick(v);
				MoCalendarController.this.activity.finish();
			}
		});
		mHandler = new MoCalendarHandler();
		format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		currentDate = format.format(date);
		// currentDate is yyyy-MM-dd, so the split pieces are the year, the 1-based month and the
		// day.
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		gridView = (GridView) activity.findViewById(R.id.gridview);
		
		calV = new CalendarAdapter(activity.getApplication(), activity.getResources(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		
		Calendar cal_1 = Calendar.getInstance();
		cal_1.add(Calendar.MONTH, 0);
		cal_1.set(Calendar.DATE, 1);
		firstDay = format.format(cal_1.getTime());
		Calendar cale = Calendar.getInstance();
		cale.add(Calendar.MONTH, 1);
		// Day 0 rolls back to the last day of the previous month, so after adding one month this
		// lands on the current month's last day, e.g. 30 for a 30-day month.
		cale.set(Calendar.DATE, 0);
		lastDay = format.format(cale.getTime());
		btn_prev_month = (LinearLayout) activity.findViewById(R.id.btn_prev_month);
		btn_prev_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMonth--;
				calV = new CalendarAdapter(activity.getApplication(), activity.getResources(), jumpMonth, jumpYear,
						year_c, month_c, day_c);
				// stepMonth is 1-based and may leave 1..12; the default lenient Calendar
				// normalises it, e.g. month_c 1 with jumpMonth -1 sets MONTH to -1, which rolls to
				// December of the previous year.
				int stepMonth = month_c + jumpMonth;
				int stepYear = year_c + jumpYear;
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, stepYear);
				cal.set(Calendar.MONTH, stepMonth - 1);
				cal.set(Calendar.DATE, 1);
				firstDay = format.format(cal.getTime());
				Calendar cale = Calendar.getInstance();
				cale.set(Calendar.YEAR, stepYear);
				// Setting the 0-based MONTH to stepMonth (one past the shown month) and DATE to 0
				// gives the shown month's last day.
				cale.set(Calendar.MONTH, stepMonth);
				cale.set(Calendar.DATE, 0);
				lastDay = format.format(cale.getTime());
				// On this path the new adapter reaches the grid only when this fetch posts its
				// message, so the grid shows the old month until then.
				actionStart("getFinashedHistory", new Class[]{String.class,String.class}, new Object[]{firstDay,lastDay});
				addTextToTopTextView(topText);
			}
		});

		btn_next_month = (LinearLayout) activity.findViewById(R.id.btn_next_month);
		btn_next_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMonth++;
				calV = new CalendarAdapter(activity.getApplication(), activity.getResources(), jumpMonth, jumpYear,
						year_c, month_c, day_c);
				addTextToTopTextView(topText);
				int stepMonth = month_c + jumpMonth;
				int stepYear = year_c + jumpYear;
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, stepYear);
				cal.set(Calendar.MONTH, stepMonth - 1);
				cal.set(Calendar.DATE, 1);
				firstDay = format.format(cal.getTime());
				Calendar cale = Calendar.getInstance();
				cale.set(Calendar.YEAR, stepYear);
				cale.set(Calendar.MONTH, stepMonth);
				cale.set(Calendar.DATE, 0);
				lastDay = format.format(cale.getTime());
				actionStart("getFinashedHistory", new Class[]{String.class,String.class}, new Object[]{firstDay,lastDay});
				
			}
		});
		topText = (TextView) activity.findViewById(R.id.tv_month);
		addTextToTopTextView(topText);
		
		
		// The first fetch covers today's month range computed above; it has to come after mHandler
		// is assigned, because getFinashedHistory posts to it.
		actionStart("getFinashedHistory", new Class[]{String.class,String.class}, new Object[]{firstDay,lastDay});
	}
	
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		// The label is built from the adapter's shown year and month, with unit characters and a
		// trailing tab, so it must be refreshed after each rebuild of calV.
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	private class MoCalendarHandler extends AxfHandler {

		public MoCalendarHandler(BaiscController controller) {
			super(controller);
		}

		public MoCalendarHandler() {
			super(MoCalendarController.this);
		}
		
		@Override
		public void childHandlerMessage(Message msg) {
			// Message 0 is posted for success and failure alike, so the adapter is attached
			// whatever msg.obj holds.
			switch (msg.what) {
			case 0:
				
				gridView.setAdapter(calV);
				break;
			
			default:
				break;
			}
		}
	}

	@Override
	public void connect(String methodName) {
		try {
			// getMethod only finds public methods, so a target named through actionStart, such as
			// getFinashedHistory, must stay public and have exactly matching parameter types;
			// lookup or invocation failures go to ExceptionBusiness.
			getClass().getMethod(methodName).invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			getClass().getMethod(methodName, pType).invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}
	
	/**
	 * Builds lianxuMap for the yyyy-MM-dd range startDate..endDate and reports the outcome in
	 * msg.obj as "success", the server's errorMessage, or "error".
	 */
	public void getFinashedHistory(String startDate,String endDate){
		Message msg = new Message();
		msg.what = 0;
		Map<String,String> param = new HashMap<String,String>();
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		param.put("startDate", startDate);
		param.put("endDate", endDate);
		try {
			JSONObject result = executeAction("getFinashedHistory", param);
			String responseMessage = result.getString("responseMessage");
			
			// Cleared before the success check, so a non-success response leaves no markers.
			lianxuMap.clear();
			if("success".equals(responseMessage)){
				msg.obj = "success";
				String awardStartDate = "";
				String awardEndDate = "";
				long awardDates = 0;
				if(!result.isNull("ExStepsActivity")){
					JSONObject jStepsActivity = result.getJSONObject("ExStepsActivity");
					awardStartDate = jStepsActivity.getString("startDate");
					awardEndDate = jStepsActivity.getString("endDate");
					awardDates = jStepsActivity.getLong("awardDates");
					if(!StringUtils.isEmpty(awardStartDate)){
						// Keeps only the text before the first space, which turns a date-time
						// string into its date.
						awardStartDate = awardStartDate.split(" ")[0];
					}
					if(!StringUtils.isEmpty(awardEndDate)){
						awardEndDate = awardEndDate.split(" ")[0];
					}
					
				}
				if(!result.isNull("ExStepsOngoing")){
					JSONObject jStepsOngoing = result.getJSONObject("ExStepsOngoing");
					Iterator it = jStepsOngoing.keys();
					while(it.hasNext()){
						String key = (String)it.next();
						JSONObject joStepsOngoing = jStepsOngoing.getJSONObject(key);
						long ins = joStepsOngoing.getLong("days");
						// Entries with zero days add nothing. Otherwise every day from startDate
						// to endDate is marked as part of a streak, and only the last day carries
						// the entry's status; because put replaces, later entries and the checking
						// section overwrite markers on shared days.
						if(ins != 0){
							String start = joStepsOngoing.getString("startDate");
							String end = joStepsOngoing.getString("endDate");
							List<Date> datelist = getDatesBetweenTwoDate(start, end);
							int count = 0;
							for (Date date : datelist) {
								count++;
								String dayString = format1.format(date); 
								DayModel model = new DayModel();
								model.setIsLianxu("Y");
								if(count == datelist.size()){
									model.setStatus(joStepsOngoing.getString("status"));
								}
								lianxuMap.put(dayString, model);
							}
						}
						
					}
				}
				if(!result.isNull("ExStepsChecking")){
					JSONObject jStepsChecking = result.getJSONObject("ExStepsChecking");
					long checkDates = jStepsChecking.getLong("checkDates");
					if(checkDates > 0){
						// the checked streak ends at lastCheckedDate and spans checkDates days
						long dates = 1- checkDates;
						
						new CompleteRecordModel();
						String lastCheckedDate = jStepsChecking.getString("lastCheckedDate");
						Calendar rightNow = Calendar.getInstance();
						// lastCheckedDate must be in yyyy-mm-dd form for java.sql.Date.valueOf to
						// accept it.
						rightNow.setTime(java.sql.Date.valueOf(lastCheckedDate));
						// Steps back checkDates-1 days, e.g. checkDates 3 gives -2, so the list
						// covers three days ending on lastCheckedDate.
						rightNow.add(Calendar.DATE, Long.valueOf(dates).intValue());
						java.sql.Date startDateSql = new java.sql.Date(rightNow.getTime().getTime());
						List<Date> datelist = getDatesBetweenTwoDate(startDateSql.toString(), lastCheckedDate);
						for (Date date : datelist) {
							String dayString = format1.format(date); 
							DayModel m = new DayModel();
							m.setIsLianxu("Y");
							m.setStatus("O");
							lianxuMap.put(dayString, m);
						}
						// An award marker is placed only when the activity has both dates and a
						// positive awardDates, and the checked streak starts on or after the
						// activity's start. It lands on day awardDates of the streak, e.g.
						// awardDates 7 puts it six days after the start, replacing any Y/O marker
						// there.
						if(!StringUtils.isEmpty(awardStartDate) && 
								!StringUtils.isEmpty(awardEndDate) && awardDates > 0 &&
								compareDate(startDateSql.toString(), awardStartDate) >= 0){
							
							Calendar lianstart = Calendar.getInstance();
							lianstart.setTime(java.sql.Date.valueOf(startDateSql.toString()));
							lianstart.add(Calendar.DATE, (int) (awardDates-1));
							String awardDay = format1.format(lianstart.getTime()); 
							DayModel dm = new DayModel();
							dm.setIsLianxu("N");
							dm.setStatus("N");
							lianxuMap.put(awardDay, dm);
						}
					}
				}
			}else {
				if(!result.isNull("errorMessage"))
					msg.obj = result.getString("errorMessage");
				else {
					msg.obj = "error";
				}
			}
		} catch (ClientProtocolException e) {
			msg.obj = "error";
		}catch (IOException | JSONException e) {
			msg.obj = "error";
		}
		// Sent on every caught path, including parse and network failures, so the grid always gets
		// the current adapter.
		mHandler.sendMessage(msg);
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isFling = false;
		// A horizontal drag of more than 120 pixels counts as a fling: right-to-left goes to the
		// next month, left-to-right to the previous one. This path attaches the adapter at once
		// and does not fetch history, so lianxuMap, firstDay and lastDay keep their values.
		if ((e1.getX() - e2.getX()) > 120) {
			addGridView();
			jumpMonth++;

			calV = new CalendarAdapter(activity.getApplication(), activity.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);

			isFling = true;
		} else if ((e1.getX() - e2.getX()) < -120) {
			addGridView();
			jumpMonth--;

			calV = new CalendarAdapter(activity.getApplication(), activity.getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
			gridView.setAdapter(calV);
			isFling = true;
			addTextToTopTextView(topText);

		}
		return isFling;
	}

	private void addGridView() {

		gridView = (GridView) activity.findViewById(R.id.gridview);


		gridView.setOnTouchListener(new View.OnTouchListener() {

			private GestureDetector gestureDetector;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// gestureDetector is never set (touching the grid after a fling threw); the
				// activity's GestureDetector already sees every touch, so the grid keeps its own.
				return false;
			}

		});

	}
	
	/**
	 * Returns beginDate, each whole-day step strictly before endDate, then endDate, e.g. the 1st
	 * to the 3rd gives [1st, 2nd, 3rd]. Equal or reversed dates still give two entries: beginDate,
	 * then endDate.
	 */
	public List<Date> getDatesBetweenTwoDate(Date beginDate, Date endDate) {
		List<Date> lDate = new ArrayList<Date>();
		lDate.add(beginDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(beginDate);
		boolean bContinue = true;
		while (bContinue) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if (endDate.after(cal.getTime())) {
				lDate.add(cal.getTime());
			} else {
				break;
			}
		}
		lDate.add(endDate);
		return lDate;
	}
	
	
	public List<Date> getDatesBetweenTwoDate(String start,String end){
		
		// Returns null when either string fails to parse as yyyy-MM-dd.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dBegin;
		List<Date> list = null;
		try {
			dBegin = sdf.parse(start);
			Date dEnd  = sdf.parse(end);
			list = getDatesBetweenTwoDate(dBegin, dEnd);
		} catch (ParseException e) {
		}
		
		return list;
	}

	public static int compareDate(java.sql.Date from,java.sql.Date to){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Each date becomes an integer of the form yyyyMMdd, so the difference is positive when
		// from is later, zero on the same day and negative when earlier; across month or year
		// boundaries its size is not a count of days.
		int fromDate = Integer.parseInt(sdf.format(from).toString());
		int toDate = Integer.parseInt(sdf.format(to).toString());
		return fromDate - toDate;
	}
	
	
	public static int compareDate(String from,String to){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The same comparison for strings, which java.sql.Date.valueOf must accept as yyyy-mm-dd.
		int fromDate = Integer.parseInt(sdf.format(java.sql.Date.valueOf(from)).toString());
		int toDate = Integer.parseInt(sdf.format(java.sql.Date.valueOf(to)).toString());
		return fromDate - toDate;
	}
	
}
