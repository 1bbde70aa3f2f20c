/*
 * Rounds a requested array capacity up to a size that, together with the array header, fills a
 * power of two; the long version works through the byte version.
 */
package com.drateto.finance.chart.widget.hlist;

/**
 * 陣列容量計算：GLongSparseArray 擴充時取用的理想大小。
 */
public class GArrayUtils {

    private GArrayUtils() {
    }

    /**
     * 取不小於 need 的理想位元組數：2 的次方減去陣列物件本身約 12 位元組的開銷。
     */
    public static int idealByteArraySize(int need) {
        // Example: need 100 gives 116, because i=7 is the first i where 2^i − 12 is at least 100.
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        return need;
    }

    /**
     * Converts longs to bytes and back, e.g. need 10 → 80 bytes → 116 → 14 longs.
     */
    public static int idealLongArraySize(int need) {
        return idealByteArraySize(need * 8) / 8;
    }
}
