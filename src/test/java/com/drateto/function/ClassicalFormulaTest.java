/*
 * Checks the numbers that the classical chart formulas from FormulaFactory compute over small,
 * hand-built bar series. Each test builds its bars with bars(). It then gets a calculated formula
 * from formula(), which looks the formula up by id, sets cycle set 0, attaches the data and
 * asserts that calculate() succeeded. The assertions then read getResult(line)[line][bar], the
 * bar-info strings or the cycle in use. The expected values are traced in each test's own comment.
 */
package com.drateto.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drateto.function.classical.td.FormulaFactory;
import com.drateto.function.classical.td.formula.IFormula;
import com.drateto.variable.object.DiagramData;

import org.junit.Test;

/** The classical chart's formulas (classical/td/formula), as FormulaFactory makes them for TDViewV2. */
public class ClassicalFormulaTest {

    /** bars of hi/low/close (open = close) */
    private static DiagramData bars(double[][] hlc) {
        // Every bar's open equals its close, and volume is 1000 plus the bar's index, so no two
        // bars share a volume.
        DiagramData data = new DiagramData();
        data.count = hlc.length;
        data.open = new double[hlc.length];
        data.hi = new double[hlc.length];
        data.low = new double[hlc.length];
        data.close = new double[hlc.length];
        data.volume = new long[hlc.length];
        for (int i = 0; i < hlc.length; i++) {
            data.hi[i] = hlc[i][0];
            data.low[i] = hlc[i][1];
            data.close[i] = data.open[i] = hlc[i][2];
            data.volume[i] = 1000 + i;
        }
        return data;
    }

    /**
     * The id is passed through as given: the KD test uses both "kd" and "KD". A null cycle is
     * passed straight to setAnalysisCycle, and the KD test expects the default 9,3,3 in that case.
     */
    private static IFormula formula(String id, int[] cycle, DiagramData data) {
        IFormula f = FormulaFactory.getInstance(id);
        // The cycle goes into slot 0, and the data is attached before calculate(). The id doubles
        // as the failure message when calculate() returns false.
        f.setAnalysisCycle(0, cycle);
        f.setData(data);
        assertTrue(id, f.calculate());
        return f;
    }

    @Test
    public void kdSmoothsRsvFromFiftyLikeTheChart() {
        // same bars as ChartFormulaTest: bar 2 K 58.33 D 52.78, bar 3 K 59.72 D 55.09
        IFormula kd = formula("kd", new int[]{3, 3, 3}, bars(new double[][]{{10, 8, 9}, {11, 9, 10}, {12, 10, 11}, {13, 11, 11.5}}));
        assertEquals("KD", kd.getName());
        double[][] r = kd.getResult(0);
        // r[0] is the K line and r[1] is the D line, indexed by bar. At bar 2 the expected values
        // are K 58.33 and D 52.78.
        assertEquals(58.33, r[0][2], 0.01);
        assertEquals(52.78, r[1][2], 0.01);
        assertArrayEquals(new String[]{"K3:59.72", "D3:55.09"}, kd.getSearchTickBarInfo(3));
        // 沒給週期時用預設 9,3,3
        assertArrayEquals(new int[]{9, 3, 3}, formula("KD", null, bars(new double[][]{{1, 1, 1}})).getAnalysisCycle());
    }

    @Test
    public void macdGivesDifSignalAndOscByIndex() {
        // P = (H+L+2C)/4 = 10, 12; EMA(2) 10 -> 11.33, EMA(4) 10 -> 10.8; DIF 0.53; MACD(3) 0 -> 0.27; OSC 0.27
        IFormula macd = formula("MACD", new int[]{2, 4, 3}, bars(new double[][]{{10, 10, 10}, {12, 12, 12}}));
        // The result index selects the line: 1 is DIF, 0 is the signal (MACD) and 2 is OSC. Bar 1
        // gives DIF 11.33 − 10.8 = 0.53, and both the signal and OSC are 0.27.
        assertEquals(0.5333, macd.getResult(1)[0][1], 0.001);
        assertEquals(0.2667, macd.getResult(0)[0][1], 0.001);
        assertEquals(0.2667, macd.getResult(2)[0][1], 0.001);
        // At bar 0 both EMAs start from the same P of 10, so DIF is exactly 0.
        assertEquals(0, macd.getResult(1)[0][0], 0.0);
    }

    @Test
    public void mtmAverageStartsAtTheFirstFullWindow() {
        // closes 10, 11, 13, 16, 20: MTM(2) 3, 5, 7 from bar 2; its 2-bar average is first full at bar 3: (3+5)/2 = 4
        double[][] r = formula("MTM", new int[]{2, 2}, bars(new double[][]{{10, 10, 10}, {11, 11, 11}, {13, 13, 13}, {16, 16, 16}, {20, 20, 20}})).getResult(0);
        // Row 1 holds the 2-bar average of MTM. Bar 3 gives (3+5)/2 = 4 and bar 4 gives (5+7)/2 =
        // 6, which is why an exact zero tolerance is used.
        assertEquals(4, r[1][3], 0.0);
        assertEquals(6, r[1][4], 0.0);
    }

    @Test
    public void rsiOfAFlatSeedIsFifty() {
        // no rise and no fall in the first 2 changes: neutral 50, as the later flat bars give
        double[][] r = formula("RSI", new int[]{2}, bars(new double[][]{{10, 10, 10}, {10, 10, 10}, {10, 10, 10}, {10, 10, 10}})).getResult(0);
        // Every bar is flat, so both the seeded value at bar 2 and the next bar come out as
        // exactly 50.
        assertEquals(50, r[0][2], 0.0);
        assertEquals(50, r[0][3], 0.0);
    }
}
