/*
 * Inflates the alert row layout, binds one alert bundle through DaigramAlertHolder, and lays the
 * row out in a vertical LinearLayout on a Robolectric activity. The laid-out rectangles must show
 * the status line and the date line each at their fixed layout height, inside the row, with status
 * above date. A tap on the date line must report actionAlert with the item code, not delteAlert.
 */
package com.drateto.function.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.drateto.function.LaidOut;
import com.drateto.function.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 圖表清單下的警示列：第一行狀態、第二行類別與日期時間
 */
@RunWith(RobolectricTestRunner.class)
public class DaigramAlertHolderTest {

    /** 狀態與日期兩行都整行在列內；點警示的字執行動作 */
    @Test
    public void alertRowShowsBothLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(list);
        // Inflated with the parent for its layout params but not attached, so it can be bound
        // before addView.
        View row = LayoutInflater.from(activity).inflate(R.layout.daigram_item_alert_v2, list, false);
        // Each callback appends its kind and code, so the final text shows which callback fired
        // and how many times.
        final StringBuilder clicked = new StringBuilder();
        DaigramAlertHolder holder = new DaigramAlertHolder(row, activity, new DaigramAlertHolder.ChilditemClick() {
            @Override
            public void delteAlert(int position, String code) {
                clicked.append("delete ").append(code);
            }

            @Override
            public void actionAlert(int position, String code) {
                clicked.append("action ").append(code);
            }
        });
        // Every field, including each date and time part, is passed as a string.
        Bundle data = new Bundle();
        data.putString("ITEM_CODE", "2330");
        data.putString("MESSAGE", "成交價 大於 600");
        data.putString("TYPE", "01");
        data.putString("MONTH", "3");
        data.putString("DAY", "5");
        data.putString("HOUR", "9");
        data.putString("MINUTE", "7");
        data.putString("SECOND", "2");
        holder.bind(data);
        list.addView(row);
        // Running the main looper lets the layout pass finish before positions are read.
        shadowOf(Looper.getMainLooper()).idle();

        Rect at = LaidOut.at(row);
        View status = row.findViewById(R.id.text_alert_status);
        View date = row.findViewById(R.id.text_alert_date);
        Rect s = LaidOut.at(status), d = LaidOut.at(date);
        // Equal heights mean neither line was squeezed. The top and bottom checks keep both lines
        // inside the row, with status ending before date begins.
        assertTrue("row " + at + " status " + s + " date " + d,
                s.height() == status.getLayoutParams().height && d.height() == date.getLayoutParams().height
                        && s.top >= at.top && s.bottom <= d.top && d.bottom <= at.bottom);

        // 點日期那一行：執行警示的動作，不是刪除
        LaidOut.fingerTap(date);
        // Exactly one action callback with code 2330 and no delete.
        assertEquals("action 2330", clicked.toString());
    }
}
