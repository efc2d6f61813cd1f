/*
 * Drives the step-counting home screen: it loads today's totals from the server, runs a walking
 * session, shows progress, and lists walking and completion history on a second panel. init wires
 * the views, and start then calls initData through actionStart; its INIT_STEP message sets DS_ID
 * and today's step count. The run button starts MoStepCounterService plus a one-second
 * CheckTimeTask, which reads the shared CountUtil counters and posts EVERY_STEP messages.
 * Stopping, or reaching 4000 steps, writes DateSteps and DateStepsItem rows through dbHelper and
 * then uploads them. Each server call posts its outcome to MonitoringHandler, which updates the
 * views and marks rows as uploaded.
 */
package com.bellaro.axf.montitoring.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.ta.utdid2.android.utils.StringUtils;
import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.controller.HomeController;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.component.AlertDialogComponent;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.montitoring.activity.MoCalendarActivity;
import com.bellaro.axf.montitoring.activity.MoStepActivity;
import com.bellaro.axf.montitoring.component.WaveView;
import com.bellaro.axf.montitoring.db.DatabaseHelper;
import com.bellaro.axf.montitoring.db.DateSteps;
import com.bellaro.axf.montitoring.db.DateStepsItem;
import com.bellaro.axf.montitoring.db.StepsOngoing;
import com.bellaro.axf.montitoring.model.CompleteRecordModel;
import com.bellaro.axf.montitoring.model.WalkingRecordModel;
import com.bellaro.axf.montitoring.service.MoStepCounterService;
import com.bellaro.axf.montitoring.util.CountUtil;
import com.bellaro.axf.montitoring.util.WaveHelper;
import com.bellaro.axf.ui.DensityUtil;
import com.bellaro.axf.ui.ScreenParam;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MoMainPageController extends BaiscController {
	private DatabaseHelper dbHelper;

	private WaveHelper mWaveHelper;
	private TextView walkKilometers;
	private ImageView runButton;
	ImageView touch_up;
	ImageView touch_down;
	private ProgressBar progressbar;
	WaveView waveView;
	private TextView stepsNumber;
	private RelativeLayout km_bar;
	private TextView km_now;
	private TextView stepNumber;
	private LinearLayout kilometerScale;
	/**
	 * True while a walking session is running. The run button toggles on it, and the 4000-step
	 * completion path sets it back to false.
	 */
	private boolean startOrStop;
	private TextView getGiftDis;
	private TextView clander;
	RelativeLayout date_step;
	RelativeLayout second_screen;
	private TextView walkingRecord;
	private TextView completeRecord;
	private ListView walkingRecordList;
	private ListView completeRecordList;
	private CompleteRecordAdapter completeRecordAdapter;
	private WalkingRecordAdapter walkingRecordAdapter;

	/**
	 * Message codes for mHandler. EVERY_STEP comes from CheckTimeTask each second; INIT_STEP,
	 * PAUSE_STEP, END_STEP, WALKING_RRCORD and COM_RECORD come from initData, uploadPauseSteps,
	 * uploadEndSteps, getWalkingRecord and getCompleteRecord. Each value must stay distinct.
	 */
	private final int EVERY_STEP = 0;
	private final int INIT_STEP = 1;
	private final int PAUSE_STEP = 2;
	private final int END_STEP = 3;
	private final int WALKING_RRCORD = 4;
	private final int COM_RECORD = 5;

	/**
	 * Holds the latest task only. The timer it runs on is CountUtil.timer, which is cancelled on
	 * stop or on completion.
	 */
	private CheckTimeTask tts;
	/**
	 * DS_ID is today's DateSteps key, set when INIT_STEP succeeds. DS_ITEM_ID is the current
	 * session's DateStepsItem key, made at each start. SO_ID is the StepsOngoing key sent by
	 * uploadEndSteps. The timer task, the stop path and the END_STEP handler all find rows by
	 * these fields, so DS_ID must be set before a session begins.
	 */
	private String DS_ID;
	private String DS_ITEM_ID;
	private String SO_ID;

	/**
	 * Backing lists for the two history ListViews. The record fetchers refill them and the
	 * adapters read them directly, so each refill must be followed by notifyDataSetChanged in the
	 * handler.
	 */
	private List<WalkingRecordModel> walkingRecordData = new ArrayList<WalkingRecordModel>();
	private List<CompleteRecordModel> completeRecordData = new ArrayList<CompleteRecordModel>();

	/**
	 * Switches the history panel between its two tabs. The chosen tab turns white and is disabled
	 * so it cannot be clicked again. The other tab turns grey and is re-enabled, and the matching
	 * list is fetched anew. When checkIsPass() is true the user is sent to login instead.
	 */
	private View.OnClickListener walkOrComClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkIsPass()) {
				jumpToLogin(null);
			} else {
				if (v.getId() == R.id.walkingRecord) {
					walkingRecord.setBackgroundColor(Color.parseColor("#ffffff"));
					completeRecord.setBackgroundColor(Color.parseColor("#eeefef"));
					walkingRecordList.setVisibility(View.VISIBLE);
					completeRecordList.setVisibility(View.GONE);
					walkingRecord.setEnabled(false); // 选中，不可点
					completeRecord.setEnabled(true);
					actionStart("getWalkingRecord");
				} else if (v.getId() == R.id.completeRecord) {
					walkingRecord.setBackgroundColor(Color.parseColor("#eeefef"));
					completeRecord.setBackgroundColor(Color.parseColor("#ffffff"));
					walkingRecordList.setVisibility(View.GONE);
					completeRecordList.setVisibility(View.VISIBLE);
					walkingRecord.setEnabled(true);
					completeRecord.setEnabled(false); // 选中，不可点
					actionStart("getCompleteRecord");
				}
			}
		}
	};

	/**
	 * Detects vertical swipes on the two handle images. ACTION_DOWN stores the start point, and
	 * each ACTION_MOVE compares against it, so the panel switch fires on every move event past the
	 * start, not once per gesture. Returning true consumes the gesture so move events keep
	 * arriving.
	 */
	private View.OnTouchListener touchMove = new View.OnTouchListener() {
		private float mPosX;
		private float mPosY;
		private float mCurrentPosX;
		private float mCurrentPosY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPosX = event.getX();
				mPosY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mCurrentPosX = event.getX();
				mCurrentPosY = event.getY();
				Log.e("mPosY", String.valueOf(mPosY));
				Log.e("mCurrentPosY", String.valueOf(mCurrentPosY));
				Log.e("mPosX", String.valueOf(mPosX));
				Log.e("mCurrentPosX", String.valueOf(mCurrentPosX));
				// A swipe counts only if horizontal drift stays under 50 pixels. A move from (100,
				// 200) to (130, 260) is a downward swipe, while (100, 200) to (170, 260) is
				// ignored. Downward on touch_down shows the date_step panel; upward on touch_up
				// shows second_screen and loads walking records.
				if (mCurrentPosY - mPosY > 0 && (Math.abs(mCurrentPosX - mPosX) < 50)) {
					// 向下滑动
					if (v.getId() == R.id.touch_down) {
						if (checkIsPass()) {
							jumpToLogin(null);
						} else {
							date_step.setVisibility(View.VISIBLE);
							second_screen.setVisibility(View.GONE);
						}
					}
				} else if (mCurrentPosY - mPosY < 0 && (Math.abs(mCurrentPosX - mPosX) < 50)) {
					// 向上滑动
					if (v.getId() == R.id.touch_up) {
						if (checkIsPass()) {
							jumpToLogin(null);
						} else {
							date_step.setVisibility(View.GONE);
							second_screen.setVisibility(View.VISIBLE);
							actionStart("getWalkingRecord");
						}
					}
				}

				break;
			}
			return true;
		}
	};

	/**
	 * Also tags the shared now param with ViewContent.MO. The two-argument constructor leaves that
	 * to start().
	 */
	public MoMainPageController(Activity activity) {
		super(activity);
		now.getParam().param.put("name", ViewContent.MO);
	}

	public MoMainPageController(Activity activity, View view) {
		super(activity, view);
	}

	@Override
	public void init() {

		// Opens the local database "MHYDB" at version 1. Every row read and write in this class
		// goes through this helper, so init must run before start or any session.
		dbHelper = new DatabaseHelper(activity, "MHYDB", null, 1);
		startOrStop = false;
		// The handler must exist before any actionStart call or timer task posts to it.
		mHandler = new MonitoringHandler();
		getGiftDis = (TextView) view.findViewById(R.id.getGiftDis);
		// Opens MoStepActivity without a login check; start hides this link when checkIsPass() is
		// true.
		getGiftDis.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpScreen(false, false, MoStepActivity.class, null);
			}
		});

		waveView = (WaveView) view.findViewById(R.id.wave);
		waveView.setBorder(10, Color.parseColor("#44FFFFFF"));
		mWaveHelper = new WaveHelper(waveView);

		stepNumber = (TextView) view.findViewById(R.id.stepNumber);

		kilometerScale = (LinearLayout) view.findViewById(R.id.kilometerScale);

		stepsNumber = (TextView) view.findViewById(R.id.stepsNumber);
		walkKilometers = (TextView) view.findViewById(R.id.walkKilometers);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		km_bar = (RelativeLayout) view.findViewById(R.id.km_bar);
		km_now = (TextView) view.findViewById(R.id.km_now);
		runButton = (ImageView) view.findViewById(R.id.runButton);

		// Toggles a walking session, or sends the user to login when checkIsPass() is true. The
		// stop branch runs when startOrStop is true, and the start branch otherwise.
		runButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkIsPass()) {
					// 用户未登录，点击按钮直接跳转到登录页面
					jumpToLogin(null);
				} else {
					if (startOrStop) {
						// 正在走路，计步service已启动
						runButton.setImageResource(R.drawable.startbutton);
						startOrStop = false;
						// 停止service
						activity.stopService(new Intent(activity, MoStepCounterService.class));

						// Stop branch: after stopping the counter service, it writes this
						// session's totals into its DateStepsItem and folds them into today's
						// DateSteps, both marked IS_UPDATE "N". It then uploads both through
						// uploadPauseSteps, which flips them to "Y" on success. A lookup that does
						// not find exactly one row leaves its object null. A database error skips
						// the upload.
						DateStepsItem dsi = null;
						DateSteps dateStep = null;

						try {
							// 更新本次记步明细
							List<DateStepsItem> list = dbHelper.getDb().findAll(
									Selector.from(DateStepsItem.class).where("DS_ITEM_ID", "=", DS_ITEM_ID));
							if (list.size() == 1) {
								dsi = list.get(0);

								// Session distance in metres, at 2000 m per 4000 steps, with one
								// step added before integer division. For example, 999 steps gives
								// 1000 * 2000 / 4000 = 500, and 0 steps gives 2000 / 4000 = 0.
								long metres = (CountUtil.per_steps + 1) * 2000L / 4000;
								dsi.setDISTANCE(metres); // 步行距离，以米为单位
								dsi.setSTEPS(CountUtil.per_steps); // 步行步数
								dsi.setSECONDS(Long.valueOf(CountUtil.seconds)); // 步行秒数
								dsi.setEND_TIME(getNowTime()); // 步行截止时间
								dsi.setIS_UPDATE("N"); // 未上传到服务器

								dbHelper.getDb().update(dsi, WhereBuilder.b("DS_ITEM_ID", "=", DS_ITEM_ID), "DISTANCE",
										"STEPS", "SECONDS", "END_TIME", "IS_UPDATE");
							}

							// 更新当天记步数据
							List<DateSteps> listDateSteps = dbHelper.getDb()
									.findAll(Selector.from(DateSteps.class).where("DS_ID", "=", DS_ID));
							if (listDateSteps.size() == 1) {
								dateStep = listDateSteps.get(0);

								long metres = (CountUtil.per_steps + 1) * 2000L / 4000;
								dateStep.setDistance(metres); // 步行距离，以米为单位
								// 步行秒数 = 已有秒数 + 本次秒数
								dateStep.setSeconds(dateStep.getSeconds() + Long.valueOf(CountUtil.seconds));
								// Uses CountUtil.steps, the day total that INIT_STEP loaded and
								// CheckTimeTask grows, rather than this session's per_steps count.
								// Seconds are the stored day seconds plus this session's.
								dateStep.setSteps(Long.valueOf(CountUtil.steps)); // 步行步数
								dateStep.setIS_UPDATE("N"); // 未上传到服务器

								dbHelper.getDb().update(dateStep, WhereBuilder.b("DS_ID", "=", DS_ID), "DISTANCE",
										"STEPS", "SECONDS", "IS_UPDATE");
							}

							// 将ds,dsi数据上传到服务器，上传成功,修改IS_UPDATE的状态
							actionStart("uploadPauseSteps", new Class[] { DateSteps.class, DateStepsItem.class },
									new Object[] { dateStep, dsi });
						} catch (DbException e) {
						}

						// A cancelled Timer cannot be scheduled again, which is why the start
						// branch builds a new Timer each time.
						CountUtil.timer.cancel();

						/** 显示上滑按钮 **/
						touch_up.setVisibility(View.VISIBLE);

						// Showing touch_up again and calling lockMenu(1) re-enable the swipe
						// handle and the menu that the start branch locked.
						HomeController hController = (HomeController) activity.getController();
						hController.lockMenu(1); // 1--可点

					} else {
						// 未走路，计步service未启动
						runButton.setImageResource(R.drawable.stopbutton);
						startOrStop = true;

						// 初始化计步数据
						CountUtil.counts = 0;
						// Resets only the per-session counters. CountUtil.steps keeps today's
						// total, so the new session adds onto it.
						CountUtil.seconds = 0;
						CountUtil.counts_befor = 0;
						CountUtil.per_steps = 0L;

						// 插入新的记步明细
						DateStepsItem dsi = new DateStepsItem();
						// A new dash-free UUID keys each session's DateStepsItem, linked to
						// today's DS_ID. The row is saved at zero before the service starts so
						// that the ten-second updates in CheckTimeTask find it.
						DS_ITEM_ID = UUID.randomUUID().toString().replace("-", "");
						dsi.setDS_ITEM_ID(DS_ITEM_ID);
						dsi.setDS_ID(DS_ID);
						dsi.setIS_UPDATE("N");
						dsi.setSTART_TIME(getNowTime());
						dsi.setSECONDS(0L);
						dsi.setDISTANCE(0L);
						dsi.setSTEPS(0L);

						try {
							dbHelper.getDb().save(dsi);
						} catch (Exception e) {
						}

						// 计步service
						activity.startService(new Intent(activity, MoStepCounterService.class));

						// 计时器
						CountUtil.timer = new Timer();
						// The task runs at once and then every 1000 ms on the timer's own thread.
						// It posts to mHandler instead of touching views.
						tts = new CheckTimeTask(UUID.randomUUID().toString());
						CountUtil.timer.schedule(tts, 0, 1000);

						/** 隐藏上滑按钮 **/
						touch_up.setVisibility(View.GONE);

						/** 不让中下菜单点击 **/
						HomeController hController = (HomeController) activity.getController();
						// Locks the menu while walking. touch_up is hidden too, so the record
						// panel cannot be opened mid-session.
						hController.lockMenu(0); // 0 -- 不可点击
					}
				}
			}
		});

		clander = (TextView) view.findViewById(R.id.clander);

		Date now = new Date();
		// Shows the day of the month from Date.getDate(), for example 7 on the seventh.
		clander.setText(String.valueOf(now.getDate()));
		clander.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);

				if (checkIsPass()) {
					// 用户未登录，点击按钮直接跳转到登录页面
					jumpToLogin(null);
				} else {
					ScreenParam sp = new ScreenParam();
					jumpScreen(false, false, MoCalendarActivity.class, sp);
				}
			}
		});
		date_step = (RelativeLayout) view.findViewById(R.id.date_step);
		second_screen = (RelativeLayout) view.findViewById(R.id.second_screen);
		touch_up = (ImageView) view.findViewById(R.id.touch_up);
		touch_up.setOnTouchListener(touchMove);
		touch_down = (ImageView) view.findViewById(R.id.touch_down);
		touch_down.setOnTouchListener(touchMove);
		walkingRecord = (TextView) view.findViewById(R.id.walkingRecord);
		walkingRecord.setOnClickListener(walkOrComClickListener);
		completeRecord = (TextView) view.findViewById(R.id.completeRecord);
		completeRecord.setOnClickListener(walkOrComClickListener);
		walkingRecordList = (ListView) view.findViewById(R.id.walkingRecordList);
		completeRecordList = (ListView) view.findViewById(R.id.completeRecordList);

		walkingRecordAdapter = new WalkingRecordAdapter();
		completeRecordAdapter = new CompleteRecordAdapter();
		walkingRecordList.setAdapter(walkingRecordAdapter);
		completeRecordList.setAdapter(completeRecordAdapter);
	}

	/**
	 * Fetches completion history with "getFinashedHistory" and rebuilds completeRecordData on
	 * success. The outcome goes to mHandler as COM_RECORD, with obj set to "success", the server's
	 * errorMessage, or "error" for network and JSON failures.
	 */
	public void getCompleteRecord() {
		Message msg = new Message();
		msg.what = COM_RECORD;

		Map<String, String> param = new HashMap<String, String>();

		try {
			JSONObject result = executeAction("getFinashedHistory", param);
			String responseMessage = result.getString("responseMessage");
			if ("success".equals(responseMessage)) {

				msg.obj = "success"; // 执行成功

				completeRecordData.clear(); // 清空显示数据

				if (!result.isNull("ExStepsOngoing")) {
					JSONObject jStepsOngoing = result.getJSONObject("ExStepsOngoing");

					Iterator<String> it = jStepsOngoing.keys();
					while (it.hasNext()) {
						String key = it.next();
						JSONObject joStepsOngoing = jStepsOngoing.getJSONObject(key);

						// Entries with zero days are skipped, and each kept entry uses its JSON
						// key as soId.
						if (joStepsOngoing.getLong("days") != 0) {
							CompleteRecordModel model = new CompleteRecordModel();

							model.setSoId(key);
							model.setDays(joStepsOngoing.getLong("days"));
							model.setStartDate(joStepsOngoing.getString("startDate"));
							model.setEndDate(joStepsOngoing.getString("endDate"));
							model.setStatus(joStepsOngoing.getString("status"));

							completeRecordData.add(model);
						}
					}
				}

				if (!result.isNull("ExStepsChecking")) {
					JSONObject jStepsChecking = result.getJSONObject("ExStepsChecking");

					long checkDates = jStepsChecking.getLong("checkDates");
					if (checkDates != 0) {
						// The in-progress streak ends at lastCheckedDate and starts checkDates - 1
						// days earlier. For example, checkDates 3 gives dates = -2, so the range
						// spans three days inclusive. Its empty soId makes CompleteRecordAdapter
						// print an open range.
						long dates = 1 - checkDates;

						CompleteRecordModel model = new CompleteRecordModel();

						String lastCheckedDate = jStepsChecking.getString("lastCheckedDate"); // 最后一次检查的日期
						Calendar rightNow = Calendar.getInstance();
						rightNow.setTime(java.sql.Date.valueOf(lastCheckedDate));
						rightNow.add(Calendar.DATE, Long.valueOf(dates).intValue());
						java.sql.Date startDate = new java.sql.Date(rightNow.getTime().getTime());

						model.setSoId("");
						model.setStartDate(startDate.toString());
						model.setEndDate(lastCheckedDate);
						model.setDays(checkDates);
						completeRecordData.add(model);
					}
				}

			} else {

				// 未知原因，执行失败
				if (!result.isNull("errorMessage")) {
					msg.obj = result.getString("errorMessage");
				} else {
					msg.obj = "error"; // 未知原因
				}
			}

		} catch (ClientProtocolException e) {
			msg.obj = "error"; // 未知原因
		} catch (IOException e) {
			msg.obj = "error"; // 未知原因
		} catch (JSONException e) {
			msg.obj = "error"; // 未知原因
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Fetches walking history with "getStepsHistory" and reports WALKING_RRCORD. The list is
	 * cleared only when ExDateSteps is present, so a success without it leaves the old rows.
	 */
	public void getWalkingRecord() {
		Message msg = new Message();
		msg.what = WALKING_RRCORD;

		Map<String, String> param = new HashMap<String, String>();

		try {
			JSONObject result = executeAction("getStepsHistory", param);
			String responseMessage = result.getString("responseMessage");
			if ("success".equals(responseMessage)) {

				msg.obj = "success";

				if (!result.isNull("ExDateSteps")) {
					JSONObject jDateSteps = result.getJSONObject("ExDateSteps");
					walkingRecordData.clear(); // 清空数据

					Iterator<String> it = jDateSteps.keys();
					while (it.hasNext()) {
						String key = it.next();
						JSONObject joDateSteps = jDateSteps.getJSONObject(key);

						// Days with zero steps are skipped. Distance is half the steps, so 1200
						// steps shows 600 metres.
						if (joDateSteps.getLong("steps") != 0) {
							WalkingRecordModel model = new WalkingRecordModel();

							model.setDsId(key);
							model.setDate(joDateSteps.getString("finashedDate"));
							model.setSteps(joDateSteps.getLong("steps"));
							model.setDistence(model.getSteps() / 2);

							walkingRecordData.add(model);
						}
					}
				}

			} else {
				// 未知原因，执行失败
				if (!result.isNull("errorMessage")) {
					msg.obj = result.getString("errorMessage");
				} else {
					msg.obj = "error"; // 未知原因
				}
			}

		} catch (ClientProtocolException e) {
			msg.obj = "error"; // 未知原因
		} catch (IOException e) {
			msg.obj = "error"; // 未知原因
		} catch (JSONException e) {
			msg.obj = "error"; // 未知原因
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Sends a paused session's day and item totals with "pauseSteps", and on success marks both
	 * local rows IS_UPDATE "Y". The same two objects travel in the message bundle so that the
	 * PAUSE_STEP handler can resend them after a failure.
	 */
	public void uploadPauseSteps(DateSteps ds, DateStepsItem dsi) {
		Message msg = new Message();
		msg.what = PAUSE_STEP;
		Bundle data = new Bundle();
		data.putSerializable("ds", ds);
		data.putSerializable("dsi", dsi);
		msg.setData(data);

		Map<String, String> param = new HashMap<String, String>();
		param.put("dsId", ds.getDsId().toString());
		param.put("seconds", ds.getSeconds().toString());
		param.put("distance", ds.getDistance().toString());
		param.put("steps", ds.getSteps().toString());
		param.put("item_dsItemId", dsi.getDS_ITEM_ID().toString());
		param.put("item_startTime", dsi.getSTART_TIME().toString());
		param.put("item_endTime", dsi.getEND_TIME().toString());
		param.put("item_seconds", dsi.getSECONDS().toString());
		param.put("item_distance", dsi.getDISTANCE().toString());
		param.put("item_steps", dsi.getSTEPS().toString());

		try {
			JSONObject result = executeAction("pauseSteps", param);
			String responseMessage = result.getString("responseMessage");
			if ("success".equals(responseMessage)) {

				msg.obj = "success"; // 执行成功

			} else {

				if (result.isNull("errorMessage")) {
					msg.obj = "error";
				} else {
					msg.obj = result.getString("errorMessage");
				}

			}

		} catch (Exception e) {
			msg.obj = "error";
		}

		// Only a "success" result marks rows as uploaded. A failed database update here leaves
		// them at "N" while the message still reports success.
		if ("success".equals(msg.obj)) {
			ds.setIS_UPDATE("Y");
			dsi.setIS_UPDATE("Y");

			try {
				dbHelper.getDb().update(ds, WhereBuilder.b("DS_ID", "=", ds.getDsId()), "IS_UPDATE");
				dbHelper.getDb().update(dsi, WhereBuilder.b("DS_ITEM_ID", "=", dsi.getDS_ITEM_ID()), "IS_UPDATE");
			} catch (DbException e) {
			}
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * Sends the final totals of a completed day with "endSteps" plus SO_ID. SO_ID is made only
	 * when empty and cleared only after a returned StepsOngoing is saved, so retries, and
	 * successes without that object, reuse the same key.
	 */
	public void uploadEndSteps(DateSteps ds, DateStepsItem dsi) {
		Message msg = new Message();
		msg.what = END_STEP;
		Bundle data = new Bundle();
		data.putSerializable("ds", ds);
		data.putSerializable("dsi", dsi);
		msg.setData(data);

		if (StringUtils.isEmpty(SO_ID)) {
			SO_ID = UUID.randomUUID().toString().replace("-", "");
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("dsId", ds.getDsId().toString());
		param.put("seconds", ds.getSeconds().toString());
		param.put("distance", ds.getDistance().toString());
		param.put("steps", ds.getSteps().toString());

		param.put("item_dsItemId", dsi.getDS_ITEM_ID().toString());
		param.put("item_startTime", dsi.getSTART_TIME().toString());
		param.put("item_endTime", dsi.getEND_TIME().toString());
		param.put("item_seconds", dsi.getSECONDS().toString());
		param.put("item_distance", dsi.getDISTANCE().toString());
		param.put("item_steps", dsi.getSTEPS().toString());

		param.put("soId", SO_ID);

		try {
			JSONObject result = executeAction("endSteps", param);
			String responseMessage = result.getString("responseMessage");
			if ("success".equals(responseMessage)) {

				if (!result.isNull("ExStepsOngoing")) {
					JSONObject soObject = result.getJSONObject("ExStepsOngoing");
					StepsOngoing so = new StepsOngoing();

					so.setSO_ID(SO_ID); // 唯一标识
					so.setDAYS(soObject.getLong("days")); // 步行天数
					so.setSTART_DATE(java.sql.Date.valueOf(soObject.getString("startDate"))); // 起始时间
					so.setEND_DATE(java.sql.Date.valueOf(soObject.getString("endDate"))); // 截止时间
					so.setSTATUS(soObject.getString("status")); // 领奖状态
					so.setIS_UPDATE("Y");

					dbHelper.getDb().save(so);

					SO_ID = null;
				}

				msg.obj = "success"; // 执行成功

			} else {

				if (result.isNull("errorMessage")) {
					msg.obj = "error";
				} else {
					msg.obj = result.getString("errorMessage");
				}

			}

		} catch (ClientProtocolException e) {
			msg.obj = "error";
		} catch (IOException e) {
			msg.obj = "error";
		} catch (JSONException e) {
			msg.obj = "error";
		} catch (DbException e) {
			// Reported when the server call succeeded but the local save failed; END_STEP shows
			// this text as it is.
			msg.obj = "本地数更新失败！";
		}

		mHandler.sendMessage(msg);
	}

	/**
	 * 获得系统当前时间
	 */
	public String getNowTime() {
		// java.sql.Time.toString gives only the time of day as hh:mm:ss, so START_TIME and
		// END_TIME carry no date.
		long currentTime = System.currentTimeMillis();
		Time time = new Time(currentTime);
		return time.toString();
	}

	@Override
	public void connect(String methodName) {
		try {
			// Looks up a public no-argument method by name on the runtime class and invokes it.
			// Targets such as initData and getWalkingRecord must therefore stay public and keep
			// these exact names. Any failure goes to ExceptionBusiness.commitException.
			getClass().getMethod(methodName).invoke(MoMainPageController.this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		try {
			// Same lookup, but with exact parameter types. uploadPauseSteps and uploadEndSteps
			// must keep the (DateSteps, DateStepsItem) signature passed in the Class arrays.
			getClass().getMethod(methodName, pType).invoke(MoMainPageController.this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	/**
	 * 跳转到首页时，初始化页面事件, 1.获取当前日期运动情况
	 */
	public void start() {
		// Re-tags the shared param, then either prompts for login and hides getGiftDis, or loads
		// today's data through initData.
		now.getParam().param.put("name", ViewContent.MO);

		if (checkIsPass()) {
			// 用户未登录，提示登录
			getGiftDis.setVisibility(View.GONE);
			AlertDialogComponent adc = new AlertDialogComponent(activity, "您还没有登录，请登录后使用记步功能.是否登录？", ViewContent.INF_W,
					new AlertDialogComponent.InfButtonClickListener() {
						@Override
						public void cancel() {
							activity.getController().hideCustomProgressDialog();
						}

						@Override
						public void confirm() {
							jumpToLogin(null);
						}
					});
			adc.show();
		} else {
			actionStart("initData");
			getGiftDis.setVisibility(View.VISIBLE);
		}

	}

	// 获取当天记步数据并保存到本地
	public void initData() {
		// obj starts as "error" and becomes "success" only when the server answers success with
		// ExDateSteps and the local upsert finishes. Any exception, including a bad number or date
		// string, keeps "error", so INIT_STEP hides the run button.
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = INIT_STEP;
		msg.obj = "error";

		Map<String, String> param = new HashMap<String, String>();
		try {
			JSONObject result = executeAction("initStepsByDay", param);
			String responseMessage = result.getString("responseMessage");

			if ("success".equals(responseMessage) && !result.isNull("ExDateSteps")) {

				JSONObject objExDateSteps = result.getJSONObject("ExDateSteps");
				DateSteps dtoDateSteps = new DateSteps();

				dtoDateSteps.setDsId(objExDateSteps.getString("dsId"));
				dtoDateSteps.setUserLoginId(objExDateSteps.getString("userLoginId"));
				dtoDateSteps.setFinashedDate(java.sql.Date.valueOf(objExDateSteps.getString("finashedDate")));
				dtoDateSteps.setIsFinashed(objExDateSteps.getString("isFinashed"));

				dtoDateSteps.setSeconds(Long.valueOf(objExDateSteps.getString("seconds")));
				dtoDateSteps.setDistance(Long.valueOf(objExDateSteps.getString("distance")));
				dtoDateSteps.setSteps(Long.valueOf(objExDateSteps.getString("steps")));

				// Saves a new row when dsId is unknown locally and updates the existing one
				// otherwise, so repeated starts on the same day keep a single DateSteps row.
				List<DateSteps> list = dbHelper.getDb()
						.findAll(Selector.from(DateSteps.class).where("DS_ID", "=", dtoDateSteps.getDsId()));
				if (list.size() == 0) {
					dbHelper.getDb().save(dtoDateSteps);
				} else {
					dbHelper.getDb().update(dtoDateSteps, WhereBuilder.b("DS_ID", "=", dtoDateSteps.getDsId()), null);
				}

				msg.obj = "success";
				data.putSerializable("dtoDateSteps", dtoDateSteps);
				msg.setData(data);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mHandler.sendMessage(msg);

	}

	// 波浪处理
	public void actionWave(float diff) {

		// Raises the wave from its last level by diff, a fraction of 4000 steps. from must advance
		// only after start so the next call continues from the new level. For example, from 0.25
		// with diff 0.0005 animates to 0.2505.
		WaveHelper.to = WaveHelper.from + diff;
		mWaveHelper.start();
		WaveHelper.from = WaveHelper.to;
	}

	// 设置中间数字样式
	public void setStepNumber(String content) {
		// Appends the step unit and styles only that last character at 20dp bold on stepNumber.
		// For example, "1234" becomes "1234步" with the span on index 4 to 5. stepsNumber gets the
		// same text unstyled.
		content += "步";
		int start = content.length() - 1;
		int end = content.length();

		SpannableString word = new SpannableString(content); // 这里的content就是你要处理格式的TextView的文本
		word.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(activity, 20)), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 这里主要是改变字符大小，可以通过word.setSpan()自定义
		word.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE); // 这里主要是加粗“步”字
		stepNumber.setText(word);
		stepsNumber.setText(content);
	}

	// 记步 计时
	class CheckTimeTask extends TimerTask {
		private String id;

		public CheckTimeTask(String id) {
			this.id = id;
		}

		/**
		 * Runs each second: it counts the second, takes the new sensor counts since the last tick,
		 * and posts EVERY_STEP. Until CountUtil.counts reaches 1, diff stays 0.
		 */
		@Override
		public void run() {
			// 本次增加的步数
			CountUtil.seconds++; // 计秒器
			int diff = 0;
			if (CountUtil.counts < 1) {

			} else {
				// counts_befor advances even when the diff is rejected. A jump from 10 to 14 (diff
				// 4) is therefore dropped for good rather than counted later.
				diff = CountUtil.counts - CountUtil.counts_befor;
				CountUtil.counts_befor = new Integer(CountUtil.counts);
			}

			Message msg = new Message();
			msg.what = EVERY_STEP;

			// More than two new steps in one second is treated as noise and posted as "N" with no
			// data, which the handler ignores.
			if (diff > 2) {
				msg.obj = "N"; // 本次增加步数太多，当作干扰忽略
			} else {
				// 记步器
				CountUtil.steps += diff;
				CountUtil.per_steps += diff;

				msg.obj = "Y"; // 正常增加步数

				Bundle data = new Bundle();
				// The day total is capped at 4000. Reaching it sets isCom "Y", which makes the
				// handler end the session.
				if (CountUtil.steps > 4000) {
					CountUtil.steps = 4000;
				}

				if (CountUtil.steps == 4000) {
					// 步数已到4000, 计步结束
					data.putString("isCom", "Y");
				} else {
					data.putString("isCom", "N");
				}

				data.putInt("diff", diff);
				msg.setData(data);
			}

			// 每隔十秒更新一次本地数据
			if (CountUtil.seconds % 10 == 0) {
				try {
					List<DateStepsItem> list = dbHelper.getDb().findAll(
							Selector.from(DateStepsItem.class).where("DS_ITEM_ID", "=", DS_ITEM_ID));
					if (list.size() == 1) {
						DateStepsItem dsi = list.get(0);

						long metres = (CountUtil.per_steps + 1) * 2000L / 4000;

						dsi.setDISTANCE(metres); // 步行距离，以米为单位
						dsi.setSTEPS(CountUtil.per_steps); // 步行步数
						dsi.setSECONDS(Long.valueOf(CountUtil.seconds)); // 步行秒数

						dbHelper.getDb().update(dsi, WhereBuilder.b("DS_ITEM_ID", "=", DS_ITEM_ID), "DISTANCE", "STEPS",
								"SECONDS");
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Receives every message this controller posts and applies it to the views and local rows. The
	 * no-argument constructor binds it to the enclosing controller.
	 */
	private class MonitoringHandler extends AxfHandler {
		public MonitoringHandler(BaiscController controller) {
			super(controller);
		}

		public MonitoringHandler() {
			super(MoMainPageController.this);
		}

		@Override
		public void childHandlerMessage(Message msg) {

			switch (msg.what) {
			// Only "Y" ticks update the screen: the step text, secondary progress, kilometres, the
			// km marker and the wave.
			case EVERY_STEP:
				// 每新增一步，所有需要更新的数据
				if ("Y".equals(msg.obj)) {

					// 步数
					setStepNumber(String.valueOf(CountUtil.steps));

					// 增加进度、波浪
					int addSteps = msg.getData().getInt("diff");
					BigDecimal bigAddSteps = new BigDecimal(addSteps);
					// BigDecimal division by 4000 always terminates because 4000 is 2^5 * 5^3, so
					// divide without a MathContext cannot throw here. A goal with other prime
					// factors would need a rounding mode.
					float diff = bigAddSteps.divide(new BigDecimal(4000)).floatValue();

					progressbar.setSecondaryProgress(CountUtil.steps);

					// 公里数
					BigDecimal bigSteps = new BigDecimal(CountUtil.steps);
					DecimalFormat df = new DecimalFormat("0.0");
					// Kilometres are steps / 4000 * 2 with one decimal. For example, 3000 steps
					// gives 1.5 and the label "1.5公里".
					String txt = df.format(bigSteps.divide(new BigDecimal(4000)).multiply(new BigDecimal(2)).doubleValue());
					walkKilometers.setText(txt + "公里");

					// The marker is hidden near either end of the bar and is otherwise placed at
					// ratio * 700 pixels minus 7dp. For example, 2000 steps gives a left margin of
					// 350 minus 7dp.
					if (new BigDecimal(0.1).compareTo(bigSteps.divide(new BigDecimal(4000))) > 0) {
						km_now.setVisibility(View.GONE);
					} else if (new BigDecimal(0.9).compareTo(bigSteps.divide(new BigDecimal(4000))) < 0) {
						km_now.setVisibility(View.GONE);
					} else {
						BigDecimal left = bigSteps.divide(new BigDecimal(4000)).multiply(new BigDecimal(700));
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) km_now.getLayoutParams();
						lp.setMargins(left.intValue() - DensityUtil.dip2px(activity, 7), 0, 0, 0);
						km_now.setLayoutParams(lp);
						km_now.setVisibility(View.VISIBLE);
						km_now.setText(txt + "km");
					}

					actionWave(diff);

					// 是否走完4000步
					String isCom = msg.getData().getString("isCom");
					// On completion the session stops as in the run button's stop branch. Today's
					// row, however, is marked finished with fixed totals of 4000 steps and 2000
					// metres before both rows go to uploadEndSteps.
					if ("Y".equals(isCom)) {
						runButton.setImageResource(R.drawable.startbutton);
						startOrStop = false;
						CountUtil.timer.cancel();

						// 停止service
						activity.stopService(new Intent(activity, MoStepCounterService.class));

						DateSteps ds = null;
						DateStepsItem dsi = null;

						try {
							List<DateSteps> listDateSteps = dbHelper.getDb()
									.findAll(Selector.from(DateSteps.class).where("DS_ID", "=", DS_ID));
							if (listDateSteps.size() == 1) {
								ds = listDateSteps.get(0);
								ds.setIsFinashed("Y");
								ds.setSeconds(ds.getSeconds() + Long.valueOf(CountUtil.seconds));
								ds.setDistance(2000L); // 步行距离，以米为单位
								ds.setSteps(4000L);
								ds.setIS_UPDATE("N");

								dbHelper.getDb().update(ds, WhereBuilder.b("DS_ID", "=", DS_ID), "IS_FINASHED",
										"SECONDS", "DISTANCE", "STEPS", "IS_UPDATE");
							}

							List<DateStepsItem> listDateStepsItem = dbHelper.getDb().findAll(
									Selector.from(DateStepsItem.class).where("DS_ITEM_ID", "=", DS_ITEM_ID));
							if (listDateStepsItem.size() == 1) {
								dsi = listDateStepsItem.get(0);

								long metres = (CountUtil.per_steps + 1) * 2000L / 4000;

								dsi.setEND_TIME(getNowTime()); // 步行截止时间
								dsi.setDISTANCE(metres); // 步行距离，以米为单位
								dsi.setSTEPS(CountUtil.per_steps); // 步行步数
								dsi.setSECONDS(Long.valueOf(CountUtil.seconds)); // 步行秒数
								dsi.setIS_UPDATE("N");

								dbHelper.getDb().update(dsi, WhereBuilder.b("DS_ITEM_ID", "=", DS_ITEM_ID), "END_TIME",
										"DISTANCE", "STEPS", "SECONDS", "IS_UPDATE");
							}

							actionStart("uploadEndSteps", new Class[] { DateSteps.class, DateStepsItem.class },
									new Object[] { ds, dsi });
						} catch (DbException e) {
						}
					}
				}
				break;

			// Applies today's loaded row. A finished day hides the run button, DS_ID and
			// CountUtil.steps are set, and both progress layers jump to the total.
			case INIT_STEP:
				if ("success".equals(msg.obj)) {

					DateSteps dtoDateSteps = (DateSteps) msg.getData().getSerializable("dtoDateSteps");

					if ("Y".equals(dtoDateSteps.getIsFinashed())) {
						runButton.setVisibility(View.GONE);
					} else {
						runButton.setVisibility(View.VISIBLE);
					}

					DS_ID = dtoDateSteps.getDsId();
					BigDecimal bigSteps = new BigDecimal(dtoDateSteps.getSteps());

					CountUtil.steps = bigSteps.intValue();

					setStepNumber(String.valueOf(CountUtil.steps));

					float diff = bigSteps.divide(new BigDecimal(4000)).floatValue();

					progressbar.setProgress(CountUtil.steps);
					progressbar.setSecondaryProgress(CountUtil.steps);

					DecimalFormat df = new DecimalFormat("0.0");
					String txt = df.format(bigSteps.divide(new BigDecimal(4000)).multiply(new BigDecimal(2)).doubleValue());
					walkKilometers.setText(txt + "公里");

					// Same marker rule as the EVERY_STEP case, applied once to the loaded total.
					if (new BigDecimal(0.1).compareTo(bigSteps.divide(new BigDecimal(4000))) > 0) {
						km_now.setVisibility(View.GONE);
					} else if (new BigDecimal(0.9).compareTo(bigSteps.divide(new BigDecimal(4000))) < 0) {
						km_now.setVisibility(View.GONE);
					} else {
						BigDecimal left = bigSteps.divide(new BigDecimal(4000)).multiply(new BigDecimal(700));
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) km_now.getLayoutParams();
						lp.setMargins(left.intValue() - DensityUtil.dip2px(activity, 7), 0, 0, 0);
						km_now.setLayoutParams(lp);
						km_now.setVisibility(View.VISIBLE);
						km_now.setText(txt + "km");
					}

					// Resetting both wave levels to 0 before actionWave makes the wave rise from
					// empty to the loaded fraction, for example 0.25 for 1000 steps.
					WaveHelper.to = 0;
					WaveHelper.from = 0;
					actionWave(diff);
				} else {
					showMessage("初始化数据失败，请重新打开应用！");
					runButton.setVisibility(View.GONE);
				}
				break;
			// A failed pause upload is resent with the same objects from the bundle, and each
			// further failure sends it again, so this repeats until the server accepts it.
			case PAUSE_STEP:
				if ("success".equals(msg.obj)) {
					showMessage("数据上传成功！");
				} else {
					showMessage("数据上传失败！正在重新上传!");
					DateSteps dateStep = (DateSteps) msg.getData().getSerializable("ds");
					DateStepsItem dsi = (DateStepsItem) msg.getData().getSerializable("dsi");

					actionStart("uploadPauseSteps", new Class[] { DateSteps.class, DateStepsItem.class },
							new Object[] { dateStep, dsi });

				}
				break;
			// On success the rows are reread by DS_ID and DS_ITEM_ID and marked uploaded. Whatever
			// the outcome, the run button is hidden and the menu unlocked, since the day is
			// complete.
			case END_STEP:
				if ("success".equals(msg.obj)) {

					try {
						List<DateSteps> listDateSteps = dbHelper.getDb()
								.findAll(Selector.from(DateSteps.class).where("DS_ID", "=", DS_ID));
						if (listDateSteps.size() == 1) {
							DateSteps ds = listDateSteps.get(0);
							ds.setIS_UPDATE("Y");

							dbHelper.getDb().update(ds, WhereBuilder.b("DS_ID", "=", DS_ID), "IS_UPDATE");
						}

						List<DateStepsItem> listDateStepsItem = dbHelper.getDb()
								.findAll(Selector.from(DateStepsItem.class).where("DS_ITEM_ID", "=", DS_ITEM_ID));
						if (listDateStepsItem.size() == 1) {
							DateStepsItem dsi = listDateStepsItem.get(0);
							dsi.setIS_UPDATE("Y");

							dbHelper.getDb().update(dsi, WhereBuilder.b("DS_ITEM_ID", "=", DS_ITEM_ID), "IS_UPDATE");
						}
					} catch (Exception e) {
					}
					showMessage("数据上传成功！");
				} else if ("error".equals(msg.obj)) {
					showMessage("数据上传失败！");
				} else {
					showMessage(msg.obj.toString());
				}
				runButton.setVisibility(View.GONE);
				// 结束，菜单恢复可点
				HomeController hController = (HomeController) activity.getController();
				hController.lockMenu(1); // 1--可点
				break;
			// Success refreshes the list. "error" shows the generic failure text, and anything
			// else is the server's errorMessage.
			case WALKING_RRCORD:
				if ("success".equals(msg.obj)) {
					walkingRecordAdapter.notifyDataSetChanged();
				} else if ("error".equals(msg.obj)) {
					showMessage("取得走步记录失败！");
				} else {
					showMessage(msg.obj.toString());
				}
				break;
			// Same three outcomes as the walking records, for the completion list.
			case COM_RECORD:
				if ("success".equals(msg.obj)) {
					completeRecordAdapter.notifyDataSetChanged();
				} else if ("error".equals(msg.obj)) {
					showMessage("取得完成记录失败！");
				} else {
					showMessage(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows each walking record as its date and "steps步/distance米". Row views are inflated once
	 * and then reused through convertView.
	 */
	private class WalkingRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return walkingRecordData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.mo_walking_record_item, null);
			}

			WalkingRecordModel model = walkingRecordData.get(position);
			TextView completeDate = (TextView) convertView.findViewById(R.id.completeDate);
			TextView stepNumberAndKilometers = (TextView) convertView.findViewById(R.id.stepNumberAndKilometers);
			completeDate.setText(model.getDate());
			stepNumberAndKilometers.setText(model.getSteps() + "步/" + model.getDistence() + "米");

			return convertView;
		}
	}

	/**
	 * Shows each completion record as a date range, a day count and a medal picked by status.
	 */
	private class CompleteRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return completeRecordData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.mo_complete_record_item, null);
			}

			CompleteRecordModel model = completeRecordData.get(position);
			TextView timePeriodOfRecord = (TextView) convertView.findViewById(R.id.timePeriodOfRecord);
			TextView dayForRecord = (TextView) convertView.findViewById(R.id.dayForRecord);
			ImageView medal = (ImageView) convertView.findViewById(R.id.medal);

			// An empty soId marks a streak that is still running, shown with only its start date;
			// others show the full range.
			if (StringUtils.isEmpty(model.getSoId())) {
				timePeriodOfRecord.setText(model.getStartDate() + " ~ ");
			} else {
				timePeriodOfRecord.setText(model.getStartDate() + " ~ " + model.getEndDate());
			}

			dayForRecord.setText(String.valueOf(model.getDays()));

			// Status "N" and "Y" pick the two medal images. Any other status hides the medal with
			// INVISIBLE, which keeps its space in the row.
			if ("N".equals(model.getStatus())) {
				medal.setVisibility(View.VISIBLE);
				medal.setImageResource(R.drawable.jin);
			} else if ("Y".equals(model.getStatus())) {
				medal.setVisibility(View.VISIBLE);
				medal.setImageResource(R.drawable.yin);
			} else {
				medal.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}
}
