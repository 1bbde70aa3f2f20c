/*
 * Answers every ITradeAccInfo query with a fixed value and drops every value passed to a setter,
 * so nothing set on an instance can be read back later. Every boolean query returns false except
 * isShowCustomList and getORDER_VOICE, which return true. Most string and array queries return
 * null, but a few arrays come back empty and the two login HTML strings come back as "", so
 * callers must handle both null and empty results. Subclasses can override single members to
 * supply real settings.
 */
package com.drateto.variable.object.trade;

import java.util.Set;

public class BaseImplAccInfo implements ITradeAccInfo{
    @Override
    public boolean getTendyInfo() {
        return false;
    }

    @Override
    public boolean getHIDEID() {
        return false;
    }

    @Override
    public boolean isFO_TOUCH() {
        return false;
    }

    @Override
    public boolean hasOverseasAccounts() {
        return false;
    }

    @Override
    public boolean getMuitiFinger() {
        return false;
    }

    @Override
    public boolean isSAVEPW() {
        return false;
    }

    @Override
    public boolean isAccountsToPersonalInfo() {
        return false;
    }

    @Override
    public String getChangePassWordState() {
        return null;
    }

    /**
     * The value is discarded, so getIntoBG below keeps returning false even after setIntoBG(true).
     */
    @Override
    public void setIntoBG(boolean value) {

    }

    @Override
    public void setOpenAutoLogout(boolean value) {

    }

    @Override
    public boolean getIntoBG() {
        return false;
    }

    @Override
    public boolean getOpenAutoLogout() {
        return false;
    }

    /**
     * Returns null, not an empty array, unlike getDontConnectOSFList; reading its length without a
     * null check throws NullPointerException.
     */
    @Override
    public long[] getAutoLogoutTime() {
        return null;
    }

    @Override
    public String[] getAutoLogoutItem() {
        return null;
    }

    @Override
    public void setAutoLogoutTime(long[] autoLogoutTime) {

    }

    @Override
    public void setAutoLogoutItem(String[] itemList) {

    }

    @Override
    public void setIntoBGTime(long time) {

    }

    /**
     * Stays 0 whatever setIntoBGTime received.
     */
    @Override
    public long getIntoBGTime() {
        return 0;
    }

    @Override
    public void setDEFAULT_AUTO_LOGOUT_INDEX(int DEFAULT_AUTO_LOGOUT_INDEX) {

    }

    /**
     * Fixed at 1; the setter above discards its argument, so a call such as
     * setDEFAULT_AUTO_LOGOUT_INDEX(0) still leaves this returning 1.
     */
    @Override
    public int getDEFAULT_AUTO_LOGOUT_INDEX() {
        return 1;
    }

    @Override
    public String getSecuritySingle() {
        return null;
    }

    @Override
    public boolean isShowCustomList() {
        return true;
    }

    /**
     * Returns 3, the same number as the NO_BUTTON constant in ITradeAccInfo, and setLoginType
     * below does not change it.
     */
    @Override
    public int getLoginType() {
        return 3;
    }

    @Override
    public void setLoginType(int loginType) {

    }

    @Override
    public boolean getFO_STOP() {
        return false;
    }

    /**
     * Always this same string, even after setTPProdID; setTPUniqueID is likewise discarded.
     */
    @Override
    public String getTPProdID() {
        return "MTK";
    }

    @Override
    public void setTPProdID(String s) {

    }

    @Override
    public void setTPUniqueID(String s) {

    }

    @Override
    public String getAPID() {
        return null;
    }

    @Override
    public String getAPSOURCE() {
        return null;
    }

    @Override
    public boolean isOpenOddLotTrading() {
        return false;
    }

    /**
     * An empty array rather than null, so callers can loop over it without a check.
     */
    @Override
    public String[] getDontConnectOSFList() {
        return new String[0];
    }

    @Override
    public void setDontConnectOSFList(String[] dontConnectOSFList) {

    }

    @Override
    public boolean isUSE_W9907_SYNC() {
        return false;
    }

    @Override
    public void setSERVICE_SETUP_TEL(String SERVICE_SETUP_TEL) {

    }

    @Override
    public String getSERVICE_SETUP_TEL() {
        return null;
    }

    @Override
    public void setVOICE_ORDER_TEL(String[] VOICE_ORDER_TEL) {

    }

    @Override
    public String[] getVOICE_ORDER_TEL() {
        return null;
    }

    @Override
    public void setInSystem(boolean inSystem) {

    }

    @Override
    public boolean enableFakeAppValidate() {
        return false;
    }

    /**
     * Both message lookups return null for every key, including the overload that also takes a
     * code.
     */
    @Override
    public String getMessage(String key) {
        return null;
    }

    @Override
    public String getMessage(String key, String code) {
        return null;
    }

    @Override
    public void setMULTI_SECURITIES(boolean value) {

    }

    @Override
    public void setSimpleSN(String simpleSN) {

    }

    @Override
    public void setSecuritiesName(String securitiesName) {

    }

    @Override
    public void seturlcallappCode(String urlcallappCode) {

    }

    @Override
    public void seturlcallappPARAM(String urlcallappPARAM) {

    }

    @Override
    public void setURL_ORDER_TYPE(String URL_ORDER_TYPE) {

    }

    @Override
    public void setActionCallbackStatus1(String[] strings) {

    }

    @Override
    public String getURL_ORDER_TYPE() {
        return null;
    }

    @Override
    public String[] getURL_ORDER_DATA() {
        return new String[0];
    }

    /**
     * One of the two boolean queries that return true. BaseImplOrder.getOrderMenu reads this flag
     * through TradeImpl.accInfo, so when that object is this class, the voice-order label is
     * listed first.
     */
    @Override
    public boolean getORDER_VOICE() {
        return true;
    }

    @Override
    public Set<String> getTradeMarketList() {
        return null;
    }

    @Override
    public String[] getIPXConnectMap() {
        return new String[0];
    }

    @Override
    public String getInputUserID() {
        return null;
    }

    /**
     * Empty strings rather than null, so string calls on the results do not throw.
     */
    @Override
    public String LoginHTML() {
        return "";
    }

    @Override
    public String LoginHTMLtitle() {
        return "";
    }

    @Override
    public boolean getIsActivePopMessage() {
        return false;
    }

    @Override
    public boolean isActiveBackNew() {
        return false;
    }

}
