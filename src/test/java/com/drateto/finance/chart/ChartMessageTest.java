/*
 * Checks ChartMessageUtility's message table and Utility's volume formatting under Robolectric.
 * The table is loaded once and then cached, so tearDown clears it after each test, and the first
 * test also clears it before each load. A MSG.txt file in private app storage, when present, is
 * merged over the built-in messages.
 */
package com.drateto.finance.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.drateto.finance.chart.tools.ChartMessageUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ChartMessageTest {

    @After
    public void tearDown() {
        // Clears the cached table so the next test loads it afresh instead of seeing this test's
        // overrides.
        ChartMessageUtility.clearAll();
    }

    @Test
    public void privateMsgFileOverridesTheRawMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ChartMessageUtility.clearAll();
        assertEquals("日", ChartMessageUtility.initMessageProperties(context).getProperty("DAY"));

        // MODE_PRIVATE writes into the app's own files directory, which is where the loader reads
        // its overrides from.
        FileOutputStream out = context.openFileOutput("MSG.txt", Context.MODE_PRIVATE);
        // 只認「鍵;值」一個分號的行
        out.write("DAY;日線\r\nHOUR;a;b\r\nnot a pair\r\n".getBytes("UTF-8"));
        out.close();
        // Without this clear, the earlier cached table would be returned and the file never read.
        ChartMessageUtility.clearAll();
        Properties p = ChartMessageUtility.initMessageProperties(context);
        assertEquals("日線", p.getProperty("DAY"));
        // The HOUR line has two separators, so it is skipped and the built-in value stays.
        assertEquals("時", p.getProperty("HOUR"));
        // 已載入後不再讀檔
        assertSame(p, ChartMessageUtility.initMessageProperties(null));
    }

    @Test
    public void volumeTurnsIntoTenThousandsAndHundredMillions() {
        ChartMessageUtility.initMessageProperties(RuntimeEnvironment.getApplication());
        assertEquals("--", Utility.formatVolumnStyle("0"));
        assertEquals("999999", Utility.formatVolumnStyle("999999"));
        // 12345678 / 10000 = 1234.5678, shown as 1234 with the fraction dropped.
        assertEquals("1234萬", Utility.formatVolumnStyle("12345678"));
        // 截斷不進位
        assertEquals("1.23億", Utility.formatVolumnStyle("123456789"));
        // 12345678901 / 100000000 = 123.45..., shown here as 123 with no decimals.
        assertEquals("123億", Utility.formatVolumnStyle("12345678901"));
    }
}
