/*
 * Builds a semicolon-separated GETSTK request string from a stock code, a field-letter string and
 * a count, and falls back to the NORMAL letter set when no fields are given.
 */
package com.drateto.telegram.utility;

public class PeterTelegram {


    /**
     * 縱剖數據
     */
    public static final String FULL =
            "012345abcdefghijklmnopqr" +
                    "xsytu" +
                    "CDEFGHIKLMW" +
                    "RSTUVX";

    /**
     * Each character is one field letter, and getSTK sends this whole string when its caller
     * passes null fields.
     */
    public static final String NORMAL =
            "012345abcdefghijklmnopq" +      // 5檔
                    "tyB" +                              // 總量 / 現在價 / 單量
                    "CDEFGIKLMW" +                       // 開 / 高 / 低 / 開結 / 平結
                    "RSTU";                               // 長 / 短 / 現 / 均

    public static String getSTK(String stk, String fields) {
        // Fills in a count of 5 for callers that do not pass one.
        return getSTK(stk, fields, 5);
    }

    /**
     * The keys always appear in this order, so stk "ABC", fields "ab" and tc 3 give
     * FUN=GETSTK;S=ABC;F=ab;TC=3;FLAG=F6A;.
     */
    public static String getSTK(String stk, String fields, int tc) {
        String tk = "";
        String st = null;

        if (fields == null) {
            tk = NORMAL;
        } else {
            tk = fields;
        }

        StringBuilder b = new StringBuilder();
        b.append("FUN=GETSTK;");
        b.append("S=");
        b.append(stk);
        b.append(";");

        b.append("F=");
        b.append(tk);
        b.append(";");

        b.append("TC=");
        b.append(String.valueOf(tc));
        b.append(";");

        b.append("FLAG=F6A;");
        st = b.toString();

        return st;
    }
}
