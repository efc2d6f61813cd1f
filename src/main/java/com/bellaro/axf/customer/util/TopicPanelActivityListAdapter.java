/*
 * Shows one of four shared activity lists from TopicPanelContent as cs_topic_item rows, picking
 * the list once in the constructor from a flag. Each row shows the activity name, its video count,
 * a shortened plain-text description and a duration. Both the row layout and its more link get a
 * listener that calls controller.jumpToDetail with the row position and the flag. Errors while
 * binding go to ExceptionBusiness.commitException, and the row is still returned.
 */
package com.bellaro.axf.customer.util;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.component.VibratorClickListener;
import com.bellaro.axf.customer.controller.TopicPanelController;
import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.framework.activity.BasicActivity;

import java.util.List;

public class TopicPanelActivityListAdapter extends BaseAdapter {
	
	private TopicPanelController controller;

	private List<ExActivity> sourceList;

	private int pos;

	private String flg;

	public TopicPanelActivityListAdapter(TopicPanelController controller,
			String flg) {
		this.controller = controller;
		this.flg = flg;
		// A flag other than NOW, HIS or HEL, null included, selects mineList. The list reference
		// itself is kept, so later changes to that static list show up in getCount and getItem.
		if ("NOW".equals(flg)) {
			sourceList = TopicPanelContent.nowList;
		} else if ("HIS".equals(flg)) {
			sourceList = TopicPanelContent.hisList;
		} else if ("HEL".equals(flg)) {
			sourceList = TopicPanelContent.helList;
		} else {
			sourceList = TopicPanelContent.mineList;
		}
	}

	@Override
	public int getCount() {
		return sourceList.size();
	}

	@Override
	public Object getItem(int position) {
		return sourceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		ExActivity activity = sourceList.get(position);
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		pos = position;
		if (convertView == null) {
			convertView = controller.getInflater().inflate(
					R.layout.cs_topic_item, null);
		}
		try {
			LinearLayout cli = (LinearLayout) convertView
					.findViewById(R.id.customer_listview_item);
			TextView tac = (TextView) convertView
					.findViewById(R.id.topic_activity_name);
			TextView tvs = (TextView) convertView
					.findViewById(R.id.topic_views);
			TextView td = (TextView) convertView
					.findViewById(R.id.topic_description);
			TextView topic_more = (TextView) convertView
					.findViewById(R.id.topic_more);
			TextView topic_duration = (TextView) convertView
					.findViewById(R.id.topic_duration);
			// New listeners are made on every bind, so a recycled row opens the position it shows
			// now, not the one it was first built for.
			topic_more.setOnClickListener(new JumpToDetailListener(controller
					.getActivity(), position, flg));
			cli.setOnClickListener(new JumpToDetailListener(controller
					.getActivity(), position, flg));
			ExActivity exa = sourceList.get(position);
			tac.setText(exa.getActivityName());
			tvs.setText(exa.getVideoIdCount() + "");
			// HTML is reduced to plain text first; text longer than 20 characters is cut to 17
			// plus "...", so a 25-character description becomes exactly 20.
			String description = Html.fromHtml(exa.getDescription()).toString();
			if (description.length() > 20) {
				description = description.substring(0, 17);
				description += "...";
			}
			td.setText(description);
			String activityDate = "";
			// Activities of type ACT_SPECIAL show a fixed label; the others show fromDate and
			// thruDate joined by a wave dash.
			if ("ACT_SPECIAL".equals(exa.getActivityTypeId())) {
				activityDate += "永久";
			} else {
				activityDate = activityDate + exa.getFromDate().toString() + "～"
						+ exa.getThruDate().toString();
			}
			topic_duration.setText(activityDate);
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}
		return convertView;
	}

	/**
	 * Per-row click listener that keeps its own copies of the position and flag and calls the
	 * enclosing adapter's controller after the base click.
	 */
	private class JumpToDetailListener extends VibratorClickListener {
		
		private int pos;

		private String flg;

		public JumpToDetailListener(BasicActivity activity, int pos,
				String flg) {
			super(activity.getController());
			this.pos = pos;
			this.flg = flg;
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			controller.jumpToDetail(pos, flg);
		}
	}

}
