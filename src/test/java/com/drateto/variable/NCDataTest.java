/*
 * Checks that NCData.appendSmallRDXPushData adds a pushed deal price as a new point of the small
 * chart without changing the volume maximum. The data starts with a single point at 580 with
 * volume 2, and then a push at 581.5 arrives.
 */
package com.drateto.variable;

import static org.junit.Assert.assertEquals;

import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NCDataTest {

    /** 小 K 推播只帶成交價：價格的高低跟著它，成交量上限仍是查詢來的量 (推播點的量存 0) */
    @Test
    public void smallKPushWithADecimalDealKeepsTheMaxVolume() {
        NCData data = new NCData();
        data.range = new ArrayList<>(Arrays.asList("0900", "1330"));
        data.close = new ArrayList<>(Arrays.asList(580.0));
        data.closeText = new ArrayList<>(Arrays.asList("580"));
        data.volume = new ArrayList<>(Arrays.asList(2f));
        data.volumeText = new ArrayList<>(Arrays.asList("2"));
        data.maxPrice = 580;
        data.minPrice = 580;
        data.maxVolume = 2f;
        data.maxVolumeText = "2";
        STKItem item = new STKItem();
        item.smallRTDDate = "20261219";
        item.smallRTDTime = "09:01";
        item.smallRTDDeal = "581.5";

        // The push carries only a date, a time and a deal, so close gains a second entry of 581.5
        // and maxPrice rises from 580 to 581.5, while maxVolume and its text stay at 2.
        data.appendSmallRDXPushData(item);

        assertEquals(581.5, data.close.get(1), 0);
        assertEquals(581.5, data.maxPrice, 0);
        assertEquals(2f, data.maxVolume, 0);
        assertEquals("2", data.maxVolumeText);
    }
}
