/*
 * Time picker with two inflated cyclic WheelViews, hour 0 to 23 and minute 0 to 59, started at the
 * current time, with the AM/PM view hidden. One listener serves both wheels: it tells them apart
 * by view id, shifts a Calendar by the change in value, stores the new value and then passes the
 * calendar's time in milliseconds to the OnTimeChangedListener, if one is set. updateTime moves
 * the wheels from code.
 */
package com.drateto.securities.widget.datetimepicker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.widget.datetimepicker.adapters.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

public class TimeWheel extends LinearLayout {

    /**
     * The callback interface used to indicate the time has been adjusted.
     */
    public static interface OnTimeChangedListener {
        /**
         * @param time the new time in milliseconds.
         */
        void onTimeChanged(long time);
    }

    /**
     * Starts at the current time and is changed only by the listener's add calls.
     */
    private Calendar calendar = Calendar.getInstance(Locale.getDefault());
    private int hour, min, ampm;
    private OnTimeChangedListener timeChangedListener = null;

    public TimeWheel(Context context) {
        this(context, null);
    }

    public TimeWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.time_wheel, this, true);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int val = oldValue;
                int wheelId = wheel.getId();
                if (wheelId == R.id.hour) {
                    // Adds the difference between the new and old items, e.g. hour 9 to 11 adds 2
                    // hours.
                    calendar.add(Calendar.HOUR, newValue - val);
                    hour = newValue;
                } else if (wheelId == R.id.mins) {
                    calendar.add(Calendar.MINUTE, newValue - val);
                    min = newValue;
                } else if (wheelId == R.id.ampm) {
                    ampm = newValue;
                }

                // The callback gets the updated time after every change this listener handles.
                fireTimeChanged(calendar.getTimeInMillis());
            }
        };

        // HOUR_OF_DAY is the 24-hour field (0–23); AM_PM is kept separately as 0 for AM and 1 for PM.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        ampm = calendar.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1;

        // HOUR
        WheelView wv = (WheelView) findViewById(R.id.hour);
        // The last argument picks the label: 0 for hours, 1 for minutes.
        NumericWheelAdapter adapter = new TimeNumericWheelAdapter(context, 0, 23, 0);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        wv.setViewAdapter(adapter);
        wv.setCyclic(true);

        // MINUTES
        WheelView minuteWheel = (WheelView) findViewById(R.id.mins);
        adapter = new TimeNumericWheelAdapter(context, 0, 59, 1);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(R.id.text);
        minuteWheel.setViewAdapter(adapter);
        minuteWheel.setCyclic(true);

        // The wheels are positioned before the listener is attached, so these start-up positions
        // neither shift the calendar nor fire a callback.
        wv.setCurrentItem(hour);
        minuteWheel.setCurrentItem(min);
        wv.addChangingListener(listener);
        minuteWheel.addChangingListener(listener);

        // AM / PM is not shown
        findViewById(R.id.ampm).setVisibility(GONE);

    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.timeChangedListener = listener;
    }

    private void fireTimeChanged(long time) {
        if (this.timeChangedListener != null) {
            this.timeChangedListener.onTimeChanged(time);
        }
    }

    class TimeNumericWheelAdapter extends NumericWheelAdapter {
        /**
         * 0 labels items as hours and 1 as minutes; any other value gives an empty label.
         */
        int unit;

        public TimeNumericWheelAdapter(Context context, int minValue, int maxValue, int unit) {
            super(context, minValue, maxValue);
            this.unit = unit;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            if (view != null) {
                TextView txt = (TextView) view.findViewById(R.id.text);
                // Only the typeface is set here; text and layout come from the base adapter.
                txt.setTypeface(Typeface.SANS_SERIF);
            }
            return view;
        }

        @Override
        public CharSequence getItemText(int index) {
            // The label uses the index itself, which equals the value because both adapters start
            // at 0, e.g. minute index 5 gives "05 分"; out-of-range indexes give null.
            if (index >= 0 && index < getItemsCount()) {
                String result = "";
                switch (unit) {
                    case 0:
                        // HOUR
                        result = "%02d 時";
                        break;
                    case 1:
                        // MINUTE
                        result = "%02d 分";
                        break;
                    default:
                        break;
                }
                return String.format(result, index);
            }
            return null;
        }
    }

    /**
     * Get the current time.
     */
    public int getCurrentHour() {
        // Returns the 24-hour value, 0 to 23, tracked from the hour wheel.
        return hour;
    }

    public int getCurrentMinute() {
        return min;
    }

    public int getCurrentAMPM() {
        return ampm;
    }

    public void updateTime(int newHour, int newMin) {
        WheelView hr = (WheelView) findViewById(R.id.hour);
        WheelView minute = (WheelView) findViewById(R.id.mins);
        // Only a wheel whose value differs is moved, and the field is stored before
        // setCurrentItem; no range check is done here, so values must fit 0 to 23 and 0 to 59.
        if (hour != newHour) {
            hr.setCurrentItem(hour = newHour);
        }

        if (min != newMin) {
            minute.setCurrentItem(min = newMin);
        }
    }
}
