/*
 * Turns the Cursor's current row into a GuidelineState holding only the row id and view id; column
 * positions are resolved by name on every call, and a null cursor yields null.
 */
package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.GuidelineState;
import com.drateto.appwidget.sqlite.table.GuidelineStateHelper;

public class GuidelineStateConverter {

    public static GuidelineState toObject(Cursor cursor) {
        if (cursor != null) {
            GuidelineState guidelineState = new GuidelineState();
            guidelineState.setId(cursor.getLong(cursor.getColumnIndex(GuidelineStateHelper.GuidelineStateTitle.ID.toString())));
            guidelineState.setViewId(cursor.getString(cursor.getColumnIndex(GuidelineStateHelper.GuidelineStateTitle.VIEW_ID.toString())));
            return guidelineState;
        } else {
            return null;
        }
    }
}
