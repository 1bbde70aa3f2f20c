/*
 * Draws a row from a list of strings given to setColumn rather than from a FinancialItem, reusing
 * the sizes, paint and gravity of FinanceTextView_V2, with one cell per list entry.
 */
package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.drateto.widget.utility.DrawTextUtility;

import java.util.ArrayList;

public class FinanceTextView_V3 extends FinanceTextView_V2 {

    public FinanceTextView_V3(Context context, AttributeSet set) {
        super(context, set);
    }

    public FinanceTextView_V3(Context context, AttributeSet set, int defSytle) {
        super(context, set, defSytle);
    }

    public FinanceTextView_V3(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // setColumn must run before the first draw; entry j goes in cell j.
        for (int j = 0, size = rowContent.size(); j < size; j++)
            DrawTextUtility.drawSimpleText(getContext(), columnWidth * j + leftPadding, 0, columnWidth * (j + 1) - rightPadding, columnHeight, canvas, fontSize, paint, rowContent.get(j), gravity);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void setData(ArrayList row) {}

    private ArrayList<String> rowContent;
    /**
     * obj must be an ArrayList of strings; each element is cast when onDraw reads it.
     */
    public void setColumn(Object obj) {
        rowContent = (ArrayList<String>) obj;
    }
}
