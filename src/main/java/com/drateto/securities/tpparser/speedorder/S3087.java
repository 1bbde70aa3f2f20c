/*
 * Turns one row of a parsed telegram into an S3087Item by pairing each value with the key at the
 * same position, and gives the item a label chosen by its D2 code. WTmsgParserItem calls parseRow
 * once per row and collects the results.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class S3087 extends WTmsgParserItem<S3087.S3087Item> {
    @Override
    protected S3087Item parseRow(JSONArray data, List<String> keys) {
        S3087Item rowItem = new S3087Item();
        // Keys are matched by position, so keys needs at least as many entries as the row has
        // values. An empty key or value is skipped and leaves the field at its "" default. Keys
        // other than the six listed are ignored, and a repeated key keeps its last value.
        for(int idx = 0; idx < data.length(); idx++) {
            String key = keys.get(idx);
            String value = data.optString(idx, "");
            if (! TextUtils.isEmpty(key) && ! TextUtils.isEmpty(value)) {
                if (key.equals("D1"))
                    rowItem.D1 = value;
                else if (key.equals("D2"))
                    rowItem.D2 = value;
                else if (key.equals("D66"))
                    rowItem.D66 = value;
                else if (key.equals("D75"))
                    rowItem.D75 = value;
                else if (key.equals("D76"))
                    rowItem.D76 = value;
                else if (key.equals("D41"))
                    rowItem.D41 = value;
            }
        }
        return rowItem;
    }

    /**
     * This is an inner, non-static class, so each item holds a reference to the S3087 parser that
     * created it.
     */
    public class S3087Item extends RowItem {
        public String D1 = "";
        public String D2 = "";
        public String D66 = "";
        public String D75 = "";
        public String D76 = "";
        public String D41 = "";

        public String getName() {
            // A code with no case, such as "7", comes back unchanged as the label.
            switch (D2) {
                case "0":
                    return "現股";
                case "1":
                    return "代辦融資";
                case "2":
                    return "代辦融券";
                case "3":
                    return "融資";
                case "4":
                    return "融券";
                case "5":
                    return "借券";
                case "9":
                    return "當沖";
                case "A":
                    return "現股當沖";
                default:
                    return D2;
            }
        }
    }
}
