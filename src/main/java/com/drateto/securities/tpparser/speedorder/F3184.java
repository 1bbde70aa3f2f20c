/*
 * Parses securities account rows from keyed columns into one F3184Item per row, ignoring columns
 * it does not know.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class F3184 extends WTmsgParserItem<F3184.F3184Item>
{
    /**
     * Each field starts as "" and parseRow only replaces it with a non-empty value, so none of
     * them is null after parsing.
     */
    static public class F3184Item extends RowItem
    {
        public String D1 = "";//交易編號
        public String D2 = "";//客戶證券編號
        public String D3 = "";//客戶證券名稱
        public String D4 = "";//帳號編號
        public String D32 = "";//證券配合單類別 0.股民專戶 1.證券配合單 2.證券配合併單 9.客合併單
        public String D45 = "";//證券配合單用單別 0.證券指示書、1.營業員指示書&證券配合單
        public String DAV = "";//證券配合單張數
    }

    /**
     * Pairs each value with the key at the same index, so keys needs at least as many entries as
     * the row; empty keys or values are skipped.
     */
    @Override
    protected F3184Item parseRow(JSONArray row, List<String> keys)
    {
        F3184Item f3184Item = new F3184Item();
        for(int i = 0; i < row.length(); i++)
        {
            String d = keys.get(i);
            String value = row.optString(i, "");

            if(TextUtils.isEmpty(d) || TextUtils.isEmpty(value))continue;

            if(d.equals("D1"))
            {
                f3184Item.D1 = value;
            }else if(d.equals("D2"))
            {
                f3184Item.D2 = value;
            }else if(d.equals("D3"))
            {
                f3184Item.D3 = value;
            }else if(d.equals("D4"))
            {
                f3184Item.D4 = value;
            }else if(d.equals("D32"))
            {
                f3184Item.D32 = value;
            }else if(d.equals("D45"))
            {
                f3184Item.D45 = value;
            }else if(d.equals("DAV"))
            {
                f3184Item.DAV = value;
            }
        }

        return f3184Item;
    }

}
