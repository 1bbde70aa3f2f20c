/*
 * Maps the BaseImplAccInfo contract onto shared singletons. Almost every method forwards straight
 * to ACCInfo.getInstance(), reading or writing settings such as auto-logout options, voice-order
 * phone numbers, order URLs, product IDs and background-entry timing. The trade market list comes
 * from TPParameters, and the login HTML and its caption come from the ACO held by UserGroup. The
 * class has no fields, so each call sees whatever the singletons hold at that moment, and every
 * setter here is seen by any other code that reads the same singleton.
 */
package com.drateto.trade.model;

import android.app.Activity;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.utility.TPParameters;
import com.drateto.variable.object.trade.BaseImplAccInfo;

import java.util.Set;

public class TradeImplAccInfo extends BaseImplAccInfo {

	/**
	 * The activity argument is not stored, so instances carry no state of their own and any two
	 * behave the same.
	 */
	public TradeImplAccInfo(Activity activity) {
	}

	@Override
	public boolean getOpenAutoLogout() {
		return ACCInfo.getInstance().getOpenAutoLogout();
	}

	@Override
	public void setMULTI_SECURITIES(boolean MULTI_SECURITIES) {
		ACCInfo.getInstance().setMULTI_SECURITIES(MULTI_SECURITIES);
	}

	@Override
	public String getSERVICE_SETUP_TEL() {
		return ACCInfo.getInstance().getSERVICE_SETUP_TEL();
	}

	@Override
	public boolean isFO_TOUCH() {
		return ACCInfo.getInstance().isFO_TOUCH();
	}

	@Override
	public String[] getVOICE_ORDER_TEL() {
		return ACCInfo.getInstance().getVOICE_ORDER_TEL();
	}

	@Override
	public boolean getORDER_VOICE() {
		return ACCInfo.getInstance().getORDER_VOICE();
	}

	@Override
	public boolean getHIDEID() {
		return ACCInfo.getInstance().getHIDEID();
	}

	@Override
	public String getChangePassWordState() {
		return ACCInfo.getInstance().getChangePassWordState();
	}

	@Override
	public void setInSystem(boolean in) {
		// Assigns the public isInSystem field of the shared ACCInfo directly, so the flag changes
		// for every reader of that instance.
		ACCInfo.getInstance().isInSystem = in;
	}

	@Override
	public String getAPSOURCE() {
		return ACCInfo.getInstance().getAPSOURCE();
	}

	@Override
	public String getAPID() {
		return ACCInfo.getInstance().getAPID();
	}

	@Override
	public boolean isOpenOddLotTrading() {
		return ACCInfo.getInstance().isOpenOddLotTrading();
	}

	@Override
	public String getMessage(String code) {
		return ACCInfo.getInstance().getMessage(code);
	}

	@Override
	public String[] getURL_ORDER_DATA() {
		return ACCInfo.getInstance().getURL_ORDER_DATA();
	}

	@Override
	public String getURL_ORDER_TYPE() {
		return ACCInfo.getInstance().getURL_ORDER_TYPE();
	}

	@Override
	public String getMessage(String key, final String what) {
		return ACCInfo.getInstance().getMessage(key, what);
	}


	@Override
	public String getTPProdID() {
		return ACCInfo.getInstance().getTPProdID();
	}

	@Override
	public void setTPUniqueID(String id) {
		ACCInfo.getInstance().setTPUniqueID(id);
	}

	@Override
	public void setTPProdID(String id) {
		ACCInfo.getInstance().setTPProdID(id);
	}

	@Override
	public String getSecuritySingle() {
		return ACCInfo.getInstance().getSecuritySingle();
	}

	/**
	 * The auto-logout time array, item array and default index are written by three separate calls
	 * and read back by the matching getters below; each setter hands its argument straight to
	 * ACCInfo without checks.
	 */
	@Override
	public void setAutoLogoutTime(long[] autoLogoutTime) {
		ACCInfo.getInstance().setAutoLogoutTime(autoLogoutTime);
	}

	@Override
	public void setAutoLogoutItem(String[] autoLogoutItem) {
		ACCInfo.getInstance().setAutoLogoutItem(autoLogoutItem);
	}

	@Override
	public void setDEFAULT_AUTO_LOGOUT_INDEX(int dEFAULT_AUTO_LOGOUT_INDEX) {
		ACCInfo.getInstance().setDEFAULT_AUTO_LOGOUT_INDEX(dEFAULT_AUTO_LOGOUT_INDEX);
	}

	@Override
	public long[] getAutoLogoutTime() {
		// Returns whatever array reference ACCInfo hands back; no copy is made in this method.
		return ACCInfo.getInstance().getAutoLogoutTime();
	}

	@Override
	public String[] getAutoLogoutItem() {
		return ACCInfo.getInstance().getAutoLogoutItem();
	}

	@Override
	public int getDEFAULT_AUTO_LOGOUT_INDEX() {
		return ACCInfo.getInstance().getDEFAULT_AUTO_LOGOUT_INDEX();
	}

	@Override
	public Set<String> getTradeMarketList() {
		// Reads the same TPParameters list that TradeImplAccount.getTradeList returns, so both
		// interfaces report one market set.
		return TPParameters.getInstance().getTradeList();
	}

	@Override
	public void setSimpleSN(String simpleSN) {
		ACCInfo.getInstance().setSimpleSN(simpleSN);
	}

