/*
 * Keeps the order-entry defaults for one product id: a string value array and a parallel boolean
 * enable array, both indexed by the int constants, plus a separate margin-type value array. The
 * constructor takes MODE and the enable flag from ACCInfo, loads stored values over ACCInfo's
 * defaults, and then moves any legacy "_ordersetup" record into the value array and deletes it.
 * Most getters return the stored value only when its slot is enabled, and getResult also requires
 * MODE 0; otherwise they return a fixed fallback. Setters change the arrays in memory, and
 * saveSettings writes them back as comma-joined strings.
 */
package com.drateto.securities.object;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.DB_Utility;

public class OrderBoxV2 {

    /**
     * Each constant is a slot index into both enable_result and value_result, so a value read is
     * always paired with the enable flag at the same index.
     */
    public static final int ORDER_DEFAULT_BS = 0;
    public static final int ORDER_DEFAULT_PRICE = 1;
    public static final int ORDER_TOUCH_BS = 2;

    public static final int ORDER_COMFIRM_STATUS = 3;
    public static final int ORDER_CLEAR_STATUS = 4;
    public static final int ORDER_SWITCH_STATUS = 5;
    public static final int ORDER_STOCK_TYPE_STATUS = 6;
    public static final int ORDER_FO_ORCN_STATUS = 7;
    public static final int STOCK_DEFAULT_VOL = 8;
    public static final int STOCK_ZERO_DEFAULT_VOL = 9;
    public static final int FUTURE_DEFAULT_VOL = 10;
    public static final int OPTION_DEFAULT_VOL = 11;
    public static final int GO_DEFAULT_VOL = 12;
    public static final int EO_DEFAULT_VOL = 13;
    public static final int ORDER_PASSWORD_STATUS = 14;

    public static final int ORDER_SO_ORCN_STATUS = 20;
    public static final int ORDER_GO_MARKET_TYPE = 21;


    /**
     * The order-safety slots are 15 to 18 and real-time margin is 19, so slot numbers do not
     * follow declaration order; 20 and 21 come after them.
     */
    public static final int ORDERSAFTY_STOCK_ORDER_UNIT_RESTRICT = 15;
    public static final int ORDERSAFTY_STOCK_ORDER_MONEY_RESTRICT = 16;
    public static final int ORDERSAFTY_FO_ORDER_UNIT_RESTRICT = 17;
    public static final int ORDERSAFTY_FO_ORDER_NOT_MARKET_PRICE = 18;
    public static final int REAL_TIME_MARGIN = 19;

    /**
     * True when a non-empty legacy record exists at construction, or when TransPreference has just
     * moved a per-user record; TransOldPreference migrates only when it is set.
     */
    private boolean hasOldVersionData;



    /**
     * Cached market defaults; getDefaultMarketIndex and getDefaultMarketType overwrite them only
     * for the go-market values "1" and "2", and otherwise keep the last value.
     */
    private int DefaultMarketIndex = 1;
    private String DefaultMarketType = "US";

    /**
     * Zero means getResult reads value_result, and any other mode makes getResult return "1";
     * setResult also writes unconditionally only in mode 0.
     */
    public int MODE = 0;

    public static boolean isORDER_PASSWORD_STATUS_one = true;

    public static final int ALL_STATUS = 0;
    private boolean enableOrderBox;
    /**
     * Built-in flags with 22 entries: slots 0 to 13 enabled and 14 to 21 disabled. ACCInfo's
     * enable array replaces the whole array when present, so the length can change; isEnable
     * treats a missing slot as disabled.
     */
    private boolean[] enable_result = {true, true, true, true, true, true, true, true, true, true, true, true, true, true,false, false, false, false,false,false, false,false};
    //index0 -> 委買賣: 0-無, 1-買賣, 2-FOT, 3-Sniper, 4-委託狙擊
    //index1 -> 委價:   0-無, 1-市, 2-限
    //index2 -> 觸價委買賣
    //index3 -> 留單確認
    //index4 -> 留單清除
    //index5 -> 買賣交換
    //index6 -> 現股交割種類(現/資/券)
    //index7 -> FO下單選項(ROD/IOC/FOK)
    //index8 -> 現股預設股數  STOCK_DEFAULT_VOL
    //index9 -> 零股預設股數  STOCK_ZERO_DEFAULT_VOL
    //index10 -> 期貨預設單位數 FUTURE_DEFAULT_VOL
    //index11 -> 選擇權預設單位數 OPTION_DEFAULT_VOL
    //index12 -> 複委託預設單位數
    //index13 -> 商品選擇權預設單位數 EO_DEFAULT_VOL
    //index14 -> ORDER SAFTY 密碼狀態 ORDER_PASSWORD_STATUS
    //index15 -> ORDERSAFTY_STOCK_ORDER_UNIT_RESTRICT
    //index16 -> ORDERSAFTY_STOCK_ORDER_MONEY_RESTRICT
    //index17 -> ORDERSAFTY_FO_ORDER_UNIT_RESTRICT
    //index18 -> ORDERSAFTY_FO_ORDER_NOT_MARKET_PRICE
    //index19 -> REAL_TIME_MARGIN
    //index20 -> ORDER_SO_ORCN_STATUS
    //index21 -> ORDER_GO_MARKET_TYPE 複委託預設市場


