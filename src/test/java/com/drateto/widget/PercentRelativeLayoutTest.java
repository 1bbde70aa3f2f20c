/*
 * Checks that PercentRelativeLayout sizes and places a child from percentages of the parent's
 * measured size, and that changing a percentage and re-setting the params changes the next layout.
 * Each pass measures at exactly 400 by 200 and lays out at that size, so the results can be worked
 * out by hand.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PercentRelativeLayoutTest {

    /** 百分比版面：子 View 的寬、高、左邊距依父版面大小的比例排，改比例後重排跟著變。 */
    @Test
    public void childrenAreSizedByPercentOfTheParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PercentRelativeLayout layout = new PercentRelativeLayout(activity);
        View child = new View(activity);
        // WRAP_CONTENT is only the base size; during measure, the percentages set on this params'
        // info replace it.
        PercentRelativeLayout.LayoutParams lp = new PercentRelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        PercentLayoutHelper.PercentLayoutInfo info = lp.getPercentLayoutInfo();
        info.widthPercent = 0.5f;
        info.heightPercent = 0.25f;
        info.leftMarginPercent = 0.1f;
        layout.addView(child, lp);

        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 200);
        // Half of 400 gives a width of 200, a quarter of 200 gives a height of 50, and a tenth of
        // 400 gives a left margin of 40.
        assertEquals(200, child.getWidth());
        assertEquals(50, child.getHeight());
        assertEquals(40, child.getLeft());

        // 呼叫端改比例後 setLayoutParams 要求重排(如 BestFiveFrame)
        info.heightPercent = 0.41f;
        // Re-setting the same params object requests a new layout for the child, so the changed
        // percentage is used.
        child.setLayoutParams(lp);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 200);
        // 0.41 of 200 gives 82.
        assertEquals(82, child.getHeight());
        // 排完後還原原本的 LayoutParams(WRAP_CONTENT)，下次仍依比例重算
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lp.height);
    }
}
