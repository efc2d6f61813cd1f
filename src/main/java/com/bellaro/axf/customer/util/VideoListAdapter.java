/*
 * Lists locally stored video files and lets the user preview one and mark one for upload. getFiles
 * scans the app's private files directory for names starting with VideoContent.fileTitle and
 * appends them to VideoContent.videoList, which getView renders. Each row gets a preview button
 * that plays its file on the shared SurfaceView through MoviePlayer. Each row also gets a checkbox
 * that, when checked, unchecks the other rows and stores its file in VideoContent.videoMap under
 * "updateFile".
 */
package com.bellaro.axf.customer.util;

import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.controller.VideoNewController;
import com.bellaro.axf.customer.entity.Video;
import com.bellaro.axf.media.MoviePlayer;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Map;

public class VideoListAdapter extends BaseAdapter {
	
	private VideoNewController controller;
	
	private SurfaceView sview;
	
	public MoviePlayer mp;
	
	private LinearLayout.LayoutParams params;
	
	public VideoListAdapter(VideoNewController controller, SurfaceView sview, MoviePlayer mp) {
		this.controller = controller;
		this.sview = sview;
		this.mp = mp;
	}

	@Override
	public int getCount() {
		return VideoContent.videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return VideoContent.videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and registered in VideoContent.viewMap under its
		// position, replacing any earlier view for that position; the checkbox listener uses this
		// map to reach the other rows.
		View v = controller.getActivity().getLayoutInflater()
				.inflate(R.layout.cs_video_new_item, null);
		CheckBox cb = (CheckBox) v.findViewById(R.id.video_checkbox);
		cb.setOnCheckedChangeListener(new UploadCheckboxListener(position));
		TextView tv = (TextView) v.findViewById(R.id.video_file_name);
		TextView bt = (TextView) v.findViewById(R.id.video_new_button);
		Video video = VideoContent.videoList.get(position);
		tv.setText(video.getName());
		bt.setOnClickListener(new PreviewOnClickListener(video, sview));
		VideoContent.viewMap.put(String.valueOf(position), v);
		return v;
	}

	public void getFiles() {
		File dir = controller.getActivity().getFilesDir();
		// Matches on the name prefix only, and the results are appended to the existing list
		// without clearing it first.
		File[] found = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().startsWith(VideoContent.fileTitle);
			}
		});
		for (int i = 0; i < found.length; i++) {
			Video v = new Video();
			v.setName(found[i].getName());
			v.setFile(found[i]);
			VideoContent.videoList.add(v);
		}
	}

	private class PreviewOnClickListener extends VibratorClickListener {

		private Video video;
		
		private SurfaceView view;
		
		public PreviewOnClickListener(Video video, SurfaceView view) {
			super(controller);
			this.video = video;
			this.view = view;
		}

		@Override
		protected void myClick(View v, boolean isLoaded) {
			
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			// Calls release on the player before anything else, then puts the surface on top with
			// a transparent pixel format, and finally plays the chosen file's absolute path on it.
			mp.release(); 
			
            view.setZOrderOnTop(true);    
            view.getHolder().setFormat(PixelFormat.TRANSPARENT);    
           
            Log.e("fileSize", String.valueOf(video.getFile().length())); 
           
            mp.play(video.getFile().getAbsolutePath(), view);
		}
	}

	private class UploadCheckboxListener implements
			CompoundButton.OnCheckedChangeListener {

		private int position;

		public UploadCheckboxListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking does nothing. Checking walks every view in viewMap and clears each other
			// checkbox, so this is the only row left checked among those views; it then records
			// the row's file as the upload file.
			if (isChecked) {
				String key = String.valueOf(position);
				Iterator<Map.Entry<String, View>> it = VideoContent.viewMap.entrySet().iterator();  
				while(it.hasNext()){  
	                Map.Entry<String, View> entry = it.next();
	                String keyOther = entry.getKey();
	                if(!key.equals(keyOther)) {
	                	CheckBox cb = (CheckBox) entry.getValue().findViewById(R.id.video_checkbox);
	                	cb.setChecked(false);
	                }
	             }
				Video v = VideoContent.videoList.get(position);
				VideoContent.videoMap.put("updateFile", v.getFile());
			}
		}
	}
}
