/*
 * In classic mode, opens the first watch-list stock, waits for its quote, climbs from the 分價量表
 * section title to its 前往》 button and taps it. It then checks four things: the minute-price list
 * inside the stock page shows a price in the expected range, the product-name row is readable, the
 * page title is visible, and the previous and next keys each fit on one line inside their bounds.
 */
package com.drateto.function;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateto.widget.DratetoTextView;

import org.junit.Test;

/** 經典模式：個股頁成交量的「前往》」開分價量 (經典版：黑底，商品名稱看得清，標題列的上一檔/下一檔整個看得見)，列出替身成交的各價位 */
public class ClassicDealVolumeByUseTest extends ShowModeUse {

    @Test
    public void dealVolumeGoOpensTheMinutePriceRows() throws Exception {
        // The orientation is fixed to portrait before the mode is chosen, so every layout is built
        // upright.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        chooseShowMode("經典模式");
        Fragment detail = watchListRow(0);
        // fail(state()) runs only when the wait times out, putting the screen state into the
        // failure.
        assertTrue(until(() -> quoted("1101"), 30000) || fail(state()));
        // Climbs parents from the title text until it reaches a view that holds the go button.
        View title = find(detail.getView(), "分價量表");
        while (title.findViewById(R.id.go) == null) title = (View) title.getParent();
        title.findViewById(R.id.go).performClick();
        frames(2000);
        // 分價量開在個股頁內
        final ListView[] rows = new ListView[1];
        assertTrue(until(() -> {
            // Keeps the last ListView with the minute-price id that is taller than 300 px,
            // ignoring a collapsed copy.
            for (ListView l : all(ListView.class)) if (l.getId() == R.id.minute_price_listview && l.getHeight() > 300) rows[0] = l;
            return rows[0] != null && rows[0].getChildCount() > 0 && seen(rows[0].getChildAt(0).findViewById(R.id.minute_price_dealText));
        }, 30000) || fail(state()));
        String price = ((DratetoTextView) rows[0].getChildAt(0).findViewById(R.id.minute_price_dealText)).getText();
        // Accepts a price from 40 up to 49.x.
        assertTrue(price, price.matches("4\\d(\\.\\d+)?")); // 德泥昨收 45，漲跌停 40.50~49.50
        TextView name = (TextView) find(activity.getWindow().getDecorView(), "德泥(1101)"); // 分價量頁的商品名稱列
        assertTrue(ink(name), readable(name));
        assertTrue(state(), seen(find(activity.getWindow().getDecorView(), "分價量"))); // 標題列的頁名
        for (String word : new String[]{"上一檔", "下一檔"}) { // 標題列的換檔鍵：字一行、整個在鍵內
            TextView key = (TextView) find(activity.getWindow().getDecorView(), word);
            assertTrue(word + " " + state(), seen(key));
            // One line, and the laid-out line width must fit the key's width minus left and right
            // padding.
            assertTrue(ink(key) + " " + key.getLineCount() + " lines in " + key.getWidth(), key.getLineCount() == 1
                    && key.getLayout().getLineWidth(0) <= key.getWidth() - key.getPaddingLeft() - key.getPaddingRight() && readable(key));
        }
        screenshot("classic-minute-price");
    }
}
