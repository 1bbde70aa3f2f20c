/*
 * Singleton holding the state of the futures/options trade-type selection screens: two arrays of
 * radio buttons with matching visibility flags, the trade group shown on each, tab indexes, a
 * StrategyData and a StrategyDetailInfo. Callers must register buttons with setOtradeRadioButton
 * or setOtradeRadioButton2 before calling setRadioGroupOtrade or setRadioGroupOtrade2. Those build
 * a TradeGroup from the TPParameters name-to-code map for a group type and label one button per
 * entry, storing the code in the button tag. getSelectedFOTradeCode and getSelectedFOTradeName
 * later read back the checked, visible button. getPLOY classifies a two-leg strategy into a type
 * code.
 */
package com.drateto.trade.setup;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drateto.securities.object.StrategyDetailInfo;
import com.drateto.securities.utility.TPParameters;
import com.drateto.trade.order.StrategyData;
import com.drateto.trade.order.StrategyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FOTradeTypeSetup {

    /**
     * Group types 0 to 7 each select a TPParameters map; 8, 9 and any other value fall to the
     * default F1OTRADE map.
     */
    public static final int F1OTRADE = 0;	//國內期貨門市交易
    public static final int F2OTRADE = 1;	//國內期貨網路交易
    public static final int O1OTRADE = 2;	//國內選擇權門市交易
    public static final int O2OTRADE = 3;	//國內選擇權網路交易
    public static final int OTRADE0 = 4;	//國內複式單限網路交易條件
    public static final int OTRADE1 = 5;	//國內複式單限門市交易條件
    public static final int OTRADE2 = 6;	//國內選擇權網路交易權證價內外
    public static final int OTRADE3 = 7;	//國內選擇權網路交易權證履約資格

    public static final int OTRADE4 = 8;	//國內選擇權門市交易Strategy
    public static final int OTRADE5 = 9;	//國內選擇權網路交易Strategy





    /**空方;否則多方*/
    public static boolean isFutureShort = true;
    /**
     * Survives until clear(); the next getInstance then builds a fresh object with null buttons,
     * no groups and zeroed tabs.
     */
    private static FOTradeTypeSetup instance;
    private RadioButton RB_Otrade[];
    private RadioButton RB_Otrade2[];
    /**
     * Parallel to RB_Otrade: RB_Show[i] is true when RB_Otrade[i] carries a trade item. The array
     * is sized in setOtradeRadioButton.
     */
    private boolean RB_Show[];
    private boolean RB_Show2[];
    private int tabIndex = 0;
    private int tabSelect = 0;
    public boolean isFutureTransID = false;
    private TradeGroup currentGroup,currentGroup2;

    private StrategyData StrData;

    /**複式單布林條件**/
    private StrategyDetailInfo mSDI;



    private FOTradeTypeSetup() {
    }

    /**
     * 清除物件
     *
     */
    public static void clear() {
        instance = null;
    }

    /**
     * 指定交易類別建立 TradeItem(頁面上的項目，可執行某交易)集合 items
     * @param groupType
     * @return
     */
    private TradeGroup createTradeGroup(int groupType) {
        return new TradeGroup(groupType);
    }


    /**
     * 依據指定項目名稱，取得對應的交易代號
     * @param name
     * @param groupType
     * @return
     */
    private String getFOTradeCodeByName(String name, int groupType) {
        // Reverse lookup from label to code: a null or empty name, a null or empty map, or an
        // unknown name all give "".
        if (TextUtils.isEmpty(name)) return "";
        String value = "";
        Map<String, String> map = getTradeMap(groupType);
        if (map == null || map.isEmpty())return value;
        if(map.containsKey(name)){
            value = map.get(name);
        }
        return value;
    }

    /**
     * 執行個體化FOTradeTypeSetup，並回傳
     * @return
     */
    public synchronized static FOTradeTypeSetup getInstance() {
        if (instance == null) {
            instance = new FOTradeTypeSetup();
        }
        return instance;
    }

    /**
     * 從tpParameter元件取得指定交易之名稱與交易代號
     * @param groupType
     * @return
     */
    private Map<String, String> getTradeMap(int groupType) {
        TPParameters tpParameters = TPParameters.getInstance();
        switch (groupType) {
            case F1OTRADE:
                return tpParameters.getF1OTRADE();//期貨門市交易
            case F2OTRADE:
                return tpParameters.getF2OTRADE();//期貨網路交易
            case O1OTRADE:
                return tpParameters.getO1OTRADE();//選擇權門市交易
            case O2OTRADE:
                return tpParameters.getO2OTRADE();//選擇網路交易
            case OTRADE0:
                return tpParameters.OTRADE0;
            case OTRADE1:
                return tpParameters.OTRADE1;
            case OTRADE2:
                return tpParameters.OTRADE2;
            case OTRADE3:
                return tpParameters.OTRADE3;
            default:
                return tpParameters.getF1OTRADE();
        }
    }

    /**
     * 重設所有按鈕的顯示狀態
     * @param isTrad2
     */
    private void initRadioButtonShow(boolean isTrad2) {
        if (!isTrad2) {
            // Needs the matching setOtradeRadioButton call first, or the flag array is null and
            // this throws.
            for (int i = 0; i < RB_Show.length; i++) {
                RB_Show[i] = false;
            }
        } else {
            for (int i = 0; i < RB_Show2.length; i++) {
                RB_Show2[i] = false;
            }
        }

    }

    private void setRadioButtonEnable() {
        for (int i = 0; i < RB_Show.length; i++) {
            if (!RB_Show[i]) {
                RB_Otrade[i].setVisibility(View.GONE);
            } else {
                RB_Otrade[i].setVisibility(View.VISIBLE);
            }
        }
    }

    private void setRadioButtonEnable2() {
        for (int i = 0; i < RB_Show2.length; i++) {
            if (!RB_Show2[i]) {
                RB_Otrade2[i].setVisibility(View.GONE);
            } else {
                RB_Otrade2[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根據交易類別群組來顯示交易項目
     * @param group
     * @param RBs
     * @param RB_Show
     */
    private void setupRadioGroupStatus(TradeGroup group, RadioButton[] RBs, boolean RB_Show[]) {
        // Walks every button, not every item. With 5 buttons and 3 map entries, buttons 0 to 2 get
        // labels and tags and show, while 3 and 4 hide. Entries beyond the button count are never
        // shown, and labels follow the map's iteration order.
        int count = RBs.length;

        TradeGroup.TradeItem item;
        RadioButton rb;
        for (int i = 0; i < count; i++) {
            item = group.getItem(i);
            if (item == null) {
                RB_Show[i] = false;
                RBs[i].setVisibility(View.GONE);
                continue;
            }

            rb = RBs[i];
            rb.setText(item.name);
            rb.setTag(item.code);
            RB_Show[i] = true;
            rb.setVisibility(View.VISIBLE);
        }
    }

    private void setupTradeMenu(String[] FOTradeString, RadioButton[] RBs, boolean RB_Show[], int Type) {
        for (int i = 0, size = FOTradeString.length; i < size; i++) {
            // Requires RBs and RB_Show to hold at least as many slots as FOTradeString has names.
            RBs[i].setText(FOTradeString[i]);
            RBs[i].setTag(getFOTradeCodeByName(FOTradeString[i], Type));
            RB_Show[i] = true;
        }

        setRadioButtonEnable();
    }

    /**
     * 重設Tab
     *
     */
    public void clearTab() {
        // Resets both tab values to 0 and drops the strategy condition; StrData is kept.
        tabIndex = 0;
        tabSelect = 0;
        mSDI = null;
    }

    public TradeGroup getCurrentGroup1() {
        return currentGroup;
    }

    public TradeGroup getCurrentGroup2() {
        return currentGroup2;
    }


    /**
     * Classifies two legs by buy/sell flag (BS), date, price string and call/put flag (CP),
     * returning "" for any combination not matched. For example, BS1 true, BS2 false, equal dates,
     * prices "100" and "110", and both CP true gives "1".
     */
    public String getPLOY(StrategyResult mStrategyResult){
        String Type = "";

        // Both legs buy. The sell-side branch below applies the same rules: dates must match.
        if((mStrategyResult.BS1 == mStrategyResult.BS2) && mStrategyResult.BS1 == true){ //兩腳皆為買
            if(mStrategyResult.StrDate1.equals(mStrategyResult.StrDate2)) {
                if (!mStrategyResult.StrPrice1.equals(mStrategyResult.StrPrice2)) { //左右腳價格是否相同
                    // This test is true when CP1 equals CP2, so "4" needs different prices and
                    // different call/put flags.
                    if(!mStrategyResult.CP1 != mStrategyResult.CP2) //長短腳認購/認售是否要相同
                        return "";
                    Type = "4";
                } else {
                    // True when CP1 differs from CP2, so equal prices with different call/put
                    // flags give "3".
                    if(!mStrategyResult.CP1 == mStrategyResult.CP2) //長短腳認購/認售是否要相同
                        Type = "3";
                    else
                        return "";
                }
            }else
                return "";
        }
        else if((mStrategyResult.BS1 == mStrategyResult.BS2) && !mStrategyResult.BS1){	//兩腳皆為賣
            if(mStrategyResult.StrDate1.equals(mStrategyResult.StrDate2)) {
                if (!mStrategyResult.StrPrice1.equals(mStrategyResult.StrPrice2)) { //左右腳價格是否相同
                    if(!mStrategyResult.CP1 != mStrategyResult.CP2) //長短腳認購/認售是否要相同
                        return "";
                    Type = "4";
                } else {
                    if(!mStrategyResult.CP1 == mStrategyResult.CP2) //長短腳認購/認售是否要相同
                        Type = "3";
                    else
                        return "";
                }
            }else
                return "";
        }
        else {	//兩腳買賣別不同
            // Legs on opposite sides with the same date: equal prices need different call/put
            // flags for "5", and different prices need equal flags for "1".
            if(mStrategyResult.StrDate1.equals(mStrategyResult.StrDate2)) {
                if(mStrategyResult.StrPrice1.equals(mStrategyResult.StrPrice2)){
                    if(!mStrategyResult.CP1 == mStrategyResult.CP2)
                        Type = "5";
                    else
                        return "";
                }else{
                    if(mStrategyResult.CP1 == mStrategyResult.CP2)
                        Type = "1";
                    else
                        return "";
                }
            }else{
                // Opposite sides with different dates give "2" only when prices and call/put flags
                // both match.
                if(mStrategyResult.StrPrice1.equals(mStrategyResult.StrPrice2) && mStrategyResult.CP1 == mStrategyResult.CP2)
                    Type = "2";
                else
                    return "";
            }
        }

        return Type;
    }

    /**
     * 複式單布林條件
     *
     * @return
     */
    public StrategyDetailInfo getSDI() {
        return this.mSDI;
    }

    /**
     * 回傳交易項目代號
     * @param rg
     * @return
     */
    public String getSelectedFOTradeCode(RadioGroup rg) {
        if (rg == null) {
            return "";
        }

        RadioButton rb = (RadioButton) rg.findViewById(rg
                .getCheckedRadioButtonId());
        // isShown also requires every ancestor to be visible, so a checked button hidden by
        // setupRadioGroupStatus yields "" instead of a stale code.
        if (rb != null && rb.isShown()) {
            // The tag is the code set by setupRadioGroupStatus or setupTradeMenu; the cast expects
            // a String tag.
            return (String) rb.getTag();
        }

        return "";
    }

    /**
     * 回傳顯示於交易項目按鈕之名稱
     * @param rg
     * @return
     */
    public String getSelectedFOTradeName(RadioGroup rg) {
        if (rg == null) {
            return "";
        }

        RadioButton rb = (RadioButton) rg.findViewById(rg
                .getCheckedRadioButtonId());
        if (rb != null && rb.isShown()) {
            return rb.getText().toString();
        }

        return "";
    }

    /**
     * 取得複式單種類
     *
     * @return
     */
    public StrategyData getStrategyData() {
        return StrData;
    }

    /**
     * 取得分頁索引，1網路、2為門市
     *
     * @return
     */
    public int getTabIndex() {
        return tabIndex;
    }

    public int getTabSelect() {
        return tabSelect;
    }

    /**
     * 清除複式單種類的資訊
     *
     */
    public void initStrategyData() {
        // Replaces the held strategy with a new empty StrategyData; callers still holding the old
        // object keep it unchanged.
        StrData = null;
        StrData = new StrategyData();
    }



    /**
     * 是否顯示指定索引之交易按鈕
     * @param i
     * @return
     */
    public boolean isTrade2ButtonShow(int i) {
        if (i >= 0 && i < RB_Show.length)
            return RB_Show[i];
        return false;
    }

    /**
     * Bounds-checked read: an index outside the flag array gives false instead of throwing.
     */
    public boolean isTradeButtonShow(int i) {
        if (i >= 0 && i < RB_Show.length)
            return RB_Show[i];
        return false;
    }

    public void setOtradeRadioButton(RadioButton RB_Otrade[]) {
        this.RB_Otrade = RB_Otrade;
        // A fresh flag array sized to the new buttons keeps buttons and flags equal in length,
        // with all flags starting false.
        RB_Show = new boolean[RB_Otrade.length];
        initRadioButtonShow(false);
    }

    public void setOtradeRadioButton2(RadioButton RB_Otrade2[]) {
        this.RB_Otrade2 = RB_Otrade2;
        RB_Show2 = new boolean[RB_Otrade2.length];
        initRadioButtonShow(true);
    }

    /**
     * 隱藏非所選交易類別
     * @param groupType
     */
    public void setRadioGroupOtrade(int groupType) {
        // Rebuilds currentGroup from the current TPParameters map on each call, so parameter
        // changes since the last call are picked up.
        initRadioButtonShow(false);
        currentGroup = createTradeGroup(groupType);
        setupRadioGroupStatus(currentGroup, RB_Otrade, RB_Show);
    }

    public void setRadioGroupOtrade2(int groupType) {
        // Clears RB_Show2. setupRadioGroupStatus then
        // overwrites every RB_Show2 slot anyway.
        initRadioButtonShow(true);
        currentGroup2 = createTradeGroup(groupType);
        setupRadioGroupStatus(currentGroup2, RB_Otrade2, RB_Show2);
    }

    /**
     * 傳入複是單布林條件
     *
     * @param mSDI
     */
    public void setSDI(StrategyDetailInfo mSDI) {
        this.mSDI = mSDI;
    }

    /**
     * 設定複式單種類
     *
     * @param mStrData
     *            複式單種類
     */
    public void setStrategyData(StrategyData mStrData) {
        this.StrData = mStrData;
    }

    /**
     * 設定分頁索引
     *
     * @param tabIndex
     *            1=網路、2=門市
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setTabSelect(int tabSelect) {
        this.tabSelect = tabSelect;
    }

    public void setTransID(boolean isFutureTransID) {
        this.isFutureTransID = isFutureTransID;
    }

    public void initOtradeMenu(TPParameters parameters) {
    }

    /**
     * Ordered list of name/code pairs built once from a TPParameters map. Being static, it repeats
     * the outer switch instead of calling the outer getTradeMap.
     */
    public static class TradeGroup {

        List<TradeItem> items;

        public TradeGroup(int groupType) {
            items = new ArrayList<TradeGroup.TradeItem>();
            Map<String, String> map = getTradeMap(groupType);
            initial(map);
        }

        private Map<String, String> getTradeMap(int groupType) {
            TPParameters tpParameters = TPParameters.getInstance();

            // 期貨代碼及策略都從這裡取得
            switch (groupType) {
                case F1OTRADE:
                    return tpParameters.getF1OTRADE();//期貨門市交易
                case F2OTRADE:
                    return tpParameters.getF2OTRADE();//期貨網路交易
                case O1OTRADE:
                    return tpParameters.getO1OTRADE();//選擇權門市交易
                case O2OTRADE:
                    return tpParameters.getO2OTRADE();//選擇網路交易
                case OTRADE0:
                    return tpParameters.OTRADE0;
                case OTRADE1:
                    return tpParameters.OTRADE1;
                case OTRADE2:
                    return tpParameters.OTRADE2;
                case OTRADE3:
                    return tpParameters.OTRADE3;
                default:
                    return tpParameters.getF1OTRADE();
            }
        }

        private void initial(Map<String, String> map) {
            TradeItem item;
            // A null map throws here. Keys become display names and values become codes, so names
            // are unique while codes may repeat.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String code = entry.getValue();
                String name = entry.getKey();

                item = new TradeItem(code, name);
                items.add(item);
            }
        }

        public int getCounts() {
            return items.size();
        }

        public TradeItem getItem(int index) {
            // Returns null past the end instead of throwing, which setupRadioGroupStatus uses to
            // hide spare buttons; a negative index still throws.
            return index < items.size() ? items.get(index) : null;
        }



        public static class TradeItem {
            String code;
            String name;

            public TradeItem(String code, String name) {
                this.code = code;
                this.name = name;
            }
        }
    }



}
