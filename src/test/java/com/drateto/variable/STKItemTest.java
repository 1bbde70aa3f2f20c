/*
 * Checks STKItem, the quote item passed between screens, in four ways: a Parcelable round trip,
 * market classification from marketType and code, the choice of trading code, and copying and
 * updating through STKItemUtility. Each test builds its items from scratch and sets only the
 * fields it checks.
 */
package com.drateto.variable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.STKItemUtility;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class STKItemTest {

    /** 商品放進 Bundle 傳給下一個畫面(Parcelable)後，解析器填的欄位都在 */
    @Test
    public void survivesAParcelRoundTrip() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.name = "台積電";
        item.marketType = "01";
        item.deal = "1050";
        item.name2 = new String[]{"台積", "電"};
        item.buyPrice5 = new String[]{"1045", "1040"};
        item.tick = new ArrayList<String[]>();
        // The tick row contains a null, which must survive the parcel as a null inside the array.
        item.tick.add(new String[]{"09:00", "1050", "1050", "1045", "12", null, "NO"});
        item.modifyTickData = true;
        item.stockActiveFlags = new boolean[]{true, false, false, false, false, false, false, false, false};
        item.nData = new int[]{1, -66};
        item.nSize = 2;
        // specialTag already exists on a new item, so values go straight into it.
        item.specialTag.putString("I_E3", "1000");
        item.emergingRecommendSecurities = new String[][]{{"9800", "元大"}};

        Bundle bundle = new Bundle();
        bundle.putParcelable("stk", item);
        // Flattens the Bundle to a Parcel and reads it back, as happens when it crosses to another
        // screen.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Resets the position to 0 so that reading starts at the beginning of what was written.
        parcel.setDataPosition(0);
        // STKItem's class loader is passed so the Bundle can recreate the STKItem it holds.
        Bundle read = parcel.readBundle(STKItem.class.getClassLoader());
        parcel.recycle();
        STKItem copy = read.getParcelable("stk");

        assertEquals("2330", copy.code);
        assertEquals("台積電", copy.name);
        assertEquals("1050", copy.deal);
        assertArrayEquals(item.name2, copy.name2);
        assertArrayEquals(item.buyPrice5, copy.buyPrice5);
        assertEquals(1, copy.tick.size());
        assertArrayEquals(item.tick.get(0), copy.tick.get(0));
        assertTrue(copy.modifyTickData);
        assertArrayEquals(item.stockActiveFlags, copy.stockActiveFlags);
        assertArrayEquals(item.nData, copy.nData);
        assertEquals(2, copy.nSize);
        assertEquals("1000", copy.specialTag.getString("I_E3"));
        assertEquals("元大", copy.emergingRecommendSecurities[0][1]);
        // pushFlag and stkKey are never set above, yet both must be non-null after reading.
        assertTrue(copy.pushFlag != null && copy.stkKey != null);
    }

    /** 市場別與代碼決定商品歸類 */
    @Test
    public void classifiesMarkets() {
        STKItem osf = new STKItem();
        osf.code = "CLF6.IF";
        osf.marketType = "10";
        // For ".IF" and ".IO" codes the code alone decides: oso has no marketType and still counts
        // as overseas, and only the ".IO" item is an option.
        assertTrue(STKItem.isOverseasItem(osf));
        assertFalse(STKItem.isOSOption(osf));

        STKItem oso = new STKItem();
        oso.code = "ESH6C5000.IO";
        assertTrue(STKItem.isOverseasItem(oso));
        assertTrue(STKItem.isOSOption(oso));

        STKItem hk = new STKItem();
        hk.code = "0700.HK";
        hk.marketType = "09";
        assertTrue(STKItem.isHkItem(hk));
        assertFalse(STKItem.isUSItem(hk));
        // A ".HK" code with marketType "09" counts as Hong Kong, not as US and not as overseas.
        assertFalse(STKItem.isOverseasItem(hk));

        // "07" 同時是權證與上海：只有 .SH 代碼才算陸股
        STKItem warrant = new STKItem();
        warrant.code = "030001";
        warrant.marketType = "07";
        // Both items use "07", but only the code ending in ".SH" is classed as China.
        assertFalse(STKItem.isChinaItem(warrant));
        STKItem sh = new STKItem();
        sh.code = "600519.SH";
        sh.marketType = "07";
        assertTrue(STKItem.isChinaItem(sh));

        STKItem txo = new STKItem();
        txo.marketType = "04";
        assertTrue(STKItem.isTWOption(txo));
    }

    /** 下單代碼：有 I_1 用 I_1，沒有用商品代號 */
    @Test
    public void tradingIdComesFromSpecialTagOrCode() {
        STKItem item = new STKItem();
        item.code = "TXFA6";
        // Returns "TXFA6" first, then "TXF202601" once I_1 has been added.
        assertEquals("TXFA6", item.getTradingIDCode());
        item.specialTag.putString("I_1", "TXF202601");
        assertEquals("TXF202601", item.getTradingIDCode());
    }

    /** STKItemUtility.copyItem 讀寫的欄位都在 STKItem，複本的 tick 是新的陣列 */
    @Test
    public void copyItemDeepCopiesTicks() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.tick = new ArrayList<String[]>();
        item.tick.add(new String[]{"09:00", "1050"});
        STKItem copy = new STKItem();
        STKItemUtility.copyItem(copy, item);
        // Changing the copy's tick row must leave the source at "1050", which shows that copyItem
        // creates new tick arrays instead of sharing them.
        copy.tick.get(0)[1] = "1055";
        assertEquals("1050", item.tick.get(0)[1]);
        assertEquals("2330", copy.code);
    }

    /** 同日推播的總量由 999 進到 1000 張：是較新的報價，成交價與總量都更新 */
    @Test
    public void sameDayPushWhoseVolumeGainsADigitIsKept() {
        STKItem item = new STKItem();
        item.code = "2330";
        item.date = "20261218";
        item.deal = "1050";
        item.volume = "999";
        STKItem push = new STKItem();
        push.code = "2330";
        push.date = "20261218";
        push.deal = "1055";
        push.volume = "1000";
        // With the same date and a volume going from three digits to four, the push must still
        // count as newer; the third argument is passed as true.
        STKItemUtility.updateItem(item, push, true);
        assertEquals("1055", item.deal);
        assertEquals("1000", item.volume);
    }
}
