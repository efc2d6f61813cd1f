/*
 * Records front-camera video and microphone audio into an MP4 under the activity's files
 * directory, falling back to the back camera when no front camera exists. startRecording opens the
 * camera, configures and starts a MediaRecorder, and starts a one-second timer that counts
 * recorded seconds up to 30. stopRecording then stops the recorder, frees the camera and timer,
 * and renames the file to append the counted seconds. Callers construct it, call startRecording,
 * and end with stopRecording or release.
 */
package com.bellaro.axf.media;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.customer.controller.VideoNewController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorder {
	
	
		/**
		 * Fires once a second to advance timeSize and cancels itself after the thirtieth run.
		 */
		Timer timer;
		int checkTime;
		private MediaRecorder mediarecorder;
		/**
		 * Seconds counted since startRecording; stopRecording appends this value to the file name.
		 */
		int timeSize = 0;
		public boolean isRecording;
		
		/**
		 * Used as the file-name prefix, placed before the timestamp.
		 */
		String queen;
		private VideoNewController controller;
		private String lastFileName;
		
		private Camera camera;
		
		/**
		 * startRecording replaces lastFileName with newFileName(), so the name built here from
		 * path is overwritten before any recording is written. The hh pattern is the 12-hour
		 * field, so morning and afternoon hours produce the same digits.
		 */
		public MovieRecorder(String queen,VideoNewController controller,String path){
			this.queen=queen;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
			lastFileName=path+"/"+queen+formatter.format(new Date())+".mp4";
			this.controller=controller;
			
		}
		
		
		
		public void startRecording(SurfaceView surfaceView,int w,int h,int k){
			
			//implement MediaRecorder
			mediarecorder = new MediaRecorder();
			
			lastFileName=newFileName();
			
			//设置摄像头
			if (camera != null) {

                camera.stopPreview();

                camera.release();

                camera = null;

            }
			// findBackCamera also returns -1 when it finds no back camera.
			int CammeraIndex=findFrontCamera();
			if(CammeraIndex==-1){
				Toast.makeText(controller.getActivity().getApplicationContext(), "您的手机不支持前置摄像头", Toast.LENGTH_SHORT).show();
				CammeraIndex = findBackCamera();
				
			}
			camera= Camera.open(CammeraIndex);
	        // unlock must come before setCamera so MediaRecorder can take control of the camera.
	        camera.unlock();
	        mediarecorder.setCamera(camera);
	        //设定视频捕获参数
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
	        mediarecorder.setVideoEncoder(2);
	        mediarecorder.setAudioEncoder(3);
	        mediarecorder.setVideoSize(w,h);
	        mediarecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
	        
	        mediarecorder.setOutputFile(lastFileName);
			// Errors go to ExceptionBusiness and are not rethrown, so isRecording and the timer
			// below are set even if recording did not start.
			try {
				//准备捕获录像
				mediarecorder.prepare();
				//开始捕获视频
		        mediarecorder.start();
			} catch (Exception e) {
				ExceptionBusiness.commitException(e);
			}
			
			isRecording=true;
			timeSize=0;
			
			//计时录制时间或执行其他动作
			timer = new Timer();  
			// With no initial delay the first run makes timeSize 1 at once. The run one second
			// later makes it 2, and so on, until the run that takes it to 30 cancels the timer, so
			// 30 is the highest value.
			timer.schedule(new TimerTask() {  
				  
			    @Override  
			    public void run() {  
			    	timeSize++;
			    	if(timeSize>29){
			    		timer.cancel();
			    	}
			    }  
			}, 0, 1000);  

		}
		
		/**
		 * 录制停止
		 */
		public void stopRecording() {
			// Only acts after startRecording; inside this branch camera and timer are used without
			// null checks.
			if (mediarecorder != null) {
				// 停止
				mediarecorder.stop();
				mediarecorder.release();
				mediarecorder = null;
				camera.stopPreview();
	            camera.release();
	            camera = null;
	            timer.cancel();
	            
	          //录制完成，为其添加时间戳
	            if(lastFileName != null && ! "".equals(lastFileName)){
	            	File f = new File(lastFileName);
					// For a file named clip.mp4 and a timeSize of 12, the new name is clip_12s.mp4
					// in the same directory.
					String name = f.getName().substring(0, f.getName().lastIndexOf(".mp4"));
					name = name + "_" + timeSize + "s.mp4";
					String newPath = f.getParentFile().getAbsolutePath() + "/" + name;
					// 将文件重命名
					if(f.renameTo(new File(newPath))){
						int i = 0;
						i=i+1;
					}
	            }
				
			}
		}
		
		/**
		 * Builds the files-directory path from queen, a 12-hour timestamp and .mp4, and returns
		 * null if building it throws.
		 */
		public String newFileName(){
			String path=null;;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss");
				path=this.controller.getActivity().getFilesDir()+"/"+queen+formatter.format(new Date())+".mp4";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return path;
		}
		
		
		
		/**
		 * 停止录制并释放资源
		 */
		public void release() {
			if (mediarecorder != null) {
				// 停止
				mediarecorder.stop();
				mediarecorder.release();
				mediarecorder = null;
			}
			if (camera != null) {
				camera.stopPreview();
	            camera.release();
	            camera = null;
			}
		}
		
		 /**
		  * Returns the index of the first front-facing camera, or -1 if there is none.
		  */
		 private int findFrontCamera() {
		        int cameraCount = 0;
		        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		        cameraCount = Camera.getNumberOfCameras(); // get cameras number

		        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
		            Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
		            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		                return camIdx;
		            }
		        }
		        return -1;
		    }

		    /**
		     * Returns the index of the first back-facing camera, or -1 if there is none.
		     */
		    private int findBackCamera() {
		        int cameraCount = 0;
		        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		        cameraCount = Camera.getNumberOfCameras(); // get cameras number
		        int cam=-1;
		        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
		            Camera.getCameraInfo( camIdx, cameraInfo ); // get camerainfo
		            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
		                // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
		            	cam=camIdx;
		                break;
		            }
		        }
		        return cam;
		    }

}
