/*
 * Checks that a map of Long values written by putPrimitiveHashMap is read back by
 * getPrimitiveHashMap, asked for Long.class, as an equal map.
 */
package com.drateto.securities.utility;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleUtilityTest {

    /** 以基本型別表存入 Bundle 的 Long 值，讀回時仍是原本的 Long。 */
    @Test
    public void longValuesComeBackAsTheSameLong() {
        Map<String, Long> times = new LinkedHashMap<>();
        // 1700000000123 is beyond the int range, so a value narrowed on the way would not compare
        // equal.
        times.put("T", 1700000000123L);
        Bundle bundle = new Bundle();

        BundleUtility.putPrimitiveHashMap(bundle, "TIMES", times);

        assertEquals(times, BundleUtility.getPrimitiveHashMap(bundle, "TIMES", Long.class));
    }
}
