/*
 * Holds the chosen values for two legs, each with a date, a display date, a price, a price code
 * and two flags. It can swap the two legs.
 */
package com.drateto.trade.order;

import com.drateto.trade.widget.PopOption;

public class StrategyResult {
    public String DispStrDate1;
    public String DispStrDate2;
    public String StrDate1;
    public String StrDate2;
    public String StrPrice1;
    public String StrPrice2;
    public String StrPrice1Code;
    public String StrPrice2Code;
    public String fo_name;
    public PopOption.StyleType fo_kind;
    public boolean BS1;
    public boolean BS2;
    public boolean CP1;
    public boolean CP2;
    public String ploy = "";

    /**
     * Swaps every leg-1 field with its leg-2 counterpart, so calling it twice restores the
     * original order; fo_name, fo_kind and ploy stay unchanged.
     */
    public void SwitchResult(){
        String strDate = StrDate1;
        String dispStrDate = DispStrDate1;

        StrDate1 = StrDate2;
        DispStrDate1 = DispStrDate2;

        StrDate2 = strDate;
        DispStrDate2 = dispStrDate;

        String strPrice = StrPrice1;
        StrPrice1 = StrPrice2;
        StrPrice2 = strPrice;

        String strPriceCode = StrPrice1Code;
        StrPrice1Code = StrPrice2Code;
        StrPrice2Code = strPriceCode;

        boolean bs = BS1;
        BS1 = BS2;
        BS2 = bs;

        boolean cp = CP1;
        CP1 = CP2;
        CP2 = cp;
    }

    /**
     * Sets the date and its display copy to the same value; they differ only if one of them is
     * later assigned directly.
     */
    public void setStrDate1(String date){
        StrDate1 = date;
        DispStrDate1 = date;
    }

    public void setStrDate2(String date){
        StrDate2 = date;
        DispStrDate2 = date;
    }

    /**
     * Sets a leg's price and its code together, so SwitchResult moves them as a pair.
     */
    public void setStrPrice1(String price, String code){
        StrPrice1 = price;
        StrPrice1Code = code;
    }

    public void setStrPrice2(String price, String code){
        StrPrice2 = price;
        StrPrice2Code = code;
    }
}
