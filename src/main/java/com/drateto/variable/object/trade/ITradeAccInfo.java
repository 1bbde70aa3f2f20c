/*
 * Contract for account and app settings used by the trade layer. It covers feature flags, login
 * options, auto-logout times and items, service phone numbers, order-URL data and message lookup,
 * along with setters for the values that can be pushed in. It also declares thirteen LOGIN_* int
 * constants numbered 1 to 13.
 */
package com.drateto.variable.object.trade;

import java.util.Set;

public interface ITradeAccInfo {
    Set<String> getTradeMarketList();
    String[] getDontConnectOSFList();
    void setTPProdID(String prodID);
    void setURL_ORDER_TYPE(String orderType);
    String getSecuritySingle();
    boolean getIsActivePopMessage();
    void setSERVICE_SETUP_TEL(String SERVICE_SETUP_TEL);
    String getSERVICE_SETUP_TEL();
    void setVOICE_ORDER_TEL(String[] VOICE_ORDER_TEL);
    String[] getVOICE_ORDER_TEL();
    void setMULTI_SECURITIES(boolean value);
    void setSecuritiesName(String securitiesName);
    void setTPUniqueID(String prodID);
    String getAPID();
    String getAPSOURCE();

    //OddLotTrading
    boolean isOpenOddLotTrading();

    boolean getMuitiFinger();
    boolean isSAVEPW();
    /**
     * Two lookups: one by key with a second string, and one by key alone.
     */
    String getMessage(String key, String value);
    String getMessage(String key);
    boolean getHIDEID();
    boolean isFO_TOUCH();
    boolean hasOverseasAccounts();
    boolean getTendyInfo();
    String getChangePassWordState();
    void setIntoBG(boolean  value);
    void setOpenAutoLogout(boolean value);

    boolean getIntoBG();
    boolean getOpenAutoLogout();


    boolean isAccountsToPersonalInfo();
    int getLoginType();
    void setLoginType(int loginType);
    String getInputUserID();
    String LoginHTML();
    String LoginHTMLtitle();

    boolean enableFakeAppValidate();

    boolean getFO_STOP();
    String getTPProdID();


    String[] getAutoLogoutItem();
    long[] getAutoLogoutTime();
    void setAutoLogoutTime(long[] autoLogoutTime);
    void setAutoLogoutItem(String[] itemList);
    void setDontConnectOSFList(String[] dontConnectOSFList);
    void setDEFAULT_AUTO_LOGOUT_INDEX(int DEFAULT_AUTO_LOGOUT_INDEX);
    int getDEFAULT_AUTO_LOGOUT_INDEX();

    boolean isUSE_W9907_SYNC();

    String[] getURL_ORDER_DATA();
    boolean getORDER_VOICE();


    void setActionCallbackStatus1(String[] strings);
    void setIntoBGTime(long time);
    long getIntoBGTime();
    void setInSystem(boolean ad);

    String[] getIPXConnectMap();

    //建立可否顯示自訂清單開關
    boolean isShowCustomList();

    boolean isActiveBackNew();

    void setSimpleSN(String value);
    void seturlcallappCode(String value);
    void seturlcallappPARAM(String value);
    String getURL_ORDER_TYPE();
    /**
     * Interface fields are implicitly public static final. Each LOGIN_* value is distinct, and
     * BaseImplAccInfo.getLoginType returns 3, equal to NO_BUTTON.
     */
    int LOGIN_TRY_CANCEL = 1;
    int LOGIN_CANCEL = 2;
    int NO_BUTTON = 3;
    int LOGIN_TRYID_CANCEL = 4;
    int BRANCH_LOGIN_TRY_CANCEL = 5;
    int BRANCH_LOGIN_CANCEL = 6;
    int LOGIN_TRY_CAN_SAVEPASWD = 7;
    int LOGIN_BRANCH_ID = 8;
    int LOGIN_ID_BRANCH_CHANGE_TRY = 9;
    int LOGIN_ID_ACCOUNT_TOGTHER = 10;
    int LOGIN__ACCOUNT_PWDTYPE = 11;
    int LOGIN_CANCEL_ACTIONVIEW = 12;
    int LOGIN_ID_BRANCH_CANCEL_TRY = 13;
}
