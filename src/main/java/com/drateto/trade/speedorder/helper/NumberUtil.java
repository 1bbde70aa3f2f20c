/*
 * String helpers for showing numbers: format adds locale grouping and keeps a leading sign and a
 * trailing percent, and formatFloatValue cuts decimal text to a given scale without rounding up.
 */
package com.drateto.trade.speedorder.helper;

import android.text.TextUtils;

import com.drateto.securities.utility.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public class NumberUtil {
    public static String format(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        String prefix = "";
        String postfix = "";
        String number = value;

        // Only one leading sign and one trailing % are removed; for example, "-1234.5%" leaves
        // "1234.5" to format and is rebuilt as "-1,234.5%" under a locale that groups with commas.
        if (value.startsWith("+") || value.startsWith("-")) {
            prefix = value.substring(0, 1);
            number = value.substring(1);
        }

        if (value.endsWith("%")) {
            postfix = value.substring(value.length() - 1);
            number = number.substring(0, number.length() - 1);
        }

        // The default-locale instance picks the separators and limits the fraction digits, so the
        // output can differ between devices.
        final NumberFormat nf = NumberFormat.getInstance();
        final StringBuffer formattedString = new StringBuffer();

        try {
            final BigDecimal dValue = new BigDecimal(number);
            value = nf.format(dValue);
        } catch (Exception ex) {
            Logger.debug("NumberUtil.format() exception on " + value);
            ex.printStackTrace();
            // not a number: return the original text unchanged
            prefix = postfix = "";

        }

        formattedString.append(prefix).append(value).append(postfix);
        return formattedString.toString();
    }

    public static String formatFloatValue(String value, int setScale){
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        // Text without a decimal point is returned as is, so integers are never padded with zeros.
        if(!value.contains(".")){
            return value;
        }

        BigDecimal decimalValue = null;

        try{
            decimalValue = new BigDecimal(value);
        } catch (Exception e){
            e.printStackTrace();
            return value;
        }

        // DOWN cuts toward zero: "12.3456" at scale 2 gives "12.34", "-1.239" gives "-1.23", and a
        // larger scale pads, so "1.5" at scale 3 gives "1.500".
        decimalValue = decimalValue.setScale(setScale, RoundingMode.DOWN);

        return  decimalValue.toPlainString();
    }
}
