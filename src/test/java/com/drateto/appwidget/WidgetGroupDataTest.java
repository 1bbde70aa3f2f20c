/*
 * Checks how WidgetGroupData merges group quotes over successive parses. setTotalStks fixes the
 * order and reports whether the list changed. The first parse creates one entry per listed stock
 * in that order, with a blank price for any stock the reply lacks. Later parses mark only the
 * stocks whose quote came back changed.
 */
package com.drateto.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetGroupDataTest {

    /**
     * Builds one quote object in which the name equals the id; only the trade time t and the price
     * d vary between calls.
     */
    private static String stk(String sid, String t, String d) {
        return "{\"sid\":\"" + sid + "\",\"mid\":\"0\",\"n\":\"" + sid + "\",\"t\":\"" + t + "\",\"d\":\"" + d
                + "\",\"c\":\"10.00\",\"chg\":\"+0.10\",\"chgp\":\"1.00%\"}";
    }

    /** 群組報價：第一次依群組順序排好、缺的補空白；之後只更新有回來且有變的股票。 */
    @Test
    public void quotesFollowGroupOrderAndOnlyChangedOnesAreMarked() throws Exception {
        WidgetGroupData group = new WidgetGroupData();
        assertTrue(group.setTotalStks(Arrays.asList("1101", "2330", "2317")));

        group.parse(new JSONObject("{\"time\":\"09:00:05\",\"stk\":[" + stk("2330", "09:00:05", "590.00") + ","
                + stk("1101", "09:00:03", "40.00") + "]}"), false);
        // Three entries although the reply held two, because the missing 2317 is filled with an
        // empty price.
        assertEquals(3, group.size());
        assertEquals("1101", group.get(0).getSID());
        assertEquals("2330", group.get(1).getSID());
        assertEquals("2317", group.get(2).getSID());
        assertEquals("", group.get(2).getPrice());
        assertEquals("09:00:05", group.getUpdateTime());

        // 第二次：1101 沒變、2330 成交價變了、2317 沒回來
        group.parse(new JSONObject("{\"time\":\"09:00:10\",\"stk\":[" + stk("1101", "09:00:03", "40.00") + ","
                + stk("2330", "09:00:09", "591.00") + "]}"), false);
        // 1101 came back with the same time and price, so it is not marked changed; 2317 did not
        // come back at all.
        assertFalse(group.get(0).isDataChanged());
        assertTrue(group.get(1).isDataChanged());
        assertEquals("591.00", group.get(1).getPrice());
        assertFalse(group.get(2).isDataChanged());
        assertEquals("09:00:10", group.getUpdateTime());

        // 同樣的清單不重設；順序不同就重來
        assertFalse(group.setTotalStks(Arrays.asList("1101", "2330", "2317")));
        assertTrue(group.setTotalStks(Arrays.asList("2330", "1101", "2317")));
        // A reordered list resets the data, leaving no entries until the next parse.
        assertEquals(0, group.size());
    }
}
