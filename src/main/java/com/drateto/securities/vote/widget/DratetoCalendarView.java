/*
 * A title TextView sits above a CalendarView, and one Calendar, selected, holds the chosen date.
 * User taps, set and setBaseCalendar all update selected, and every change refreshes the title.
 */
package com.drateto.securities.vote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期選擇：標題顯示目前選的年月（可用民國年），下方為月曆。
 * setBaseCalendar 的時間（時分秒）沿用到選到的日期；getSetCalendar 取得選定的日期。
 */
public class DratetoCalendarView extends LinearLayout {
	private final TextView title;
	private final CalendarView calendar;
	/**
	 * Starts at the current date and time until setBaseCalendar or set replaces it.
	 */
	private Calendar selected = Calendar.getInstance();
	private boolean twTimeTitle = false;

	public DratetoCalendarView(Context context) {
		this(context, null);
	}

	public DratetoCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		calendar = new CalendarView(context);
		addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// Only the date fields change, so the hour, minute and second taken from the base
				// calendar are kept.
				selected.set(year, month, dayOfMonth);
				updateTitle();
			}
		});
		updateTitle();
	}

	/** 標題以民國年顯示 */
	public void setTwTimeTitle(boolean twTimeTitle) {
		this.twTimeTitle = twTimeTitle;
		updateTitle();
	}

	public void setBaseCalendar(Calendar base) {
		// Cloned so that later changes to the caller's Calendar don't move the selection;
		// getSetCalendar clones for the same reason.
		selected = (Calendar) base.clone();
		// Moves the calendar without animation and centers the date.
		calendar.setDate(selected.getTimeInMillis(), false, true);
		updateTitle();
	}

	/** month 從 0 起算 */
	public void set(int year, int month, int day) {
		selected.set(year, month, day);
		calendar.setDate(selected.getTimeInMillis(), false, true);
		updateTitle();
	}

	public Calendar getSetCalendar() {
		return (Calendar) selected.clone();
	}

	private void updateTitle() {
		int year = selected.get(Calendar.YEAR);
		// The ROC year is the Gregorian year minus 1911, so 2000 shows as 89. Calendar.MONTH
		// counts from 0, hence the +1.
		title.setText((twTimeTitle ? "民國 " + (year - 1911) : String.valueOf(year)) + " 年 " + (selected.get(Calendar.MONTH) + 1) + " 月");
	}
}
