package com.drateto.function.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

/**
 * Shared state and defaults for finance list implementations. Most setters only store flags for
 * subclasses to read.
 */
public abstract class BaseFinanceImpl implements FinanceImpl{

    //Create View
    protected View rootView;
    protected Activity activity;

    //ready For Stock
    protected String gid;
    protected String[] groupCodes;
    protected FinanceEventImpl financeEvent;

    //Custom Setting
    protected boolean isFlashingItemNameSetting = false;

    protected boolean isMyStockList;
    protected boolean isCustomList;
    protected boolean isExtraGroupList;
    protected boolean isSpecialMode;
    protected boolean isOddFinanceList;

    //自選清單插入頁尾廣告
    protected AdRequest adRequest;
    protected boolean isGoogleAdEnabled = false;

    /**
     * Returns the index of "MyStock" in groupCodes, or -1 when the array is null or has no such
     * entry.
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
     * The custom-list flag and the my-stock flag are mutually exclusive: setting one true clears
     * the other. Setting either false leaves the other unchanged.
     */
    @Override
    public void setCustomList(boolean bool) {
        isCustomList = bool;
        if(isCustomList) {
            if(isMyStockList) {
                isMyStockList = false;
            }
        }
    }

    @Override
    public boolean isCustomList() {
        return isCustomList;
    }

    @Override
    public void setMyStockList(boolean bool) {
        isMyStockList = bool;
        if(isMyStockList) {
            if(isCustomList) {
                isCustomList = false;
            }
        }
    }

    @Override
    public boolean isMyStockList() {
        return isMyStockList;
    }

    @Override
    public void setOddFinanceList(boolean bool) {
        isOddFinanceList = bool;
    }

    @Override
    public boolean isOddFinanceList() {
        return isOddFinanceList;
    }

    @Override
    public void setIsCustom(boolean bool) {
        setCustomList(bool);
    }


    @Override
    public void setExtraGroupList(boolean bool) {
        isExtraGroupList = bool;
    }

    @Override
    public void setSpecialMode(boolean bool) {
        isSpecialMode = bool ;
    }

    @Override
    public void setFinanceEvent(FinanceEventImpl event) {
        financeEvent = event;
    }

    @Override
    public void initData(Activity activity, Bundle bundle) {
        this.activity = activity;
        String flashingItemNameSettingCommonData = DBUtility.loadData(activity, "FlashingItemNameSetting");
        // Ads are enabled only for custom lists, so setCustomList must be called before initData
        // for this to take effect.
        isGoogleAdEnabled = this.isCustomList && CommonUtility.getConfigProperties(activity).getProperty("GOOGLE_AD_FINANCE_LIST_MANAGER", "N")
                .equalsIgnoreCase("Y");
        if(isGoogleAdEnabled){
            adRequest = new AdRequest.Builder().build();
        }
        try{
            // A stored user setting takes precedence over the config default. Any exception during
            // parsing falls back to false.
            if(TextUtils.isEmpty(flashingItemNameSettingCommonData)){
                isFlashingItemNameSetting = Boolean.parseBoolean(CommonUtility.getConfigProperties(activity)
                        .getProperty("SYSTEM_SETTING_DEFAULT_FLASHINGITEMNAMESETTING", "false").trim());
            }else{
                isFlashingItemNameSetting = Boolean.parseBoolean(flashingItemNameSettingCommonData);
            }
        }catch(Exception ee){
           isFlashingItemNameSetting = false;
        }
    }

    @Override
    public void setOriginalPositionList(String[] stkNo) {
    }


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
