package com.drateto.telegram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.drateto.telegram.object.AA5Dtrend;
import com.drateto.telegram.parser.PeterParser;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TNCData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the Peter answer format: rows 0x01, fields 0x02, key 0x03 value, "@" rows as list items.
 */
@RunWith(RobolectricTestRunner.class)
public class PeterParserTest {
    private static final String R = "\u0001", F = "\u0002", K = "\u0003";

    @Test
    public void objectFieldsListsAndItemRowsAreFilledByName() {
        String text = "date" + K + "20261212" + F + "maxPrice" + K + "600.5" + F + "count" + K + "2"
                + F + "range" + K + "n/a" + R
                + "@" + K + "tick" + F + "v" + K + "9,1,1,599,601,598,600,300" + R
                + "@" + K + "tick" + F + "v" + K + "9,2,2,600,602,600,601,120" + R;

        TNCData nc = PeterParser.parseObject(text, TNCData.class);

        assertEquals("20261212", nc.date);
        assertEquals(600.5, nc.maxPrice, 0);
        assertEquals(2, nc.count);
        assertNull(nc.range);
        assertEquals(2, nc.tick.length);
        assertEquals(601, nc.tick[1][TNCData.TICK_CLOSE], 0);
        assertEquals(120, nc.tick[1][TNCData.TICK_VOLUME], 0);

        AA5Dtrend trend = PeterParser.parserAA5Dtrend(null, "close" + K + "100" + F + "td5" + K + "20261211,20261212" + R
                + "@" + K + "tick" + F + "td" + K + "20261212" + F + "time" + K + "202612120905" + F + "high" + K + "101");
        assertEquals("20261211,20261212", trend.td5);
        assertEquals("101", trend.tick[0].high);
        assertNull(PeterParser.parseObject("", TNCData.class));
    }

    @Test
    public void sysLoginGivesIntCodeAndMarketArray() {
        byte[] data = ("CODE" + K + "888" + F + "MSG" + K + "歡迎" + F + "MARKET" + K + "TW,US" + F + "GUID" + K + "g-1")
                .getBytes(StandardCharsets.UTF_8);

        Bundle b = PeterParser.parseSysLogin(RuntimeEnvironment.getApplication(), data);

        assertEquals(888, b.getInt("CODE"));
        assertArrayEquals(new String[]{"TW", "US"}, b.getStringArray("MARKET"));
        assertEquals("歡迎", b.getString("MSG"));
        assertEquals("g-1", b.getString("GUID"));
    }

    @Test
    public void alertsAreGroupedByCodeWithTimeConditionsAsClock() {
        String text = "stk" + K + "2330" + F + "n" + K + "台積電" + F + "id" + K + "10" + F + "val" + K + "570" + R
                + "stk" + K + "2330" + F + "n" + K + "台積電" + F + "id" + K + "1" + F + "val" + K + "600" + F + "xcnts" + K + "3" + R;

        Bundle alerts = PeterParser.parseAlerts(text);

        ArrayList<Bundle> terms = alerts.getParcelableArrayList("2330");
        assertEquals(2, terms.size());
        assertEquals("09:30", terms.get(0).getString("ConditionValue"));
        assertEquals("600", terms.get(1).getString("ConditionValue"));
        assertEquals("3", terms.get(1).getString("ConditionCount"));
        assertArrayEquals(new String[]{"2330"}, alerts.getStringArray("CODE"));
        assertArrayEquals(new String[]{"台積電"}, alerts.getStringArray("NAME"));
    }

    @Test
    public void fileAnswerCarriesStatusVersionNameAndData() {
        byte[] name = "menu.xml".getBytes(StandardCharsets.UTF_8);
        byte[] content = "<menu/>".getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(1 + 14 + 4 + name.length + 4 + content.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 1).put("20261212190000".getBytes(StandardCharsets.US_ASCII))
                .putInt(name.length).put(name).putInt(content.length).put(content);

        Bundle file = PeterParser.parseFile(b.array());

        assertEquals(1, file.getByte("STATUS"));
        assertEquals("20261212190000", new String(file.getByteArray("VERSION"), StandardCharsets.US_ASCII));
        assertEquals("menu.xml", file.getString("NAME"));
        assertArrayEquals(content, file.getByteArray("DATA"));

        Bundle unchanged = PeterParser.parseFile(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 2).put("20261212190000".getBytes(StandardCharsets.US_ASCII)).putInt(0).array());
        assertEquals(2, unchanged.getByte("STATUS"));
        assertFalse(unchanged.containsKey("DATA"));
    }

    /** A best-five level sent without its volume (no "_") leaves that volume empty; the row and its other levels stay */
    @Test
    public void aBestFiveLevelWithoutVolumeKeepsTheRow() {
        byte[] data = ("p" + K + "2330" + F + "0123" + K + "600_10:599" + F + "0124" + K + "601:602_7" + R)
                .getBytes(StandardCharsets.UTF_8);

        ArrayList<STKItem> items = PeterParser.parseSTK(data, false).list;

        assertEquals(1, items.size());
        assertArrayEquals(new String[]{"10", ""}, items.get(0).buyVolume5);
        assertEquals("10", items.get(0).buyVolumeTotal);
        assertArrayEquals(new String[]{"601", "602"}, items.get(0).sellPrice5);
        assertEquals("7", items.get(0).sellVolumeTotal);
    }

    /** A news column sent as the no-value marker keeps its place, so the later columns stay where they are */
    @Test
    public void aNewsColumnWithoutValueKeepsItsPlace() {
        byte[] data = ("id" + K + "N1" + F + "src" + K + "n/a" + F + "title" + K + "開盤" + R
                + "id" + K + "N2" + F + "src" + K + "中央社" + F + "title" + K + "收盤" + R).getBytes(StandardCharsets.UTF_8);

        String[][] news = PeterParser.parseNews(data);

        assertArrayEquals(new String[]{"N1", "", "開盤"}, news[0]);
        assertArrayEquals(new String[]{"N2", "中央社", "收盤"}, news[1]);
    }
}
