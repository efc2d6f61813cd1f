/*
 * Adapts the shared static list VideoContent.videoCommentlist to a ListView, inflating rows from
 * the video detail controller's activity. Count and items are read straight from that list each
 * time the ListView asks, so the rows reflect whatever it holds at that moment.
 */
package com.bellaro.axf.customer.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.customer.controller.VideoDetailController;
import com.bellaro.axf.customer.entity.ExVideoComment;

public class CommentListAdapter extends BaseAdapter {

	private VideoDetailController controller;

	public CommentListAdapter(VideoDetailController controller) {
		this.controller = controller;
	}

	@Override
	public int getCount() {
		return VideoContent.videoCommentlist.size();
	}

	@Override
	public Object getItem(int position) {
		return VideoContent.videoCommentlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExVideoComment evc = VideoContent.videoCommentlist.get(position);
		// A fresh row is inflated on every call; convertView is not reused.
		View v = controller.getActivity().getLayoutInflater()
				.inflate(R.layout.cs_video_comment_item, null);
		TextView comment_login_user = (TextView) v
				.findViewById(R.id.comment_login_user);
		comment_login_user.setText(evc.getCommentUserLoginId());
		TextView comment_create_time = (TextView) v
				.findViewById(R.id.comment_create_time);
		comment_create_time.setText(evc.getCommentTime().toString());
		TextView comment_description = (TextView) v
				.findViewById(R.id.comment_description);
		comment_description.setText(evc.getDescription());
		// Measures the description with an UNSPECIFIED spec of size 0 in both directions, so it
		// reports its unconstrained width and height before the row is returned.
		int m = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		comment_description.measure(m, m);
		return v;
	}

}
