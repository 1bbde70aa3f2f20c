/*
 * Holds one quote's fields as public strings, plus a price-tick table. setTickInfo rebuilds the
 * table by splitting its argument on semicolons into TickInfo entries. tickStr starts with default
 * text that is not parsed into the list, so hasTickInfo stays false until setTickInfo receives a
 * non-empty string.
 */
package com.drateto.securities.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GOItem {
    public String MARKET = "";
    public String GSTOCKID = "";
    public String GSTOCKNAME = "";
    public String UPPRICE = "";
    public String DOWNPRICE = "";
    public String YCLOSE = "";
    public String DATE = "";
    public String PRICE = "";
    public String TRADEUNIT = "";
    public String JPOS = ""; // 留倉要求
    public String TTYPE = ""; // 交易幣別
    public String JINFO = ""; // 品種狀態表
    public String CURR = ""; // 幣別
    public String CURR_SHOW = "";
    public String LIMIT = "";
    public String LIMIT_SHOW = "";
    public String TAX_RATE = "";
    public String TAX_MIN = "";
    public String[] CURR_DATA;
    public String[] CURRNAME_USED;
    public String[] CURRID_USED;
    public String dratetoQuoteID = "";
    /**
     * Default text made of semicolon-separated groups of three comma-separated numbers; only a
     * non-empty setTickInfo argument replaces it.
     */
    public String tickStr = "0.01,0.25,0.001;0.25,0.5,0.005;0.5,10,0.01;" +
            "10,20,0.02;20,100,0.05;100,200,0.1;200,500,0.2;500,1000,0.5;" +
            "1000,2000,1;2000,5000,2;5000,9995,5";

    public List<TickInfo> tickInfoGroup = new ArrayList<>();

    public boolean hasTickInfo() {
        return !tickInfoGroup.isEmpty();
    }

    public void setTickInfo(String tickInfo) {
        // A fresh list is created first, so an empty or null argument clears the table while
        // tickStr keeps its previous text.
        tickInfoGroup = new ArrayList<>();
        if (TextUtils.isEmpty(tickInfo)) {
            return;
        }
        tickStr = tickInfo;
        String[] tickInfos = tickInfo.split(";");
        for (String str : tickInfos) {
            TickInfo info = new TickInfo(str);
            tickInfoGroup.add(info);
        }
    }
}
