/*
 * Parses rows whose D2 code getName turns into a display label; D1, D34, D36 and D40 are kept as
 * strings.
 */
package com.drateto.securities.tpparser.speedorder;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class S3083 extends WTmsgParserItem<S3083.S3083Item>
{
    static public class S3083Item extends RowItem
    {
        public String D1 = "";
        public String D2 = "";
        public String D34 = "";
        public String D36 = "";
        public String D40 = "";

        /**
         * Codes "1" and "3" share one label, as do "2" and "4"; any unlisted code, including "",
         * is returned unchanged.
         */
        public String getName(){
            switch (D2)
            {
                case "0": return "現股";
                case "1": return "融資";
                case "2": return "融券";
                case "3": return "融資";
                case "4": return "融券";
                case "5": return "借券";
                case "9": return "當沖";
                case "A": return "現股當沖";
                default: return D2;
            }
        }
    }

    /**
     * Created empty by the constructor; nothing in this class adds to it.
     */
    public List<S3083Item> s3083Items;


    public S3083(){
        s3083Items = new ArrayList<S3083Item>();
    }

    /**
     * Pairs each value with the key at the same index; empty keys or values are skipped, so those
     * fields stay "".
     */
    @Override
    protected S3083Item parseRow(JSONArray row, List<String> keys)
    {
        S3083Item item = new S3083Item();

        for(int i = 0; i < row.length(); i++)
        {
            String d = keys.get(i);
            String value = row.optString(i, "");

            if(TextUtils.isEmpty(d) || TextUtils.isEmpty(value))continue;

            if(d.equals("D1"))
            {
                item.D1 = value;
            }else if(d.equals("D2"))
            {
                item.D2 = value;
            }else if(d.equals("D34"))
            {
                item.D34 = value;
            }else if(d.equals("D36"))
            {
                item.D36 = value;
            }else if(d.equals("D40"))
            {
                item.D40 = value;
            }
        }

        return item;
    }
}
