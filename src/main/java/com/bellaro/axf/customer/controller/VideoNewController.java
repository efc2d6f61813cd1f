/*
 * Drives a screen where the user fills in personal details, picks one recorded clip from a list
 * and submits them together. init binds the views, reads the activity id from the screen
 * parameter, fills the list from the adapter and wires the click handlers. The submit button
 * checks the fields in order, and only when all pass does it hand the name "commitVideo" to
 * actionStart. commitVideo builds an ExVideo, calls VideoBL.insertVideo and posts the result as
 * message 0 to VideoNewHandler. The static VideoContent.videoList and videoMap are shared state,
 * read on submit and rebuilt in onResume and stopRecord.
 */
package com.bellaro.axf.customer.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.MyListView;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.activity.CsRecordVideoActivity;
import com.bellaro.axf.customer.activity.VideoNewActivity;
import com.bellaro.axf.customer.bl.VideoBL;
import com.bellaro.axf.customer.entity.ExVideo;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.customer.util.VideoListAdapter;
import com.bellaro.axf.framework.controller.AxfHandler;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.media.MoviePlayer;
import com.bellaro.axf.media.MovieRecorder;
import com.bellaro.axf.timmer.RecordingTimer;
import com.bellaro.axf.ui.ScreenParam;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * 视频上传
 */
public class VideoNewController extends BaiscController {
	private VideoListAdapter videoListAdapter;

	private TextView video_new_back;

	private String activityId;
	private EditText new_recording_person;
	private RadioGroup new_sex_group;
	private TextView new_recording;
	/**
	 * Holds "Y" or "N" from the radio group; it starts as "Y", the value new_sex_m sets, so that
	 * is what is sent if the group is never touched.
	 */
	private String gender = "Y";
	private EditText new_recording_age;
	private EditText new_recording_address;
	private EditText new_job;
	private EditText new_description;
	private SurfaceView new_screen;
	private TextView new_commit;

	// 相机用
	private RecordingTimer rt;
	WindowManager mWindowManager;
	// 摄像机容器
	View v_pop;
	Context mContext;
	MovieRecorder mr;
	private SurfaceView sv;
	private TextView rest_time;
	private TextView red_point;
	private TextView stop_record_button;
	private SurfaceHolder surfaceHolder;

	private MyListView new_video_list;
	// 播放电影
	public MoviePlayer mp;

	public VideoNewController(VideoNewActivity activity) {
		super(activity);
	}

