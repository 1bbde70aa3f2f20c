/*
 * Holds per-product settings for the order screens in one lazily created shared instance. init
 * first fills defaults chosen by the product ID, taken from setPID or, when that is empty, from
 * ACCInfo. It then overlays them with the comma-separated string given through
 * setPropertiesString, so both setters must be called before init. Each product branch sets a
 * different subset of fields and leaves the rest as they were. To start over, call clear, which
 * drops the instance so getInstance builds a new one with field defaults.
 */
package com.drateto.trade.setup;

import android.text.TextUtils;
import android.util.Log;

import com.drateto.securities.object.ACCInfo;

public class GO_Setup {
    private static GO_Setup instance = null;

    /**
     * init uses these only as the plain numbers 0, 1 and 2 for several unrelated fields; for
     * example CAP_MODE + 1 gives customizeTwoShowMode the value 1.
     */
    private static final int CAP_MODE = 0;
    private static final int FBS_MODE = 1;
    private static final int KGI_MODE = 2;
    private static final int YTS_MODE = 3;
    private static final int SNP_MODE = 4;

    // 是否顯示大陸幣種
    private int currencySelectMode = 0;

    // 現價/昨收價顯示模式
    private int yCloseAndNowPriceShowMode = 2; //大陸顯示為現價/漲跌(0)|成交/漲跌(1)|現價/昨收(2)

    // 委託單量的計算方式 (整張/股數) 畫面上的計算方式
    private int volAndPriceOrderMode = 0;

    // 自訂顯示項目，是否槓桿商品
    private int customizeOneShowMode = 0;
    // 自訂顯示項目 2
    private int customizeTwoShowMode = 0;
    // 自訂顯示項目 3
    private int customizeThreeShowMode = 0;
    // 自訂顯示項目 4
    private int customizeFourShowMode = 0;
    /**
     * Product ID that selects the defaults in init; if it is still empty there, init reads it from
     * ACCInfo.
     */
    private String pid;

    /**
     * Override string applied at the end of init, after the product defaults.
     */
    private String propertiesString;
    public boolean isOrderSetupSetting = false;
    /** aol 順序單型態 */
    private boolean isTypeAON = false;
    /** 預扣款項總額 */
    private boolean isShowPreamount = false;

    //確認單畫面
    private int confirmViewStyle = 0;

    /** Y:開啟 N:關閉 限價或漲跌限制提醒*/
    private boolean isOrderLimit = false;
    /** 大陸市場幣別 */
    private boolean isCNMarkCurrencyMUT = false;

    //是否顯示價格畫面
    private boolean isPriceView = true;

    /**
     * These defaults are kept by every init branch except SNP, which replaces both codes; the
     * setters can change them at any time.
     */
    private String balanceCode = "@V1";
    private String inStockCode = "@V2";


    private GO_Setup() {
    }

    public static void clear() {
        instance = null;
    }

    public static synchronized GO_Setup getInstance() {
        if (instance == null) {
            instance = new GO_Setup();
        }
        return instance;
    }

    /**
     * 解析 GO_Setting 字串，以逗號分隔，每項第一個字元為 key，其餘為設定值
     */
    private void setGoOrderSetupSetting(String complexTradeSetup) {
        if (TextUtils.isEmpty(complexTradeSetup)) return;

        String[] values = complexTradeSetup.split(",");

        for (String value : values) {
            if (value.length() > 1) {
                String key = value.substring(0, 1);
                String setting = value.substring(1);

                setValue(key, setting);
            }
        }
    }

