package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** 選單「選擇權」點「臺指選擇權」：T 字報價的標題看得見，買權與賣權兩側的欄位標題都在畫面內 */
public class OptionTQuoteByUseTest extends ShowModeUse {

    @Test
    public void optionTQuoteShowsItsTitleAndBothSidesHeaders() throws Exception {
        menu("MENU_I5", "選擇權");
        frames(1000);
        tap(find(activity.getCurrentFragment().getView(), "臺指選擇權"));
        frames(3000);
        assertTrue(activity.getCurrentFragment().toString(), activity.getCurrentFragment() instanceof OptionTFrameV2);
        final TextView title = activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertTrue(until(() -> title.getText().toString().startsWith("臺指選擇權"), 10000));
        assertEquals("the title's words are drawn on its bar", 2, colours(title));
        View root = activity.getCurrentFragment().getView();
        for (String side : new String[]{"left_11", "right_11"}) { // 兩側緊鄰履約價的「成交」
            View header = root.findViewWithTag(side);
            int[] at = new int[2];
            header.getLocationInWindow(at);
            assertTrue(side + " at " + at[0], seen(header) && at[0] >= 0 && at[0] + header.getWidth() <= root.getWidth()
                    && "成交".contentEquals(((TextView) header).getText()));
        }
        screenshot("option-t-quote");
    }
}
