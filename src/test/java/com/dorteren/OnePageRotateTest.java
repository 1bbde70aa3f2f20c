/*
 * Checks that in one-page mode a double tap on the detail page's chart opens the trend page, and
 * that its rotate key leads to the landscape RTDiagram with a range bar in the action bar. The
 * test holds the activity in portrait, taps twice, presses the rotate key, and then applies the
 * landscape configuration itself. Robolectric does not apply a requested orientation by itself.
 */
package com.dorteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drateto.function.R;
import com.drateto.function.RTDiagram;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 一頁式模式：個股頁的走勢圖點兩下開走勢頁，按旋轉鈕轉橫後開橫式走勢圖 (一頁式的標題列 actionbar_rt_diagram_stage3) */
public class OnePageRotateTest extends SignedInUse {

    @Override
    protected int chosenMode() {
        return CommonInfo.SHOW_MODE_MULTIPLE_WINDOW;
    }

    /**
     * Looks a view up through AppStartTest.findText by the given text, which here is a content
     * description such as "RTDiagramChart" or "RotateBtn".
     */
    private View shown(View v, String description) {
        return AppStartTest.findText(v, description);
    }

    @Test
    public void onePageChartRotatesToTheLandscapeDiagram() throws Exception {
        Fragment detail = detailFromList(0);
        // 直立拿著手機 (如 DetailPagesTest 的旋轉)
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View[] chart = new View[1];
        assertTrue(until(() -> (chart[0] = shown(detail.getView(), "RTDiagramChart")) != null && chart[0].getHeight() > 0));
        long t = SystemClock.uptimeMillis();
        // Two DOWN/UP pairs at (200, 200), starting 100 ms apart, each UP 50 ms after its DOWN,
        // make up the double tap.
        for (int i = 0; i < 2; i++) {
            chart[0].dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 200, 200, 0));
            chart[0].dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        }
        // 走勢頁 (一頁式的中型畫面) 的範圍列帶旋轉鈕
        View[] rotate = new View[1];
        assertTrue(seen(), until(() -> (rotate[0] = shown(detail.getView().findViewById(R.id.layout_content), "RotateBtn")) != null && rotate[0].getWidth() > 0));
        rotate[0].performClick();
        // The key only requests landscape, so the test sets the "+land" qualifier and passes the
        // new configuration to the controller so the activity reacts as on a turned device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertTrue(seen(), until(() -> activity.getCurrentFragment() instanceof RTDiagram && activity.getSupportActionBar().getCustomView().findViewById(R.id.radio_group_range) != null
                && seen().contains("返回|") && seen().contains("德瑞電") && seen().contains("RTDiagramChart")));
        screenshot("one-page-rotate.png");
    }
}
