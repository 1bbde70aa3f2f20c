/*
 * Computes chart indicators over small daily price series and checks the text each reports for a
 * selected bar. One pixel test also checks that a ChartView actually draws a KD line. The helper
 * quotes turns rows of high, low and close into a TradeData, and kd builds a KD layer from three
 * parameters. Each indicator receives data through onDataInit and is read through getAdvValue with
 * a TimeScale, whose select field picks the bar; -1 picks the last bar. Native graphics mode makes
 * drawing produce real pixels.
 */
package com.drateto.finance.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drateto.finance.chart.ChartData.Frequency;
import com.drateto.finance.chart.data.TradeData;
import com.drateto.finance.chart.formula.CCI;
import com.drateto.finance.chart.formula.CDP;
import com.drateto.finance.chart.formula.DMI;
import com.drateto.finance.chart.formula.KD;
import com.drateto.finance.chart.formula.MTM;
import com.drateto.finance.chart.formula.ParamDMI;
import com.drateto.finance.chart.formula.ParamKD;
import com.drateto.finance.chart.formula.ParamMTM;
import com.drateto.finance.chart.formula.ParamRSI;
import com.drateto.finance.chart.formula.RSI;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartFormulaTest {
    /**
     * Application context, set in setUp before any ChartView is built.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 圖表類別在靜態初始化時讀取訊息檔
        ChartMessageUtility.initMessageProperties(context);
    }

    /** 日線：hi/low/close 依序加入，時間 2024/01/02 起每日一筆 */
    private static TradeData quotes(double[][] hlc) {
        TradeData data = new TradeData(Frequency.Day, "2330", 2);
        for (int i = 0; i < hlc.length; i++) {
            double hi = hlc[i][0], low = hlc[i][1], close = hlc[i][2];
            // Open and close both take the close price. Each bar gets the next day number, so add
            // never sees a repeated or older time that it would merge or drop.
            data.add(20240102L + i, close, close, hi, low, 1000 + i);
        }
        return data;
    }

    private static KD kd(int duration, int rsvt, int kt) {
        ParamKD param = new ParamKD();
        // Parameters are set as strings, in the order duration, RSV smoothing and K smoothing.
        param.setValue(0, String.valueOf(duration));
        param.setValue(1, String.valueOf(rsvt));
        param.setValue(2, String.valueOf(kt));
        KD kd = new KD();
        kd.setParam(param);
        return kd;
    }

    @Test
    public void kdSmoothsRsvFromFiftyOverTheHighLowWindow() {
        KD kd = kd(3, 3, 3);
        // There are four bars, and the first full three-bar window covers bars 0 to 2, with a
        // lowest low of 8 and a highest high of 12.
        kd.onDataInit(quotes(new double[][] {{10, 8, 9}, {11, 9, 10}, {12, 10, 11}, {13, 11, 11.5}}));

        // bar 2: RSV = (11-8)/(12-8)*100 = 75, K = 50*2/3 + 75/3 = 58.33, D = 50*2/3 + 58.33/3 = 52.78
        TimeScale ts = new TimeScale();
        ts.select = 2;
        assertEquals("3K:58.33", kd.getAdvValue(0, ts));
        assertEquals("3D:52.78", kd.getAdvValue(1, ts));
        // last bar: RSV = (11.5-9)/(13-9)*100 = 62.5, K = 58.33*2/3 + 62.5/3 = 59.72, D = 52.78*2/3 + 59.72/3 = 55.09
        ts.select = -1;
        assertEquals("3K:59.72", kd.getAdvValue(0, ts));
        assertEquals("3D:55.09", kd.getAdvValue(1, ts));
        assertEquals(1, kd.getAdvTend(0, ts));
    }

    @Test
    public void chartViewDrawsTheKdLines() {
        double[][] hlc = new double[20][];
        for (int i = 0; i < hlc.length; i++) {
            // A sine wave over 20 bars makes highs and lows move both ways, so K varies instead of
            // staying flat.
            double c = 50 + 10 * Math.sin(i / 2.0);
            hlc[i] = new double[] {c + 2, c - 2, c};
        }
        ChartView view = new ChartView(context);
        view.setTimeLineVisibility(false);
        view.addLayer(kd(3, 3, 3));
        view.onDataInit(quotes(hlc), true);
        // An exact 300x200 measure and layout must come before draw, otherwise the view has no
        // size to plot into.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);

        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // K 線以第一個顏色畫出
        int kColor = Render.getColor(0);
        int found = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // Only exact colour matches are counted, so blended edge pixels are left out.
                if (bitmap.getPixel(x, y) == kColor) found++;
            }
        }
        assertTrue("K line pixels: " + found, found > 20);
    }

    @Test
    public void cdpLinesComeFromThePreviousBar() {
        CDP cdp = new CDP();
        cdp.onDataInit(quotes(new double[][] {{110, 100, 105}, {130, 90, 95}}));
        TimeScale ts = new TimeScale();
        ts.select = 1;
        // From the previous bar, with high 110, low 100 and close 105: CDP = (110+100+2*105)/4 =
        // 105, AH = 105+(110-100) = 115, NH = 2*105-100 = 110, NL = 2*105-110 = 100, AL = 105-10 =
        // 95.
        assertEquals("AH:115.00", cdp.getAdvValue(0, ts));
        assertEquals("NH:110.00", cdp.getAdvValue(1, ts));
        assertEquals("CDP:105.00", cdp.getAdvValue(2, ts));
        assertEquals("NL:100.00", cdp.getAdvValue(3, ts));
        assertEquals("AL:95.00", cdp.getAdvValue(4, ts));
        // 第一筆沒有前一日，維持 0
        ts.select = 0;
        assertEquals("CDP:0.00", cdp.getAdvValue(2, ts));
    }

    @Test
    public void rsiSeedUsesEveryChangeOfThePeriod() {
        ParamRSI param = new ParamRSI();
        // Value 0 is the period 2 that appears in the 2T label.
        param.setValue(0, "2");
        param.setValue(1, "3");
        RSI rsi = new RSI();
        rsi.setParam(param);
        rsi.onDataInit(quotes(new double[][] {{10, 10, 10}, {11, 11, 11}, {10, 10, 10}, {11, 11, 11}}));
        TimeScale ts = new TimeScale();
        // bar 2: one rise and one fall of 1 give 50; bar 3: up 0.75, down 0.25 give 75
        ts.select = 2;
        assertEquals("2T:50.00", rsi.getAdvValue(0, ts));
        ts.select = 3;
        assertEquals("2T:75.00", rsi.getAdvValue(0, ts));
    }

    @Test
    public void cciMeanDeviationIsTakenFromTheCurrentAverage() {
        CCI cci = new CCI();
        cci.onDataInit(quotes(new double[][] {{11, 9, 10}, {12, 10, 11}, {14, 11, 13}, {13, 11, 12}}));
        TimeScale ts = new TimeScale();
        // typical prices 10, 11, 12.67: average 11.22, mean deviation 0.96, CCI 100
        ts.select = 2;
        assertEquals("3T:100.00", cci.getAdvValue(0, ts));
        ts.select = 3;
        // Bar 3: typical prices 11, 12.67 and 12 average 11.89, with a mean deviation of 0.59, so
        // CCI = (12-11.89)/(0.015*0.59) = 12.5.
        assertEquals("3T:12.50", cci.getAdvValue(0, ts));
    }

    @Test
    public void dmiOfFlatPricesIsZeroNotNaN() {
        ParamDMI param = new ParamDMI();
        param.setValue(0, "2");
        DMI dmi = new DMI();
        dmi.setParam(param);
        // 停牌多日：高低收都不變，真實波幅為 0
        double[][] flat = new double[6][];
        for (int i = 0; i < flat.length; i++) flat[i] = new double[] {10, 10, 10};
        dmi.onDataInit(quotes(flat));
        TimeScale ts = new TimeScale();
        // With every range at zero, +DI, -DI and ADX would each divide zero by zero, yet each is
        // expected to read 0.00 rather than NaN.
        assertEquals("+DI2:0.00", dmi.getAdvValue(0, ts));
        assertEquals("-DI2:0.00", dmi.getAdvValue(1, ts));
        assertEquals("ADX2:0.00", dmi.getAdvValue(2, ts));
    }

    @Test
    public void mtmAverageStartsAtTheFirstFullWindow() {
        ParamMTM param = new ParamMTM();
        param.setValue(0, "2");
        param.setValue(1, "2");
        MTM mtm = new MTM();
        mtm.setParam(param);
        mtm.onDataInit(quotes(new double[][] {{10, 10, 10}, {11, 11, 11}, {13, 13, 13}, {16, 16, 16}, {20, 20, 20}}));
        TimeScale ts = new TimeScale();
        // MTM(2) 3, 5, 7 from bar 2; the first full 2-bar average is at bar 3: (3+5)/2 = 4
        ts.select = 3;
        // Index 1 is the average line; the MTM line itself is at index 0.
        assertEquals("MA2:4.00", mtm.getAdvValue(1, ts));
    }
}
