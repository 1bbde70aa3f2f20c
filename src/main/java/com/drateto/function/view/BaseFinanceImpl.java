/*
 * Holds state shared by finance list implementations of FinanceImpl: the group id and codes,
 * list-mode flags, an event sink, the flashing-name setting and an optional ad request, which
 * subclasses use when building rootView. setCustomList and setMyStockList keep those two flags
 * from being true at the same time. initData decides whether ads are enabled from customList, so
 * the list mode should be set before initData is called. Several interface methods are empty or
 * return fixed values.
 */
package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

public abstract class BaseFinanceImpl implements FinanceImpl{

    //Create View
    protected View rootView;
    protected Activity activity;

    //ready For Stock
    protected String gid;
    protected String[] groupCodes;
    protected FinanceEventImpl financeEvent;

    //Custom Setting
    protected boolean flashingItemNameSetting = false;

    protected boolean myStockList;
    protected boolean customList;
    protected boolean extraGroupList;
    protected boolean specialMode;
    protected boolean oddFinanceList;

    //自選清單插入頁尾廣告
    protected AdRequest adRequest;
    protected boolean googleAdEnabled = false;

    /**
     * Returns the index of the first "MyStock" entry, or -1 when groupCodes is null or has none.
     * For example, {"TSE", "MyStock"} gives 1.
     */
    protected int findMyStockIndex(){
        int index = -1;
        if(groupCodes==null){
            return index;
        }

        int groupCodesLength = groupCodes.length;
        for(int i=0 ; i<groupCodesLength ; i++){
            if("MyStock".equals(groupCodes[i])){
                return i;
            }
        }
        return index;
    }

    @Override
    public void setGid(String groupId, String[]groupCodes) {
        gid = groupId;
        this.groupCodes = groupCodes;
    }

    /**
     * Setting true clears myStockList; setting false leaves myStockList as it was.
     */
    @Override
    public void setCustomList(boolean bool) {
        customList = bool;
        if(customList) {
            if(myStockList) {
                myStockList = false;
            }
        }
    }

    @Override
    public boolean isCustomList() {
        return customList;
    }

    /**
     * Mirrors setCustomList: setting true clears customList.
     */
    @Override
    public void setMyStockList(boolean bool) {
        myStockList = bool;
        if(myStockList) {
            if(customList) {
                customList = false;
            }
        }
    }

    @Override
    public boolean isMyStockList() {
        return myStockList;
    }

    @Override
    public void setOddFinanceList(boolean bool) {
        oddFinanceList = bool;
    }

    @Override
    public boolean isOddFinanceList() {
        return oddFinanceList;
    }

    /**
     * Alias for setCustomList, so it also clears myStockList when true.
     */
    @Override
    public void setIsCustom(boolean bool) {
        setCustomList(bool);
    }


    @Override
    public void setExtraGroupList(boolean bool) {
        extraGroupList = bool;
    }

    @Override
    public void setSpecialMode(boolean bool) {
        specialMode = bool ;
    }

    @Override
    public void setFinanceEvent(FinanceEventImpl event) {
        financeEvent = event;
    }

    @Override
    public void initData(Activity activity, Bundle bundle) {
        this.activity = activity;
        // A saved value overrides the config default. When nothing is saved, the
        // SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING config value is used, defaulting to
        // "false". Any exception while reading leaves the flag false.
        String flashingItemNameSettingCommonData = DBUtility.loadData(activity, "FlashingItemNameSetting");
        // Ads are enabled only for custom lists, and only when the config value is "Y" in any
        // letter case; a missing value counts as "N".
        googleAdEnabled = this.customList && CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_LIST_MANAGER", "N")
                .equalsIgnoreCase("Y");
        if(googleAdEnabled){
            adRequest = new AdRequest.Builder().build();
        }
        try{
            if(TextUtils.isEmpty(flashingItemNameSettingCommonData)){
                flashingItemNameSetting = Boolean.parseBoolean(CommonUtility.getConfigProperties(activity)
                        .getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false").trim());
            }else{
                flashingItemNameSetting = Boolean.parseBoolean(flashingItemNameSettingCommonData);
            }
        }catch(Exception ee){
           flashingItemNameSetting = false;
        }
    }

    @Override
    public void setOriginalPositionList(String[] stkNo) {
    }


    /**
     * Always reports that no group change was handled.
     */
    @Override
    public boolean changeGroup(int group) {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }



    @Override
    public void setTitleStatus(String status) {

    }

}
