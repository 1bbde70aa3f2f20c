/*
 * Hashes the UTF-8 bytes with MessageDigest and writes each of the 16 digest bytes as two HEX
 * characters, high nibble first.
 */
package com.drateto.variable.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，以 32 個小寫十六進位字元表示。
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 字串以 UTF-8 編碼後的 MD5 */
    public String getMD5ofStr(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Shifting right by 4 sign-extends negative bytes, so & 0x0F keeps the index in
                // 0..15: byte 0xA5 (-91) gives -6 & 15 = 10, which is 'a', and then 5, which is
                // '5'.
                chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
                chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
