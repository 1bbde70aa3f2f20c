/*
 * Tests the after-market chart layers fed from AfterData: the label text for the selected day and
 * the value scale measured over the loaded days. setUp loads the message table before any layer
 * formats its text. The rows helper feeds two value columns per day to InvestmentIO. scaleOf feeds
 * one column per day to any TechFormula and returns the scale that measureValueScale fills in.
 */
package com.drateto.finance.chart.after;

import static org.junit.Assert.assertEquals;

import com.drateto.finance.chart.ChartData.Frequency;
import com.drateto.finance.chart.Layout;
import com.drateto.finance.chart.TimeScale;
import com.drateto.finance.chart.ValueScale;
import com.drateto.finance.chart.data.AfterData;
import com.drateto.finance.chart.formula.TechFormula;
import com.drateto.finance.chart.tools.ChartMessageUtility;
import com.drateto.variable.object.STKItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AfterMarketTest {

    @Before
    public void setUp() {
        ChartMessageUtility.initMessageProperties(RuntimeEnvironment.getApplication());
    }

    private static AfterData rows() {
        // The last argument matches the number of value columns after the date in each row: 2
        // here, 1 in the one-column helpers.
        AfterData data = new AfterData(Frequency.Day, "2330", 2);
        // 第一欄是日期，之後才是持股與增減
        data.add(20240102L, new String[] {"20240102", "1500", "-20"});
        data.add(20240103L, new String[] {"20240103", "1480.5", "x"});
        // This row repeats the previous key, and the test expects it to be dropped, so the last
        // day keeps 1480.5 and x.
        data.add(20240103L, new String[] {"20240103", "9", "9"});
        return data;
    }

    @Test
    public void holdingsShowInLotsAndIndexesInHundredMillions() {
        InvestmentIO io = new InvestmentIO();
        io.onDataInit(rows());
        TimeScale ts = new TimeScale();

        // A fresh TimeScale has no selection, and the last day's holding of 1480.5 is shown.
        assertEquals("投信持股:1480.5張", io.getAdvValue(0, ts));
        // 無法解析的值記為 0；同日期的第二筆不收
        assertEquals("持股增減:0張", io.getAdvValue(1, ts));
        // select = 0 picks the first day, whose change is -20.
        ts.select = 0;
        assertEquals("持股增減:-20張", io.getAdvValue(1, ts));
        // Holdings fell from 1500 on the first day to 1480.5 on the last, and the trend reported
        // is -1.
        assertEquals(-1, io.getAdvTend(0, new TimeScale()));

        // 加權、櫃買指數改用億為單位
        STKItem index = new STKItem();
        // With this index code set and ts.select still 0, the first day's 1500 is shown in hundred
        // millions instead of lots.
        index.code = "POW00";
        io.setStk(index);
        assertEquals("投信持股:1500億", io.getAdvValue(0, ts));
    }

    @Test
    public void aSingleDayScalesToItsOwnValue() {
        // 只有一天的資料時，刻度依該日的量，而非 0..1
        assertEquals(1500, scaleOf(new DayTradingAmount(), "1500").max, 0);
    }

    @Test
    public void anUpdateWithAnUnpublishedDayKeepsTheOtherDays() {
        AfterData days = new AfterData(Frequency.Day, "2330", 1);
        days.add(20240102L, new String[] {"20240102", "1500"});
        days.add(20240103L, new String[] {"20240103", ""});
        DayTradingAmount amount = new DayTradingAmount();

        // 更新時最後一天尚未公布：前一天照常顯示，未公布的一天記為 0
        amount.onDataChange(days, 1);
        TimeScale ts = new TimeScale();
        ts.select = 0;
        assertEquals("當沖量:1500張", amount.getAdvValue(0, ts));
        ts.select = 1;
        assertEquals("當沖量:0張", amount.getAdvValue(0, ts));
    }

    /**
     * The helper gives each value its own day with consecutive keys, initializes the layer, and
     * measures on a 300-wide layout with 6-pixel units, which is 300 / 6 = 50 units.
     */
    private static ValueScale scaleOf(TechFormula layer, String... values) {
        AfterData days = new AfterData(Frequency.Day, "2330", 1);
        for (int i = 0; i < values.length; i++) {
            // The key and the first column hold the same number, and each day is one above the
            // previous one.
            days.add(20240102L + i, new String[] {String.valueOf(20240102L + i), values[i]});
        }
        layer.onDataInit(days);
        Layout layout = new Layout();
        layout.width = 300;
        TimeScale ts = new TimeScale();
        ts.unitWidth = 6;
        ValueScale scale = new ValueScale();
        layer.measureValueScale(layout, layout, ts, scale);
        return scale;
    }

    @Test
    public void netSellingBarsFitTheScale() {
        for (TechFormula layer : new TechFormula[] {new BearishDeal(), new BullishDeal()}) {
            // 全為賣超、且賣超大於其他日時，刻度依絕對值最大者上下對稱，上限在下限之上
            ValueScale scale = scaleOf(layer, "-100", "-300");
            // The larger absolute value, 300, sets both bounds, giving max 300 and min -300.
            assertEquals(300, scale.max, 0);
            assertEquals(-300, scale.min, 0);
        }
    }
}
