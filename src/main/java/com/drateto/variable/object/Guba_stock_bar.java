/*
 * Data holder with a code, a message string and a list of GubaStockItem entries.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

public class Guba_stock_bar {
    public String code;
    public String msg;
    public ArrayList<GubaStockItem> item;
}
