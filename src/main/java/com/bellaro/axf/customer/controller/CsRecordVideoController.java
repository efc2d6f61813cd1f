/*
 * Runs a video-recording screen: it finds the front and back camera ids, shows a live camera
 * preview on the activity's surface, records MPEG-4 video with H.264 and AAC audio into the app's
 * files directory, and renames the finished file to add the recorded seconds. init must run first,
 * because it creates the recorder, the surface callback, the output path, the starting camera id
 * and the timer. The surface callback opens the camera and starts the preview when the surface
 * changes, and releases the camera when the surface is destroyed. The switch button reopens the
 * preview through initSurfView. The record button either starts recording or calls stopRecording,
 * which also closes the activity.
 */
package com.bellaro.axf.customer.controller;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.customer.activity.CsRecordVideoActivity;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.framework.controller.BaiscController;
import com.bellaro.axf.timmer.RecordingTimer;
import com.bellaro.axf.ui.ScreenUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CsRecordVideoController extends BaiscController {
	private SurfaceViewCallback callback;
	private CsRecordVideoActivity nowActivity;
	/**
	 * Full output path, fixed once in init; stopRecording renames this file.
	 */
	private String lastFileName;
	/**
	 * Gates attaching the camera to the surface and starting the preview, both in surfaceChanged
	 * and in initSurfView.
	 */
	private boolean preview = true;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * True while currentIndex holds the front camera id; caramButtonClick flips it.
	 */
	private boolean isFCaram = true;
	/**
	 * Both ids stay -1 when no camera faces that way.
	 */
	private int frontIndex = -1;
	private int backIndex = -1;
	private MediaRecorder mediarecorder;
	private boolean isRecording = false;
	/**
	 * Camera id opened by surfaceChanged, initSurfView and recordButtonClick.
	 */
	private int currentIndex;
	private RecordingTimer rt;
	/**
	 * The last chosen preview width and height, reused as the recording video size; they stay
	 * 320x240 until a preview size is picked.
	 */
	private int currentWidth;
	private int currentHeight;

	public CsRecordVideoController(Activity activity) {
		super(activity);
		nowActivity = (CsRecordVideoActivity) activity;
		currentWidth = 320;
		currentHeight = 240;
	}

	/**
	 * 用于显示录像画面的surfaceView的回调callback。当屏幕旋转时，屏幕高度与宽度相反，
	 * 重新根据新的窗口高度与宽度缩放视频显示画面
	 */
	private final class SurfaceViewCallback implements Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e("surfaceCreated", "surfaceCreated");
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// The camera is null on the first change, or after surfaceDestroyed released it, so it
			// is reopened here.
			if (camera == null) {
				camera = Camera.open(currentIndex);
				if (preview)
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			Camera.Parameters parameters = camera.getParameters();
			List<Size> ls = parameters.getSupportedPreviewSizes();
			List<Size> temp = new ArrayList<Size>();
			temp.addAll(ls);
			// 按宽度降序排列后，选取最大尺寸
			Collections.sort(temp, new Comparator<Size>() {

				@Override
				public int compare(Size lhs, Size rhs) {
					return rhs.width - lhs.width;
				}
			});

			// After the descending sort, index 0 is the widest size. For a 1080-wide surface and
			// 1920x1080, h = 1080*1080/1920 = 607 with integer division, so the view keeps the
			// camera's aspect ratio.
			Size ss = temp.get(0);
			currentWidth = ss.width;
			currentHeight = ss.height;
			int h = ss.height * width / ss.width;

			LayoutParams lytp = new LayoutParams(width, h);
			lytp.gravity = Gravity.CENTER;
			nowActivity.getVideo_record_screen().setLayoutParams(lytp);

			parameters.setPreviewSize(ss.width, ss.height);
			camera.startPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e("surfaceDestroyed", "surfaceDestroyed");
			// Releasing the camera frees it for reopening, and nulling the field makes the next
			// surfaceChanged open it again.
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void connect(String methodName) {
		// Finds a public no-argument method by name through reflection and calls it; any failure
		// to look it up or call it goes to ExceptionBusiness instead of being thrown.
		Class currentClass = this.getClass();
		try {
			Method m = currentClass.getMethod(methodName);
			m.invoke(this);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void connect(String methodName, Class[] pType, Object[] param) {
		Class currentClass = this.getClass();
		try {
			Method m = currentClass.getMethod(methodName, pType);
			m.invoke(this, param);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
	}

	@Override
	public void init() {
		mediarecorder = new MediaRecorder();// 创建mediarecorder对象

		callback = new SurfaceViewCallback();
		// 记录屏幕的宽度和高度
		Display currentDisplay = activity.getWindowManager().getDefaultDisplay();
		// Stores the display size in static ScreenUtil fields that other code can read.
		ScreenUtil.screenWidth = currentDisplay.getWidth();
		ScreenUtil.screenHeight = currentDisplay.getHeight();
		// 判断是否有摄像头，是否为前置或者后置摄像头
		frontIndex = findFrontCamera();
		backIndex = findBackCamera();
		// 设置文件路径&输出的名字
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
		lastFileName = nowActivity.getFilesDir().toString() + "/" + VideoContent.fileTitle + formatter.format(new Date()) + ".mp4";
		// 记录前置或者后置摄像头的下标号
		if (frontIndex != -1 && backIndex != -1) {
			isFCaram = true;
			currentIndex = frontIndex;
		} else {
			// 如果没有同时具备前置与后置摄像头，隐藏切换摄像头按钮。并记录当前摄像头下标
			nowActivity.getChange_caram().setVisibility(View.GONE);
			// 如果连一个摄像头都没有，提示没有摄像头并退出
			if (frontIndex == -1 && backIndex == -1) {
				// With no camera at all, currentIndex is left at 0 and the activity is closed.
				showMessage("您的手机没有摄像头！");
				nowActivity.finish();
			} else {
				// 只有一个摄像头情况
				if (backIndex == -1)
					currentIndex = frontIndex;
				else
					currentIndex = backIndex;
			}
		}
		// 设置摄像头预览部分的画布
		surfaceHolder = nowActivity.getVideo_record_screen().getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The callback is only registered here, so nothing opens the camera before init runs.
		surfaceHolder.addCallback(callback);

		// 计时器
		rt = new RecordingTimer(
				this,
				nowActivity.getRed_point(), 
				nowActivity.getRest_time(), 
				nowActivity.getStop_record_button(), 
				60000L, 1000L);
	}

	/**
	 * Stops the recorder and frees the camera only if a recorder exists. In every case it resets
	 * the static timer count and closes the activity.
	 */
	public void stopRecording() {
		if (mediarecorder != null) {
			mediarecorder.stop();
			mediarecorder.release();
			mediarecorder = null;
			camera.stopPreview();
			camera.release();
			camera = null;
			if (lastFileName != null && !"".equals(lastFileName)) {
				File f = new File(lastFileName);
				// Drops the ".mp4" suffix, so that with timeSize 12, "Xabc.mp4" becomes
				// "Xabc_12s.mp4".
				String tempName = f.getName().substring(0, f.getName().lastIndexOf(".mp4"));
				// 在文件名中追加录制时长（秒）
				tempName += ("_" + RecordingTimer.timeSize + "s.mp4");
				String rename = f.getParentFile().getAbsolutePath() + "/" + tempName;
				f.renameTo(new File(rename));
			}
		}
		RecordingTimer.timeSize = 0;
		nowActivity.finish();
	}
	/**
	 * 初始化surfaceview
	 * @param currentIndex 摄像头id
	 */
	public void initSurfView(int currentIndex) {
		// A camera id can be held by only one open Camera, so any camera already open is released
		// before the one at currentIndex is opened.
		if (camera != null){
			if (preview)
				camera.stopPreview();
			camera.release();
			camera = null;
		}
		
		camera = Camera.open(this.currentIndex);
		LayoutParams lt = (LayoutParams) nowActivity.getVideo_record_screen()
				.getLayoutParams();
		// The width comes from the current layout, and the height is worked out again from the
		// chosen size.
		int w = lt.width;
		int h = lt.height;

		Camera.Parameters parameters = camera.getParameters();
		
		List<Size> ls = parameters.getSupportedPreviewSizes();
		List<Size> temp = new ArrayList<Size>();
		temp.addAll(ls);
		//降序排列后，选取中等
		Collections.sort(temp, new Comparator<Size>() {

			@Override
			public int compare(Size lhs, Size rhs) {
				return rhs.width-lhs.width;
			}
		});
		// Picks the size one third of the way down the descending list: with 9 sizes, index 3 is
		// the fourth widest, and with a single size, index 0 is used.
		int index = temp.size()/3;
		Size s = temp.get(index);
		h = s.height*w/s.width;
		Log.e("w", String.valueOf(w));
		Log.e("h", String.valueOf(h));
		Log.e("sw", String.valueOf(s.width));
		Log.e("sh", String.valueOf(s.height));
		LayoutParams lytp = new LayoutParams(w, h);
		lytp.gravity = Gravity.CENTER;
		parameters.setPreviewSize(s.width, s.height);
		currentWidth = s.width;
		currentHeight = s.height;
		
		if (preview) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
			nowActivity.getVideo_record_screen().setLayoutParams(lytp);
		}
	}

	public void recordButtonClick(View v) {
		// A second press while recording stops it.
		if (isRecording) {
			// 停止录像
			stopRecording();
		} else {
			nowActivity.getRed_point().setVisibility(View.VISIBLE);
			nowActivity.getRest_time().setVisibility(View.VISIBLE);
			// 开始录像
			v.setVisibility(View.GONE);
			nowActivity.getChange_caram().setVisibility(View.GONE);
			// 停止并关闭旧摄像头
			if(camera!= null){
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			camera = Camera.open(currentIndex);
			
			// 解锁摄像头，供mediarecorder使用
			camera.unlock();

			// MediaRecorder needs this order: camera and sources first, then output format, then
			// encoders and size, and all of these before prepare.
			mediarecorder.setCamera(camera);
			// 设置视频源来自摄像头
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 设置音频源为麦克
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			
			// 设置输出格式
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置编码格式
			mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 设置音频编码格式
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			// 设置视频尺寸，像素分辨率
			mediarecorder.setVideoSize(currentWidth, currentHeight);

			mediarecorder.setPreviewDisplay(nowActivity
					.getVideo_record_screen().getHolder().getSurface());// 获取当前surfaceview的surface对象
			// 设置保存视频的路径
			mediarecorder.setOutputFile(lastFileName);
			try {
				// prepare must succeed before start. If it throws, isRecording stays false and the
				// timer is not started.
				mediarecorder.prepare();
				isRecording = true;
				// The count is zeroed and the timer is started just before recording begins, so
				// the seconds added to the file name run from this point.
				RecordingTimer.timeSize = 0;
				rt.start();
				mediarecorder.start();// 开始录像
			} catch (Exception e) {
				ExceptionBusiness.commitException(e);
			}
		}
	}

	public void caramButtonClick(View v) {
		// With only one camera, init hid the switch button, so this toggle is reached only when
		// both ids are valid.
		if (isFCaram) {
			// 如果当前是前置摄像头，转到后置摄像头
			currentIndex = backIndex;
			isFCaram = false;
		} else {
			currentIndex = frontIndex;
			isFCaram = true;
		}
		initSurfView(currentIndex);
	}

	/**
	 * 找到当前设备的前置摄像头
	 */
	private int findFrontCamera() {
		// Returns the first camera id that faces front, or -1 if none does or the device reports
		// no cameras.
		int cameraIndex = -1;
		CameraInfo cameraInfo = new CameraInfo();
		int camerasSize = Camera.getNumberOfCameras();
		for (int i = 0; i < camerasSize; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return cameraIndex;
	}

	/**
	 * Same scan as findFrontCamera, but for the first camera that faces back.
	 */
	private int findBackCamera() {
		int cameraIndex = -1;
		CameraInfo cameraInfo = new CameraInfo();
		int camerasSize = Camera.getNumberOfCameras();
		for (int i = 0; i < camerasSize; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return cameraIndex;
	}
}
