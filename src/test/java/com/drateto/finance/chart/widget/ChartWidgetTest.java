package com.drateto.finance.chart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.drateto.finance.chart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchButtonShowsOnOrOffAndLetsTheListenerVeto() {
        SwitchButton button = new SwitchButton(context);
        button.onFinishInflate();
        assertEquals(View.VISIBLE, button.findViewById(R.id.off_layout).getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.on_layout).getVisibility());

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
        group.changeButtonsImages();
        group.setAdapter(new String[] {"日", "週", "月", "年"});
        assertEquals("月", ((RadioButton) group.getChildAt(2)).getText().toString());

        assertEquals(-1, group.getSelectedItemPosition());
        group.setSelection(2);
        assertEquals(2, group.getSelectedItemPosition());
        assertFalse(group.isChecked());
        group.setChecked(true);
        assertEquals(0, group.getSelectedItemPosition());
        assertTrue(group.isChecked());
        // 關閉時選第二個
        group.setChecked(false);
        assertEquals(1, group.getSelectedItemPosition());
    }
}
