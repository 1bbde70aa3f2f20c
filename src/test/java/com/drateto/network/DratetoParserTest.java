package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * The rules by which network.DratetoParser turns server packages into TelegramData.
 */
public class DratetoParserTest {

    private static DratetoPackage peter(int command, byte[] content) {
        DratetoPackage pkg = new DratetoPackage();
        pkg.serverName = "S";
        pkg.funcId = "GETSTK";
        pkg.packageHeader = new int[]{42, content.length, command};
        pkg.content = content;
        return pkg;
    }

    private static byte[] data(String id, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(11 + t.length);
        byte[] idBytes = new byte[10];
        System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, idBytes, 0, id.length());
        b.put(idBytes).put((byte) 1).put(t);
        return b.array();
    }

    @Test
    public void compressedAnswerIsInflatedToItsTelegramIdAndContent() {
        byte[] raw = data("GETTICK", "p\u00032330\u0002t\u0003600");
        byte[] z = TelegramUtility.compress(raw);
        ByteBuffer content = ByteBuffer.allocate(8 + z.length).order(ByteOrder.LITTLE_ENDIAN);
        content.putInt(0).putInt(raw.length).put(z);

        TelegramData td = new DratetoParser().getTelegramData(peter(100000, content.array()));

        assertEquals(42, td.packageNo);
        assertEquals("GETTICK", td.telegramID);
        assertEquals("p\u00032330\u0002t\u0003600", new String(td.content, StandardCharsets.UTF_8));
    }

    @Test
    public void gatewayErrorAndBrokenCompressionBecomeMessages() {
        byte[] msg = "server busy".getBytes(StandardCharsets.UTF_8);
        ByteBuffer gw = ByteBuffer.allocate(4 + msg.length).order(ByteOrder.LITTLE_ENDIAN);
        gw.putInt(503).put(msg);
        TelegramData busy = new DratetoParser().getTelegramData(peter(100000, gw.array()));
        assertEquals(503, busy.gatewayCode);
        assertEquals("(503)server busy", busy.message);
        assertNull(busy.content);

        ByteBuffer bad = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        bad.putInt(0).putInt(100).putInt(0x01020304);
        TelegramData broken = new DratetoParser().getTelegramData(peter(100000, bad.array()));
        assertEquals(-8888, broken.peterCode);
        assertEquals("(-8888)S電文解壓縮失敗!", broken.message);
    }

    @Test
    public void d2qAnswerTakesFunctionAndSerialFromItsHeaders() {
        DratetoPackage pkg = new DratetoPackage();
        pkg.content = "Func: AAstrends\r\nSno: 17\r\n{\"root\":{\"rc\":\"000\"}}".getBytes(StandardCharsets.UTF_8);

        TelegramData td = new DratetoParser().getD2QData(pkg);

        assertEquals("AAstrends", td.telegramID);
        assertEquals(17, td.packageNo);
        assertEquals("{\"root\":{\"rc\":\"000\"}}", td.json);
    }

    @Test
    public void gzipD2qAnswerIsInflatedToItsJson() throws Exception {
        String json = "{\"root\":{\"rc\":\"000\"}}";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write("Func: AAstrends\r\nSno: 17\r\nContent-Encoding: gzip\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        zipped.writeTo(content);
        DratetoPackage pkg = new DratetoPackage();
        pkg.content = content.toByteArray();

        TelegramData td = new DratetoParser().getD2QData(pkg);

        assertEquals("AAstrends", td.telegramID);
        assertEquals(17, td.packageNo);
        assertEquals(json, td.json);
    }

    @Test
    public void pushDataSplitsFunctionIdFromContent() {
        DratetoPackage pkg = new DratetoPackage();
        pkg.content = new byte[]{9, 0, 0, 0, 'p', 0x03, '2', '3', '3', '0'};

        TelegramData td = new DratetoParser().getPushData(pkg);

        assertEquals(9, td.packageNo);
        assertEquals("p", td.telegramID);
        assertEquals("2330", new String(td.content, StandardCharsets.US_ASCII));
    }
}
