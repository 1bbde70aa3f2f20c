/*
 * Static facade over DratetoJni. Load loads the native library once and records success in fLoad,
 * and Load must return true before the other methods are used. Apart from Load, bytesToHex and
 * getPK, every method forwards its arguments to a single native call. bytesToHex renders bytes as
 * uppercase hex, and getPK hex-encodes the native key bytes, lowercases them and swaps head and
 * tail blocks by the last digit of seq.
 */
package com.drateto.jni;

import android.content.Context;

/**
 * Function of JNI call (Simple Wrapper)<br/>
 * Load so file here...<br/>
 */
public class RunMain {
    /**
     * Set only after System.loadLibrary returns, so it stays false after a failed load and a later
     * call tries again.
     */
    private static boolean fLoad;

    public static byte[] Decrypt(byte[] cipher, byte[] key, int mode) {
        return DratetoJni.f(cipher, key, mode);
    }

    public static byte[] XOR_Decrypt2(byte[] src, byte[] newSize) {
        return DratetoJni.id(src, newSize);
    }

    public static byte[] Encrypt(byte[] cipher, byte[] key) {
        return DratetoJni.a1(cipher, key);
    }

    public static byte[] Encrypt_Sec_Fast(byte[] data) {
        return DratetoJni.enc_sec_fast(data);
    }

    public static byte[] XOR_Encrypt2(byte[] data, byte[] key, int mode) {
        return DratetoJni.hi(data, key, mode);
    }

    public static byte[] Decrypt_Sec_Fast(byte[] data) {
        return DratetoJni.dec_sec_fast(data);
    }

    public static byte[] XOR_Decrypt(byte[] in, byte[] key, int mode) {
        return DratetoJni.it(in, key, mode);
    }

    public static byte[] Decrypt_Public_Fast(byte[] data) {
        return DratetoJni.dec_public_fast(data);
    }

    public static byte[] Encrypt_Public_Fast(byte[] data) {
        return DratetoJni.enc_public_fast(data);
    }

    public static byte[] Encrypt_cbc_public(byte[] src) {
        return DratetoJni.enc_public(src);
    }

    public static byte[] Encrypt_cbc(byte[] src, byte[] newSize) {
        return DratetoJni.c(src, newSize);
    }

    public static byte[] Decrypt_cbc_public(byte[] encryData) {
        return DratetoJni.dec_public(encryData);
    }

    // mode 未被原生函式使用
    public static byte[] Decrypt_cbc(byte[] cipher, byte[] key, int mode) {
        // Makes the same native call as decryptCbc.
        return DratetoJni.e(cipher, key);
    }

    public static byte[] XOR_Encrypt(byte[] cipher, byte[] key, int mode) {
        return DratetoJni.g(cipher, key, mode);
    }

    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Two hex digits per byte, so a 16-byte input gives a 32-character string.
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0–255 before splitting. Byte 0xAF (-81)
            // gives v = 175, whose high nibble 10 maps to 'A' and low nibble 15 to 'F'.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    public static byte[] Encrypt(String key, String data, int mode) {
        return DratetoJni.b(key, data, mode);
    }

    public static byte[] encryptString(String key, String data) {
        return DratetoJni.a(key, data);
    }

    public static String decryptToString(byte[] data, byte[] key, int mode) {
        return DratetoJni.d(data, key, mode);
    }

    public static byte[] decryptCbc(byte[] cipher, byte[] key) {
        return DratetoJni.e(cipher, key);
    }

    public static String getPK(String machine_id, String phone_type,
                               String encode_type, String seq, String version) {

        // Lowercased here, so the result is lowercase hex even though bytesToHex emits uppercase.
        String resPK = bytesToHex(DratetoJni.getPK(machine_id,
                phone_type,
                encode_type,
                seq,
                version)).toLowerCase();

        // 依 seq 最後一位數字旋轉十六進位字串
        String shift_tmp = seq.substring(seq.length() - 1, seq.length());
        // The last character of seq must be a decimal digit, or parseInt throws
        // NumberFormatException. The shift may be at most half the hex length, or the substring
        // calls below throw.
        int shift = Integer.parseInt(shift_tmp);
        // The last shift characters move to the front and the first shift characters to the end,
        // with the middle kept in place. With shift 2, "abcdef12" becomes "12" + "cdef" + "ab" =
        // "12cdefab"; shift 0 leaves the string unchanged.
        String a = resPK.substring((resPK.length() - shift), resPK.length());
        String b = resPK.substring(shift, resPK.length() - shift);
        String c = resPK.substring(0, shift);

        return a + b + c;
    }

    public static String getKY(int count) {

        return DratetoJni.k(count);
    }

    public static boolean Load(Context context) {
        if (!fLoad) {
            try {
                // The library name is the so_name resource, a hyphen and the so_ver resource;
                // System.loadLibrary maps that name to lib<name>.so on Android.
                String so_file = context.getString(R.string.so_name)
                        + "-" + context.getString(R.string.so_ver);
                System.loadLibrary(so_file);
                fLoad = true;
            } catch (Exception e) {
                fLoad = false;
                e.printStackTrace();
            }
        }

        // Returns the cached flag, so after one success further calls do no work.
        return fLoad;
    }
}
