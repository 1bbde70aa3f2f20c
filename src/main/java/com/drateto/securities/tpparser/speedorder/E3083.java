/*
 * Turns each JSON row array into an E3083Item by pairing column i with the title at index i. Only
 * the listed title keys are copied into fields of the same name.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

/**
 * 下單後的明細資訊
 */
public class E3083 extends WTmsgParserItem<E3083.E3083Item> {

    /**
     * titles needs at least as many entries as the row, or titles.get throws
     * IndexOutOfBoundsException. An empty key or value and any unlisted title are skipped, leaving
     * that field at "". For example, titles ["D3","D36"] with row ["123","45.5"] gives D3 "123"
     * and D36 "45.5".
     */
    @Override
    protected E3083Item parseRow(JSONArray jArray, List<String> titles) {
        E3083Item e3083Item = new E3083Item();
        for (int i = 0; i < jArray.length(); i++) {
            String key = titles.get(i);
            // optString with a fallback gives "" when nothing is stored at i.
            String value = jArray.optString(i, "");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                if (key.equals("D1")) {
                    //D1	機構代號
                    e3083Item.D1 = value;
                } else if (key.equals("D2")) {
                    //D2	分公司代號
                    e3083Item.D2 = value;
                } else if (key.equals("D3")) {
                    //D3	帳號
                    e3083Item.D3 = value;
                } else if (key.equals("D4")) {
                    //D4	年度及流水號
                    e3083Item.D4 = value;
                } else if (key.equals("D5")) {
                    //D5	商品種類
                    e3083Item.D5 = value;
                } else if (key.equals("D31")) {
                    //D31	買賣別
                    e3083Item.D31 = value;
                } else if (key.equals("D35")) {
                    //D35	原委託口數
                    e3083Item.D35 = value;
                } else if (key.equals("D42")) {
                    //D42	取消/刪單成功口數
                    e3083Item.D42 = value;
                } else if (key.equals("D36")) {
                    //D36	委託價
                    e3083Item.D36 = value;
                } else if (key.equals("D37")) {
                    //D37	成交均價
                    e3083Item.D37 = value;
                }
            }
        }
        return e3083Item;
    }

    /**
     * 下單後的明細資訊
     */
    public static class E3083Item extends RowItem {
        /**
         * 機構代號
         */
        public String D1 = "";

        /**
         * 分公司代號
         */
        public String D2 = "";

        /**
         * 帳號
         */
        public String D3 = "";

        /**
         * 年度及流水號
         */
        public String D4 = "";

        /**
         * 商品種類
         */
        public String D5 = "";

        /**
         * 買賣別
         */
        public String D31 = "";

        /**
         * 原委託口數
         */
        public String D35 = "";

        /**
         * 取消/刪單成功口數
         */
        public String D42 = "";

        /**
         * 委託價
         */
        public String D36 = "";

        /**
         * 成交均價
         */
        public String D37 = "";
    }
}
