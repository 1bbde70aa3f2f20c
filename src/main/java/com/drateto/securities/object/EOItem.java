/*
 * Plain holder whose public fields carry one item's string values.
 */
package com.drateto.securities.object;

public class EOItem {
    public String DAYTRADE;
    public String JPOS;
    public String MPRICE;
    public String OTYPE;
    public String PRICE;
    public String TTYPE;
}
