package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/**
 * Builds the semicolon-separated KEY=VALUE request strings for trade functions; every field ends
 * up as ";KEY=value" and each request is closed by a trailing ";".
 */
public class TPTelegram {

    /**
     * Sent as ORG in every request built here; static and mutable, so a change affects all later
     * requests from every caller.
     */
    public static String mDeviceType = "GPHONE";
    /**
     * Sent as APNAME in every request; starts empty, so requests carry "APNAME=" with no value
     * until something assigns it.
     */
    protected static String appName = "";
	
	/**
	 * Builds a W2602 request for the order identified by ONO and ORDERNO, using the selected GC
	 * account. SUBVOL comes from getSubvol(), appended directly with no null trimming. Null
	 * userinfo, tradeinfo or a null selected GC account throws before anything is returned.
	 */
	public static String doGOTradeChange(UserInfo userinfo, TradeInfo tradeinfo, String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W2602").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));
		sb.append(";GBID=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getBID()));
		sb.append(";GAC=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getAC()));
		sb.append(";GSTOCKID=");
		sb.append(trimNullString(tradeinfo.getStockID()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		// The password is sent twice: raw as PWD and URL-encoded as PWDU. The one-argument
		// URLEncoder.encode uses the platform default charset, and getPWD() must not be null here
		// or encode throws. getP7() supplies its own separators, because no key is written before
		// it.
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));

		// TPWD is sent only when a trade password is present. An empty or null value leaves the
		// key out entirely instead of sending "TPWD=".
		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}
		sb.append(";ONO=");
		sb.append(trimNullString(tradeinfo.getONO()));
		sb.append(";ORDERNO=");
		sb.append(trimNullString(tradeinfo.getORDERNO()));
		sb.append(";SUBVOL=").append(tradeinfo.getSubvol());

		// AddStr's output is spliced in at this point. Its position between ORDERNO/SUBVOL and CN
		// fixes where its fields appear in the string.
		sb.append(AddStr(0, userinfo, tradeinfo));

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		// getOU() is URL-encoded before trimming, so a null OU throws inside encode rather than
		// being turned into an empty value.
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		// CHKCODE is derived from the account, the ID and the same formatted time sent as TIME.
		// Both use lTime, so they stay consistent as long as getPhoneDateTime is deterministic for
		// one value.
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectGCUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		sb.append(";RAWDATA=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}
	/**
	 * Same layout as doGOTradeChange but with FUN=W2601. Here SUBVOL is filled from getVol()
	 * instead of getSubvol().
	 */
	public static String doGOTradeDelete(UserInfo userinfo, TradeInfo tradeinfo, String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W2601").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));
		sb.append(";GBID=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getBID()));
		sb.append(";GAC=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getAC()));
		sb.append(";GSTOCKID=");
		sb.append(trimNullString(tradeinfo.getStockID()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));

		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}
		sb.append(";ONO=");
		sb.append(trimNullString(tradeinfo.getONO()));
		sb.append(";ORDERNO=");
		sb.append(trimNullString(tradeinfo.getORDERNO()));
		// SUBVOL takes the order volume here, while the change request uses getSubvol().
		sb.append(";SUBVOL=").append(trimNullString(tradeinfo.getVol()));

		sb.append(AddStr(0, userinfo, tradeinfo));

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectGCUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		sb.append(";RAWDATA=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	/**
	 * Builds a W1601 new-order request for the GC account. The field order differs from the change
	 * and delete requests: PID comes before UCODE, and PARAM comes from ACCInfo rather than from
	 * tradeinfo.
	 */
	public static String doGOTradeNew(UserInfo userinfo, TradeInfo tradeinfo, String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W1601").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));
		sb.append(";GBID=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getBID()));
		sb.append(";GAC=");
		sb.append(trimNullString(userinfo.getSelectGCUserDetailInfo().getAC()));

		sb.append(";PARAM=");
		sb.append(trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));

		sb.append(";GSTOCKID=");
		sb.append(trimNullString(tradeinfo.getStockID()));
		sb.append(";BS=");
		sb.append(trimNullString(tradeinfo.getBS()));
		sb.append(";VOL=");
		sb.append(trimNullString(tradeinfo.getVol()));
		sb.append(";ORDERPRICE=");
		sb.append(trimNullString(tradeinfo.getPrice()));
		sb.append(";TOUCH=");
		sb.append(trimNullString(tradeinfo.getTOUCH()));
		sb.append(";MARK=");
		sb.append(trimNullString(tradeinfo.getMARK()));
		sb.append(";SMARK=");
		sb.append(trimNullString(tradeinfo.getSMARK()));
		sb.append(";CURRACC=");
		sb.append(trimNullString(tradeinfo.getCURRACC()));
		sb.append(";CURRTYPE=");
		sb.append(trimNullString(tradeinfo.getCURRTYPE()));
		sb.append(";TCURR=");
		sb.append(trimNullString(tradeinfo.getTCURR()));
		sb.append(";AON=");
		sb.append(trimNullString(tradeinfo.getAON()));
		sb.append(";GTC=");
		sb.append(trimNullString(tradeinfo.getGTC()));
		sb.append(";GTCEDATE=");
		// The value is sent under the key GTCEDATE, while the getter is named getGTCDATE.
		sb.append(trimNullString(tradeinfo.getGTCDATE()));

		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(AddStr(0, userinfo, tradeinfo));

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectGCUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		// This request spells the key "RawData", while the other requests in this class send
		// "RAWDATA".
		sb.append(";RawData=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	/**
	 * Builds a W1801 request on the selected FC account. It includes MID from getMainUserId(), and
	 * the CHKCODE is computed over the FC account rather than the GC one.
	 */
	public static String doNewDO(UserInfo userinfo, TradeInfo tradeinfo, String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W1801").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));

		sb.append(";MID=");
		sb.append(trimNullString(getMainUserId()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));
		sb.append(";PARAM=");
		sb.append(trimNullString(tradeinfo.getPARAM()));
		sb.append(";FBID=");
		sb.append(trimNullString(userinfo.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=");
		sb.append(trimNullString(userinfo.getSelectFCUserDetailInfo().getAC()));
		sb.append(";CURR=");
		sb.append(trimNullString(tradeinfo.getCURR()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));

		// getDOFLAG() is called without a null check, so a null flag throws here. "Y" replaces the
		// typed amount with the fixed all-digits value below, and getAMT() is then ignored.
		if (tradeinfo.getDOFLAG().equals("Y")) {// 全兌
			sb.append(";AMT=");
			sb.append("99999999999999");
		} else {
			sb.append(";AMT=");
			sb.append(trimNullString(tradeinfo.getAMT()));
		}

		// Unlike the TextUtils.isEmpty check used elsewhere, equals("") throws when getTPpwd() is
		// null. With getTPWD() == 0 the password goes out as CURRTPWD ahead of AddStr's output;
		// with 1 it goes out as TPWD after it; any other value sends neither.
		if (!tradeinfo.getTPpwd().equals("")
				&& TPParameters.getInstance().getTPWD() == 0) {
			sb.append(";CURRTPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(AddStr(0, userinfo, tradeinfo));

		// TPWD
		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())
				&& TPParameters.getInstance().getTPWD() == 1) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectFCUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		sb.append(";RAWDATA=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");
		return sb.toString();
	}

	/**
	 * Builds a W2801 request on the FC account for an existing order given by ONO and ORDERNO.
	 * Unlike doNewDO, the trade-password test here uses TextUtils.isEmpty, so a null password
	 * simply skips CURRTPWD.
	 */
	public static String doNewDS(UserInfo userinfo, TradeInfo tradeinfo, String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W2801").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));

		sb.append(";FBID=");
		sb.append(trimNullString(userinfo.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=");
		sb.append(trimNullString(userinfo.getSelectFCUserDetailInfo().getAC()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));
		sb.append(";ONO=");
		sb.append(trimNullString(tradeinfo.getONO()));
		sb.append(";ORDERNO=");
		sb.append(trimNullString(tradeinfo.getORDERNO()));

		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())
				&& TPParameters.getInstance().getTPWD() == 0) {
			sb.append(";CURRTPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(AddStr(0, userinfo, tradeinfo));

		// TPWD
		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())
				&& TPParameters.getInstance().getTPWD() == 1) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectFCUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		sb.append(";RAWDATA=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	/**
	 * Builds a W7801 request on the selected EC account, including CALEN. The CHKCODE is computed
	 * over the EC account.
	 */
	public static String doNewEDO(UserInfo userinfo, TradeInfo tradeinfo,String strVersion,
			String strUCODE, long lTime, String strPID) {
		StringBuffer sb = new StringBuffer();

		sb.append("FUN=W7801").append(";ORG=");
		sb.append(trimNullString(TPTelegram.mDeviceType)).append(";VER=");
		sb.append(trimNullString(strVersion)).append(";APNAME=");
		sb.append(trimNullString(TPTelegram.appName)).append(";CLIENTIP=");
		sb.append(trimNullString(userinfo.getIP()));
		sb.append(";UCODE=");
		sb.append(trimNullString(strUCODE));
		sb.append(";TIME=");
		sb.append(trimNullString(TPUtil.getPhoneDateTime(lTime)));
		sb.append(";PID=");
		sb.append(trimNullString(strPID));
		sb.append(";ID=");
		sb.append(trimNullString(userinfo.getID()));
		sb.append(";CASRC=");
		sb.append(trimNullString(userinfo.getCATYPE()));
		sb.append(";PARAM=");
		sb.append(trimNullString(tradeinfo.getPARAM()));
		sb.append(";EBID=");
		sb.append(trimNullString(userinfo.getSelectECUserDetailInfo().getBID()));
		sb.append(";EAC=");
		sb.append(trimNullString(userinfo.getSelectECUserDetailInfo().getAC()));
		sb.append(";CURR=");
		sb.append(trimNullString(tradeinfo.getCURR()));
		sb.append(";PWD=");
		sb.append(trimNullString(userinfo.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userinfo.getPWD())));
		sb.append(trimNullString(getP7()));
		
		// Same rule as in doNewDO: getDOFLAG() must not be null, and "Y" sends the fixed amount in
		// place of getAMT().
		if (tradeinfo.getDOFLAG().equals("Y")) {// 全兌
			sb.append(";AMT=");
			sb.append("99999999999999");
		} else {
			sb.append(";AMT=");
			sb.append(trimNullString(tradeinfo.getAMT()));
		}

		// Same null hazard as in doNewDO. This version also sends a URL-encoded copy as CURRTPWDU,
		// so the two fields carry the same password in two encodings.
		if (!tradeinfo.getTPpwd().equals("")
				&& TPParameters.getInstance().getTPWD() == 0) {
			sb.append(";CURRTPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
			sb.append(";CURRTPWDU=");
			sb.append(trimNullString(URLEncoder.encode(tradeinfo.getTPpwd())));
		}

		sb.append(AddStr(0, userinfo, tradeinfo));

		// TPWD
		if (!TextUtils.isEmpty(tradeinfo.getTPpwd())
				&& TPParameters.getInstance().getTPWD() == 1) {
			sb.append(";TPWD=");
			sb.append(trimNullString(tradeinfo.getTPpwd()));
		}

		sb.append(";CN=").append(trimNullString(tradeinfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeinfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeinfo.getCASN()));
		sb.append(";OU=").append(
				trimNullString(URLEncoder.encode(tradeinfo.getOU())));
		// CALEN appears only in this request; String.valueOf never yields null, so the
		// trimNullString call here cannot change the value.
		sb.append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
		sb.append(";CHKCODE=")
				.append(TPUtil.getchkcode(
						trimNullString(userinfo.getSelectECUserDetailInfo()
								.getAC()),
						trimNullString(userinfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(lTime))));
		sb.append(";RAWDATA=").append(trimNullString(tradeinfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeinfo.getSignCA()));
		sb.append(";");
		return sb.toString();
	}
    
}
