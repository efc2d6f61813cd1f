package com.bellaro.axf.montitoring.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellaro.axf.R;
import com.bellaro.axf.montitoring.controller.MoCalendarController;
import com.bellaro.axf.montitoring.model.DayModel;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日历格子. The days of the month jumpMonth months (and jumpYear years) away from today's, in
 * weeks from Sunday, each marked as MoCalendarController.lianxuMap says: a streak day ("Y"),
 * the end of a finished streak with its award not taken ("N", jin) or taken ("Y", yin), and the
 * coming award day (isLianxu "N", status "N").
 */
public class CalendarAdapter extends BaseAdapter {

	private Context context;
	private Resources res;
	private int showYear;
	private int showMonth;// 1-12
	private int daysInMonth;
	/** Empty cells before the 1st (its weekday, Sunday = 0). */
	private int firstCell;
	/** Day of today when today is in the shown month, otherwise 0. */
	private int today;

	public CalendarAdapter(Context context, Resources rs, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c) {
		this.context = context;
		this.res = rs;
		// month_c is 1-12; jumpMonth may run past either end of the year. Counted in months
		// from year 0, the total is positive.
		int months = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		showYear = months / 12;
		showMonth = months % 12 + 1;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(showYear, showMonth - 1, 1);
		daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstCell = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		if (jumpMonth == 0 && jumpYear == 0) {
			today = day_c;
		}
	}

	public int getShowYear() {
		return showYear;
	}

	public int getShowMonth() {
		return showMonth;
	}

	@Override
	public int getCount() {
		return firstCell + daysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mo_clander_item, null);
		}
		TextView clander_day = (TextView) convertView.findViewById(R.id.clander_day);
		ImageView lianxu = (ImageView) convertView.findViewById(R.id.lianxu);
		ImageView jiang = (ImageView) convertView.findViewById(R.id.jiang);
		lianxu.setVisibility(View.INVISIBLE);
		jiang.setVisibility(View.INVISIBLE);

		int day = position - firstCell + 1;
		if (day < 1) {
			clander_day.setText("");
			convertView.setBackgroundDrawable(null);
			return convertView;
		}
		clander_day.setText(String.valueOf(day));
		if (day == today) {
			convertView.setBackgroundDrawable(res.getDrawable(R.drawable.current_day_bgc));
		} else {
			convertView.setBackgroundDrawable(res.getDrawable(R.drawable.mo_cal_item));
		}

		String key = String.format(Locale.US, "%04d-%02d-%02d", showYear, showMonth, day);
		DayModel model = MoCalendarController.lianxuMap.get(key);
		if (model != null) {
			if ("Y".equals(model.getIsLianxu())) {
				lianxu.setImageResource(R.drawable.lian);
				lianxu.setVisibility(View.VISIBLE);
			}
			if ("N".equals(model.getStatus())) {
				jiang.setImageResource(R.drawable.jin);
				jiang.setVisibility(View.VISIBLE);
			} else if ("Y".equals(model.getStatus())) {
				jiang.setImageResource(R.drawable.yin);
				jiang.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
