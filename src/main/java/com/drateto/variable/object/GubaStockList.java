/*
 * Element type of GubaStockSubtype.list, with four string fields.
 */
package com.drateto.variable.object;

/*descrip : 推荐列表*/
public class GubaStockList {
    public String id;
    public String name;
    public String contents;
    public String fans;
}
