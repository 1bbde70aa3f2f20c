/*
 * Maps each JSON row array to an E3084Item by pairing column i with the title at index i, keeping
 * only six known keys. buildRowItems is overridden with an empty body, so calling it here builds
 * nothing from jsD.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回報主檔
 */
public class E3084 extends WTmsgParserItem<E3084.E3084Item> {

    @Override
    protected void buildRowItems(Context context, JSONObject jsD) {

    }

    /**
     * Same pairing as E3083: titles must be at least as long as the row, and empty keys, empty
     * values and unlisted titles are skipped. For example, titles ["D4","D45"] with row
     * ["A001","Y"] sets D4 "A001" and D45 "Y".
     */
    @Override
    protected E3084Item parseRow(JSONArray jArray, List<String> titles) {
        E3084Item mTOnROMatch = new E3084Item();
        for (int i = 0; i < jArray.length(); i++) {
            String key = titles.get(i);
            String value = jArray.optString(i, "");
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                if (key.equals("D1")) {
                    //D1	機構代號
                    mTOnROMatch.D1 = value;
                } else if (key.equals("D2")) {
                    //D2	分公司代號
                    mTOnROMatch.D2 = value;
                } else if (key.equals("D3")) {
                    //D3	帳號
                    mTOnROMatch.D3 = value;
                } else if (key.equals("D4")) {
                    //D4	年度及流水號
                    mTOnROMatch.D4 = value;
                } else if (key.equals("D32")) {
                    //D32	回報訊息
                    mTOnROMatch.D32 = value;
                } else if (key.equals("D45")) {
                    //D45	回報訊息是否需要回報明細資料
                    mTOnROMatch.D45 = value;
                }
            }
        }
        return mTOnROMatch;
    }

    /**
     * 回報主檔
     */
    public static class E3084Item extends RowItem {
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
         * 回報訊息
         */
        public String D32 = "";

        /**
         * 回報訊息是否需要回報明細資料
         */
        public String D45 = "";
    }
}
