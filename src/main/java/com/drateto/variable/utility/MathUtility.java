/*
 * Decimal arithmetic helpers that work through BigDecimal. double and float arguments are first
 * turned into their String.valueOf text, so results follow the printed digits rather than the
 * binary values. String arguments are parsed by new BigDecimal, which throws NumberFormatException
 * on text that is not a number. Division by zero throws ArithmeticException. The class also holds
 * a recursive merge sort for int arrays and measureRoundingScale, which finds the largest number
 * of decimal places among an STKItem's price strings.
 */
package com.drateto.variable.utility;

import com.drateto.variable.object.STKItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class MathUtility
{
    public static String abs(String src)
    {
        return new BigDecimal(src).abs().toString();
    }

    public static String add(String lhs, String rhs)
    {
        return new BigDecimal(lhs).add(new BigDecimal(rhs)).toString();

    }

    public static double add(double lhs, double rhs)
    {
        // Going through strings gives 0.1 + 0.2 = 0.3, whereas plain double addition gives
        // 0.30000000000000004.
        BigDecimal l_lhs = new BigDecimal(String.valueOf(lhs));
        BigDecimal l_rhs = new BigDecimal(String.valueOf(rhs));
        return l_lhs.add(l_rhs).doubleValue();
    }

    public static float add(float lhs, float rhs)
    {
        BigDecimal l_lhs = new BigDecimal(String.valueOf(lhs));
        BigDecimal l_rhs = new BigDecimal(String.valueOf(rhs));
        return l_lhs.add(l_rhs).floatValue();
    }

    public static String div(String lhs, String rhs, int newScale)
    {

        if (newScale < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(lhs);
        BigDecimal b2 = new BigDecimal(rhs);

        // Rounds half up at newScale digits; for example, div("1","3",2) gives "0.33" and
        // div("2","3",2) gives "0.67".
        return b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP).toString();

    }

    public static double div(double lhs, double rhs, int newScale)
    {

        if (newScale < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(String.valueOf(lhs));
        BigDecimal b2 = new BigDecimal(String.valueOf(rhs));

        return b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    public static float div(float lhs, float rhs, int newScale)
    {

        if (newScale < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(String.valueOf(lhs));
        BigDecimal b2 = new BigDecimal(String.valueOf(rhs));

        return b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP).floatValue();

    }

    /**
     * 除法後無條件捨去
     * @param lhs 被除數
     * @param rhs 除數
     * @param newScale 要顯示的小數位數
     */
    public static String div_down(String lhs, String rhs, int newScale)
    {
        if (newScale < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }

        BigDecimal b1 = new BigDecimal(lhs);
        BigDecimal b2 = new BigDecimal(rhs);

        // Truncates, then drops trailing zeros. For example, ("1","3",2) gives "0.33" and
        // ("10","2",2) gives 5.00, shown as "5". toPlainString prevents exponent output, so
        // ("100","1",0) prints "100" rather than "1E+2".
        return b1.divide(b2, newScale, BigDecimal.ROUND_DOWN).stripTrailingZeros().toPlainString();
    }

    /**
     * 除法後無條件進位至整數
     * @param lhs 被除數
     * @param rhs 除數
     */
    public static String divCeiling(String lhs, String rhs)
    {
        // Rounds toward positive infinity at scale 0, so ("7","2") gives "4" and ("-7","2") gives
        // "-3".
        return new BigDecimal(lhs).divide(new BigDecimal(rhs), 0, BigDecimal.ROUND_CEILING).toString();
    }

    /**
     * 取得商與餘數
     * @param lhs 被除數
     * @param rhs 除數
     */
    public static String[] divRemainder(String lhs, String rhs)
    {
        // divideAndRemainder returns two values, so the array always has length 2. The quotient is
        // truncated toward zero and the remainder takes the dividend's sign: ("7","2") gives
        // ["3","1"] and ("-7","2") gives ["-3","-1"].
        BigDecimal[] result = new BigDecimal(lhs).divideAndRemainder(new BigDecimal(rhs));
        int length = result.length;
        String[] values = new String[length];
        for (int i = 0; i < length; i++)
        {
            values[i] = result[i].toString();
        }
        return values;
    }

    public static BigDecimal[] divRemainder2(String lhs, String rhs)
    {
        return new BigDecimal(lhs).divideAndRemainder(new BigDecimal(rhs));
    }

    public static String div(String lhs, String rhs)
    {

        // Exact division with no scale. ("1","4") gives "0.25", but a quotient that never ends,
        // such as ("1","3"), throws ArithmeticException.
        return new BigDecimal(lhs).divide(new BigDecimal(rhs)).toString();
    }

    public static double div(double lhs, double rhs)
    {

        // Rounds half up at 8 decimal places; the float overload below uses 5.
        return div(lhs, rhs, 8);
    }

    public static float div(float lhs, float rhs)
    {

        return div(lhs, rhs, 5);
    }

    public static String double_String(double value)
    {
        // Dividing by 1.0 at scale 0 rounds half up, away from zero, to a whole number: 2.5 gives
        // "3" and -2.5 gives "-3".
        return new BigDecimal(String.valueOf(value)).divide(new BigDecimal(String.valueOf(1.0)), 0, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String float_String(float value)
    {
        return new BigDecimal(String.valueOf(value)).divide(new BigDecimal(String.valueOf(1.0)), 0, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String formatIntValue(String newValues)
    {

        BigDecimal b = new BigDecimal(newValues);
        // intValue drops the fraction, truncating toward zero, so "12.9" gives "12" and "-3.7"
        // gives "-3". Values outside the int range keep only their low 32 bits. toPlainString
        // keeps "100" from printing as "1E+2" after stripTrailingZeros.
        int i = b.intValue();
        b = new BigDecimal(i);
        return b.stripTrailingZeros().toPlainString();
    }

    /**
     * 取得浮點數的精度
     */
    private static int getFloatLength(String value)
    {
        // Counts every character after the first '.', including trailing zeros, so "12.340" gives
        // 3 and "12" gives 0. A null value throws NullPointerException.
        if (value.contains("."))
        {
            value = value.substring(value.indexOf(".") + 1);
            return value.length();
        }
        else
            return 0;
    }

    /**
     * 取得開高低昨收中最多的小數位數
     */
    public static int measureRoundingScale(STKItem l_STKItem)
    {
        if (l_STKItem == null)
        {
            // A null item is measured as a newly constructed STKItem.
            l_STKItem = new STKItem();
        }

        int openlength = getFloatLength(l_STKItem.open);
        int hilength = getFloatLength(l_STKItem.hi);
        int lowlength = getFloatLength(l_STKItem.low);
        int lyClose = getFloatLength(l_STKItem.yClose);

        // For example, open "10.5", hi "10.75", low "10" and yClose "10.125" give 1, 2, 0 and 3,
        // so the result is 3.
        int maxFloatLength = Math.max(openlength, hilength);
        maxFloatLength = Math.max(maxFloatLength, lowlength);
        maxFloatLength = Math.max(maxFloatLength, lyClose);

        return maxFloatLength;
    }

    /**
     * 合併排序法
     */
    private static void merge(int v[], int i, int m, int n)
    {
        // Merges the sorted ranges v[i..m] and v[m+1..n] into tmp at the same indexes, then copies
        // them back. On ties the left element is taken first, which keeps the sort stable. Each
        // call allocates a scratch array the size of the whole input.
        int j, k;
        int start = i;
        int tmp[] = new int[v.length];
        j = m + 1;
        k = i;
        while (i <= m && j <= n)
            if (v[i] <= v[j])
                tmp[k++] = v[i++];
            else
                tmp[k++] = v[j++];
        while (j <= n)
            tmp[k++] = v[j++];
        while (i <= m)
            tmp[k++] = v[i++];
        for (k = start; k <= n; k++)
            v[k] = tmp[k];
    }

    /**
     * 合併排序法
     */
    public static int[] mergingSort(int[] v)
    {
        // Sorts the array in place and returns the same array. An empty array gives sort(v, 0,
        // -1), which does nothing, and a null array throws NullPointerException.
        sort(v, 0, v.length - 1);
        return v;
    }

    /**
     * 乘法運算
     * @param multiplicand 被乘數
     * @param multiplier 乘數
     * @param scale 小數位數
     */
    public static BigDecimal mul(BigDecimal multiplicand, BigDecimal multiplier, int scale, RoundingMode roundingMode)
    {
        BigDecimal temp = multiplicand.multiply(multiplier);
        // Any negative scale skips rounding. Without a rounding mode, setScale throws
        // ArithmeticException when digits would be lost.
        if (scale > -1)
        {
            if (roundingMode != null)
                temp = temp.setScale(scale, roundingMode);
            else
                temp = temp.setScale(scale);
        }
        return temp;
    }

    /**
     * 乘法運算並去除尾端小數點0
     * @param value1 被乘數
     * @param value2 乘數
     * @return 乘積為零時回傳 "0"
     */
    public static String mulCompare(String value1, String value2)
    {
        String temp = mul(new BigDecimal(value1), new BigDecimal(value2), -1, null).stripTrailingZeros().toPlainString();
        // compareTo ignores scale, so a zero product of any scale, such as "0.00", is returned as
        // "0".
        if (new BigDecimal(temp).compareTo(BigDecimal.ZERO) == 0)
            temp = "0";

        return temp;
    }

    /**
     * 乘法運算並去除尾端小數點0
     * @param value1 被乘數
     * @param value2 乘數
     */
    public static String mulPlain(String value1, String value2)
    {
        return mul(new BigDecimal(value1), new BigDecimal(value2), -1, null).stripTrailingZeros().toPlainString();
    }

    public static double mul(double lhs, double rhs)
    {

        // Multiplies the decimal text of the two doubles; for example, 0.1 * 3 gives 0.3.
        return Double.parseDouble(mul(String.valueOf(lhs), String.valueOf(rhs)));
    }

    public static String mul(String lhs, String rhs)
    {
        // The result keeps the combined scale of the inputs and may use exponent notation; for
        // example, ("1.5","2") gives "3.0".
        return mul(new BigDecimal(lhs), new BigDecimal(rhs), -1, null).toString();

    }

    public static BigDecimal multiply(String lhs, String rhs)
    {
        return new BigDecimal(lhs).multiply(new BigDecimal(rhs)).stripTrailingZeros();
    }


    public static String numberFormaterForDouble(double value, String roundingMode)
    {

        // A null or blank pattern defaults to "#.##", so 3.14159 formats as "3.14" and 2.0 as "2".
        if ((roundingMode == null) || (roundingMode.trim().equals("")))
            roundingMode = "#.##";

        DecimalFormat form = new DecimalFormat(roundingMode);

        return form.format(value);

    }

    public static double round(double doubleNumerical, int newScale)
    {
        if (newScale < 0)
        {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }


        BigDecimal b1 = new BigDecimal(Double.toString(doubleNumerical));
        BigDecimal b2 = new BigDecimal("1");

        // Double.toString supplies the digits that get rounded, so round(2.345, 2) gives 2.35.
        return b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 四捨五入
     */
    public static String round(String doubleNumerical, int newScale) {
        if (newScale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }


        BigDecimal b1 = new BigDecimal(doubleNumerical);
        BigDecimal b2 = new BigDecimal("1");

        return b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static long roundHalfValue(double value)
    {
        String number = String.valueOf(value);
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        // Rounds half up to a whole number, so 2.5 gives 3. longValueExact throws
        // ArithmeticException when the result lies outside the long range.
        return bd.longValueExact();
    }

    public static double roundHalfValue(double inputValue, int digital)
    {

        String number = String.valueOf(inputValue);
        BigDecimal bd = new BigDecimal(number);
        // A negative digital rounds to the left of the point; for example, 125.0 with -1 gives
        // 130.0.
        bd = bd.setScale(digital, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static int signsum(String lhs)
    {
        BigDecimal valueString = new BigDecimal(lhs);
        // Returns -1, 0 or 1.
        return valueString.signum();
    }

    /**
     * 合併排序法
     */
    private static void sort(int v[], int i, int n)
    {
        int m;
        // A range of one element or an empty range ends the recursion.
        if (i < n)
        {
            m = (i + n) / 2;
            sort(v, i, m);
            sort(v, m + 1, n);
            merge(v, i, m, n);
        }
    }

    public static String sub(String lhs, String rhs)
    {
        // Trailing zeros are dropped and no exponent is printed, so ("5.50","0.5") gives "5".
        return new BigDecimal(lhs).subtract(new BigDecimal(rhs)).stripTrailingZeros().toPlainString();

    }

    public static String subDot(String lhs, String rhs)
    {
        BigDecimal b1 = new BigDecimal(lhs);
        BigDecimal b2 = new BigDecimal(rhs);
        // Only the integer part of rhs is subtracted, truncated toward zero. For example,
        // subDot("10.5","3.7") gives 10.5 - 3 = "7.5".
        b2 = new BigDecimal(b2.intValue());

        return b1.subtract(b2).toString();

    }

    public static double sub(double lhs, double rhs)
    {
        // Subtracts the decimal text of the two values, so 0.3 - 0.1 gives 0.2.
        return Double.parseDouble(sub(String.valueOf(lhs), String.valueOf(rhs)));
    }

    public static float sub(float lhs, float rhs)
    {
        return Float.parseFloat(sub(String.valueOf(lhs), String.valueOf(rhs)));
    }
}
