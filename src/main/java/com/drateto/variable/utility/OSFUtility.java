/*
 * Looks up a rate in a static map for id codes that contain ".IF". multipleRate multiplies a
 * numeric string by a rate with exact BigDecimal arithmetic and returns plain text without
 * trailing fractional zeros.
 */
package com.drateto.variable.utility;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class OSFUtility {

    public static final String OVERSEAS_PRODUCT_IDCODE = ".IF";

    private static Map<String, String> mPriceRate = new LinkedHashMap<String, String>();

    public static String getPriceRate(String idcode) {


        // Codes without ".IF" return null. A null idcode passes this check and is looked up as a
        // null key, which LinkedHashMap accepts.
        if (idcode != null && !idcode.contains(OVERSEAS_PRODUCT_IDCODE))
            return null;

        if (mPriceRate == null || mPriceRate.isEmpty())
            return null;

        if (mPriceRate.size() == 1 && mPriceRate.containsKey(idcode))
            return mPriceRate.get(idcode);

        if (mPriceRate.containsKey(idcode))
            return mPriceRate.get(idcode);

        return null;
    }

    public static String multipleRate(String strVaue, String strRate) {
        String strRwValue = strVaue;
        // Null, blank and all-zero values such as "0" or "00.000" are returned unchanged, without
        // the rate being read.
        if (strVaue == null || strVaue.trim().equals("") || strVaue.matches("^[0]+(\\.[0]+)?$")) {
            return strRwValue;
        }

        // Plain text keeps the result free of exponent notation. A null or non-numeric rate throws
        // here.
        strRwValue = new BigDecimal(strVaue).multiply(new BigDecimal(strRate)).toPlainString();

        // A zero product with any scale, such as "0.000", becomes "0".
        if (strRwValue.matches("^[0]+(\\.[0]+)?$"))
            strRwValue = "0";

        // Trailing fractional zeros are trimmed, e.g. "12.500" becomes "12.5" and "-3.000"
        // becomes "-3".
        if (strRwValue.matches("^-?\\d+\\.\\d+?$")) {
            // 去除小數尾端的0
            while (strRwValue.charAt(strRwValue.length() - 1) == '0')
                strRwValue = strRwValue.substring(0, strRwValue.length() - 1);

            // Removes a '.' left behind once every fractional digit has been trimmed.
            if (strRwValue.charAt(strRwValue.length() - 1) == '.')
                strRwValue = strRwValue.substring(0, strRwValue.length() - 1);
        }

        return strRwValue;
    }

}