    /**
     * Key 0 falls back to KGI_MODE (2) on empty or non-numeric text, while keys 1 to 7 fall back
     * to 0. Keys 8 and 9 are true only for Y in either case, and any other key character is
     * ignored.
     */
    private void setValue(String key, String setting) {
        // try catch 包起，若失敗則使用預設值
        try {
            if (key.equals("0"))
                currencySelectMode = validate(setting) ? KGI_MODE : Integer.parseInt(setting);
            else if (key.equals("1"))
                yCloseAndNowPriceShowMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("2"))
                volAndPriceOrderMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("3"))
                customizeOneShowMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("4"))
                customizeTwoShowMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("5"))
                customizeThreeShowMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("6"))
                customizeFourShowMode = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("7"))
                confirmViewStyle = !validate(setting) ? Integer.parseInt(setting) : 0;
            else if (key.equals("8"))
                isOrderLimit = !TextUtils.isEmpty(setting) && setting.equalsIgnoreCase("Y") ? true : false;
            else if (key.equals("9"))
                isShowPreamount = !TextUtils.isEmpty(setting) && setting.equalsIgnoreCase("Y") ? true : false;
        } catch (Exception e) {
            // Reached when parseInt rejects text that passed validate, such as a digit string too
            // large for an int; the field keeps its earlier value.
            Log.e("GoSetup",  "setup key[" + key + "],value[" + setting + "] failed!", e);
        }
    }

    // 設定值為空或非數字時回傳 true
    private boolean validate(String setting){
        return TextUtils.isEmpty(setting) || !TextUtils.isDigitsOnly(setting);
    }

    public String getBalanceCode() {
        return balanceCode;
    }

    public final int getConfirmViewStyle() {
        return confirmViewStyle;
    }

    /**
     * 取得中港是否顯示大陸幣種COID
     *
     * @return currencySelectMode
     */
    public final int getCurrencySelectMode() {
        return this.currencySelectMode;
    }

    public final int getCustomizeFourShowMode() {
        return customizeFourShowMode;
    }

    public final int getCustomizeOneShowMode() {
        return customizeOneShowMode;
    }


    public final int getCustomizeThreeShowMode() {
        return customizeThreeShowMode;
    }

    public final int getCustomizeTwoShowMode() {
        return customizeTwoShowMode;
    }

    public String getInStockCode() {
        return inStockCode;
    }

    public final int getVolAndPriceOrderMode() {
        return volAndPriceOrderMode;
    }

    /**
     * 現價/昨收價顯示模式，大陸顯示為現價/漲跌(0)|成交/漲跌(1)|現價/昨收(2)
     */
    public final int getYCloseAndNowPriceShowMode() {
        return yCloseAndNowPriceShowMode;
    }

    /**
     * Order matters: product defaults first, then isTypeAON, then the override string, so the
     * overrides win over the defaults.
     */
    public void init() {

        if (TextUtils.isEmpty(pid)) {
            pid = ACCInfo.getInstance().getTPProdID();
        }

        // Unmatched IDs reach the final branch, which also sets customizeFourShowMode,
        // confirmViewStyle and the three flags that most named branches leave alone.
        if (pid.equals("CAP")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = FBS_MODE;
            customizeOneShowMode = CAP_MODE;
            customizeTwoShowMode = CAP_MODE;
            customizeThreeShowMode = FBS_MODE;
        } else if (pid.equals("FBS")) {
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = FBS_MODE;
            customizeOneShowMode = CAP_MODE;
            customizeTwoShowMode = CAP_MODE;
            customizeThreeShowMode = CAP_MODE;
        } else if (pid.equals("KGI")) {
            currencySelectMode = 0;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 1;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = 0;
            confirmViewStyle = 1;
            isOrderLimit = true;
            isCNMarkCurrencyMUT = true;
            balanceCode = "@V1";//G010120

            inStockCode = "@V2";
        } else if (pid.equals("YTS")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 0;
            customizeTwoShowMode = 1;
            customizeThreeShowMode = 2;
            isShowPreamount = true;
            confirmViewStyle = 2;
        } else if (pid.equals("SNP")) {
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = 1;
            customizeTwoShowMode = 0;
            customizeThreeShowMode = CAP_MODE;
            customizeFourShowMode = 1;

            // SNP is the only branch that replaces both codes. Its customizeFourShowMode of 1 is
            // also what turns on isTypeAON below.
            balanceCode = "@W993119";//專用庫存
            inStockCode = "@W993003";//庫存可沖銷
        } else if (pid.equals("MEGA")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = FBS_MODE;
            customizeOneShowMode = CAP_MODE;
            customizeTwoShowMode = CAP_MODE;
            customizeThreeShowMode = CAP_MODE;
        } else if (pid.equals("CSC")) {
            currencySelectMode = FBS_MODE;
            volAndPriceOrderMode = FBS_MODE;
            customizeOneShowMode = CAP_MODE;
            customizeTwoShowMode = CAP_MODE + 1;
            customizeThreeShowMode = CAP_MODE;
        } else {
            currencySelectMode = KGI_MODE;
            volAndPriceOrderMode = 0;
            customizeOneShowMode = CAP_MODE;
            customizeTwoShowMode = CAP_MODE;
            customizeThreeShowMode = CAP_MODE;
            customizeFourShowMode = CAP_MODE;
            confirmViewStyle = CAP_MODE;
            isOrderLimit = false;
            isCNMarkCurrencyMUT = false;
            isShowPreamount = false;
        }

        // Checked before the override string, so changing customizeFourShowMode through key 6 does
        // not affect isTypeAON; this step never sets it back to false.
        if (customizeFourShowMode == 1) {
            isTypeAON = true;
        }

        setGoOrderSetupSetting(propertiesString);
    }

    public final boolean isCNMarketCurrencyMUT() {
        return isCNMarkCurrencyMUT;
    }

    /**
     * Y:開啟 N:關閉 限價或漲跌限制提醒
     *
     * @return isOrderLimit
     */
    public final boolean isOrderLimit() {
        return isOrderLimit;
    }

    public final boolean isPriceView() {
        return isPriceView;
    }


    public final  boolean isShowPreamount() {
        return isShowPreamount;
    }

    /**
     * aol 順序單型態
     *
     * @return isTypeAON
     */
    public final boolean isTypeAON() {
        return isTypeAON;
    }

    public void setBalanceCode(String balanceCode) {
        this.balanceCode = balanceCode;
    }

    public void setInStockCode(String inStockCode) {
        this.inStockCode = inStockCode;
    }

    public void setPID(String pid) {
        this.pid = pid;
    }

    public void setPropertiesString(String propertiesString) {
        this.propertiesString = propertiesString;
    }

    public void setShowPreAmount(boolean isShowPreamount) {
        this.isShowPreamount = isShowPreamount;
    }


    public void setTypeAON(boolean isTypeAON) {
        this.isTypeAON = isTypeAON;
    }
}
