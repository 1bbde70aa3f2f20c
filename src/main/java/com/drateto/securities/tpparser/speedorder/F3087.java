/*
 * Parses per-currency account balance and profit-and-loss rows from keyed columns. getNTDItem then
 * picks one row for callers.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class F3087 extends WTmsgParserItem<F3087.F3087Item>
{
    //D20 幣別 Ccy

    //D77 實際損益 Dpl
    //D84 未實現損益 Upl

    //D82 下單可用餘額 Oa
    //DAU 帳戶餘額 Av

    static public class F3087Item extends RowItem
    {
        public String D20 = "";//幣別 Ccy

        public String D82 = "";//下單可用餘額 Oa

        public String DAU = "";//帳戶餘額 Av

        public String D84 = "";//未實現損益 Upl

        public String D77 = "";//實際損益 Dpl

        /**
         * Maps D20 to a Chinese display label, with "N/A" for an empty code and a fixed undefined
         * label for any unlisted code. Matching is exact and case-sensitive, so "usd" is unlisted.
         */
        public String getCurrencyName()
        {
            if(TextUtils.isEmpty(D20))return "N/A";

            if(D20.equals("NTD")){
                return "約當台幣";
            }else if(D20.equals("TWD"))
            {
                return "台幣";
            }else if(D20.equals("USD"))
            {
                return "美元";
            }else if(D20.equals("CNY"))
            {
                return "人民幣";
            }
            else if(D20.equals("JPY"))
            {
                return "日幣";
            }

            return "未定義";
        }
    }

    /**
     * Pairs each value with the key at the same index, so keys must be at least as long as the
     * row. Empty keys or values are skipped, and those fields stay "".
     */
    @Override
    protected F3087Item parseRow(JSONArray row, List<String> keys)
    {
        F3087Item item = new F3087Item();
        for(int i = 0; i < row.length(); i++)
        {
            String d = keys.get(i);
            String value = row.optString(i, "");

            if(TextUtils.isEmpty(d) || TextUtils.isEmpty(value))continue;

            if(d.equals("D20"))
            {
                item.D20 = value;
            }else if(d.equals("D82"))
            {
                item.D82 = value;
            }else if(d.equals("DAU"))
            {
                item.DAU = value;
            }else if(d.equals("D84"))
            {
                item.D84 = value;
            }
            else if(d.equals("D77"))
            {
                item.D77 = value;
            }
        }

        return item;
    }

    /**
     * Returns null when there are no rows; otherwise the first row whose D20 is exactly "NTD"
     * wins.
     */
    public F3087Item getNTDItem(){
        List<F3087Item> f3087Items = getRowItemList();

        if(f3087Items == null || f3087Items.isEmpty()) return null;

        for (F3087Item f3087Item : f3087Items){
            if(f3087Item.D20.equals("NTD")){
                return f3087Item;
            }
        }
        //no NTD row, fall back to the first one
        return f3087Items.get(0);
    }
}
