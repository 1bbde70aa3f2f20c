/*
 * Declares static native transforms over byte arrays and strings whose bodies live in a native
 * library. RunMain.Load must succeed before any method here is called, otherwise the JVM throws
 * UnsatisfiedLinkError. RunMain exposes most of these under descriptive names.
 */
package com.drateto.jni;

/**
 * JNI介面，由 {@link RunMain#Load(android.content.Context)} 載入的原生程式庫實作
 */
public class DratetoJni {
    public static native byte[] f(byte[] cipher, byte[] key, int mode);

    public static native byte[] id(byte[] cipher, byte[] key);

    public static native byte[] a1(byte[] cipher, byte[] key);

    public static native byte[] h(byte[] inputData, byte[] newSize);

    public static native byte[] b(String key, String data, int mode);

    public static native byte[] enc_sec_fast(byte[] data);

    public static native byte[] hi(byte[] data, byte[] key, int mode);

    public static native byte[] dec_sec_fast(byte[] data);

    public static native byte[] it(byte[] in, byte[] key, int mode);

    public static native byte[] dec_public_fast(byte[] data);

    public static native byte[] enc_public_fast(byte[] data);

    public static native byte[] c(byte[] cipher, byte[] iv);

    public static native byte[] e(byte[] encrytData, byte[] PK);

    public static native byte[] dec_public(byte[] encryData);

    public static native byte[] enc_public(byte[] plain);

    public static native byte[] g(byte[] cipher, byte[] key, int mode);

    /**
     * Returns raw bytes that RunMain.getPK turns into lowercase hex and then reorders using the
     * last digit of seq.
     */
    public static native byte[] getPK(String machine_id, String phone_type,
                                      String encode_type, String seq, String version);

    /**
     * Backs RunMain.getKY, which returns this string unchanged.
     */
    public static native String k(int count);

    public static native byte[] a(String key, String data);

    public static native String d(byte[] data, byte[] key, int mode);

    public static native byte[] gg(byte[] data, byte[] key1, byte[] key2, int mode);

}
