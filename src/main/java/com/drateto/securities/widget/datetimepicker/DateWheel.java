/*
 * Date picker built from three inflated WheelViews for year (1900 to 2100), month and day, whose
 * selection is held in the year, month and day fields. The constructor starts each wheel at
 * today's date and then registers a change listener per wheel. A year or month change rebuilds the
 * day adapter so its length matches that month and clamps the selected day into it, while a day
 * change just stores the new day. updateDate moves the wheels from code, and the adapter labels
 * items with a Chinese unit suffix.
 */
package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.widget.datetimepicker.adapters.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateWheel extends FrameLayout {

    final private static int DEFAULT_START_YEAR = 1900;

    final private static int DEFAULT_END_YEAR = 2100;

    final private static String DATE_FORMAT = "MM/dd/yyyy";

    final private DateFormat mDateFormat = new SimpleDateFormat(DATE_FORMAT);

    enum DateType {
        YEAR, MONTH, DAY
    };

    /**
     * month is 0-based like Calendar.MONTH, day is 1-based and year is the full year; the wheels
     * hold the same values as indexes, year offset by DEFAULT_START_YEAR and day by 1.
     */
    private int day, month, year; // current selection
    private Locale mCurrentLocale;
    private Calendar mTempDate;
    private Calendar mMinDate;
    private Calendar mMaxDate;

    private Calendar mCurrentDate;
    private WheelView mYearWheel, mMonthWheel, mDayWheel;
    private int mNumberOfMonths;
    private String[] mShortMonths;
    private String[] mShortDays;
    private int mNumberOfDays;

    public DateWheel(Context context) {
        this(context, null);
    }

    /**
     * Gets a calendar for locale bootstrapped with the value of a given calendar.
     */
    private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        // With no earlier calendar the new one holds the current time; otherwise it copies the
        // earlier instant.
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        }else {
            final long currentTimeMillis = oldCalendar.getTimeInMillis();
            Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }

    /**
     * Sets the current locale.
     *
     * @param locale The current locale.
     */
    private void setCurrentLocale(Locale locale) {
        // Returns early only when the locale matches mCurrentLocale, so on the first call, with
        // that field still null, all four calendars are created.
        if (locale.equals(mCurrentLocale)) {
            return;
        }

        mTempDate = getCalendarForLocale(mTempDate, locale);
        mMinDate = getCalendarForLocale(mMinDate, locale);
        mMaxDate = getCalendarForLocale(mMaxDate, locale);
        mCurrentDate = getCalendarForLocale(mCurrentDate, locale);

        // getActualMaximum of MONTH is 0-based, hence the + 1 (11 + 1 = 12 for a Gregorian
        // calendar); the day count is that of mTempDate's current month, e.g. 30 in April.
        mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
        mNumberOfDays = mTempDate.getActualMaximum(Calendar.DAY_OF_MONTH);

        mShortMonths = new String[mNumberOfMonths];
        for (int i = 0; i < mNumberOfMonths; i++) {
            mShortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
        }

        mShortDays = new String[mNumberOfDays];
        for (int i = 0; i < mNumberOfDays; i++) {
            // Day labels are the number, a space and 日, e.g. "1 日".
            mShortDays[i] = String.valueOf(i + 1) + " 日";
        }

    }

    public DateWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // set to current date
        setCurrentLocale(Locale.getDefault());

        // initialization based on locale
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.date_wheel, this, true);

        // mCurrentDate is created by setCurrentLocale above, which is why that call must come
        // first.
        year = mCurrentDate.get(Calendar.YEAR);
        mYearWheel = (WheelView) findViewById(R.id.year);
        // The wheel index is the year less 1900, e.g. 2024 gives 124; it also serves as the
        // adapter's highlighted position.
        int yearIndex = year - DEFAULT_START_YEAR;
        DateNumericAdapter yearAdapter = new DateNumericAdapter(context, DEFAULT_START_YEAR, DEFAULT_END_YEAR,
                yearIndex, DateType.YEAR);

        yearAdapter.setItemResource(R.layout.wheel_text_item);
        yearAdapter.setItemTextResource(R.id.text);
        mYearWheel.setViewAdapter(yearAdapter);
        mYearWheel.setCyclic(false);
        mYearWheel.setCurrentItem(year - DEFAULT_START_YEAR);

        // MONTH
        month = mCurrentDate.get(Calendar.MONTH);
        mMonthWheel = (WheelView) findViewById(R.id.month);
        DateNumericAdapter monthAdapter = new DateNumericAdapter(context, 0, 11, month,
                DateType.MONTH);
        monthAdapter.setItemResource(R.layout.wheel_text_item);
        monthAdapter.setItemTextResource(R.id.text);
        mMonthWheel.setViewAdapter(monthAdapter);
        mMonthWheel.setCyclic(true);
        mMonthWheel.setCurrentItem(month);

        // DAY
        mDayWheel = (WheelView) findViewById(R.id.day);
        // Builds the day adapter from the year and month the wheels now show, which also sets the
        // year and month fields, then selects today's day.
        this.updateDayWheel(mYearWheel, mMonthWheel, mDayWheel);
        mDayWheel.setCurrentItem((day = mCurrentDate.get(Calendar.DAY_OF_MONTH)) - 1);

        // Listeners are attached only after the setup above, so none of their handling runs during
        // it.
        mYearWheel.addChangingListener(new WheelDateChangeListener(DateType.YEAR));
        mMonthWheel.addChangingListener(new WheelDateChangeListener(DateType.MONTH));
        mDayWheel.addChangingListener(new WheelDateChangeListener(DateType.DAY));
    }

    private WheelView setupDayWheel(Calendar cal, WheelView mDayWheel) {
        return this.setupDayWheel(cal, mDayWheel, 0);
    }

    private WheelView setupDayWheel(Calendar cal, WheelView mDayWheel,
                                    int newDayOfMonth) {
        // Item count is the month length of cal; the highlighted index is taken from
        // mCurrentDate's day, not from the new selection.
        int nbDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter adapter = new DateNumericAdapter(getContext(), 1, nbDays, mCurrentDate.get(Calendar.DAY_OF_MONTH) - 1, DateType.DAY);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        mDayWheel.setViewAdapter(adapter);
        // A non-positive newDayOfMonth keeps the day the wheel shows now; the day is then clamped
        // to the month, e.g. 31 in a 28-day February becomes 28 at index 27.
        int newDay = newDayOfMonth <= 0 ? (mDayWheel.getCurrentItem() + 1)
                : newDayOfMonth;
        mDayWheel.setCurrentItem((day = Math.min(nbDays, newDay)) - 1);

        return mDayWheel;
    }

    /* package */void updateDayWheel(WheelView mYear, WheelView mMonth,
                                     WheelView mDay) {
        // cal starts from the current date, and only its year and month are replaced from the
        // wheels.
        Calendar cal = Calendar.getInstance();
        year = mYear.getCurrentItem() + DEFAULT_START_YEAR;
        month = mMonth.getCurrentItem();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        this.setupDayWheel(cal, mDay);
    }

    /**
     * @return The selected day of the month.
     */
    public int getDayOfMonth() {
        return day;
    }

    /**
     * @return The selected month.
     */
    public int getMonth() {
        // Map Calendar MONTH: 0-11
        return month;
    }

    /**
     * @return The selected year.
     */
    public int getYear() {
        return year;
    }

    /**
     * Update the current date.
     *
     * @param year       The year.
     * @param month      The month which is <strong>starting from zero</strong>.
     * @param dayOfMonth The day of the month.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // Each part is checked on its own: a year outside 1900 to 2100, a month outside 0 to 11 or
        // a day outside 1 to 31 leaves that part unchanged, and an equal value skips the wheel
        // update.
        if (year >= DEFAULT_START_YEAR && year <= DEFAULT_END_YEAR) {
            int newYearIndex = year - DEFAULT_START_YEAR;
            if (this.year != year) {
                mYearWheel.setCurrentItem(newYearIndex);
                cal.set(Calendar.YEAR, year);
                this.year = year;
            }
        }

        if (month >= 0 && month < 12) {
            if (this.month != month) {
                mMonthWheel.setCurrentItem(month);
                cal.set(Calendar.MONTH, month);
                this.month = month;
            }
        }

        if (dayOfMonth > 0 && dayOfMonth <= 31) {
            if (day != dayOfMonth) {
                // Day 1 is set so cal reports the length of the now-selected month; setupDayWheel
                // then clamps, e.g. day 30 with month 1 gives 28 in a common year.
                cal.set(this.year, this.month, 1);
                this.setupDayWheel(cal, mDayWheel, dayOfMonth);
            }
        }
    }

    class WheelDateChangeListener implements OnWheelChangedListener {
        DateType dateType;

        public WheelDateChangeListener(DateType dateType) {
            this.dateType = dateType;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            final int currentDayRelativeIndex = wheel.getCurrentItem();

            switch (this.dateType) {
                case YEAR:
                case MONTH:
                    // A year or month change can change the month length, so the day wheel is
                    // rebuilt and its day clamped.
                    updateDayWheel(mYearWheel, mMonthWheel, mDayWheel);
                    break;
                case DAY:
                    day = currentDayRelativeIndex + 1;
                    break;
                default:
                    break;
            }
        }
    }

    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * currentPosition is the index being built, set in getItem just before configureTextView
         * reads it; selectedValue is the index to highlight.
         */
        int currentPosition;
        int selectedValue;
        DateType dateType;

        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int selectedValue, DateType dateType) {
            super(context, minValue, maxValue);
            this.selectedValue = selectedValue;
            this.dateType = dateType;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // highlight the initially selected item
            if (currentPosition == selectedValue) {
                // Only the item whose index equals selectedValue gets this color.
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);

        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            this.currentPosition = index;
            View view = super.getItem(index, cachedView, parent);
            if (view != null) {
                TextView txt = (TextView) view.findViewById(R.id.text);
                configureTextView(txt);
            }
            return view;
        }

        @Override
        public CharSequence getItemText(int index) {
            // Labels come from the index, not the adapter's min value: year index + 1900 as four
            // digits, day and month index + 1 as two zero-padded digits, e.g. month index 0 gives
            // "01 月"; out-of-range indexes give null.
            if (index >= 0 && index < getItemsCount()) {
                String fmt = "";
                int value = -1;
                if (dateType == DateType.YEAR) {
                    fmt = "%4d 年";
                    value = index + DEFAULT_START_YEAR;
                } else if (dateType == DateType.DAY) {
                    fmt = "%02d 日";
                    value = index +1;
                } else if (dateType == DateType.MONTH) {
                    fmt = "%02d 月";
                    value = index +1;
                }

                return value > -1 ? String.format(fmt, value) : null;
            }
            return null;
        }
    }
}
