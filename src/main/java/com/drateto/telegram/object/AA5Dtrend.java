package com.drateto.telegram.object;

/**
 * 五日走勢：昨收、五個交易日 (td5，逗號分隔)、各日交易時段 (tt5，逗號分隔，每段 HHmmHHmm) 與依日期排序的每筆資料
 */
public class AA5Dtrend {
    public String close;
    public String td5;
    public String tt5;
    public AA5DtrendItem[] tick;
}
