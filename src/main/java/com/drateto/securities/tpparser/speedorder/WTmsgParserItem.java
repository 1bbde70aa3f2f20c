/*
 * Parses a telegram's JSON into typed row items. parseJSON reads the root object, collects its
 * ROWS arrays and KEYS names, and then buildRowItems hands each row, together with the shared key
 * list, to the subclass's parseRow and stores the result in rowItems. The getters then read the
 * keys, raw rows and built items by index, and give null for an index past the end.
 */
package com.drateto.securities.tpparser.speedorder;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.tpparser.IWTMSGParser;
import com.drateto.securities.tpparser.TPTelegramData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WTmsgParserItem<T extends RowItem> implements IWTMSGParser {
    public String errMsg;
    public String sno;
    public String fun;
    public String count;
    public String retCode;

    JSONObject jsonObject;
    JSONArray rowsArray;
    JSONArray keysArray;

    List<JSONArray> rowArrays = new ArrayList<>();
    List<String> keys = new ArrayList<>();

    /**
     * Items built from the telegram's rows.
     */
    List<T> rowItems = initRowItems();

    /**
     * Builds one row item from the row's values and the keys naming them.
     * @param data the row's values
     * @param keys the keys, in the same order as the values
     * @return the row item
     */
    protected abstract T parseRow(JSONArray data, List<String> keys);

    /**
     * This runs from a field initializer, before any subclass constructor, so an override runs
     * before the subclass's own fields are set. It both assigns rowItems and returns the list.
     */
    protected List<T> initRowItems() {
        return rowItems = new ArrayList<>();
    }

    protected List<String> parseKeys(JSONObject jsonObject) {
        keysArray = jsonObject.optJSONArray("KEYS");
        List<String> keys = new ArrayList<>();

        // A missing or empty KEYS array gives an empty list, and a missing ROWS array likewise
        // gives no rows.
        if (keysArray == null || keysArray.length() <= 0)
            return keys;

        int size = keysArray.length();
        for (int idx = 0; idx < size; idx ++) {
            keys.add(keysArray.optString(idx, ""));
        }
        return keys;
    }

    protected List<JSONArray> parseRows(JSONObject jsonObject) {
        rowsArray = jsonObject.optJSONArray("ROWS");
        List<JSONArray> rowArrays = new ArrayList<>();
        if (rowsArray == null || rowsArray.length() <= 0) {
            return rowArrays;
        }
        int rowArraysSize = rowsArray.length();
        for (int row = 0; row < rowArraysSize; row ++) {
            // JSON null entries are dropped, so row indexes here count only the kept rows and can
            // differ from positions in ROWS.
            if (rowsArray.isNull(row))
                continue;
            rowArrays.add(rowsArray.optJSONArray(row));
        }
        return rowArrays;
    }

    @Override
    public WTmsgParserItem parseJSON(Context context, TPTelegramData tel) {
        // root level
        jsonObject = tel.jsonObject;
        String count = jsonObject.optString("TCOUNT", "0");

        // get all rows
        rowArrays = parseRows(jsonObject);
        // get all keys defining row elements
        keys = parseKeys(jsonObject);
        // build all row items
        buildRowItems(context, jsonObject);
        return this;
    }

    /**
     * Needs rowArrays and keys already filled by parseJSON, because the row count and the key list
     * come from them. It appends to rowItems without clearing it, so items from an earlier
     * parseJSON call on the same instance stay in front.
     */
    protected void buildRowItems(Context context, JSONObject jsonObject) {
        int rowCount = getRowCounts();
        for (int row = 0; row < rowCount; row++) {
            T rowItem = parseRow(getRowJsonArray(row), keys);
            rowItems.add(rowItem);
        }
    }

    public int getCount() {
        // count is read as a decimal int. A null or "" value gives 0, and other non-numeric text
        // makes parseInt throw.
        if (! TextUtils.isEmpty(count))
            return Integer.parseInt(count);
        return 0;
    }

    public String getKey(int keyIndex) {
        if (keyIndex >= keys.size())
            return null;
        return keys.get(keyIndex);
    }

    public int getKeyCounts() {
        return keys.size();
    }

    public int getRowCounts() {
        return rowArrays.size();
    }

    public T getRowItem(int index) {
        if (rowItems.isEmpty() || index >= rowItems.size())
            return null;
        return rowItems.get(index);
    }

    public List<T> getRowItemList() {
        return rowItems;
    }

    public JSONArray getRowJsonArray(int index) {
        if (index >= rowArrays.size())
            return null;
        return rowArrays.get(index);
    }

    public boolean isSuccess() {
        // Success means a return code of exactly "000".
        return retCode.equals("000");
    }
}
