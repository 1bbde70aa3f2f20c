/*
 * Holds the menu key strings as constants with the same values as in AccountMenuHelper, which has
 * all of them plus MENU and UNDEFINED. The class has no state or methods.
 */
package com.drateto.securities.object;

public class AccountsMenuType {
    // 庫存-證券
    public static final String LIST = "LIST";
    // 庫存-期貨
    public static final String FOLIST = "FOLIST";
    public static final String GLIST = "GLIST";
    public static final String STKLIST = "STKLIST";
    public static final String ELIST = "ELIST";
    public static final String TELIST = "TELIST";
    // 庫存-複委託
    public static final String HKLIST = "HKLIST";
    public static final String HKSTK = "HKSTK";
    public static final String TFOLIST = "TFOLIST";
    /**
     * TLIST, TGLIST, TFOLIST, TILIST and TELIST are the keys that
     * AccountMenuHelper.placeMenuItemOnTransaction treats as transaction-area menus.
     */
    public static final String TLIST = "TLIST";
    public static final String TGLIST = "TGLIST";

    public static final String TILIST = "TILIST";
    public static final String ILIST = "ILIST";
    public static final String NELIST = "NELIST";
    public static final String NFOLIST = "NFOLIST";
    public static final String FUND = "FUND";

    public static final String NLIST = "NLIST";

    public static final String NGLIST = "NGLIST";
}
