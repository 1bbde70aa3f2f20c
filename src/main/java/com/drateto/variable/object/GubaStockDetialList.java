/*
 * Quote figures such as prices, rates and volumes are kept as strings, so callers must parse them
 * before any arithmetic. theme holds GubaStockDetial rows and, like lineGraph, stays null until
 * assigned.
 */
package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * descrip : 股吧个股主页返回内容
 */
public class GubaStockDetialList {
    public String code;
    public String message;
    public String id;
    public String name;
    public String lastPrice;
    public String limitUp;
    public String volumeRatio;
    public String change;
    public String hiPrice;
    public String amplitudeRate;
    public String nowVolume;
    public String changeRate;
    public String lowPrice;
    public String turnoverRate;
    public String volume;
    public String averageValue;
    public String limitDown;
    public String flowVolume;
    public String preClosePrice;
    public String amount;
    public String PE;
    public String totalVolume;
    public String[] lineGraph;
    /**
     * total, pages and count are strings too, and nothing here keeps them consistent with theme's
     * size.
     */
    public String total;
    public String pages;
    public String count;
    public ArrayList<GubaStockDetial> theme;
}
