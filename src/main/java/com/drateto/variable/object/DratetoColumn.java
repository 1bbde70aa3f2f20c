/*
 * Holds the string keys used as column or field identifiers. A few keys are single letters and the
 * rest are four-digit codes. DEAL gets its value in its declaration, and the static initializer
 * fills every other field when the class is first initialized. The fields are public, static and
 * not final, so any code can reassign them, and later reads see the new value.
 */
package com.drateto.variable.object;

public class DratetoColumn {
    public static String BUY;
    public static String BUY_FIVE;
    public static String CAPITAL;
    public static String CBUY;
    public static String CB_VOLUME;
    public static String CLASS;
    public static String CSELL;
    public static String CS_VOLUME;
    public static String DATE;
    /**
     * DEAL is the only key given its value at declaration, so it holds "0103" before the static
     * block runs. The block's codes fill the gaps around it, such as "0102" for OPEN and "0104"
     * for HI.
     */
    public static String DEAL = "0103";
    public static String DIGIT_FORMAT;
    public static String DOWN_PRICE;
    public static String HI;
    public static String INDEX_DEAL_COUNT;
    public static String INSIDE;
    public static String IN_OUT_SEQUENCE_RATE;
    public static String IO_DISH_FLAG;
    public static String LOW;
    public static String NAME;
    public static String NOFFSET;
    public static String OPEN;
    public static String OUTSIDE;
    public static String PAUSE_DEAL_DATE_TIME;
    public static String PRODUCT_MESSAGE;
    public static String PRODUCT_STATUS;
    public static String RECKON;
    public static String RESUME_DEAL_DATE_TIME;
    public static String SELL;
    public static String SELL_FIVE;
    public static String STARTDAY;
    public static String STATUS;
    public static String TRADE_NO;
    public static String TYPE;
    public static String UNIT;
    public static String UP_PRICE;
    public static String VOLUME;
    public static String WARRANT_CODE;
    public static String WARRANT_NAME;
    public static String YCLOSE;

    static {
        // One local is reused for the letter keys. WARRANT_CODE and WARRANT_NAME both receive "M",
        // so the two keys cannot be told apart by value.
        String str = "L";
        DIGIT_FORMAT = str;
        str = "R";
        PRODUCT_STATUS = str;
        str = "S";
        PRODUCT_MESSAGE = str;
        str = "M";
        WARRANT_CODE = str;
        WARRANT_NAME = str;
        NAME = "0001";
        YCLOSE = "0002";
        UP_PRICE = "0003";
        DOWN_PRICE = "0004";
        TYPE = "0005";
        CLASS = "0008";
        DATE = "0101";
        OPEN = "0102";
        HI = "0104";
        LOW = "0105";
        BUY = "0106";
        CB_VOLUME = "0107";
        CBUY = "0108";
        SELL = "0109";
        CS_VOLUME = "0110";
        CSELL = "0111";
        VOLUME = "0112";
        STARTDAY = "0113";
        CAPITAL = "0114";
        UNIT = "0205";
        PAUSE_DEAL_DATE_TIME = "0301";
        RESUME_DEAL_DATE_TIME = "0302";
        // Assignment order inside the block has no effect on the values; INDEX_DEAL_COUNT gets
        // "0115" here even though it follows the 03xx codes.
        INDEX_DEAL_COUNT = "0115";
        IO_DISH_FLAG = "0118";
        IN_OUT_SEQUENCE_RATE = "0119";
        INSIDE = "0120";
        OUTSIDE = "0121";
        STATUS = "0122";
        BUY_FIVE = "0123";
        SELL_FIVE = "0124";
        RECKON = "0129";
        NOFFSET = "0130";
        TRADE_NO = "0131";
    }
}
