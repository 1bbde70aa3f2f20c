/*
 * Holds the current user's speed-order settings as public fields, backed by a shared-preferences
 * file named after the user's ID. The constructor builds that file key and calls loadPreferences,
 * which fills each field from the stored value or a default. savePreference() writes the fields
 * back, while the typed setters update one field and store one key at once. Enum settings are
 * stored as int codes and turned back with asInstance, so those codes must stay stable. reload
 * re-reads the file into the fields.
 */
package com.drateto.trade.speedorder.model;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreferenceObject {
    private Context mContext;

    public static final String QUOTE_SECTION_DISPLAY_MODE = "QuoteSectionDisplayMode";
    public static final String BOTTOM_SECTION_QUOTE_DISPLAY_MODE = "BottomSectionQuoteDisplayMode";

    public static final String FUTURES_ORDER_SINGLE_TAP = "FuturesOrderSingleTap";
    public static final String OPTIONS_ORDER_SINGLE_TAP = "OptionsOrderSingleTap";
    public static final String OVERSEAS_ORDER_SINGLE_TAP = "OverseasOrderSingleTap";
    public static final String STOCK_ORDER_SINGLE_TAP = "StockOrderSingleTap";

    public static final String TRANSACTION_CONFIRM_WINDOW = "TransactionConfirmWindow";
    public static final String CANCEL_ORDER_CONFIRM_WINDOW = "CancelOrderConfirmWindow";

    public static final String QUOTE_DISPLAY_MODE = "QuoteDisplayMode";

    public static final String MAX_STOCK_SINGLE_ORDER_COUNTS = "StockMaxSingleOrderCounts";
    public static final String MAX_STOCK_TOTAL_ORDER_COUNTS = "StockMaxTotalOrderCounts";

    public static final String MAX_FO_SINGLE_ORDER_COUNTS = "FoMaxSingleOrderCounts";
    public static final String MAX_FO_TOTAL_ORDER_COUNTS = "FoMaxTotalOrderCounts";

    public static final String COMMON_ORDER_COUNT_STOCK = "StockCommonUseOrderCount";
    public static final String COMMON_ORDER_COUNT_FO = "FuturesOptionsCommonUseOrderCount";

    public static final String FO_MARKET_PRICE_TYPE = "MarketPriceType";

    public static final String ORDER_RESTRICTION = "OrderRestriction";

    public static final String ACTIVE_REPORT_SWITCH = "ActiveReportSwitch";

    public static final String AUTO_EXIT_SECOND = "AutoExitSecond";

    public static final String NAME = "SpeedOrderPreference";

    public int stockOrderSingleTapVolumes;
    public boolean openConfirmWindow;
    public boolean cancelOrderConfirmWindow;
    public String quoteListDisplayMode;
    public PriceQuotationDisplayMode quotationsDisplayMode;

    public BottomQuotationDisplayMode bottomQuotationsDisplayMode;

    public int futuresOrderSingleTapVolumes;
    public int optionsOrderSingleTapVolumes;
    public int overseasOrderSingleTapVolume;

    /**
     * Seconds read from AUTO_EXIT_SECOND; a stored 0 or non-numeric text becomes 999.
     */
    public int autoExitSeconds;

    /**
     * Name of the per-user preference file, built in the constructor; every load and save opens
     * this file.
     */
    private String mPreferenceKey;

    private final int STOCK = 0;
    private final int FUTURES_OPTIONS = 1;

    public PreferenceObject(Context context) {
        mContext = context;

        UserInfo info = UserGroup.getInstance().getMapUserInfo();

        info.getCurrentAccount(info.currentType);
        // Drops the first character of the user ID, so ID "A123" gives the key
        // "123_SpeedOrderPreference".
        mPreferenceKey = info.getID().substring(1) + "_" + "SpeedOrderPreference";
        // Fields are filled here, so the object can be read as soon as it is constructed.
        loadPreferences();
    }


    /**
     * Splits comma-separated text into a new list: "1,5" gives ["1","5"], and since String.split
     * drops trailing empty items, "1,5," gives the same list.
     */
    private List<String> asList(String values) {
        String[] list1 = values.split(",");

        List<String> returnList = new ArrayList<String>();
        returnList.clear();

        for (String i : list1) {
            returnList.add(i);
        }

        return returnList;

    }

    /**
     * Turns stored text into seconds: "30" gives 30, while "0", "" or "abc" give 0 from getInteger
     * and therefore 999.
     */
    private void setAutoExitSeconds(String asString) {
        int value = getInteger(asString);
        if (value == 0) {
            value = 999;
        }
        autoExitSeconds = value;
    }

    /**
     * Puts a comma after each item, so ["1","5"] gives "1,5,", which asList reads back as the same
     * two items; null or an empty list gives "".
     */
    public String asString(List<String> mrCounts) {

        if (mrCounts == null || mrCounts.isEmpty()) {
            return "";
        }

        StringBuilder s = new StringBuilder();
        for (String a : mrCounts) {
            s.append(a).append(",");
        }

        return s.toString();
    }

    private int getInteger(String value) {
        return getInteger(value, 0);
    }

    /**
     * Returns defaultValue unless value is non-empty and all digits, so "-5" or "1.5" give the
     * default; a digit string too large for int makes parseInt throw, which is caught and also
     * leaves the default.
     */
    public int getInteger(String value, int defaultValue) {
        int result = defaultValue;
        try {
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value) ) {
                result = Integer.parseInt(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Only QUOTE_DISPLAY_MODE is answered, from the in-memory field; any other key gives null, and
     * key must not be null.
     */
    public String getStringValueByKey(String key) {
        if (key.equals(QUOTE_DISPLAY_MODE)) {
            return quoteListDisplayMode;
        }
        return null;
    }

    public void reload() {
        loadPreferences();
    }

    /**
     * Overwrites every listed field from the per-user file, with these defaults: confirm windows
     * on, single-tap volumes 1, quote modes 0. Stored int codes become enum modes through
     * asInstance. The manager is returned so a caller can read more keys from the same file.
     */
    public SharePreferenceManager loadPreferences() {
        SharePreferenceManager mpSPM = new SharePreferenceManager(mContext);
        mpSPM.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);

        openConfirmWindow = mpSPM.getBoolean(TRANSACTION_CONFIRM_WINDOW, true);
        cancelOrderConfirmWindow = mpSPM.getBoolean(CANCEL_ORDER_CONFIRM_WINDOW, true);
        quoteListDisplayMode = mpSPM.getString(QUOTE_DISPLAY_MODE, "0");

        stockOrderSingleTapVolumes = mpSPM.getInt(STOCK_ORDER_SINGLE_TAP, 1);
        futuresOrderSingleTapVolumes = mpSPM.getInt(FUTURES_ORDER_SINGLE_TAP, 1);
        optionsOrderSingleTapVolumes = mpSPM.getInt(OPTIONS_ORDER_SINGLE_TAP, 1);
        overseasOrderSingleTapVolume = mpSPM.getInt(OVERSEAS_ORDER_SINGLE_TAP, 1);


        quotationsDisplayMode = PriceQuotationDisplayMode.asInstance(mpSPM.getInt(QUOTE_SECTION_DISPLAY_MODE, 0));
        bottomQuotationsDisplayMode = BottomQuotationDisplayMode.asInstance(mpSPM.getInt(BOTTOM_SECTION_QUOTE_DISPLAY_MODE, 0));

        // Auto exit is stored as text rather than an int; a missing key gives "999".
        setAutoExitSeconds(mpSPM.getString(AUTO_EXIT_SECOND, "999"));

        return mpSPM;
    }

    /**
     * Writes the fields to the per-user file, with the enums as getValue codes that
     * loadPreferences maps back through asInstance; both enum fields must be non-null here.
     */
    public void savePreference() {
        SharePreferenceManager mpSPM = new SharePreferenceManager(mContext);
        mpSPM.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);

        mpSPM.putBoolean(TRANSACTION_CONFIRM_WINDOW, openConfirmWindow);
        mpSPM.putBoolean(CANCEL_ORDER_CONFIRM_WINDOW, cancelOrderConfirmWindow);


        mpSPM.putInt(STOCK_ORDER_SINGLE_TAP, stockOrderSingleTapVolumes);
        mpSPM.putInt(FUTURES_ORDER_SINGLE_TAP, futuresOrderSingleTapVolumes);
        mpSPM.putInt(OPTIONS_ORDER_SINGLE_TAP, optionsOrderSingleTapVolumes);
        mpSPM.putInt(OVERSEAS_ORDER_SINGLE_TAP, overseasOrderSingleTapVolume);

        mpSPM.putInt(QUOTE_SECTION_DISPLAY_MODE, quotationsDisplayMode.getValue());
        mpSPM.putInt(BOTTOM_SECTION_QUOTE_DISPLAY_MODE, bottomQuotationsDisplayMode.getValue());

        mpSPM.putString(QUOTE_DISPLAY_MODE, quoteListDisplayMode);

    }

    public void setStringPreference(String key, String value) {
        Logger.debug("PreferenceObject::setSettingPreference(" + key + "," + value + ")");

        // Only the quote display mode has a field to update; any other key is just written to the
        // file.
        if (key.equals(QUOTE_DISPLAY_MODE)) {
            quoteListDisplayMode = value;
        }

        savePreference(key, value, String.class.getName());

    }

    /**
     * The value is stored as an int, as loadPreferences reads these keys with getInt.
     */
    public void setIntegerPreference(String key, int value) {
        if (key.equals(FUTURES_ORDER_SINGLE_TAP)) {
            futuresOrderSingleTapVolumes = value;
        } else if (key.equals(OPTIONS_ORDER_SINGLE_TAP)) {
            optionsOrderSingleTapVolumes = value;
        } else if (key.equals(OVERSEAS_ORDER_SINGLE_TAP)) {
            overseasOrderSingleTapVolume = value;
        } else if (key.equals(STOCK_ORDER_SINGLE_TAP)) {
            stockOrderSingleTapVolumes = value;
        }

        // Keys other than the four tap volumes are stored without changing any field.
        savePreference(key, value, Integer.class.getName());

    }

    /**
     * type is a wrapper class name such as Integer.class.getName(); value must be an instance of
     * that class, or the cast throws ClassCastException, and a type not listed here writes
     * nothing.
     */
    public void savePreference(String key, Object value, String type) {
        Logger.debug("PreferenceObject::savePreference(" + key + "," + value + ")");
        SharePreferenceManager mpSPM = new SharePreferenceManager(mContext);
        mpSPM.loadPreference(mPreferenceKey, Context.MODE_PRIVATE);

        if (type.equals(String.class.getName())) {
            mpSPM.putString(key, (String) value);
        } else if (type.equals(Boolean.class.getName())) {
            mpSPM.putBoolean(key, (Boolean) value);
        } else if (type.equals(Integer.class.getName())) {
            mpSPM.putInt(key, (Integer) value);
        } else if (type.equals(Float.class.getName())) {
            mpSPM.putFloat(key, (Float) value);
        } else if (type.equals(Long.class.getName())) {
            mpSPM.putLong(key, (Long) value);
        }
    }

    /**
     * Returns "1" whatever market and key are passed.
     */
    public String getCommonOrderCount(SpeedOrderMarket market, int key) {

        return "1";

    }

    /**
     * Builds multi-line text: the time of the call, then one labelled line per setting ending in
     * CRLF, all inside braces; enum modes print as their constant names.
     */
    @Override
    public String toString() {
        StringBuilder tempPrefStr = new StringBuilder();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        tempPrefStr.append("{").append(simpleDateFormat.format(new Date())).append("\r\n");
        tempPrefStr.append("交易確認視窗：").append(this.openConfirmWindow).append("\r\n");
        tempPrefStr.append("刪單確認視窗：").append(this.cancelOrderConfirmWindow).append("\r\n");
        tempPrefStr.append("報價畫面設定：").append(this.quoteListDisplayMode).append("\r\n");
        tempPrefStr.append("證劵委託預設數量：").append(this.stockOrderSingleTapVolumes).append("\r\n");
        tempPrefStr.append("期貨委託預設數量：").append(this.futuresOrderSingleTapVolumes).append("\r\n");
        tempPrefStr.append("選擇權委託預設數量：").append(this.optionsOrderSingleTapVolumes).append("\r\n");
        tempPrefStr.append("海期委託預設數量：").append(this.overseasOrderSingleTapVolume).append("\r\n");
        tempPrefStr.append("報價區域顯示設定：").append(this.quotationsDisplayMode).append("\r\n");
        tempPrefStr.append("底端區域顯示設定：").append(this.bottomQuotationsDisplayMode).append("\r\n");
        tempPrefStr.append("\r\n").append("}");

        return tempPrefStr.toString();
    }
}
