/*
 * Draws the after-hours charts onto bitmaps under Robolectric's native graphics and checks the
 * result by counting or sampling pixel colours. The bar and line charts take JSON with a root.item
 * array, one object per day, with the date in "a" and values as strings that may contain thousands
 * separators or be blank, plus arrays of series colours. onDraw then paints into a Canvas sized to
 * the chart or to the screen. Column hit-testing is checked by locating column backgrounds in
 * pixel row 2, tapping their midpoints, and comparing the item index returned by checkSelectItem
 * with the colour repainted under each column.
 */
package com.drateto.widget.nativeafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.nativeafter.old.NativeCommonLineChart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 盤後的置中上下長條圖與折線圖：setData 讀 root.item 後畫出各序列
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpDnAndLineChartTest {
    /**
     * Series colours passed to the charts and counted back in the bitmap.
     */
    private static final int GREEN = 0xFF00C000, RED = 0xFFE00000, BLUE = 0xFF0000E0;

    /**
     * The application context is enough, because the charts are drawn directly and never attached
     * to a window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts every pixel of exactly the given colour; anti-aliased edges in blended colours are
     * not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) found++;
            }
        }
        return found;
    }

    /** 一天的 b、c、d 三欄各畫一段：正值往上疊、負值往下 */
    @Test
    public void eachDayStacksItsThreeFields() throws Exception {
        NativeCommonCenterUpDnBarChart chart = new NativeCommonCenterUpDnBarChart(context);
        // initLayout runs before setData in each bar chart test here, and the bitmap is sized from
        // chartWidth and chartHeight after both calls.
        chart.initLayout();
        // One day in which b is positive with a thousands separator, c is negative and d is
        // positive; the colours map to b, c and d in order.
        chart.setData(new JSONObject("{\"root\":{\"item\":[{\"a\":\"11401/02\",\"b\":\"1,200\",\"c\":\"-300\",\"d\":\"500\"}]}}"),
                new int[] {GREEN, RED, BLUE});

        Bitmap bitmap = Bitmap.createBitmap(chart.chartWidth, chart.chartHeight, Bitmap.Config.ARGB_8888);
        chart.onDraw(new Canvas(bitmap));
        // More than 20 pixels of a colour shows that a segment was drawn, not just a stray pixel.
        assertTrue("b", count(bitmap, GREEN) > 20);
        assertTrue("c", count(bitmap, RED) > 20);
        assertTrue("d", count(bitmap, BLUE) > 20);
    }

    /** 左右兩軸都給資料時，右軸的 f、h、j 三條線也以其顏色畫出 */
    @Test
    public void rightAxisDrawsItsThreeLines() throws Exception {
        NativeCommonLineChart chart = new NativeCommonLineChart(context);
        int gray = 0xFF808080;
        // Items are listed newest first; the first colour array, all grey, is for the left axis,
        // and the second gives the right axis lines f, h and j their own colours.
        chart.setData(new JSONObject("{\"root\":{\"item\":["
                        + "{\"a\":\"11401/03\",\"f\":\"1,200\",\"h\":\"800\",\"j\":\"300\"},"
                        + "{\"a\":\"11401/02\",\"f\":\"1,000\",\"h\":\"900\",\"j\":\"100\"}]}}"),
                new int[] {gray, gray, gray}, new int[] {GREEN, RED, BLUE});

        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        chart.onDraw(new Canvas(bitmap));
        assertTrue("f", count(bitmap, GREEN) > 20);
        assertTrue("h", count(bitmap, RED) > 20);
        assertTrue("j", count(bitmap, BLUE) > 20);
    }

    /** 只有一天且其 f 欄空白：h、j 兩欄的點仍畫出 */
    @Test
    public void aBlankFirstFieldKeepsTheOtherPoints() throws Exception {
        NativeCommonLineChart chart = new NativeCommonLineChart(context);
        int gray = 0xFF808080;
        // f is an empty string, and it must not stop h and j from being plotted.
        chart.setData(new JSONObject("{\"root\":{\"item\":["
                        + "{\"a\":\"11401/02\",\"f\":\"\",\"h\":\"900\",\"j\":\"100\"}]}}"),
                new int[] {gray, gray, gray}, new int[] {GREEN, RED, BLUE});

        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        chart.onDraw(new Canvas(bitmap));
        assertTrue("h", count(bitmap, RED) > 20);
        assertTrue("j", count(bitmap, BLUE) > 20);
    }

    /**
     * The two column background colours: normal and selected.
     */
    private static final int SLOT = 0xFF171B1D, PICKED = 0xFF283338;

    /** 第 2 列像素上看得見的欄底 (一般或選取色)，由左至右，各為 {起, 迄} */
    private static java.util.List<int[]> slots(Bitmap bitmap) {
        java.util.List<int[]> found = new java.util.ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int c = bitmap.getPixel(x, 2);
            if (c != SLOT && c != PICKED) continue;
            // Extends the last run only when this pixel directly follows its end; otherwise a new
            // run starts.
            if (!found.isEmpty() && found.get(found.size() - 1)[1] == x - 1) found.get(found.size() - 1)[1] = x;
            else found.add(new int[] {x, x});
        }
        return found;
    }

    private static MotionEvent tapAt(int[] slot) {
        // Taps at the horizontal midpoint of a run at y=2, inside the column background.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (slot[0] + slot[1]) / 2f, 2, 0);
    }

    /** 三天的長條圖：點最左欄 (最舊一天) 後該欄亮起；再點最後一天右邊的空欄，仍是同一欄亮、同一天 */
    @Test
    public void aTappedBarStaysTheLitSlot() throws Exception {
        NativeCommonCenterUpDnBarChart chart = new NativeCommonCenterUpDnBarChart(context);
        chart.initLayout();
        chart.setData(new JSONObject("{\"root\":{\"item\":["
                        + "{\"a\":\"11401/03\",\"b\":\"300\",\"c\":\"200\",\"d\":\"100\"},"
                        + "{\"a\":\"11401/02\",\"b\":\"200\",\"c\":\"100\",\"d\":\"100\"},"
                        + "{\"a\":\"11401/01\",\"b\":\"100\",\"c\":\"100\",\"d\":\"50\"}]}}"),
                new int[] {GREEN, RED, BLUE});
        Bitmap bitmap = Bitmap.createBitmap(chart.chartWidth, chart.chartHeight, Bitmap.Config.ARGB_8888);
        chart.onDraw(new Canvas(bitmap));
        java.util.List<int[]> slots = slots(bitmap);
        // Twelve column backgrounds are visible, though only three days of data are given.
        assertEquals(12, slots.size());

        // Items are listed newest first, so the oldest day, 11401/01, is index 2 and is drawn in
        // the leftmost column.
        assertEquals("item 11401/01", 2, chart.checkSelectItem(tapAt(slots.get(0))));
        chart.onDraw(new Canvas(bitmap));
        // Redrawn after the tap, the leftmost column is now in the selected colour while column 2
        // keeps the normal one.
        assertEquals(PICKED, bitmap.getPixel((slots.get(0)[0] + slots.get(0)[1]) / 2, 2));
        assertEquals(SLOT, bitmap.getPixel((slots.get(2)[0] + slots.get(2)[1]) / 2, 2));

        // Run 10 lies to the right of the last day's column and holds no data; tapping it still
        // returns index 2 and keeps the same column lit.
        assertEquals("item 11401/01", 2, chart.checkSelectItem(tapAt(slots.get(10))));
        chart.onDraw(new Canvas(bitmap));
        assertEquals(PICKED, bitmap.getPixel((slots.get(0)[0] + slots.get(0)[1]) / 2, 2));
        assertEquals(SLOT, bitmap.getPixel((slots.get(2)[0] + slots.get(2)[1]) / 2, 2));
    }

    /** 三天的折線圖：點最左欄 (最舊一天) 後該欄亮起；再點最後一天右邊的空欄，仍是同一欄亮、同一天 */
    @Test
    public void aTappedColumnStaysTheLitColumn() throws Exception {
        NativeCommonLineChart chart = new NativeCommonLineChart(context);
        int gray = 0xFF808080;
        // Here the left axis gets the coloured series and the right axis the grey one, the reverse
        // of the earlier line chart test.
        chart.setData(new JSONObject("{\"root\":{\"item\":["
                        + "{\"a\":\"11401/03\",\"f\":\"1,200\",\"h\":\"800\",\"j\":\"300\"},"
                        + "{\"a\":\"11401/02\",\"f\":\"1,000\",\"h\":\"900\",\"j\":\"100\"},"
                        + "{\"a\":\"11401/01\",\"f\":\"1,100\",\"h\":\"700\",\"j\":\"200\"}]}}"),
                new int[] {GREEN, RED, BLUE}, new int[] {gray, gray, gray});
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        chart.onDraw(new Canvas(bitmap));
        java.util.List<int[]> slots = slots(bitmap);
        // Shows the same twelve-column layout as the bar chart.
        assertEquals(12, slots.size());

        assertEquals("item 11401/01", 2, chart.checkSelectItem(tapAt(slots.get(0))));
        chart.onDraw(new Canvas(bitmap));
        assertEquals(PICKED, bitmap.getPixel((slots.get(0)[0] + slots.get(0)[1]) / 2, 2));
        assertEquals(SLOT, bitmap.getPixel((slots.get(2)[0] + slots.get(2)[1]) / 2, 2));

        assertEquals("item 11401/01", 2, chart.checkSelectItem(tapAt(slots.get(10))));
        chart.onDraw(new Canvas(bitmap));
        assertEquals(PICKED, bitmap.getPixel((slots.get(0)[0] + slots.get(0)[1]) / 2, 2));
        assertEquals(SLOT, bitmap.getPixel((slots.get(2)[0] + slots.get(2)[1]) / 2, 2));
    }

    /** 籌碼圓餅圖分給九個持有人各 10%：第九塊也畫出 (八色輪用，第九塊用第一色) */
    @Test
    public void nineHoldersEachGetASlice() {
        NativeCommonCircleView circle = new NativeCommonCircleView(context);
        String[] shares = new String[9];
        // Nine equal shares of 10.00%, so each slice covers 36 degrees.
        java.util.Arrays.fill(shares, "10.00%");
        circle.setData(shares);
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        circle.onDraw(new Canvas(bitmap));

        // 圓心在 (寬/2, 高/2)，高為螢幕高的三分之一減兩個 14 單位的邊；第九塊由 12 點鐘起 288 度至 324 度
        int height = (int) UICalculator.getHeight(context) / 3 - (int) UICalculator.getRatioWidth(context, 14) * 2;
        // height*4/10 is integer division and truncates before a third of the 14-unit margin is
        // added.
        float r = height * 4 / 10 + UICalculator.getRatioWidth(context, 14) / 3f;
        // 306 is the middle of the ninth slice; adding 270 turns a clockwise angle from 12 o'clock
        // into Canvas's angle from 3 o'clock, with y growing downward.
        double angle = Math.toRadians(270 + 306);
        // A point at 0.8 of the radius along that angle lies well inside the ninth slice.
        int x = (int) (UICalculator.getWidth(context) / 2 + 0.8 * r * Math.cos(angle));
        int y = (int) (height / 2 + 0.8 * r * Math.sin(angle));
        // The sampled pixel in hex is used as the failure message, so a wrong colour shows its
        // value.
        assertEquals(Integer.toHexString(bitmap.getPixel(x, y)), 0xFFFFAF00, bitmap.getPixel(x, y));
    }
}
