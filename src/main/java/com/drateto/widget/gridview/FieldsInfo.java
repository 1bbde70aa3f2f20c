/*
 * Keeps the field-settings screen's two adapters and two lists in static fields, so other code can
 * reach them without being passed references. Each value lasts until the next setter call replaces
 * it, and the getters return null before any setter has run. The lists are stored by reference, so
 * every caller shares the same instances.
 */
package com.drateto.widget.gridview;

import java.util.List;

/**
 * 欄位設定畫面目前使用中的兩組 adapter 與清單(顯示欄位、隱藏欄位)，供拖曳時取用
 */
public class FieldsInfo {

    private static DragAdapter userAdapter;
    private static OtherAdapter otherAdapter;
    private static List<ChannelItem> userFieldsList;
    private static List<ChannelItem> otherFieldsList;

    public static void setUserAdapter(DragAdapter adapter) {
        userAdapter = adapter;
    }

    public static DragAdapter getUserAdapter() {
        return userAdapter;
    }

    public static void setOtherAdapter(OtherAdapter adapter) {
        otherAdapter = adapter;
    }

    public static OtherAdapter getOtherAdapter() {
        return otherAdapter;
    }

    public static void setUserFieldslList(List<ChannelItem> list) {
        userFieldsList = list;
    }

    public static List<ChannelItem> getUserFieldslList() {
        return userFieldsList;
    }

    public static void setOtherFieldslList(List<ChannelItem> list) {
        otherFieldsList = list;
    }

    public static List<ChannelItem> getOtherFieldslList() {
        return otherFieldsList;
    }
}
