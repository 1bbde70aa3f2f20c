/*
 * Turns text into an uppercase hex string by XOR-ing it byte-wise with a key. encryp produces the
 * bytes and toHex/appendHex render two hex digits per byte.
 */
package com.drateto.security;

import java.io.UnsupportedEncodingException;

public class XOR {

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking with 0x0f after the shift keeps negative bytes in range; e.g. (byte)0xA3 gives
        // "A3".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private static String toHex(byte[] array) {
        if (array == null) {
            return "";
        }
        // Sized for exactly two characters per byte.
        StringBuffer sb = new StringBuffer(array.length << 1);
        for (int i = 0; i < array.length; ++i) {
            appendHex(sb, array[i]);
        }
        return sb.toString();
    }

    /**
     * The output has one byte per key byte, with the text repeated cyclically. Example: key "ab"
     * and text "A" give 0x61^0x41^0x80 = 0xA0 and 0x62^0x41^0x80 = 0xA3, so "A0A3". An empty key
     * gives "", and empty text with a non-empty key throws on textBytes[0].
     */
    public static String encryp(String text, String key) throws UnsupportedEncodingException {
        byte[] textBytes = text.getBytes("utf-8");
        byte[] keyBytes = key.getBytes("utf-8");

        int source_len = keyBytes.length;
        int text_len = textBytes.length;
        byte[] dest = new byte[source_len];

        int text_count = 0;
        for (int i = 0; i < source_len; ++i) {
            dest[i] = (byte) ((int) keyBytes[i] ^ (int) textBytes[text_count] ^ 0x80);
            text_count++;
            if (text_count >= text_len) {
                text_count = 0;
            }
        }
        return toHex(dest);
    }

}
