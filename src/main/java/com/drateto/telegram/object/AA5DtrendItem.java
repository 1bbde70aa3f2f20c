/*
 * Data holder for one point of the five-day trend, with every value kept as the string received.
 * PeterParser fills it by field name when it builds the tick array of an AA5Dtrend from "@" rows.
 */
package com.drateto.telegram.object;

/**
 * 五日走勢的一筆資料：交易日 td (yyyyMMdd)、時間 time (yyyyMMddHHmm...)、價量與顯示用字串
 */
public class AA5DtrendItem {
    public String td;
    public String time;
    public String close;
    public String high;
    public String low;
    public String volume;
    public String timeFormat;
    public String dayFormat;
    public String range;
}
