/*
 * Signs in with another account by overriding account(), then opens alert settings and checks the
 * four header labels. Each label must hold its expected text, and the drawn text spans must run
 * left to right with a gap between neighbours.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/**
 * 陳志豪 (C198765432) 登入、申請憑證後，警示設定的清單欄名
 */
public class AlertHeaderTest extends SignedInScreens {

    /**
     * Supplies the id and password pair that the inherited sign-in uses in place of the base
     * class's account.
     */
    @Override
    protected String[] account() {
        return new String[]{"C198765432", "2468"};
    }

    /** 警示設定清單的欄名是四個正體字的標籤，各在自己的欄 */
    @Test
    public void alertHeaderShowsFourSeparateLabels() throws Exception {
        Fragment settings = menu("MENU_I19", "警示設定");
        // ids and names are parallel arrays: index i pairs a header view with the text it must
        // show.
        int[] ids = {R.id.add_condition, R.id.news, R.id.notification, R.id.delete_all};
        String[] names = {"商品名稱", "新聞", "通知", "刪除"};
        // Right edge of the previous label's text. It starts at 0, so the first label only has to
        // begin right of x = 0.
        float end = 0;
        for (int i = 0; i < ids.length; i++) {
            TextView label = settings.getView().findViewById(ids[i]);
            assertEquals(names[i], label.getText().toString());
            // 商品名稱靠左，其餘置中：每個字串在前一個之後，中間有空隙
            float width = label.getPaint().measureText(names[i]);
            // The first label is left-aligned, so its text starts after the left padding. The
            // others are centred: start = left + (width − textWidth) / 2. For example, left 300,
            // width 200 and text width 80 give a start of 360 and an end of 440.
            float start = i == 0 ? label.getLeft() + label.getPaddingLeft() : label.getLeft() + (label.getWidth() - width) / 2;
            // The comparison is strict, so two texts that touch also fail.
            assertTrue(names[i] + " starts at " + start + ", the label before ends at " + end, start > end);
            end = start + width;
        }
        screenshot("alert-header");
    }
}
