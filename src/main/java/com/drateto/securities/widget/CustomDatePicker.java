/*
 * A FrameLayout holding three CustomNumberPicker wheels for day, month and year, inflated from a
 * layout, which keeps the chosen date in mDay, mMonth and mYear; mMonth is zero-based. Each
 * wheel's change listener stores its value and, for month or year, recomputes the day range. It
 * then reports the whole date to the optional OnDateChangedListener. init and updateDate write the
 * fields and push them back into the wheels through updateSpinners, while reorderPickers arranges
 * the wheels in the locale's date order. SavedState carries the three fields so the date survives
 * view recreation.
 */
package com.drateto.securities.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CustomDatePicker extends FrameLayout
{
    /**
     * Year bounds used by the three-argument constructor; when the isROC_CA_BIRTHDAY flag is set,
     * the lower bound becomes 1 instead.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    /**
     * Public, so callers can configure the wheels directly.
     */
    public final CustomNumberPicker mDayPicker;
    public final CustomNumberPicker mMonthPicker;
    public final CustomNumberPicker mYearPicker;

    /**
     * mMonth is zero-based like Calendar.MONTH, while the month wheel shows 1 to 12, so values are
     * shifted by one in each direction.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    private OnDateChangedListener mOnDateChangedListener;

    public interface OnDateChangedListener
    {
        void onDateChanged(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public CustomDatePicker(Context context)
    {
        super(context);

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_date_picker, this, true);

        mDayPicker = (CustomNumberPicker) findViewById(R.id.day);
        // The day wheel's range is not set here; updateDaySpinner sets it from the current month
        // and year during init.
        mDayPicker.setFormatter(CustomNumberPicker.TWO_DIGIT_FORMATTER);
        mDayPicker.setSpeed(100);
        mDayPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                mDay = newVal;
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        mMonthPicker = (CustomNumberPicker) findViewById(R.id.month);
        mMonthPicker.setFormatter(CustomNumberPicker.TWO_DIGIT_FORMATTER);
        // Passes the locale's short month names along with the 1 to 12 range.
        mMonthPicker.setRange(1, 12, new DateFormatSymbols().getShortMonths());
        mMonthPicker.setSpeed(200);
        mMonthPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                // Converts the wheel's 1-based value to the zero-based field before the day range
                // is recomputed from it.
                mMonth = newVal - 1;
                // A new month may have fewer days, so the day range is recomputed and the day
                // clamped before listeners are notified.
                updateDaySpinner();
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        mYearPicker = (CustomNumberPicker) findViewById(R.id.year);
        mYearPicker.setSpeed(100);
        mYearPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                mYear = newVal;
                // A year change matters for February: with the day at 29 and February selected,
                // moving from 2024 to 2023 clamps the day to 28.
                updateDaySpinner();
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        /* Current Date */
        Calendar cl = Calendar.getInstance();
        // Calendar.MONTH is already zero-based, matching mMonth; passing null leaves no listener
        // registered.
        init(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), null);

        // Runs after init, so the wheels already hold the current date when they are moved.
        reorderPickers();

        // Only a disabled view needs this call, which passes the disabled state down to all three
        // wheels.
        if (!isEnabled())
        {
            setEnabled(false);
        }
    }

    public CustomDatePicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_date_picker, this, true);

        mDayPicker = (CustomNumberPicker) findViewById(R.id.day);
        mDayPicker.setFormatter(CustomNumberPicker.TWO_DIGIT_FORMATTER);
        mDayPicker.setSpeed(100);
        mDayPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                mDay = newVal;
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        mMonthPicker = (CustomNumberPicker) findViewById(R.id.month);
        mMonthPicker.setFormatter(CustomNumberPicker.TWO_DIGIT_FORMATTER);
        mMonthPicker.setRange(1, 12, new DateFormatSymbols().getShortMonths());
        mMonthPicker.setSpeed(200);
        mMonthPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                mMonth = newVal - 1;
                updateDaySpinner();
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        mYearPicker = (CustomNumberPicker) findViewById(R.id.year);
        mYearPicker.setSpeed(100);
        mYearPicker.setOnChangeListener(new CustomNumberPicker.OnChangedListener()
        {
            public void onChanged(CustomNumberPicker picker, int oldVal, int newVal)
            {
                mYear = newVal;
                updateDaySpinner();
                if (mOnDateChangedListener != null)
                {
                    mOnDateChangedListener.onDateChanged(CustomDatePicker.this, mYear, mMonth, mDay);
                }
            }
        });

        /* Setup Year Range */
        if (ACCInfo.getInstance().isROC_CA_BIRTHDAY)
        {
            // The year range is set here, before init pushes the current year into the year wheel.
            mYearPicker.setRange(1, DEFAULT_END_YEAR);
        } else
        {
            mYearPicker.setRange(DEFAULT_START_YEAR, DEFAULT_END_YEAR);
        }

        /* Current Date */
        Calendar cl = Calendar.getInstance();
        init(cl.get(Calendar.YEAR), cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH), null);

        reorderPickers();

        if (!isEnabled())
        {
            setEnabled(false);
        }
    }

    public int getDayOfMonth()
    {
        return mDay;
    }

    public int getMonth()
    {
        return mMonth;
    }

    public int getYear()
    {
        return mYear;
    }

    /**
     * Replaces the listener, so null removes it. The new date is shown in the wheels, but the
     * listener is not notified of it.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener callBack)
    {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        mOnDateChangedListener = callBack;
        updateSpinners();
    }

    private void reorderPickers()
    {
        char[] order;

        // Try to get order from locale, default is month then day.
        try
        {
            // getDateFormatOrder returns the locale's field order as characters such as 'd', 'M'
            // and 'y'; if that format cannot be parsed, the month-then-day fallback is used.
            order = DateFormat.getDateFormatOrder(this.getContext());
        } catch (IllegalArgumentException e)
        {
            order = new char[] { 'M', 'd' };
        }

        // Only the first two entries are compared. For example, M, d, y keeps the inflated layout,
        // while d, M, y rebuilds it as day, month, year.
        if ((order[0] == 'M') && (order[1] == 'd'))
        {
            return;
        }

        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        parent.removeAllViews();

        for (int i = 0; i < order.length; i++)
        {
            if (order[i] == 'd')
            {
                parent.addView(mDayPicker);
            } else
            {
                // Any character other than 'd' or 'M' is treated as the year.
                if (order[i] != 'M')
                {
                    parent.addView(mYearPicker);
                } else
                {
                    parent.addView(mMonthPicker);
                }
            }
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        // Restores this view's own state but not its children's, so the wheels cannot restore
        // their own values over the date applied in onRestoreInstanceState.
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        // Bundles the date fields with the parent state so onRestoreInstanceState can read them
        // back.
        return new SavedState(superState, mYear, mMonth, mDay);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // Restoring sets the fields and then calls updateSpinners so the pickers show the
        // restored date.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mYear = ss.getYear();
        mMonth = ss.getMonth();
        mDay = ss.getDay();
        updateSpinners();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mDayPicker.setEnabled(enabled);
        mMonthPicker.setEnabled(enabled);
        mYearPicker.setEnabled(enabled);
    }

    /**
     * Works like init but keeps the existing listener, and it does not notify that listener.
     */
    public void updateDate(int year, int month, int dayOfMonth)
    {
        mYear = year;
        mMonth = month;
        mDay = dayOfMonth;

        updateSpinners();
    }

    private void updateDaySpinner()
    {
        Calendar c = Calendar.getInstance();
        // use the first day so a large day does not roll over into the next month
        c.set(mYear, mMonth, 1);
        // Taken from the first of the month, as the preceding comment explains. For example, year
        // 2023 with mMonth 1, which is February, gives 28, and a day of 31 is then clamped to 28.
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mDay > maxDay)
        {
            mDay = maxDay;
        }
        // The range is set before the current value, so the clamped day falls inside the new
        // range.
        mDayPicker.setRange(1, maxDay);
        mDayPicker.setCurrent(mDay);
    }

    private void updateSpinners()
    {
        // The day goes first so mDay is clamped to the month's length before any wheel shows the
        // date.
        updateDaySpinner();
        mYearPicker.setCurrent(mYear);
        // Converts the zero-based field back to the wheel's 1 to 12 scale.
        mMonthPicker.setCurrent(mMonth + 1);
    }

    /**
     * Parcelable state holding the year, month and day alongside the parent view's state.
     */
    private static class SavedState extends BaseSavedState
    {

        private final int mDay;

        private final int mMonth;

        private final int mYear;

        public int getDay()
        {
            return mDay;
        }

        public int getMonth()
        {
            return mMonth;
        }

        public int getYear()
        {
            return mYear;
        }

        @SuppressWarnings({"unused", "hiding"})
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>()
        {
            @Override
            public SavedState createFromParcel(Parcel in)
            {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            super.writeToParcel(dest, flags);
            // The year, month and day are written in the same order the Parcel constructor reads
            // them; changing one order without the other swaps the fields.
            dest.writeInt(mYear);
            dest.writeInt(mMonth);
            dest.writeInt(mDay);
        }

        private SavedState(Parcelable superState, int year, int month, int day)
        {
            super(superState);
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        private SavedState(Parcel in)
        {
            super(in);
            mYear = in.readInt();
            mMonth = in.readInt();
            mDay = in.readInt();
        }
    }
}
