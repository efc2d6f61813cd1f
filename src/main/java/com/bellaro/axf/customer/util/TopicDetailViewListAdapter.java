/*
 * Binds each ExVideo in the shared static TopicPanelContent.videoList to a cs_topic_video_item row
 * for the topic detail screen. getView fills the text fields and picks a head background and a
 * thumbnail. It also records the thumbnail URL in VideoContent.imageMap under the row position and
 * places a half-size date icon beside the creation time. An exception while filling a row goes to
 * ExceptionBusiness.commitException, and the row is still returned, possibly only partly filled.
 */
package com.bellaro.axf.customer.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.customer.controller.TopicDetailController;
import com.bellaro.axf.customer.entity.ExVideo;

public class TopicDetailViewListAdapter extends BaseAdapter {

	private TopicDetailController controller;

	public TopicDetailViewListAdapter(TopicDetailController controller) {
		this.controller = controller;
	}

	@Override
	public int getCount() {
		return TopicPanelContent.videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return TopicPanelContent.videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the ListView supplies one; the steps below set every field
		// each time, so a complete pass leaves no values from an earlier position.
		if (convertView == null) {
			convertView = controller.getActivity().getLayoutInflater()
					.inflate(R.layout.cs_topic_video_item, null);
		}
		try {
			ExVideo ev = TopicPanelContent.videoList.get(position);
			TextView topic_view_head = (TextView) convertView
					.findViewById(R.id.topic_view_head);
			if ("Y".equals(ev.getGender())) {
				topic_view_head.setBackgroundResource(R.drawable.head_m);
			} else {
				topic_view_head.setBackgroundResource(R.drawable.head_w);
			}
			TextView topic_view_recording_person = (TextView) convertView
					.findViewById(R.id.topic_view_recording_person);
			topic_view_recording_person.setText(ev.getRecordingPerson());
			TextView topic_view_recording_address = (TextView) convertView
					.findViewById(R.id.topic_view_recording_address);
			topic_view_recording_address.setText(ev.getRecordingAddress());
			TextView topic_view_recording_age = (TextView) convertView
					.findViewById(R.id.topic_view_recording_age);
			topic_view_recording_age.setText(ev.getRecordingAge());
			TextView topic_view_recording_job = (TextView) convertView
					.findViewById(R.id.topic_view_recording_job);
			topic_view_recording_job.setText(ev.getJob());
			TextView topic_view_description = (TextView) convertView
					.findViewById(R.id.topic_view_description);
			// Descriptions longer than 10 characters are cut to their first 10 plus "...", so a
			// 14-character text becomes 13 characters; a null description gives an empty string.
			String des = "";
			if (ev.getDescription() != null) {
				if (ev.getDescription().length() > 10) {
					des = ev.getDescription().substring(0, 10) + "...";
				} else {
					des = ev.getDescription();
				}
			}
			topic_view_description.setText(des);
			ImageView topic_view_play_img = (ImageView) convertView
					.findViewById(R.id.topic_view_play_img);
			if (ev.getVideoImage() == null) {
				topic_view_play_img.setImageResource(R.drawable.action);
			} else {
				topic_view_play_img.setImageBitmap(ev.getVideoImage());
			}
			// Stores the full image URL under the position as a string, e.g. "3"; binding the same
			// position again overwrites that entry.
			VideoContent.imageMap.put(String.valueOf(position),
					ViewContent.http + ev.getVideoImagePath());
			TextView topic_view_comment = (TextView) convertView
					.findViewById(R.id.topic_view_comment);
			topic_view_comment.setText(ev.getCommentCount());
			TextView topic_view_favourcount = (TextView) convertView
					.findViewById(R.id.topic_view_favourcount);
			topic_view_favourcount.setText(ev.getFavourCount());
			TextView topic_view_create_time = (TextView) convertView
					.findViewById(R.id.topic_view_create_time);
			topic_view_create_time.setText(ev.getVideoCreateTime().toString());
			// The date icon is scaled to half its intrinsic size, so a 40x40 drawable gets bounds
			// 0,0,20,20. setCompoundDrawables draws using the bounds already set on the drawable,
			// so they must be set before this call.
			Drawable date = controller.getActivity().getResources()
					.getDrawable(R.drawable.date);
			// 设置边界
			date.setBounds(0, 0, date.getIntrinsicWidth() * 2 / 4,
					date.getIntrinsicHeight() * 2 / 4);
			topic_view_create_time.setCompoundDrawables(date, null, null, null);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
		return convertView;
	}
}
