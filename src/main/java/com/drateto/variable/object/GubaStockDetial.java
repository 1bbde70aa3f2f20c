/*
 * Element type of GubaStockDetialList.theme; counts, dates and isClickedLaud are all strings, with
 * no parsing here.
 */
package com.drateto.variable.object;

public class GubaStockDetial {
    public String id;
    public String title;
    public String replies;
    public String views;
    public String type;
    public String author_id;
    public String author_name;
    public String last_update;
    public String publish_date;
    public String isClickedLaud;
}
