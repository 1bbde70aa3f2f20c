package com.drateto.securities.utility;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 字串處理工具
 *
 */
public class StringUtil
{
    /**
     * 判斷是否為英數這類自身佔一字元寬度的標記格式
     *
     * @param c 字元
     * @return 是否為半形字串
     */
    public static boolean isHalfWidth(char c)
    {
        // Treats Latin-1 (U+0000 to U+00FF) and the halfwidth forms ranges U+FF61 to U+FFDC and
        // U+FFE8 to U+FFEE as half-width.
        return ((c >= 0x0000) && (c <= 0x00FF)) || ((0xFF61 <= c) && (c <= 0xFFDC)) || ((0xFFE8 <= c) && (c <= 0xFFEE));
    }

    /**
     * 將 String 轉成 16 進位 unicode 字元
     *
     * @param source 原始字串
     * @return unicode 字串
     */
    public static String string2Unicode(String source)
    {
        // Null is rejected up front rather than returning an empty string.
        if (source == null)
            throw new NullPointerException();
        if (source.length() == 0)
            return "";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < source.length(); i++)
        {
            String hex = Integer.toHexString(source.charAt(i));
            buffer.append("\\u");
            for (int j = 0; j < 4 - hex.length(); j++)
                buffer.append("0");
            buffer.append(hex);
        }
        return buffer.toString();
    }

    /**
     * 將 16 進位 unicode 字元轉成對應字串
     *
     * @param source 原始 UNICODE 字串
     * @return 還原接續的可用字串
     */
    public static String unicode2String(String source)
    {
        if (source == null)
            throw new NullPointerException("source is null.");
        if (source.length() == 0)
            return "";
        StringBuffer buffer = new StringBuffer();
        String[] parts = source.split("\\\\u");
        for (int i = 1; i < parts.length; i++)
            buffer.append((char)Integer.parseInt(parts[i], 16));
        return buffer.toString();
    }

    /**
     * 使用 UNICODE 解碼資料
     *
     * @param data 資料
     * @return 解碼字串
     */
    public static String UTF16LEtoString(byte[] data)
    {
        // The data bytes are decoded directly as UTF-16LE.
        String one = new String(data);
        try {
            byte[] eight = one.getBytes("UTF-8");
            String sixtyS = new String(data, "UTF-16LE");

            return sixtyS;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 使用 UTF-16LE 編碼資料
     *
     * @param source 字串
     * @return 編碼資料
     */
    public static String StringToUnicodeUTF16LE(String source)
    {
        try
        {
            String temp = source;
            byte[] sixteen = temp.getBytes("UTF-16LE");
            String sixtyEight = new String(sixteen,"UTF-8");
            return sixtyEight;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // On an unsupported encoding the input is returned unchanged.
        return source;
    }

    /**
     * 針對空值做檢查並回應
     *
     * @param target 字串
     * @return 過濾結果
     */
    public static String trimNullValue(String target)
    {
        if (TextUtils.isEmpty(target))
            return "";

        // The literal text "null" is treated as empty too.
        if (target.equals("null"))
            return "";

        return target;
    }

    /**
     * 過濾字串內的全形空白與所有空白字元
     *
     * @param target 目標字串
     * @return 過濾結果
     */
    public static String removeAllSpace(String target)
    {
        if (TextUtils.isEmpty(target))
            return "";

        String newstr = StringUtil.replaceFullSpace(target, "");

        // Full-width spaces are removed first since \s does not match U+3000.
        return newstr.replaceAll( "\\s", "");
    }

    /**
     * 將字串內的全形空白替換成指定字串
     *
     * @param target 字串
     * @param replace 替換的字串
     * @return 結果
     */
    public static String replaceFullSpace(String target, String replace)
    {
        if (TextUtils.isEmpty(target))
            return target;

        char[] arr2D = new char[2];

        // This is full space in Unicode mode.
        // \u3000 = 12288
        arr2D[0] = (char) 12288;
        String convert = Character.toString(arr2D[0]);
        return target.replaceAll(convert, replace);
    }

    /**
     * 左邊補上指定字串
     *
     * @param target 目標字串
     * @param decoration 補上的字串
     * @param length 欲抵達的長度
     */
    public static String leftPadding(String target, String decoration, int length)
    {
        if (target == null)
            target = "";

        int originLength = target.length();

        // Length 0 or shorter than the input returns the input unchanged.
        if (length == 0 ||
            length < originLength)
        {
            return target;
        }

        if (TextUtils.isEmpty(decoration))
            return target;

        // Counts repetitions, not characters: a multi-character decoration makes the result longer
        // than length.
        int symbolCount = length - originLength;

        StringBuffer appendZero = new StringBuffer();
        for (int i=0; i < symbolCount; i++)
        {
            appendZero.append(decoration);
        }

        appendZero.append(target);
        return appendZero.toString();
    }

    /**
     * 判斷字串內是否含有非半形的字元
     *
     * @param s 字串
     * @return 是否含有全形字元
     */
    public static boolean hasFullCharacter(String s)
    {
        if (TextUtils.isEmpty(s))
            return false;

        for (int i=0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            // A char outside Basic Latin counts as full-width unless isHalfWidth accepts it.
            if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.BASIC_LATIN && !isHalfWidth(c))
                return true;

            if (!isHalfWidth(c))
                return true;
        }

        return false;
    }
}
