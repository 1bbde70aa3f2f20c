/*
 * Checks how TradeData merges bars and marks time lines, and how ParamKD checks ranges and
 * survives a round trip through a string. setUp loads the chart message properties from the
 * application before each test.
 */
package com.drateto.finance.chart;

import static org.junit.Assert.assertEquals;

import com.drateto.finance.chart.ChartData.Frequency;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.ParamKD;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartDataTest {

    @Before
    public void setUp() {
        ChartMessageUtility.initMessageProperties(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sameTimeUpdatesOnlyWithMoreVolumeAndOlderBarsAreDropped() {
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        data.add(20240102L, 10, 10, 10, 10, 100);
        data.add(20240103L, 11, 11, 11, 11, 200);
        // 量較少的同時間更新是舊資料，不覆蓋
        data.add(20240103L, 9, 9, 9, 9, 150);
        assertEquals(11, data.getClose(1), 0);
        // 量不少於原值才覆蓋
        data.add(20240103L, 12, 12, 12, 12, 200);
        assertEquals(12, data.getClose(1), 0);
        // 比最後一筆舊的時間丟棄
        data.add(20240101L, 8, 8, 8, 8, 999);
        // The older bar is dropped, so the size stays 2 and the first close is still 10.
        assertEquals(2, data.size());
        assertEquals(10, data.getClose(0), 0);
        // 範圍外取值為 0
        assertEquals(0, data.getClose(2), 0);
    }

    @Test
    public void monthChangeMarksATimeLine() {
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        data.add(20240130L, 1, 1, 1, 1, 1);
        data.add(20240131L, 1, 1, 1, 1, 1);
        data.add(20240201L, 1, 1, 1, 1, 1);
        // Only the third bar starts a new month, so there is a single mark and it sits at index 2.
        assertEquals(1, data.getTimeLineList().size());
        assertEquals(2, data.getTimeLineList().get(0).index);
    }

    @Test
    public void paramKeepsValuesInRangeAndSurvivesFormatAndParse() {
        ParamKD param = new ParamKD();
        // 0 and 301 fall outside the accepted range and x is not a number, so each of these sets
        // returns false.
        assertEquals(false, param.setValue(0, "0"));
        assertEquals(false, param.setValue(0, "301"));
        assertEquals(false, param.setValue(0, "x"));
        assertEquals(true, param.setValue(0, "20"));
        // 13 以 -13 存入，讀回時還原
        param.setValue(2, "13");

        ParamKD loaded = new ParamKD();
        loaded.parse(param.format());
        assertEquals("20", loaded.getValue(0));
        // Value 1 was never set, so it loads as its default of 3.
        assertEquals("3", loaded.getValue(1));
        assertEquals("13", loaded.getValue(2));
    }
}