	@Override
	public void init() {
		video_new_back = (TextView) activity.findViewById(R.id.video_new_back);
		video_new_back.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				jumpBackScreen();
			}
		});

		// The screen parameter must be a ScreenParam whose map has an "activity" entry; that value
		// is later sent as the upload's activity id.
		Serializable s = getSerializable();
		ScreenParam param = (ScreenParam) s;
		param.param.get("activity");

		this.activityId = param.param.get("activity");

		// Must be set before any submit, because commitVideo posts its result through mHandler.
		this.mHandler = new VideoNewHandler();

		new_recording_person = (EditText) activity
				.findViewById(R.id.new_recording_person);
		new_sex_group = (RadioGroup) activity
				.findViewById(R.id.new_sex_group);
		new_recording = (TextView) activity.findViewById(R.id.new_recording);
		new_sex_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The id is read back from the group, so any button other than new_sex_m
						// or new_sex_w leaves gender unchanged.
						int radioButtonId = group.getCheckedRadioButtonId();
						if (radioButtonId == R.id.new_sex_m) {
							gender = "Y";
						} else if (radioButtonId == R.id.new_sex_w) {
							gender = "N";
						}
					}
				});
		new_recording_age = (EditText) activity
				.findViewById(R.id.new_recording_age);
		new_recording_address = (EditText) activity
				.findViewById(R.id.new_recording_address);
		new_job = (EditText) activity.findViewById(R.id.new_job);
		new_description = (EditText) activity
				.findViewById(R.id.new_description);

		new_screen = (SurfaceView) activity.findViewById(R.id.new_screen);

		mp = new MoviePlayer();

		new_video_list = (MyListView) activity.findViewById(R.id.new_video_list);
		// The adapter gets new_screen and the same mp instance this controller holds, so both
		// share it.
		videoListAdapter = new VideoListAdapter(this, new_screen, mp);
		new_video_list.setAdapter(videoListAdapter);

		// Loads the clip entries, then notifies so the list view redraws with them.
		videoListAdapter.getFiles();
		videoListAdapter.notifyDataSetChanged();

		new_commit = (TextView) activity.findViewById(R.id.new_commit);
		new_commit.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Checks run top to bottom and stop at the first failure; an empty field gets
				// focus and the scroll view is moved to the top after layout. Only exactly empty
				// text fails, so spaces pass.
				if ("".equals(new_recording_person.getText().toString())) {
					new_recording_person.setFocusable(true);
					new_recording_person.setFocusableInTouchMode(true);
					new_recording_person.requestFocus();
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("请输入你是谁！");
				}
				else if ("".equals(new_recording_age.getText().toString())) {
					new_recording_age.setFocusable(true);
					new_recording_age.setFocusableInTouchMode(true);
					new_recording_age.requestFocus();
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("请输入你的年龄！");
				}
				else if (Integer.valueOf(new_recording_age.getText().toString()) < 18) {
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("小于18岁，未到发视频的合法年龄！");
				}
				else if (Integer.valueOf(new_recording_age.getText().toString()) > 120) {
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("哇！老神仙啊！这么大年纪了还是好好休息吧！不要玩手机了！");
				}
				else if ("".equals(new_recording_address.getText().toString())) {
					new_recording_address.setFocusable(true);
					new_recording_address.setFocusableInTouchMode(true);
					new_recording_address.requestFocus();
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("请输入你是哪的人！");
				}
				else if ("".equals(new_job.getText().toString())) {
					new_job.setFocusable(true);
					new_job.setFocusableInTouchMode(true);
					new_job.requestFocus();
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("请输入你的工作！");
				}
				else if ("".equals(new_description.getText().toString())) {
					new_description.setFocusable(true);
					new_description.setFocusableInTouchMode(true);
					new_description.requestFocus();
					((ScrollView) activity.findViewById(R.id.scroll_new)).post(new Runnable() {
						@Override
						public void run() {
							((ScrollView) activity.findViewById(R.id.scroll_new)).smoothScrollTo(
									0, 0);
						}
					});
					showMessage("请输入你想说什么！");
				}
				else if (VideoContent.videoList.size() == 0) {
					showMessage("请录制视频！");
				}
				else if (VideoContent.videoMap.size() == 0) {
					showMessage("请选择一个你满意的视频！");
				}
				else {
					showCustomProgrssDialog("");
					actionStart("commitVideo");
				}
			}
		});

		// 录像弹窗
		v_pop = LayoutInflater.from(activity.getApplicationContext()).inflate(
				R.layout.video_record, null);
		sv = (SurfaceView) v_pop.findViewById(R.id.video_record_screen);
		red_point = (TextView) v_pop.findViewById(R.id.red_point);
		rest_time = (TextView) v_pop.findViewById(R.id.rest_time);
		stop_record_button = (TextView) v_pop.findViewById(R.id.stop_record_button);
		// Hidden here and again in surfaceCreated; nothing in this class makes it visible.
		stop_record_button.setVisibility(View.INVISIBLE);
		stop_record_button.setOnClickListener(new CloseClickListener());

		surfaceHolder = sv.getHolder();
		surfaceHolder.addCallback(surfaceHolderCallback);
		// SURFACE_TYPE_PUSH_BUFFERS was required for camera preview surfaces on early Android and
		// is ignored on newer versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mContext = activity.getApplicationContext();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		// The file name prefix and the app files directory passed here are the same ones
		// releaseFiles uses to pick which files to delete.
		mr = new MovieRecorder(VideoContent.fileTitle, this, getActivity().getFilesDir().toString());

		layout_video = (LinearLayout) (getActivity()).findViewById(R.id.layout_video);

		new_recording.setOnClickListener(new VibratorClickListener(this) {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Opens CsRecordVideoActivity; when this screen comes back, onResume reloads the
				// list.
				jumpScreen(false, false, CsRecordVideoActivity.class, null);
			}
		});
	}

	LinearLayout layout_video;

	/**
	 * Sizes v_pop to the full display in pixels and adds it as a centered TYPE_SYSTEM_ALERT window
	 * using the activity's decor window token. That window type needs the system alert window
	 * permission, and adding v_pop again before stopRecord removes it makes addView throw
	 * IllegalStateException.
	 */
	public void hengping() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutParams mLayoutParams = new LayoutParams();
		v_pop.setFocusable(true);
		v_pop.setFocusableInTouchMode(true);
		mLayoutParams.width = dm.widthPixels;
		mLayoutParams.height = dm.heightPixels;
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.token = getActivity().getWindow().getDecorView().getWindowToken();
		mLayoutParams.gravity = Gravity.CENTER;
		mWindowManager.addView(v_pop, mLayoutParams);
	}

	public void shuping() {
	}

	@Override
	public void connect(String methodName) {
		try {
			this.getClass().getMethod(methodName).invoke(this);
		}
		catch (Exception exception) {
			ExceptionBusiness.commitException(exception);
		}
	}

	/**
	 * The order is: stop via mr, detach the overlay, force portrait, then rebuild the list so the
	 * newly written file shows up. removeView expects v_pop to have been added by hengping.
	 */
	public void stopRecord() {
		mr.stopRecording();
		mWindowManager.removeView(v_pop);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		VideoContent.videoList.clear();
		videoListAdapter.getFiles();
		videoListAdapter.notifyDataSetChanged();
	}

	public void onResume() {
		// Clears the shared videoList before reloading, so the list shows only what getFiles finds
		// now.
		VideoContent.videoList.clear();
		videoListAdapter.getFiles();
		videoListAdapter.notifyDataSetChanged();
	}

	/**
	 * When isgo is true, new_screen is sized to the display width minus layout_video's horizontal
	 * padding, with a 4:3 height. For example, width 1080 with padding 20 + 20 gives 1040 by 780
	 * and a top margin of -780, which pulls the view up over the space above it. Z order on top
	 * plus a translucent format let it draw above the window. When isgo is false, nothing happens.
	 */
	public void onChanged(boolean isgo) {
		if (isgo) {
			Log.e("kuandu", String.valueOf(mWindowManager.getDefaultDisplay().getWidth()));
			Log.e("gaodu", String.valueOf(mWindowManager.getDefaultDisplay().getHeight()));
			int l_r = layout_video.getPaddingLeft() + layout_video.getPaddingRight();
			int new_screen_kuandu = mWindowManager.getDefaultDisplay().getWidth() - l_r;
			int new_screen_gaodu = (new_screen_kuandu * 3) / 4;

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(new_screen_kuandu,
					new_screen_gaodu);
			layout.topMargin = 0 - new_screen_gaodu;

			new_screen = (SurfaceView) activity.findViewById(R.id.new_screen);
			new_screen.setLayoutParams(layout);
			new_screen.setZOrderOnTop(true);
			new_screen.getHolder().setFormat(PixelFormat.TRANSLUCENT);

			hideCustomProgressDialog();
		}
	}

	@Override
	public void releaseFiles() {
		// Deletes every file in the app files directory whose name starts with
		// VideoContent.fileTitle, then empties videoList; videoMap is left as it is.
		File videoFolder = getActivity().getFilesDir();
		File[] files = videoFolder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if (pathname.getName().startsWith(VideoContent.fileTitle)) {
					return true;
				}
				else {
					return false;
				}
			}
		});
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		VideoContent.videoList.clear();
	}

	/**
	 * Reads the form fields at call time and sends the file stored under "updateFile" in videoMap.
	 * The result travels in the message bundle under "result", the key the handler reads back.
	 */
	public void commitVideo() {
		ExVideo ev = new ExVideo();
		ev.setActivityId(this.activityId);
		ev.setRecordingPerson(new_recording_person.getText().toString());
		ev.setRecordingAge(new_recording_age.getText().toString());
		ev.setRecordingAddress(new_recording_address.getText().toString());
		ev.setGender(gender);
		ev.setJob(new_job.getText().toString());
		ev.setDescription(new_description.getText().toString());

		ExVideo result = VideoBL.insertVideo(ev, VideoContent.videoMap.get("updateFile"));

		Message message = new Message();
		message.what = 0;
		Bundle b = new Bundle();
		b.putSerializable("result", result);
		message.setData(b);
		this.mHandler.sendMessage(message);
	}

	private class CloseClickListener extends VibratorClickListener {
		public CloseClickListener() {
			super(VideoNewController.this);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);

			// Stops and tears down the overlay, then hides the progress dialog.
			stopRecord();
			VideoNewController.this.hideCustomProgressDialog();

		}
	}

	private class VideoNewHandler extends AxfHandler {

		public VideoNewHandler() {
			super(VideoNewController.this);
		}

		@Override
		public void childHandlerMessage(Message message) {
			switch (message.what) {
				// 视频上传结果
				case 0:

					// An empty video id counts as failure and shows the returned error message. A
					// null id goes to the success branch, because "".equals(null) is false.
					ExVideo result = (ExVideo) message.getData().getSerializable("result");
					if ("".equals(result.getVideoId())) {
						showMessage(result.getErrorMessage());
					}
					else {
						showMessage("视频上传成功等待审核!");
						jumpBackScreen();
					}
					break;
			}
		}
	}

	/**
	 * Callbacks for the overlay's surface, registered in init.
	 */
	private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			// After this, new_screen stays null until onChanged looks it up again, and mr.release
			// runs each time the overlay surface is destroyed.
			new_screen = null;
			surfaceHolder = null;
			mr.release();

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Keeps the current holder and hides the stop button each time the surface is created.
			surfaceHolder = holder;
			stop_record_button.setVisibility(View.INVISIBLE);
			Log.e("haha", "hehe");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
			// 按4:3比例居中显示录像画面
			int w = height * 4 / 3;
			int h = height;
			FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(w, h);
			lytp.gravity = Gravity.CENTER;
			sv.setLayoutParams(lytp);
		}
	};
}
