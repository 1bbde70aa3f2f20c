/*
 * Checks whether a product code is listed in the futures or options sub-bundle of the static
 * CommonInfo.FOE_Bundle, and stores and loads a finance list for each product. A list is a
 * GeneralFinanceListItem holding online and history FinanceListItem entries. saveFinanceListItem
 * writes caller-supplied JSON text to shared preferences, and loadFinanceListItem parses it back
 * with Gson. Both use a key built from the product number and market, so a later load finds the
 * text only when given the same pair.
 */
package com.drateto.trade.speedorder.financelist.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.securities.object.Properties;
import com.drateto.widget.utility.DialogUtility;
import com.drateto.trade.widget.BestFive;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.SpeedOrderMarket;

import java.util.LinkedList;

public class FinanceListHelper {

    /**
     * 是否為夜間正常標的
     * */
    public static boolean checkDelayTradingProduct(Context activity, String productCode, int stockType) {
        boolean isDelayTrading = false;

        try {
            // Holds one sub-bundle per market kind, and each sub-bundle is keyed by product code.
            Bundle bundleFoDelayTradingList = CommonInfo.FOE_Bundle;
            Bundle bundle = null;

            // Only the futures and options modes pick a sub-bundle; any other stockType leaves
            // bundle null, so the result is false.
            if (stockType == BestFive.MODE_FO_F) {
                bundle = bundleFoDelayTradingList.getBundle("FOE_F");
            } else if (stockType == BestFive.MODE_FO_O) {
                bundle = bundleFoDelayTradingList.getBundle("FOE_O");
            }

            if (bundle != null && !bundle.isEmpty()) {
                // Membership is decided by key alone; the value stored under the key is never
                // read.
                isDelayTrading = bundle.containsKey(productCode);
            } else {
                isDelayTrading = false;
            }
        } catch (Exception e) {
            // Any exception, such as FOE_Bundle being null, yields false; the alert is shown only
            // when Properties.enableFOAfterTimeTrading is set, and it needs activity to be able to
            // host a dialog.
            e.printStackTrace();
            isDelayTrading = false;

            if (Properties.getInstance().enableFOAfterTimeTrading) {
                DialogUtility.showSimpleAlertDialog(activity, "無法判斷是否為全盤交易商品，如為交易下單請退出程式重新登入").show();
            }
        }

        return isDelayTrading;
    }


    /**
     * The object form of the stored JSON; market holds a SpeedOrderMarket.marketValue() and
     * defaults to STOCK when built by this constructor.
     */
    public static class GeneralFinanceListItem{
        public LinkedList<FinanceListItem> onlineItemList;
        public LinkedList<FinanceListItem> historyItemList;
        public int market; //SpeedOrderMarket's value

        public GeneralFinanceListItem() {
            onlineItemList = new LinkedList<>();
            historyItemList = new LinkedList<>();
            market = SpeedOrderMarket.STOCK.marketValue();
        }
    }

    public static  class FinanceListItem{
        public String code;
        public String name;

        /**
         *  期貨選擇權增加的屬性
         * */
        public String foProductCode;  //期貨商品代號
        public String foProductName;    //期貨商品名稱
        public String callPut; //type (C/P)
        public boolean isFullTradeProduct;
        public String contractPrice;
        public String contractDate;
        public String contractDateCode;
        public int isHistory;

        /**
         * Every futures and options field starts as an empty string or false, so items built
         * through this constructor never hold null there.
         */
        public FinanceListItem(String code, String name, int isHistory) {
            this.code = code;
            this.name = name;
            this.isHistory = isHistory;
            initFOInfo();
        }

        private void initFOInfo(){
            foProductCode = "";
            foProductName = "";
            isFullTradeProduct = false;
            contractPrice = "";
            contractDate = "";
            contractDateCode = "";
            callPut = "";
        }

    }

    private static String getFinanceItemPreferenceKey(String productNo, SpeedOrderMarket market){

        // For example, product "2330" with TW_FUTURES gives "2330_Futures_FinanceListItems"; a
        // market outside the four listed gives an empty middle part, "2330__FinanceListItems".
        String marketStr = (market == SpeedOrderMarket.STOCK) ? "Stock" :
                ( market == SpeedOrderMarket.TW_FUTURES) ? "Futures" :
                        (market == SpeedOrderMarket.TW_OPTIONS) ? "Options" :
                        (market == SpeedOrderMarket.OVERSEAS_FUTURES) ? "OverseasFutures" : "";

        String key = productNo + "_" + marketStr + "_FinanceListItems";

        return key;
    }


    public static void saveFinanceListItem(Context context, String productNo, String value, SpeedOrderMarket market) {

        // A null value is stored as an empty string, which loadFinanceListItem turns back into a
        // fresh default item.
        if (value == null)   value = "";

        String prefKey = getFinanceItemPreferenceKey(productNo, market);
        // Each call builds its own manager and calls loadPreference before touching the key, the
        // same steps the load path takes.
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        manager.putString(prefKey, value);


    }

    public static GeneralFinanceListItem loadFinanceListItem(Context context, String productNo, SpeedOrderMarket market){


        String prefKey = getFinanceItemPreferenceKey(productNo, market);
        SharePreferenceManager manager = new SharePreferenceManager(context);
        manager.loadPreference();
        String jsonString = manager.getString(prefKey, "");


        Gson gson = new Gson();

        // Gson returns null for empty text, which is how a missing key reaches the branch below;
        // stored JSON keeps whatever market it was saved with.
        GeneralFinanceListItem item = gson.fromJson(jsonString, GeneralFinanceListItem.class);

        if(item == null){
            item = new GeneralFinanceListItem();
            // Only a newly created default list takes the requested market; otherwise it would
            // report STOCK.
            item.market = market.marketValue();
        }

        return item;
    }


}
