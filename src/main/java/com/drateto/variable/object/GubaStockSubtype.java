/*
 * Wraps code, message and subtype with a list of GubaStockList entries that is not created here.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * descrip 股吧推荐股票列表
 */
public class GubaStockSubtype {
    public String code;
    public String message;
    public String subtype;
    public ArrayList<GubaStockList> list;
}
