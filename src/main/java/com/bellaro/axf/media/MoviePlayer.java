/*
 * Plays a video file into a SurfaceView through a MediaPlayer, making the view visible and
 * resizing its height to the video's aspect ratio. When playback ends, the completion listener
 * calls stop, which releases the player and clears the optional TextView, then hides the view.
 * release frees only the player.
 */
package com.bellaro.axf.media;

import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * 视频文件播放
 * 
 */
public class MoviePlayer {

	private MediaPlayer mPlayer;
	TextView txtText;

	public MoviePlayer(TextView txtText) {
		this.txtText = txtText;
	}

	public MoviePlayer() {

	}

	/**
	 * 播放指定文件
	 * 
	 * @param fileName
	 */
	public void play(String fileName, SurfaceView surfaceView) {
		surfaceView.setVisibility(View.VISIBLE);
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setDisplay(surfaceView.getHolder());
		mPlayer.setOnCompletionListener(new MyOnCompletionListener(surfaceView));

		try {
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mPlayer.start();
	
		// 按视频宽高比调整显示高度
		int width = mPlayer.getVideoWidth();
		int height = mPlayer.getVideoHeight();
		// The cast means the SurfaceView must sit inside a LinearLayout; any other layout params
		// type throws ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();
		int nowWidth = params.width; 
		// Integer arithmetic keeps the current width and scales the height: a 720-pixel-wide view
		// showing a 1280x720 video gets 720*720/1280 = 405.
		int nowHeight = nowWidth * height / width;
		LinearLayout.LayoutParams paramNew = new LinearLayout.LayoutParams(nowWidth, nowHeight); 
		surfaceView.setLayoutParams(paramNew);
	
	
	}

	private class MyOnCompletionListener implements OnCompletionListener {
		private SurfaceView view;

		public MyOnCompletionListener(SurfaceView view) {
			this.view = view;
		}

		@Override
		public void onCompletion(MediaPlayer arg0) {
			stop();
			view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止播放并释放相应的资源
	 */
	public void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		if (txtText != null) {
			txtText.setText("");
		}
	}

	/**
	 * Unlike stop, this leaves the TextView untouched.
	 */
	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
