/*
 * Turns one row of a parsed telegram into an S3086Item by pairing each value with the key at the
 * same position, and gives the item a label chosen by its D2 code. WTmsgParserItem calls parseRow
 * once per row and collects the results.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

public class S3086 extends WTmsgParserItem<S3086.S3086Item> {
    @Override
    protected S3086Item parseRow(JSONArray data, List<String> keys) {
        S3086Item rowItem = new S3086Item();
        // Keys are matched by position, so keys needs at least as many entries as the row has
        // values. An empty key or value is skipped and leaves the field at its "" default. Keys
        // other than the five listed are ignored, and a repeated key keeps its last value.
        for(int idx = 0; idx < data.length(); idx++) {
            String key = keys.get(idx);
            String value = data.optString(idx, "");
            if (! TextUtils.isEmpty(key) && ! TextUtils.isEmpty(value)) {
                if (key.equals("D1"))
                    rowItem.D1 = value;
                else if (key.equals("D2"))
                    rowItem.D2 = value;
                else if (key.equals("D10"))
                    rowItem.D10 = value;
                else if (key.equals("D7"))
                    rowItem.D7 = value;
                else if (key.equals("D42"))
                    rowItem.D42 = value;
            }
        }
        return rowItem;
    }

    public class S3086Item extends RowItem {
        public String D1 = "";
        public String D2 = "";
        public String D10 = "";
        public String D7 = "";
        public String D42 = "";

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
