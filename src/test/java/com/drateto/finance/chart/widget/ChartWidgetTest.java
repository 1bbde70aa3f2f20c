/*
 * Exercises three widgets under Robolectric. It checks SwitchButton's on and off views and its
 * listener veto, and SegmentedRadioGroup's selection through setAdapter, setSelection and
 * setChecked. It also checks how OnTouchListenerImp1 turns a tap into press and click coordinates
 * for a view that is offset within its window. Each test builds its views in code and drives them
 * with direct calls or simulated touches.
 */
package com.drateto.finance.chart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drateto.finance.chart.R;
import com.drateto.function.LaidOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartWidgetTest {
    /**
     * Robolectric's application context, used by the tests that need no activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchButtonShowsOnOrOffAndLetsTheListenerVeto() {
        SwitchButton button = new SwitchButton(context);
        // Called by hand because the button is created in code rather than inflated; after the
        // call the off layout shows and the on layout is hidden.
        button.onFinishInflate();
        assertEquals(View.VISIBLE, button.findViewById(R.id.off_layout).getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.on_layout).getVisibility());

        // With no listener set, a click toggles the button to checked and swaps which background
        // view is visible.
        button.performClick();
        assertTrue(button.isChecked());
        assertEquals(View.VISIBLE, button.findViewById(R.id.on_bg).getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.off_bg).getVisibility());

        // 監聽者拒絕時狀態不變
        button.setOnCheckedChangingListener((b, checked) -> false);
        button.performClick();
        assertTrue(button.isChecked());
    }

    @Test
    public void segmentedGroupCountsOnlyTheToggleOnChildAsChecked() {
        SegmentedRadioGroup group = new SegmentedRadioGroup(context, null);
        for (int i = 0; i < 3; i++) {
            RadioButton b = new RadioButton(context);
            b.setId(View.generateViewId());
            group.addView(b);
        }
        // Runs once the three buttons are already in the group.
        group.changeButtonsImages();
        // Four labels are given for three buttons, and the third button gets the third label.
        group.setAdapter(new String[] {"日", "週", "月", "年"});
        assertEquals("月", ((RadioButton) group.getChildAt(2)).getText().toString());

        // Before any selection the position is -1.
        assertEquals(-1, group.getSelectedItemPosition());
        group.setSelection(2);
        assertEquals(2, group.getSelectedItemPosition());
        // Selecting position 2 alone does not make the group count as checked.
        assertFalse(group.isChecked());
        group.setChecked(true);
        // Turning the group on selects the child at position 0, and isChecked then reports true.
        assertEquals(0, group.getSelectedItemPosition());
        assertTrue(group.isChecked());
        // 關閉時選第二個
        group.setChecked(false);
        assertEquals(1, group.getSelectedItemPosition());
    }

    /** 圖不在視窗左上角 (左邊另有一格)：手指點圖，點選事件收到的是圖內被點的位置，與按下時的相同 */
    @Test
    public void tapOnAChartBesideAnotherViewClicksWhereThePressWas() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout row = new LinearLayout(activity);
        // A 120-pixel view sits left of the chart, so the chart's window position is shifted by
        // 120 and window and view coordinates differ.
        row.addView(new View(activity), new LinearLayout.LayoutParams(120, 200));
        View chart = new View(activity);
        row.addView(chart, new LinearLayout.LayoutParams(160, 200));
        activity.setContentView(row);
        // clicked starts as NaN so a missing click fails the comparisons below.
        final float[] pressed = new float[2], clicked = {Float.NaN, Float.NaN};
        chart.setOnTouchListener(new OnTouchListenerImp1(activity, new OnTouchListenerImp1.OnTouchEventListener() {
            public boolean onClick(View v, float x, float y) { clicked[0] = x; clicked[1] = y; return true; }
            public boolean onDoubleClick(View v, float x, float y) { return false; }
            public boolean onDrag(View v, float x1, float y1, float x2, float y2) { return false; }
            public boolean onFling(View v, float velocityX, float velocityY) { return false; }
            public boolean onFinish(View v) { return false; }
            public boolean onLongPress(View v, float x, float y) { return false; }
            public boolean onPress(View v, float x, float y) { pressed[0] = x; pressed[1] = y; return true; }
            public boolean onZoomIn(View v) { return false; }
            public boolean onZoomIn(View v, float fleXY, int zoom) { return false; }
            public boolean onZoomOut(View v) { return false; }
            public boolean onZoomOut(View v, float fleXY, int zoom) { return false; }
        }));
        // Runs pending main-looper work so layout finishes before the tap.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        LaidOut.fingerTap(chart);
        // The chart is 160 wide, so 80 is its centre in its own coordinates; in window coordinates
        // the same point would be 200.
        assertEquals(80, pressed[0], 1);
        assertEquals(pressed[0], clicked[0], 1);
        assertEquals(pressed[1], clicked[1], 1);
    }
}
