/*
 * A record of string fields, with stock_id and the counts all held as text and none given a
 * default.
 */
package com.drateto.variable.object;

/*descrip : 股吧首页底部的股票*/
public class GubaHotStock {
    public String rowkey;
    public String guba_name;
    public String stock_id;
    public String contern_number;
    public String fans_number;
    public String hitnumber;
    public String source;
    public String user_image;
}
