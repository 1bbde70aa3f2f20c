/*
 * Shows a date chooser in a dialog with its own title bar and OK and Cancel buttons, built from an
 * inflated layout that holds a CustomDatePicker. The constructor sets up the title, buttons and
 * picker, then registers the dialog as the picker's change listener, so each date change re-runs
 * updateTitle and rewrites the title with the full formatted date. Pressing OK passes the picker's
 * year, zero-based month and day to the OnDateSetListener and closes the dialog, while Cancel only
 * closes it. Saved instance state carries the same three values under fixed keys, so a restored
 * dialog reinitialises both picker and title. Further public methods hide picker columns or narrow
 * their ranges.
 */
package com.drateto.securities.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DratetoCustomDatePickerDialog extends Dialog implements
        CustomDatePicker.OnDateChangedListener {

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState, so both
     * sides must use the same names.
     */
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private final CustomDatePicker mDatePicker;
    private final OnDateSetListener mCallBack;
    @SuppressWarnings("unused")
    private final String[] mWeekDays;
    private final DateFormat mTitleDateFormat;
    private final Calendar mCalendar;
    /**
     * Start date given to the constructor and replaced by updateDate; the picker is initialised
     * from these values.
     */
    private int mInitialYear;
    private int mInitialMonth;
    private int mInitialDay;
    private TextView dialog_title;
    private Button button_ok;
    private Button button_cancel;
    private ImageView dialog_title_icon;
    private View view;

    public DratetoCustomDatePickerDialog(final Context context,
                                        final OnDateSetListener mCallBack, final int initialYear,
                                        final int initialMonthOfYear, final int initialDayOfMonth) {
        // Falls back to the platform Theme_Dialog style when no theme is given.
        this(context, android.R.style.Theme_Dialog, mCallBack, initialYear,
                initialMonthOfYear, initialDayOfMonth);
    }

    @SuppressLint("WrongViewCast")
    public DratetoCustomDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
                                        int year, int monthOfYear, int dayOfMonth) {
        super(context, theme);
        mCallBack = callBack;
        mInitialYear = year;
        mInitialMonth = monthOfYear;
        mInitialDay = dayOfMonth;
        mWeekDays = new DateFormatSymbols().getShortWeekdays();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root view gets no layout params from a container until
        // setContentView adds it to the window.
        view = inflater.inflate(R.layout.drateto_custom_datepicker_dialog, null);

        // Must come before setContentView below, because a window feature cannot be requested once
        // content is set; the layout supplies its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初始化提示時間日期的顯示頭以及功能
        dialog_title = (TextView) view.findViewById(R.id.drateto_dialog_title);
        dialog_title_icon = (ImageView) view.findViewById(R.id.dialog_title_icon);
        dialog_title_icon.setImageResource(R.drawable.ic_dialog_time);

        // The FULL style includes weekday, day, month and year in the default locale; mCalendar is
        // reused by every title update, so both must exist before the first updateTitle call.
        mTitleDateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        mCalendar = Calendar.getInstance();

        // Relies on dialog_title and mTitleDateFormat being set above; the picker does not exist
        // yet, so the initial values are passed directly.
        updateTitle(mInitialYear, mInitialMonth, mInitialDay);

        setContentView(view);
        setButtonView();
        mDatePicker = (CustomDatePicker) view.findViewById(R.id.datePicker);
        // Passing this as the listener makes every later date change on the picker call
        // onDateChanged.
        mDatePicker.init(mInitialYear, mInitialMonth, mInitialDay, this);
    }

    /**
     * Looks up both buttons inside the inflated layout, and a button that is absent is simply left
     * unwired. The OK label comes from the ACCInfo message table under DATEPICKER_ENTER, while the
     * Cancel label is fixed text.
     */
    private void setButtonView() {

        button_ok = ((Button) view.findViewById(R.id.dialog_button_confirm));
        button_cancel = ((Button) view
                .findViewById(R.id.dialog_button_cancel));

        if (button_ok != null) {
            button_ok.setText(ACCInfo.getInstance().getMessage("DATEPICKER_ENTER"));

            button_ok.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a callback the chosen date is discarded, but the dialog still
                    // closes.
                    if (mCallBack != null) {
                        mDatePicker.clearFocus();
                        mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                                mDatePicker.getMonth(),
                                mDatePicker.getDayOfMonth());
                    }
                    dismiss();
                }
            });
        }

        if (button_cancel != null) {
            button_cancel.setText("取消");
            button_cancel.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Formats year, month (0-11) and day into the title. When ACCInfo's isROC_CA_BIRTHDAY flag is
     * on and the year is below 1911, the year is raised by 1911 before formatting, and the first
     * four characters of the result are then read as a year and lowered by 1911 again. Example:
     * year 113 becomes 2024 in mCalendar; if the formatted text starts with 2024, the title shows
     * 113 followed by the rest of that text. When the flag is off, or the year is 1911 or more,
     * the formatted text is shown unchanged.
     */
    private void updateTitle(int year, int month, int day) {
        boolean isROC_CA_BIRTHDAY = false;
        if (ACCInfo.getInstance().isROC_CA_BIRTHDAY && year < 1911) {
            year += 1911;
            isROC_CA_BIRTHDAY = true;
        }

        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);

        if (ACCInfo.getInstance().isROC_CA_BIRTHDAY && isROC_CA_BIRTHDAY) {
            String gdate = mTitleDateFormat.format(mCalendar.getTime());
            int rocyear = Integer.parseInt(gdate.substring(0, 4)) - 1911;
            dialog_title.setText(rocyear + gdate.substring(4));
        } else {
            dialog_title.setText(mTitleDateFormat.format(mCalendar.getTime()));
        }
    }

    @Override
    public void onDateChanged(CustomDatePicker view, int year, int month,
                              int day) {
        updateTitle(year, month, day);
    }

    /**
     * Reinitialises the picker from the saved values, passing this again so change callbacks keep
     * reaching the dialog; a missing key reads as 0.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MONTH);
        final int day = savedInstanceState.getInt(DAY);
        mDatePicker.init(year, month, day, this);
        updateTitle(year, month, day);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }

    /**
     * Hides children of the picker's first child by index: mode 1 hides index 1, mode 2 hides 0
     * and 1, and mode 3 hides 1 and 2. Any other value changes nothing, and nothing here makes a
     * hidden child visible again.
     */
    public void setDateMode(int dateMode) {
        /*
         *  New Mode
         *  1 --> Month & Day
         *  2 --> Day
         *  3 --> Month
         */
        if (dateMode == 1) {
            ((ViewGroup) ((mDatePicker.getChildAt(0)))).getChildAt(1).setVisibility(View.GONE);
        }
        else if (dateMode == 2) {
            ((ViewGroup) ((mDatePicker.getChildAt(0)))).getChildAt(0).setVisibility(View.GONE);
            ((ViewGroup) ((mDatePicker.getChildAt(0)))).getChildAt(1).setVisibility(View.GONE);
        }
        else if (dateMode == 3) {
            ((ViewGroup) ((mDatePicker.getChildAt(0)))).getChildAt(2).setVisibility(View.GONE);
            ((ViewGroup) ((mDatePicker.getChildAt(0)))).getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Hides each of the year, month and day pickers whose flag is false. A true flag leaves that
     * picker's current visibility as it is, so this method cannot bring back a hidden column.
     */
    public void setDateMode(boolean isYear, boolean isMonth, boolean isDay) {
        if(!isYear)
            mDatePicker.mYearPicker.setVisibility(View.GONE);
        if(!isMonth)
            mDatePicker.mMonthPicker.setVisibility(View.GONE);
        if(!isDay)
            mDatePicker.mDayPicker.setVisibility(View.GONE);
    }



    public void setDayRange(final int day) {

    }

    /**
     * Hands both bounds straight to the month picker's setRange.
     */
    public void setMonthRange(int minMonth, int maxMonth) {
        mDatePicker.mMonthPicker.setRange(minMonth, maxMonth);
    }

    public void setYearRange(int minYear, int maxYear) {
        mDatePicker.mYearPicker.setRange(minYear, maxYear);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Stores the date as the new initial values and moves the picker to it; the title is not
     * rewritten directly here.
     */
    public void updateDate(final int year, final int month, final int day) {
        mInitialYear = year;
        mInitialMonth = month;
        mInitialDay = day;
        mDatePicker.updateDate(year, month, day);
    }

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility with
         *                    {@link Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(CustomDatePicker view, int year, int monthOfYear,
                       int dayOfMonth);
    }
}
