/*
 * Keeps account menus as named groups of menu items, keyed by menu type strings such as LIST or
 * TFOLIST. Callers can add, find and remove items, and bind commands to them, by command code or
 * by name. Items can arrive from an init string of the form key=name,code;name,code, which
 * addMenuItemFormInitialParams parses into addItem calls. addItem replaces any item with the same
 * code in that group and gives each appended item its list index as position. The helper can
 * travel through an Android Parcel, with type and the map written and read in one fixed order, or
 * through Java serialization.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AccountMenuHelper implements Serializable, Parcelable {
    private static final long serialVersionUID = -421445868091646377L;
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
    public static final String TLIST = "TLIST";
    public static final String TGLIST = "TGLIST";
    public static final String MENU = "MENU";
    public static final String TILIST = "TILIST";
    public static final String ILIST = "ILIST";
    public static final String NELIST = "NELIST";
    public static final String NFOLIST = "NFOLIST";
    public static final String FUND = "FUND";
    public static final String NLIST = "NLIST";

    public static final String NGLIST = "NGLIST";
    // 未定義的item
    public static final String UNDEFINED = "UNDEFINED";

    /**
     * Maps each menu key to its ordered items. The field is public, so outside code can change the
     * lists directly and skip the position bookkeeping that addItem and removeItem do.
     */
    public Map<String, List<MenuItem>> itemGroups;
    public String type;

    public AccountMenuHelper() {
        itemGroups = new HashMap<String, List<MenuItem>>();
    }

    public AccountMenuHelper(Parcel in) {
        type = in.readString();
        itemGroups = readParcelableMap(in, MenuItem.CREATOR);
    }

    /**
     * Takes the text before the first '=' and accepts it only if it is one of the fifteen listed
     * keys. For example, 'TLIST=Buy,B1' gives TLIST and returns true. 'HKSTK=x,y', 'NELIST=a,b'
     * and any string without '=' return false.
     */
    public static boolean isAccountMenu(String menuKey) {
        if (menuKey != null && !menuKey.trim().equals("")
                && menuKey.indexOf("=") >= 0) {
            String type = menuKey.substring(0, menuKey.indexOf("="));
            if (type.equals(ELIST) || type.equals(FOLIST) || type.equals(FUND)
                    || type.equals(GLIST) || type.equals(HKLIST)
                    || type.equals(LIST) || type.equals(MENU)
                    || type.equals(STKLIST) || type.equals(TELIST)
                    || type.equals(TFOLIST) || type.equals(TGLIST)
                    || type.equals(TLIST) || type.equals(ILIST)
                    || type.equals(TILIST) || type.equals(NLIST))
                return true;
        }
        return false;
    }

    /**
     * Parses the init string right after the empty map is created. A null or malformed string
     * leaves the helper empty.
     */
    public AccountMenuHelper(String menuKey) {
        this();
        addMenuItemFormInitialParams(menuKey);
    }

    /**
     * 新增
     * 
     * @param menuKey
     * @param itemName
     * @param itemCommandCode
     */
    public void addItem(String menuKey, String itemName, String itemCommandCode) {
        // Blank names are dropped silently. Otherwise the MenuItem constructor derives the stock
        // type from menuKey, and placeMenuItemOnTransaction sets the transaction-area flag.
        // addItem then files the item under menuKey, replacing any item with the same code there.
        if (itemName == null || itemName.trim().equals("")) {
            return;
        }

        MenuItem item = new MenuItem(menuKey);
        item.itemName = itemName;
        item.itemCommandCode = itemCommandCode;
        item.isPositionTransactionArea = placeMenuItemOnTransaction(menuKey);
        this.addItem(menuKey, item);
    }

    // 格式: key=名稱,代碼;名稱,代碼;...
    public void addMenuItemFormInitialParams(String menuKey) {
        // Splits on '=' and uses only the text before it and the first part after it, so anything
        // after a second '=' is lost. Each ';' entry needs at least a name and a code separated by
        // ','. Extra parts are ignored and shorter entries are skipped. Example:
        // 'TLIST=Buy,B1;Sell,S1;Bad' adds Buy/B1 at position 0 and Sell/S1 at position 1 under
        // TLIST, both flagged for the transaction area.
        if (menuKey != null && !menuKey.trim().equals("")
                && menuKey.indexOf("=") >= 0) {
            String[] menuKeySep = menuKey.split("=");
            String key = menuKeySep[0];
            if (menuKeySep.length > 1) {
                String[] itemSep = menuKeySep[1].split(";");
                for (int i = 0; i < itemSep.length; i++) {
                    String[] itemContent = itemSep[i].split(",");
                    if (itemContent.length > 1) {
                        this.addItem(key, itemContent[0], itemContent[1]);
                    }
                }
            }
        }
    }

    /**
     * 查詢是否含有同樣的CommandCode
     * 
     * @param code
     * @return MenuItem 找到的項目，無則回傳 null
     */
    public MenuItem containCommandCode(String code) {
        // Scans every group in HashMap iteration order, which is unspecified, and returns the
        // first item whose code matches. If the same code sits in several groups, which one comes
        // back is not fixed. A null or blank code returns null without searching.
        if (code != null && !code.trim().equals("")) {
            Iterator<?> iter = itemGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<?, ?> entry = (Entry<?, ?>) iter.next();
                List<MenuItem> list = itemGroups.get((String) entry.getKey());
                for (MenuItem item : list) {
                    if (item.itemCommandCode.equals(code))
                        return item;
                }
            }
        }
        return null;
    }

    /**
     * Works like findMenuItemByCode, but an item matches only if its stock type is also the one
     * asked for. This way the same code under LIST and FOLIST can be told apart.
     */
    public MenuItem findMenuItem(MenuStockType stockType, String code) {
        if (stockType == null || code == null)
            return null;

        Iterator<?> iter = itemGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iter.next();
            List<MenuItem> itemList = itemGroups.get((String) entry.getKey());
            for (MenuItem item : itemList) {
                if (item.menuStockType == stockType
                        && item.itemCommandCode.equals(code))
                    return item;
            }
        }
        return null;
    }

    /**
     * Unlike containCommandCode, a blank but non-null code is still searched.
     */
    public MenuItem findMenuItemByCode(String code) {
        if (code == null)
            return null;

        Iterator<?> iter = itemGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iter.next();
            List<MenuItem> itemList = itemGroups.get((String) entry.getKey());
            for (MenuItem item : itemList) {
                if (item.itemCommandCode.equals(code))
                    return item;
            }
        }
        return null;
    }

    /**
     * Matches the name exactly and case-sensitively, returning the first hit in unspecified group
     * order. A null or empty name returns null.
     */
    public MenuItem findMenuItemByName(String menuName) {
        if (TextUtils.isEmpty(menuName)) {
            return null;
        }
        Iterator<?> iter = this.itemGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iter.next();
            List<MenuItem> itemList = this.itemGroups.get((String) entry
                    .getKey());
            for (MenuItem menuItem : itemList) {
                if (menuItem.itemName.equals(menuName))
                    return menuItem;
            }
        }
        return null;
    }

    /**
     * 取得MenuItem List
     * 
     * @param menuKey
     * @return List<MenuItem>
     */
    public List<MenuItem> findMenuItems(String menuKey) {
        // Returns the stored list itself, so changes to it change the helper. Only an unknown or
        // blank key gets a fresh empty list, which is not stored.
        ArrayList<MenuItem> tempList = new ArrayList<MenuItem>();
        if (menuKey != null && !menuKey.trim().equals("")
                && itemGroups.containsKey(menuKey)) {
            return itemGroups.get(menuKey);
        }
        return tempList;
    }

    /**
     * Pairs each plain key with its T-prefixed twin, so each pair adds at most one tab. The GLIST
     * pair counts only when ACCInfo.getInstance().isMultiSecurities() is false. Example: keys
     * LIST, TLIST and FOLIST give 2.
     */
    public int getMenuTabCount() {
        int count = 0;
        if (itemGroups.containsKey(LIST) || itemGroups.containsKey(TLIST))
            count++;

        if (itemGroups.containsKey(FOLIST) || itemGroups.containsKey(TFOLIST))
            count++;

        if ((itemGroups.containsKey(GLIST) || itemGroups.containsKey(TGLIST))
                && (!ACCInfo.getInstance().isMultiSecurities()))
            count++;

        if (itemGroups.containsKey(ELIST) || itemGroups.containsKey(TELIST))
            count++;

        return count;
    }

    /**
     * Appends at the end; -1 is the marker for no explicit index.
     */
    public void addItem(String menuKey, MenuItem item) {
        addItem(menuKey, item, -1);
    }

    public void addItem(String menuKey, MenuItem item, int pos) {
        // Null or blank keys and null items are ignored. A missing group is created and stored in
        // the map before the duplicate check.
        if (menuKey == null || menuKey.trim().equals("") || item == null)
            return;

        List<MenuItem> tempList;
        if (!itemGroups.containsKey(menuKey)) {
            tempList = new ArrayList<MenuItem>();
            itemGroups.put(menuKey, tempList);
        } else
            tempList = itemGroups.get(menuKey);

        // Removes at most one earlier item with the same code and renumbers the rest from 0. The
        // break is required because removing from the list inside a for-each would make the next
        // iteration fail.
        for (MenuItem _item : tempList) {
            if (_item.itemCommandCode.equals(item.itemCommandCode)) {
                tempList.remove(_item);
                for (int i = 0; i < tempList.size(); i++)
                    tempList.get(i).position = i;
                break;
            }
        }

        // position is set to the list size after any removal, which equals the index the item
        // takes when appended. With an explicit pos, the item is inserted at pos while position
        // still holds that size.
        item.position = tempList.size();
        if (pos == -1)
            tempList.add(item);
        else
            tempList.add(pos, item);
    }

    /**
     * @param menuType
     * @return boolean 是否屬於交易區的選單
     */
    public boolean placeMenuItemOnTransaction(String menuType) {
        // True only for the five T-prefixed keys, which mark transaction-area menus.
        return menuType.equals(TLIST) || menuType.equals(TGLIST)
                || menuType.equals(TELIST) || menuType.equals(TFOLIST)
                || menuType.equals(TILIST);
    }

    /**
     * Reads exactly what writeParcelMap writes: a count, then for each group its key and a typed
     * list built with creator. The map is sized to the count up front.
     */
    public Map<String, List<MenuItem>> readParcelableMap(Parcel in,
            Parcelable.Creator<MenuItem> creator) {
        List<MenuItem> list;
        int size = in.readInt();
        Map<String, List<MenuItem>> map = new HashMap<String, List<MenuItem>>(
                size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            list = new ArrayList<MenuItem>();
            list = in.createTypedArrayList(creator);
            map.put(key, list);
        }
        return map;
    }

    /**
     * 刪除
     * 
     * @param menuKey
     * @param code
     */
    public void removeItem(String menuKey, String code) {
        // Returns early unless the code exists in some group, and only the group named menuKey is
        // changed. Every item there with that code is removed through the iterator, and positions
        // are renumbered from 0 only if something was removed. Example: codes A, B, C at 0, 1, 2;
        // removing B leaves C at 1.
        if (menuKey == null || menuKey.trim().equals("") || code == null
                || code.equals("") || containCommandCode(code) == null)
            return;

        Iterator<?> iter = itemGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iter.next();
            String key = (String) entry.getKey();
            if (key.equals(menuKey)) {
                List<MenuItem> list = itemGroups.get(key);
                int i = 0;
                boolean isRemove = false;
                Iterator<MenuItem> itemIter = list.iterator();
                while (itemIter.hasNext()) {
                    if (itemIter.next().itemCommandCode.equals(code)) {
                        itemIter.remove();
                        isRemove = true;
                    }
                }

                // 如果有移除物件，重置排序值
                if (isRemove) {
                    for (MenuItem item : list) {
                        item.position = i++;
                    }
                }
            }
        }
    }

    /**
     * Stores cmdContent as the command text of every item with code cmd, in every group, not just
     * the first match. An unknown code changes nothing.
     */
    public void setupCommand(String cmd, String cmdContent) {
        Iterator<?> iter = itemGroups.entrySet().iterator();
        while (iter.hasNext()) {
            Entry<?, ?> entry = (Entry<?, ?>) iter.next();
            List<MenuItem> itemList = itemGroups.get((String) entry.getKey());
            for (MenuItem item : itemList) {
                if (item.itemCommandCode.equals(cmd))
                    item.itemCommand = cmdContent;
            }
        }
    }

    /**
     * Writes the group count, then each key followed by its list; readParcelableMap depends on
     * this exact order.
     */
    public void writeParcelMap(Parcel out, int flag,
            Map<String, List<MenuItem>> parcelMap) {
        out.writeInt(parcelMap.size());
        for (Map.Entry<String, List<MenuItem>> entry : parcelMap.entrySet()) {
            out.writeString(entry.getKey());
            out.writeTypedList(entry.getValue());
        }
    }

    /**
     * One menu entry. position is its index in its group as kept by the helper, and menuStockType
     * is derived from menuType at construction.
     */
    public static class MenuItem implements Serializable, Parcelable {
        private static final long serialVersionUID = -5261811622074153401L;
        public String menuType;
        public MenuStockType menuStockType;
        public String itemName;
        public String itemCommand;
        public String itemCommandCode;
        public boolean isPositionTransactionArea;
        public int position;

        /**
         * The stock type is derived before menuType is stored. Name, command and code start as
         * empty strings rather than null.
         */
        public MenuItem(String menuType) {
            initialStockType(menuType);
            this.menuType = menuType;
            itemName = "";
            itemCommand = "";
            itemCommandCode = "";
            isPositionTransactionArea = false;
        }

        /**
         * Maps each plain key and its T-prefixed twin to one stock type, with HKLIST and HKSTK
         * both giving HK. Any other key, including MENU, FUND and the N-prefixed ones, gives
         * UNDEFINE. Example: TGLIST gives GO.
         */
        private void initialStockType(String menuType) {
            if (menuType.equals(LIST) || menuType.equals(TLIST))
                menuStockType = MenuStockType.SO;

            else if (menuType.equals(FOLIST) || menuType.equals(TFOLIST))
                menuStockType = MenuStockType.FO;

            else if (menuType.equals(GLIST) || menuType.equals(TGLIST))
                menuStockType = MenuStockType.GO;

            else if (menuType.equals(ELIST) || menuType.equals(TELIST))
                menuStockType = MenuStockType.EO;

            else if (menuType.equals(HKLIST) || menuType.equals(HKSTK))
                menuStockType = MenuStockType.HK;

            else if (menuType.equals(ILIST) || menuType.equals(TILIST))
                menuStockType = MenuStockType.IO;

            else
                menuStockType = MenuStockType.UNDEFINE;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the stock type as its ordinal and the flag as a boxed value. CREATOR reads
            // the fields back in this same order, so the two must change together.
            dest.writeInt(menuStockType.ordinal());
            dest.writeString(menuType);
            dest.writeString(itemName);
            dest.writeString(itemCommand);
            dest.writeString(itemCommandCode);
            dest.writeValue(isPositionTransactionArea);
            dest.writeInt(position);
        }

        public static final Parcelable.Creator<MenuItem> CREATOR = new Parcelable.Creator<MenuItem>() {
            public MenuItem createFromParcel(Parcel in) {
                // The empty menu type first yields UNDEFINE, which the stored ordinal then
                // replaces, so the item keeps its written stock type instead of recomputing it.
                MenuItem menuItem = new MenuItem("");
                menuItem.menuStockType = MenuStockType.values()[in.readInt()];
                menuItem.menuType = in.readString();
                menuItem.itemName = in.readString();
                menuItem.itemCommand = in.readString();
                menuItem.itemCommandCode = in.readString();
                // readValue returns a Boolean that is unboxed here, matching the writeValue call
                // in writeToParcel.
                menuItem.isPositionTransactionArea = (Boolean) in
                        .readValue(Boolean.class.getClassLoader());
                menuItem.position = in.readInt();
                return menuItem;
            }

            public MenuItem[] newArray(int size) {
                return new MenuItem[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written before the map, matching the order in which the Parcel constructor reads
        // them.
        dest.writeString(type);
        writeParcelMap(dest, flags, itemGroups);
    }

    public static final Parcelable.Creator<AccountMenuHelper> CREATOR = new Parcelable.Creator<AccountMenuHelper>() {
        public AccountMenuHelper createFromParcel(Parcel source) {
            return new AccountMenuHelper(source);
        }

        public AccountMenuHelper[] newArray(int size) {
            return new AccountMenuHelper[size];
        }
    };

    /**
     * Parcels carry this type by ordinal, so both sides must use the same constant order.
     * Inserting or reordering constants changes what a written ordinal means.
     */
    public static enum MenuStockType implements Parcelable {
        UNDEFINE, SO, FO, GO, EO, HK, IO;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<MenuStockType> CREATOR = new Parcelable.Creator<MenuStockType>() {
            public MenuStockType createFromParcel(Parcel in) {
                // Looks the constant up by the written ordinal; an out-of-range value throws
                // ArrayIndexOutOfBoundsException.
                return values()[in.readInt()];
            }

            public MenuStockType[] newArray(int size) {
                return new MenuStockType[size];
            }
        };
    }
}