    private String[] value_result = {"1","1","1","1","1","1","1","1","1","1","1","1","1","1","1","0","0","0","1","0","0","1"};
    /**
     * Legacy buffer for pid "MLS": getOOldResult replaces it with the split legacy record, and
     * indexes past its end read as "1".
     */
    private String[]    result = {"1","1","1","1","1","1"}  ;
    /**
     * Legacy buffer for pid "SUN", holding the clear and confirm values in that order.
     */
    private String[]  result1 = {"1","1"};
    /**
     * Legacy buffer for pid "CAP", holding only the clear value.
     */
    private String[] result2 = {"1"};
    /**
     * Flags copied from ACCInfo's margin-type enable array in getDefaultOrderBoxValue; a
     * margin-type value is loaded only while one of them is true.
     */
    private boolean[] enable_result3 = {false,false,false};    //index0 -> 定期定額調整狀態
    //index1 -> 定期不定額調整狀態
    //index2 -> 調整停損停利狀態

    private String[] result3 = {"2"};    //A*,B*,C*
    /**
     * Used for every preference read and write in this class.
     */
    private Context context;
    private ACCInfo accInfo = ACCInfo.getInstance();
    /**
     * Prefixes the keys this class loads and migrates, and selects the legacy layout in
     * getOOldResult and setResult.
     */
    private String pid;

    private boolean isLoadFromDB;
    private boolean isResult3LoadFromDB;
    /**
     * Order matters here: defaults are loaded before migration so legacy values overwrite them,
     * and TransPreference runs before TransOldPreference so that a moved per-user record is
     * migrated in the same construction.
     */
    public OrderBoxV2(Context context, String pid) {
        this.context = context;
        this.pid = pid;
        // Integer.parseInt throws NumberFormatException if the mode string is not numeric.
        MODE = Integer.parseInt(accInfo.getORDER_SETUP_MODE());
        byte[] oldDB = DB_Utility.getPreference(context, pid + "_ordersetup");
        // An empty stored record counts as no legacy data.
        hasOldVersionData = oldDB != null && oldDB.length > 0;

        setEnableOrderBox(accInfo.getORDER_SETUP_FLAG());
        getDefaultOrderBoxValue();

        // Only "MLS" keeps legacy records per user; moving one sets hasOldVersionData even when
        // the pid check above found none.
        if(pid.equals("MLS")) {
            TransPreference();
        }
        TransOldPreference();
    }

