/*
 * Declares native methods, implemented outside Java, for init, compress, decompress, print and
 * fini.
 */
package com.drateto.util;

public class Zstd {

    public native boolean init();

    public native void print();

    public native byte[] compress(byte[] input);

    public native byte[] decompress(byte[] input);

    public native void fini();
}
