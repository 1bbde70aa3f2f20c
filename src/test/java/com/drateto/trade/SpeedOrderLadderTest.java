/*
 * Checks how the speed-order screen builds its price ladder and formats order prices. setUp
 * registers a stock tick table under market type "01" before every test, and the stock helper
 * builds items with that same market type, so SpeedOrderHelper.initialPriceList steps prices by
 * that table. The ladder tests read helper.mPriceList top to bottom, highest price first, through
 * the values helper. The remaining tests cover WT0002 order replies, TradeHelper.trimTailZero and
 * the limit flag of PriceSeekBar.
 */
package com.drateto.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drateto.securities.object.TickType;
import com.drateto.securities.tpparser.WT0002;
import com.drateto.securities.utility.TradeHelper;
import com.drateto.securities.utility.TickInfoUtil;
import com.drateto.trade.speedorder.helper.SpeedOrderHelper;
import com.drateto.trade.speedorder.model.Price;
import com.drateto.trade.widget.PriceSeekBar;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 閃電下單價格階梯：依檔位表跨檔換升降單位，止於漲跌停，兩端為界 */
@RunWith(RobolectricTestRunner.class)
public class SpeedOrderLadderTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A real Activity is built because SpeedOrderHelper and PriceSeekBar both take one in
        // their constructors.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 與登入時載入的 res/raw/price_scale_stock.txt 同一張證券檔位表
        TickInfoUtil.getInstance().addTickInfo("01",
                "0,10,0.01;10,50,0.05;50,100,0.1;100,500,0.5;500,1000,1;1000,999999,5", TickType.STOCK);
    }

    /**
     * Sets the last deal equal to the previous close, so the ladder centre in the first ladder
     * test is 505 whichever of the two the helper reads.
     */
    private static STKItem stock(String yClose, String up, String down) {
        STKItem stk = new STKItem();
        stk.code = "2330";
        stk.marketType = "01";
        stk.type = "00";
        stk.yClose = yClose;
        stk.deal = yClose;
        stk.upPrice = up;
        stk.downPrice = down;
        return stk;
    }

    private static List<String> values(List<Price> prices) {
        List<String> list = new ArrayList<>();
        for (Price p : prices) list.add(p.priceValue);
        return list;
    }

    /** 閃電下單的委託回覆 (WT0002)：沒有小數點的委託價與市價交易值照原樣，不去掉個位的 0 */
    @Test
    public void wholeNumberOrderPriceKeepsItsZeros() {
        // The L field becomes orderPrice and the M field becomes delegateOnlyVolume; the whole
        // numbers "10" and "1000" keep their zeros, while the decimal "14.6500" loses its trailing
        // zeros.
        WT0002.Contract contract = new WT0002().parseContract("|>AA0001|>CB|>D2000|>L10|>M1000");
        assertEquals("10", contract.orderPrice);
        assertEquals("1000", contract.delegateOnlyVolume);
        assertEquals("14.65", new WT0002().parseContract("|>L14.6500").orderPrice);
    }

    /** 閃電下單的回報價格 (3085 與主動回報)：小數尾的 0 去掉，整數與旗標價 (市價 M、漲停 #9) 照原樣 */
    @Test
    public void reportPriceDropsTrailingDecimalZeros() {
        assertEquals("1000", TradeHelper.trimTailZero("1000.00"));
        assertEquals("14.65", TradeHelper.trimTailZero("14.6500"));
        assertEquals("1000", TradeHelper.trimTailZero("1000"));
        assertEquals("M", TradeHelper.trimTailZero("M"));
        assertEquals("#9", TradeHelper.trimTailZero("#9"));
    }

    @Test
    public void ladderStepsByTheBandAndEndsAtTheLimits() {
        SpeedOrderHelper helper = new SpeedOrderHelper(activity, SpeedOrderMarket.STOCK);
        helper.initialPriceList(stock("505", "555", "455"));
        List<String> ladder = values(helper.mPriceList);

        // 由高到低：漲停 555 在最上，跌停 455 在最下，兩端為界
        assertEquals("555", ladder.get(0));
        assertEquals("455", ladder.get(ladder.size() - 1));
        assertTrue(helper.mPriceList.getFirst().isBound);
        assertTrue(helper.mPriceList.getLast().isBound);
        // 500 以上一檔 1 元，500 以下換 0.5 元：500 的下一檔是 499.5
        int at500 = ladder.indexOf("500");
        assertEquals("501", ladder.get(at500 - 1));
        assertEquals("499.5", ladder.get(at500 + 1));
        // 51 檔 (506~555) + 基準 505 + 5 檔 (504~500) + 89 檔 (499.5~455)
        assertEquals(51 + 1 + 5 + 89, ladder.size());
        assertEquals("505", helper.mPriceCenter.priceValue);
    }

    @Test
    public void withoutLimitsTheLadderIsNotCutAtTheQuotedLimitPrices() {
        SpeedOrderHelper helper = new SpeedOrderHelper(activity, SpeedOrderMarket.STOCK);
        // 漲停 9999.95 以上視為無漲跌停：一次取 200 檔，不在 555 停
        helper.initialPriceList(stock("505", "9999.95", "0.01"));
        assertFalse(helper.hasLimitUpDown(stock("505", "9999.95", "0.01")));
        // The total is 401 rows: 200 on each side of the 505 centre, with neither end marked as a
        // bound.
        assertEquals(200 + 1 + 200, helper.mPriceList.size());
        assertFalse(helper.mPriceList.getFirst().isBound);
    }

    @Test
    public void priceSeekBarHasLimitsOnlyWhenBothEndsAreLimited() {
        PriceSeekBar bar = new PriceSeekBar(activity);
        bar.init(PriceSeekBar.MODE_SO_OR_MODE_FO_V2);
        // Only this first call, market "01" with 555 and 455, reports limits; raising the up price
        // to 9999.95 or switching the market to "06" each clears the flag.
        bar.SetInfo("01", "2330", "505", "555", "455", "0");
        assertTrue(bar.getLimitUpDown());
        bar.SetInfo("01", "2330", "505", "9999.95", "455", "0");
        assertFalse(bar.getLimitUpDown());
        bar.SetInfo("06", "2330", "505", "555", "455", "0");
        assertFalse(bar.getLimitUpDown());
    }
}