    /**
     * Joins every value with a trailing comma, e.g. {"1","0"} becomes "1,0,". String.split drops
     * the trailing empty string, so reading it back gives two entries. The key uses pid, unlike
     * saveSettings.
     */
    private void SaveResult(){
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i < value_result.length;i++){
            sb.append(value_result[i]);
            sb.append(",");
        }
        DB_Utility.setPreference(context, pid + "_ordersetup_new", IOUtility.readBytes(sb.toString()));
    }

    //若有舊資料,將原資料合併到新資料後,清除原資料
    private void TransOldPreference(){
        // setResult is used while the legacy record still exists, because setResult checks for it.
        // The record is deleted only after SaveResult has stored the merged values, and MODE is
        // forced to 0 so the getters read them.
        if(hasOldVersionData){
            if (pid.equals("CAP")) {
                // The "CAP" legacy record holds one value, which maps to the clear status slot.
                this.setResult(OrderBoxV2.ORDER_CLEAR_STATUS, getOOldResult(0));
            }
            else if (pid.equals("SUN")) {
                this.setResult(OrderBoxV2.ORDER_CLEAR_STATUS, getOOldResult(0));
                this.setResult(OrderBoxV2.ORDER_COMFIRM_STATUS, getOOldResult(1));
            } else if (pid.equals("MLS")) {
                this.setResult(OrderBoxV2.ORDER_CLEAR_STATUS, getOOldResult(0));
                this.setResult(OrderBoxV2.ORDER_STOCK_TYPE_STATUS, getOOldResult(1));
                this.setResult(OrderBoxV2.ORDER_FO_ORCN_STATUS, getOOldResult(2));
                this.setResult(OrderBoxV2.STOCK_DEFAULT_VOL, getOOldResult(3));
                this.setResult(OrderBoxV2.FUTURE_DEFAULT_VOL, getOOldResult(4));
                this.setResult(OrderBoxV2.OPTION_DEFAULT_VOL, getOOldResult(5));
            }
            SaveResult();
            DB_Utility.deletePreference(context, pid + "_ordersetup");
            MODE = 0;
        }
    }

    //若有使用者的舊資料,將其移到 pid 的舊資料後,清除使用者的舊資料
    private void TransPreference(){
        // The per-user key puts the ID of UserGroup's map user between pid and "_ordersetup".
        byte[] temp=DB_Utility.getPreference(context, pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");
        if(temp!=null){
            DB_Utility.setPreference(context, pid + "_ordersetup",temp);
            DB_Utility.deletePreference(context, pid + UserGroup.getInstance().getMapUserInfo().getID() + "_ordersetup");
            hasOldVersionData = true;
        }
    }
    /**
     * compare and initial data.
     *
     * @param defaultData default values, overwritten by the stored ones
     * @param dbData stored comma separated values, may be null
     * @param database_key key under which the merged values are stored
     * @return the values to use, or null when defaultData is null
     */
    private String[] compareAndInitialData(String[] defaultData, byte[] dbData, String database_key) {
        // result aliases defaultData, so when the lengths differ the caller's array is changed in
        // place. Example: defaults {"1","1","1"} with stored "0,2," split to {"0","2"}; the
        // lengths differ, so the result is {"0","2","1"} and "0,2," is stored again. Extra stored
        // entries are dropped, and the shorter record is saved. When the lengths match, the stored
        // array is returned and nothing is written.
        String[] result = defaultData;

        if(result==null){
            return null;
        }
        if (dbData != null) {
            String[] temp = IOUtility.readString(dbData).split(",");
            // lengths differ: copy the stored values over the defaults and store them again

            if (temp.length != result.length) {
                final int resultLength = result.length;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < resultLength; i++) {
                    if (i < temp.length) {
                        result[i] = temp[i];
                        sb.append(result[i]);
                        sb.append(",");
                    }
                }

                final byte[] saveByte = IOUtility.readBytes(sb.toString());
                DB_Utility.setPreference(context, database_key, saveByte);
            } else {
                result = temp;
            }

        }
        return result;
    }
    private void getDefaultOrderBoxValue() {
        ACCInfo accInfo = ACCInfo.getInstance();

        String[] temp;
        String[] resultEnable;
        String[] temp3;
        String[] resultType;

        //取DB資料
        String newDBKey = pid + "_ordersetup_new";
        // A null record counts as never saved; the ACCInfo defaults are then used as they are.
        byte[] content=DB_Utility.getPreference(context, newDBKey);
        isLoadFromDB = content != null;

        temp = accInfo.getORDER_SETUP_PARAM();
        temp = compareAndInitialData(temp, content, newDBKey);
        // Values change only when ACCInfo supplies a parameter array. Without one,
        // compareAndInitialData returns null and the built-in defaults stay, even if a stored
        // record exists.
        if (temp != null && temp != null) {
            value_result = temp;
        }

        resultEnable = accInfo.getORDER_SETUP_ENABLE();
        if (resultEnable != null && resultEnable != null) {
            boolean[] enable_result_temp = new boolean[resultEnable.length];
            for(int i=0;i<enable_result_temp.length;i++){
                // "Y" in any case enables a slot, and every other string disables it.
                enable_result_temp[i] = resultEnable[i].equalsIgnoreCase("Y") ? true : false;
            }
            enable_result = enable_result_temp;
        }


        resultType = accInfo.getMARGIN_TYPE_ENABLE();

        if (resultType.length > 0) {
            for(int i=0;i<resultType.length;i++) {
                enable_result3[i] = resultType[i].equalsIgnoreCase("Y") ? true : false;
                // Every enabled flag reloads the same key with the same ACCInfo parameters, so
                // result3 comes from the last load. If no flag is enabled, result3 keeps its
                // built-in {"2"}.
                if(enable_result3[i]){
                    newDBKey = pid + "_margin_type";
                    content=DB_Utility.getPreference(context, newDBKey);
                    isResult3LoadFromDB = content != null;

                    temp3 = compareAndInitialData(accInfo.getMARGIN_TYPE_PARAM(), content, newDBKey);
                    if (temp3 != null && temp3 != null) {
                        result3 = temp3;
                    }
                }
            }

        }
    }

    /**
     * Re-reads the legacy record on every call and splits it into the buffer for the current pid.
     * Example: for "MLS" the record "1,2," gives {"1","2"}, so index 5 returns "1". Any other pid
     * returns "1" without using the record.
     */
    private String getOOldResult(int index) {

        byte[] content=null;
        content= DB_Utility.getPreference(context, pid + "_ordersetup");

        String result="1";
        if(pid.equals("MLS")){
            if(content!=null){
                result = IOUtility.readString(content);
                // For "MLS" an old record with fewer values than the requested index reads as "1".
                this.result = result.split(",");
            }
            return index <= this.result.length - 1 ? this.result[index] : "1";
        }else if(pid.equals("SUN")){
            if(content!=null){
                result = IOUtility.readString(content);
                result1 = result.split(",");
            }
            return index <= result1.length - 1 ? result1[index] : "1";
        }else if(pid.equals("CAP")){
            if(content!=null){
                result = IOUtility.readString(content);
                result2 = result.split(",");
            }
            return index <= result2.length - 1 ? result2[index] : "1";
        }else{
            return result;
        }
    }

    /**
     * In any nonzero mode, every getter that goes through here sees "1", whatever is stored.
     */
    private String getResult(final int index) {
        String result = "";
        if (MODE == 0) { //新模式
            result = getResultByType(index);
        } else {         //舊模式
            result = "1";
        }

        return result;
    }

    /* getter method */
    public int getDefaultMarketIndex(){
        // Go-market value "1" selects index 1 and "2" selects index 0, matching the "US" and "HK"
        // choices in getDefaultMarketType.
        if(isEnable(ORDER_GO_MARKET_TYPE)){
            if(getGoMarketType().equals("1")){
                DefaultMarketIndex = 1;
            }else if(getGoMarketType().equals("2")){
                DefaultMarketIndex = 0;
            }
        }
        return DefaultMarketIndex;
    }
    public String getDefaultMarketType(){
        if(isEnable(ORDER_GO_MARKET_TYPE)){
            if(getGoMarketType().equals("1")){
                DefaultMarketType = "US";
            }else if(getGoMarketType().equals("2")){
                DefaultMarketType = "HK";
            }
        }
        return DefaultMarketType;
    }

    //調整狀態 0 -> 0:無調整狀態
    //		 1 -> 1:有調整狀態
    public boolean isEnableResult3(int index){
        // Valid indexes are 0 to 2, the length of enable_result3.
        return enable_result3[index];
    }

    //調整狀態 0 -> 0:無調整狀態
    //		 1 -> 1:有調整狀態
    public String getResult3Value(int index){
        // When the flag at index is enabled, this returns the single value in slot 0 of result3
        // whatever the index; when it is disabled, it returns "1".
        return isEnableResult3(index) ? result3[0] : "1";
    }

    //調整狀態 0 -> 0:無調整狀態
    //		 1 -> 1:有調整狀態
    public void setResult3Value(int index,String value){
        // Null or empty values are ignored, as is any index at or beyond result3's length; with
        // the built-in {"2"}, only index 0 can be set.
        if(!TextUtils.isEmpty(value) && index < result3.length) {
            result3[index] = value;
        }
    }

    //取預設委買賣
    //0 or other -> 無
    //1 -> 買賣
    //2 -> Fast Trade
    //3 -> 狙擊手
    public int getDefaultBS() {
        // The stored value is parsed as an int, so a non-numeric entry throws; a disabled slot
        // gives 1.
        return isEnable(ORDER_DEFAULT_BS) ? Integer.parseInt(getResult(ORDER_DEFAULT_BS)) : 1;
    }

    //Touch 委買賣
    //0 or other -> 無
    //1 -> 買賣
    //2 -> Fast Trade
    //3 -> 狙擊手
    public int getTouchBS() {
        return isEnable(ORDER_TOUCH_BS) ? Integer.parseInt(getResult(ORDER_TOUCH_BS)) : 2;
    }

    //觸價觸價改單, bs為原始委買賣, 如 "B"
    public String getTouchBSString(String bs) {
        // Setting 1 clears the side, setting 2 keeps it, and setting 3 swaps it, so "B" becomes
        // "S". Any other setting also keeps it, as do sides other than "B" or "S" under setting 3.
        final int touchBS = getTouchBS();
        switch (touchBS) {
            case 1:
                bs = "";
                break;
            case 2:
                break;
            case 3:
                if (bs.equals("B")) {
                    bs = "S";
                } else if (bs.equals("S")) {
                    bs = "B";
                }
                break;
        }

        return bs;
    }

    //預設BS
    public String getDefaultBSString() {
        String bs = "";
        int defaultBS = getDefaultBS();

        // 1 and any unlisted value give an empty side, 2 gives "B" and 3 gives "S".
        if (defaultBS == 1) {
            bs = "";
        } else if (defaultBS == 2) {
            bs = "B";
        } else if (defaultBS == 3) {
            bs = "S";
        }

        return bs;
    }

    public String getOrderPasswordStatus() { 	//密碼狀態
        // Reads value_result directly rather than through getResult, so a nonzero MODE does not
        // force "1" here.
        return isEnable(ORDER_PASSWORD_STATUS) ? getResultByType(ORDER_PASSWORD_STATUS) : "1";
    }

    //預設PRICE
    public int getDefaultPRICE() {
        return isEnable(ORDER_DEFAULT_PRICE) ? Integer.parseInt(getResult(ORDER_DEFAULT_PRICE)) : 1;
    }

    public boolean isEnableDefaultBS() {
        // Needs both the box-wide flag and the slot flag, whereas getDefaultBS checks only the
        // slot.
        if (enableOrderBox) {
            // Checks the enable slot of the default-side setting.
            return isEnable(ORDER_DEFAULT_BS);
        } else {
            return false;
        }
    }

    public boolean getComfirmStatu() { 	//留單確認
        // A value of "1" means on; a disabled slot reads as on.
        return isEnable(ORDER_COMFIRM_STATUS) ? getResult(ORDER_COMFIRM_STATUS).equals("1") : true;
    }

    public boolean getClearStatu() { 	//留單清除
        return isEnable(ORDER_CLEAR_STATUS) ? getResult(ORDER_CLEAR_STATUS).equals("1") : true;
    }

    public boolean isEnableOrderClearStatus() {
        // Both the box-wide flag and the clear-status slot must be enabled.
        return enableOrderBox && isEnable(ORDER_CLEAR_STATUS);
    }

    public boolean getSwitchStatu() { 	//買賣交換
        return isEnable(ORDER_SWITCH_STATUS) ? getResult(ORDER_SWITCH_STATUS).equals("1") : true;
    }


    //共零二
    public String getStockDefaultVol() { 	//預設股數 現股
        return isEnable(STOCK_DEFAULT_VOL) ? getResult(STOCK_DEFAULT_VOL) : "1";
    }

    //共零二 kind 預設種類 現/資/券
    public String getStockDefaultKind() {
        return isEnable(ORDER_STOCK_TYPE_STATUS) ? getResult(ORDER_STOCK_TYPE_STATUS) : "1";
    }

    //共零二
    public int getFOORCN() { 	//FO下單選項(ROD/IOC/FOK)
        // The stored option is 1-based and the result is 0-based, so "2" returns 1; a disabled
        // slot gives 0.
        return isEnable(ORDER_FO_ORCN_STATUS) ? Integer.parseInt(getResult(ORDER_FO_ORCN_STATUS)) - 1 : 0;
    }

    //共零二
    public String getStockZeroDefaultVol() { 	//預設零股股數 零股
        return isEnable(STOCK_ZERO_DEFAULT_VOL) ? getResult(STOCK_ZERO_DEFAULT_VOL) : "1";
    }

    //共零二
    public String getFutureDefaultVol() { 	//預設期貨單位數
        return isEnable(FUTURE_DEFAULT_VOL) ? getResult(FUTURE_DEFAULT_VOL) : "1";
    }

    //共零二
    public String getOptionDefaultVol() { 	//預設選擇權單位數
        return isEnable(OPTION_DEFAULT_VOL) ? getResult(OPTION_DEFAULT_VOL) : "1";
    }

    //共零二
    public String getGODefaultVol() { 	//預設複委託單位數
        return isEnable(GO_DEFAULT_VOL) ? getResult(GO_DEFAULT_VOL) : "1";
    }

    //共零二
    public String getGoMarketType() { 	//預設開啟市場(美79/港78)
        return isEnable(ORDER_GO_MARKET_TYPE) ? getResult(ORDER_GO_MARKET_TYPE) : "1";
    }
    //共零二
    public String getEODefaultVol() { 	//預設商品選擇權單位數
        return isEnable(EO_DEFAULT_VOL) ? getResult(EO_DEFAULT_VOL) : "1";
    }

    //共零二
    public boolean isOrderSaftyEnabled() {
        // True when any of the four order-safety slots is enabled; real-time margin is not
        // counted.
        final boolean result = isEnable(ORDERSAFTY_STOCK_ORDER_UNIT_RESTRICT) ||
                isEnable(ORDERSAFTY_STOCK_ORDER_MONEY_RESTRICT) ||
                isEnable(ORDERSAFTY_FO_ORDER_UNIT_RESTRICT) ||
                isEnable(ORDERSAFTY_FO_ORDER_NOT_MARKET_PRICE);

        return result;
    }

    public boolean isOrderSaftyHasValue(final int index) {
        boolean result = false;
        // Only three slot indexes can report a value; every other index, including FO
        // not-market-price, gives false. The value is read without the MODE check, and any value
        // other than "0" counts as set.
        if (index == ORDERSAFTY_STOCK_ORDER_UNIT_RESTRICT ||
                index == ORDERSAFTY_STOCK_ORDER_MONEY_RESTRICT ||
                index == ORDERSAFTY_FO_ORDER_UNIT_RESTRICT) {
            if (isEnable(index)) {
                final String value = getResultByType(index, "0");
                result = value.equals("0") ? false : true;
            }
        }
        return result;

    }

    public boolean getRealtimeMarginStatus() {
        // Unlike the confirm, clear and switch getters, a disabled slot here reads as off.
        return isEnable(REAL_TIME_MARGIN) ? getResult(REAL_TIME_MARGIN).equals("1") : false;

    }

    public boolean isOrderConfrimViewEnable() {
        // The key is built from ACCInfo's TP product id and the ID of UserGroup's first user. No
        // stored record means enabled. "MLS" checks for "=ON" anywhere in the value, while other
        // pids need exactly "Open".
        final byte[] content = DB_Utility.getPreference(this.context,
                ACCInfo.getInstance().getTPProdID() + "_" + UserGroup.getInstance().getUser(0).getID() + "_confirmViewEnable");
        if (content != null) {
            final String flag = IOUtility.readString(content);
            boolean result = false;
            if (pid.equals("MLS")) {
                if (flag.contains("=ON")) {
                    result = true;
                }
            } else {
                result = ("Open".equals(flag)) ? true : false;
            }
            return result;
        } else {
            return true;
        }
    }


    /* setter method */
    public void setEnableOrderBox(boolean enableOrderBox) {
        this.enableOrderBox = enableOrderBox;
    }

    /**
     * Uses the same key format that isOrderConfrimViewEnable reads.
     */
    public void setConfirmViewEnable(String value) {
        DB_Utility.setPreference(this.context, ACCInfo.getInstance().getTPProdID() + "_" + UserGroup.getInstance().getUser(0).getID() + "_confirmViewEnable", IOUtility.readBytes(value.toString()));
    }

    /**
     * * index->0:Default Transaction * 1:Default Price Type * 2:Default
     * Touch-BuySell * 3:Default Confirm View * 4:Default Clear *
     * 5:DefaultSwitch * 6:現股交割種類(現/資/券)
     *
     * @param index position in the setup values
     * @param result value to set
     */
    public void setResult(int index, String result) {
        // While a legacy record exists, non-empty values are written for the three legacy pids.
        // Independently, mode 0 writes any value, including an empty one. An index beyond
        // value_result throws ArrayIndexOutOfBoundsException.
        if (DB_Utility.getPreference(context, pid + "_ordersetup") != null) {
            if (result.equals("")) {

            } else {
                if (pid.equals("MLS")) {
                    value_result[index] = result;
                } else if (pid.equals("SUN")) {
                    value_result[index] = result;
                } else if (pid.equals("CAP")) {
                    value_result[index] = result;
                }

            }
        }
        if (MODE == 0) {
            value_result[index] = result;
        }
    }

    public boolean isEnableOrderBox() {
        return enableOrderBox;
    }

    public boolean isEnableGoDefaultVol() {
        return enableOrderBox && isEnable(GO_DEFAULT_VOL);
    }

    /**
     * Returns the live array, so a caller's changes affect isEnable directly.
     */
    public boolean[] getEnable_result() {
        return enable_result;
    }

    public String[] getAllResult() {
        return value_result;
    }

    /**
     * A replacement array of another length shifts which slots getResultByType can reach.
     */
    public void setAllResult(String[] result) {
        this.value_result = result;
    }

    public String getResultByType(final int typeIndex) {
        return getResultByType(typeIndex, "1");
    }

    public String getResultByType(final int typeIndex, final String defaultResult) {
        String result = defaultResult;
        // An index beyond the array returns the default instead of throwing.
        if(value_result.length>typeIndex){
            result = value_result[typeIndex];
        }
        return result;
    }

    public boolean isEnable(final int typeIndex) {
        boolean result = false;
        // A missing slot reads as disabled, so a short ACCInfo enable array turns the later slots
        // off.
        if(enable_result.length>typeIndex){
            result = enable_result[typeIndex];
        }
        return result;
    }

    /**
     * The legacy buffer accessors expose the arrays getOOldResult fills.
     */
    public String[] getResult1() {
        return result1;
    }

    public void setResult1(String[] str) {
        result1 = str;
    }

    public String[] getResult2() {
        return result2;
    }

    public void setResult2(String[] str) {
        result2 = str;
    }

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] str) {
        result = str;
    }

    public String[] getResult3() {
        return result3;
    }

    public void setResult3(String[] str) {
        result3 = str;
    }

    public void saveSettings() {
        // When the box is disabled, nothing is written and in-memory edits stay unsaved.
        if (!isEnableOrderBox()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value_result.length; i++) {
            sb.append(value_result[i]);
            sb.append(",");
        }
        // This key is built from the TP product id, while the constructor loads from pid, so saved
        // values come back only when the two are equal.
        DB_Utility.setPreference(context, ACCInfo.getInstance().getTPProdID() + "_ordersetup_new", IOUtility.readBytes(sb.toString()));

        sb.delete(0, sb.length());
        for (int i = 0; i < result3.length; i++) {
            sb.append(result3[i]);
            sb.append(",");
        }
        // 去除最後的逗號
        sb.deleteCharAt(sb.length() - 1);
        // Unlike the value record, the margin record has no trailing comma, e.g. {"2"} is stored
        // as "2"; split reads both forms alike.
        DB_Utility.setPreference(context, ACCInfo.getInstance().getTPProdID() + "_margin_type", IOUtility.readBytes(sb.toString()));
    }


    /**
     * 儲存複委託及現股SO預設開啟選項
     */
    public void saveSOORCNResult(String result) {
        // The key is built from the TP product id, the same key getSOORCNResult reads.
        DB_Utility.setPreference(context, ACCInfo.getInstance().getTPProdID() + "_ORDER_SO_ORCN_STATUS", IOUtility.readBytes(result));

    }


    /**
     * 讀取現股SO預設開啟選項
     */
    public String getSOORCNResult() {
        byte[] content = DB_Utility.getPreference(context, ACCInfo.getInstance().getTPProdID() + "_ORDER_SO_ORCN_STATUS");
        return IOUtility.readString(content);
    }

    /**
     * Seeds the product key with ACCInfo's defaults, joined with trailing commas, only when no
     * record exists, so saved settings are never overwritten.
     */
    public static void saveConfigData2Database(final Context context) {
        // save to prod key
        String prod_uid_key = ACCInfo.getInstance().getTPProdID() + "_ordersetup_new";
        byte[] content = DB_Utility.getPreference(context, prod_uid_key);

        // take system definition.
        if (content == null) {
            StringBuffer sb = new StringBuffer();
            String[] init = ACCInfo.getInstance().getORDER_SETUP_PARAM();
            final int initLength = init.length;
            for (int i = 0; i < initLength; i++) {
                sb.append(init[i]);
                sb.append(",");
            }
            // save content to database.
            content = IOUtility.readBytes(sb.toString());
            DB_Utility.setPreference(context, prod_uid_key, content);
        }
    }
}
