/*
 * Holds one strategy's option choices and two-leg settings as public fields, plus a lookup of a
 * string's position in fo_o_list.
 */
package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class StrategyData {
    public String fo_name;
    public PopOption.StyleType fo_kind;
    public String fo_products_code;
    public String[] fo_o_list;
    /**
     * Insertion-ordered maps, so iteration follows the order in which keys were put.
     */
    public LinkedHashMap<String, BigDecimal[]> fo_o_price = new LinkedHashMap<String, BigDecimal[]> ();
    public LinkedHashMap<String, String[]> fo_o_price_code = new LinkedHashMap<String, String[]>();
    public String TabStrategyName = "";
    public String TabStrategySelectName = "";
    public int TabStrategyImage;
    public int TabStrategySelectImage;
    public boolean BS1;
    public boolean BS2;
    public boolean CP1;
    public boolean CP2;
    public String StrDate1;
    public String StrDate2;
    public String StrPrice1;
    public String StrPrice2;
    public String TargetPrice = "";

    /**
     * Linear scan by equals, returning the first match's index or -1 when absent; fo_o_list must
     * be non-null, and a null entry reached before a match throws.
     */
    public int getMonthIndex(String strDate){
        for (int i=0; i<fo_o_list.length;i++)
            if (fo_o_list[i].equals(strDate))
                return i;
        return -1;
    }
}
