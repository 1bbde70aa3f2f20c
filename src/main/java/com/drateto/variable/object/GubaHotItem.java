/*
 * Public string fields only, with counts kept as text; each field stays null until assigned.
 */
package com.drateto.variable.object;

/*descrip : 股吧首页热度/分数*/
public class GubaHotItem {
    public String rowkey;
    public String title;
    public String fans_number;
    public String contern_number;
    public String hitnumber;
    public String lauds;
    public String source;
    public String user_image;
}