	@Override
	public boolean getMuitiFinger() {
		return ACCInfo.getInstance().getMuitiFinger();
	}

	@Override
	public String[] getDontConnectOSFList() {
		return ACCInfo.getInstance().getDontConnectOSFList();
	}

	@Override
	public void setDontConnectOSFList(String[] dontConnectOSFList) {
		ACCInfo.getInstance().setDontConnectOSFList(dontConnectOSFList);
	}

	@Override
	public long getIntoBGTime() {
		return ACCInfo.getInstance().getIntoBGTime();
	}

	@Override
	public void setIntoBGTime(long intoBGTime) {
		ACCInfo.getInstance().setIntoBGTime(intoBGTime);
	}

	@Override
	public boolean getIntoBG() {
		return ACCInfo.getInstance().getIntoBG();
	}

	@Override
	public void setOpenAutoLogout(boolean openAutoLogout) {
		ACCInfo.getInstance().setOpenAutoLogout(openAutoLogout);
	}

	@Override
	public void setIntoBG(boolean intoBG) {
		ACCInfo.getInstance().setIntoBG(intoBG);
	}

	@Override
	public String getInputUserID() {
		return ACCInfo.getInstance().getInputUserID();
	}

	@Override
	public boolean getTendyInfo() {
		return ACCInfo.getInstance().getTendyInfo();
	}

	@Override
	public void setLoginType(int loginType) {
		ACCInfo.getInstance().setLoginType(loginType);
	}

	@Override
	public int getLoginType() {
		return ACCInfo.getInstance().getLoginType();
	}

	@Override
	public boolean isSAVEPW() {
		return ACCInfo.getInstance().isSAVEPW();
	}

	@Override
	public String[] getIPXConnectMap() {
		// The interface name differs from the source: this returns the array from ACCInfo's
		// getIpxMap.
		return ACCInfo.getInstance().getIpxMap();
	}

	@Override
	public boolean getFO_STOP() {
		return ACCInfo.getInstance().getFO_STOP();
	}

	@Override
	public boolean getIsActivePopMessage() {
		// Backed by ACCInfo's isNewActiveMessage, not by a getter of the same name.
		return ACCInfo.getInstance().isNewActiveMessage();
	}

	@Override
	public void setSERVICE_SETUP_TEL(String sERVICE_SETUP_TEL) {
		ACCInfo.getInstance().setSERVICE_SETUP_TEL(sERVICE_SETUP_TEL);
	}

	@Override
	public String LoginHTML() {
		// Returns null when UserGroup has no ACO loaded, otherwise that object's HTML;
		// TradeImplLogin.getAccountObjectHtml uses the same logic.
		if(UserGroup.getInstance().getACO() != null)
			return UserGroup.getInstance().getACO().getHTML();
		else
			return null;
	}

	@Override
	public String LoginHTMLtitle() {
		// Reads the caption from the same ACO that LoginHTML uses.
		return UserGroup.getInstance().getACO().getCAP();
	}

	@Override
	public void setVOICE_ORDER_TEL(String[] vOICE_ORDER_TEL) {
		ACCInfo.getInstance().setVOICE_ORDER_TEL(vOICE_ORDER_TEL);
	}

	@Override
	public void setURL_ORDER_TYPE(String uRL_ORDER_TYPE) {
		ACCInfo.getInstance().setURL_ORDER_TYPE(uRL_ORDER_TYPE);
	}

	/**
	 * Joins the status values into one comma-separated string before storing it. For example
	 * {"A","B","C"} becomes "A,B,C", and an empty array stores "". status must not be null,
	 * because status.length is read right away.
	 */
	@Override
	public void setActionCallbackStatus1(String[] status) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < status.length; i++) {
			sb.append(status[i]);
			// A comma follows every element, including the last, so one trailing comma has to be
			// stripped below.
			sb.append(",");
		}
		// The length check stops an empty array from reaching charAt(-1). Only one trailing comma
		// is removed, so an element ending in a comma keeps its own.
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		ACCInfo.getInstance().setActionCallbackStatus(sb.toString());
	}

	@Override
	public boolean isUSE_W9907_SYNC() {
		// This flag and the ones that follow are read from public fields of ACCInfo rather than
		// through getters.
		return ACCInfo.getInstance().isUSE_W9907_SYNC;
	}

	@Override
	public boolean isShowCustomList() {
		return ACCInfo.getInstance().isShowCustomList;
	}

	@Override
	public boolean isActiveBackNew() {
		return ACCInfo.getInstance().isActiveBackNew;
	}

	@Override
	public void seturlcallappCode(final String code) {
		ACCInfo.getInstance().seturlcallappCode(code);
	}

	@Override
	public void seturlcallappPARAM(final String param) {
		ACCInfo.getInstance().seturlcallappPARAM(param);
	}

	@Override
	public boolean hasOverseasAccounts() {
		return ACCInfo.getInstance().hasOverseasAccounts();
	}

	@Override
	public boolean isAccountsToPersonalInfo() {
		return ACCInfo.getInstance().isAccountsToPersonalInfo;
	}

	@Override
	public void setSecuritiesName(String securitiesName) {
		ACCInfo.getInstance().setSecuritiesName(securitiesName);
	}

	@Override
	public boolean enableFakeAppValidate() {
		return ACCInfo.getInstance().enableFakeAppValidate;
	}
}
