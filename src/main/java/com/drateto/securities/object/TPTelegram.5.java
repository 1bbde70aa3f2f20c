package com.drateto.securities.object;
import android.text.TextUtils;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/*
 * Builds the request strings for futures/options and overseas trade telegrams.
 */
public class TPTelegram {
	protected static String appName = "";

	public static String mDeviceType = "GPHONE";

	// W1012
	public static String doFOStopNew(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {

		// Every telegram is a flat run of KEY=VALUE pairs joined by ';' and closed by a trailing
		// ';'. Values are appended raw, so a ';' or '=' inside one would be read as a field break.
		// Only PWDU and OU are URL-encoded to guard against that.
		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W1012;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		// Only W1012 takes the client IP from ACCInfo; the other telegrams use userInfo.getIP().
		// This call is also not wrapped in trimNullString, so a null would be written as the text
		// "null".
		sb.append(";CLIENTIP=").append(ACCInfo.getInstance().getClientIP());
		sb.append(";UCODE=").append(trimNullString(UCode));
		// TIME and the CHKCODE input below both come from the same nowTime, so the timestamp in
		// the message matches the one the check code was built from.
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		sb.append(";PID=").append(trimNullString(PairedDevice));

		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";MID=").append(trimNullString(getMainUserId()));
		sb.append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()));

		sb.append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()));

		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));

        // URLEncoder.encode throws on a null argument before trimNullString runs, so getPWD() must
        // not return null here. The one-argument form uses the platform default charset.
        sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));
        
	    // The getP7 result is appended with no key of its own. Whatever it returns must carry its
	    // own leading ';' and KEY=, or it will merge into the PWDU value.
	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));

		sb.append(";TTYPE=").append(trimNullString(tradeInfo.getType()));
		sb.append(";OTRADE=").append(tradeInfo.getOTRADE());

		sb.append(";STOCKID=").append(trimNullString(tradeInfo.getStockID()));
		sb.append(";MPRICE=").append(trimNullString(tradeInfo.MPRICE));
		sb.append(";BS=").append(trimNullString(tradeInfo.getBS()));
		sb.append(";DATE=").append(trimNullString(tradeInfo.getFODATE()));
		sb.append(";STPRICE=").append(tradeInfo.getSTPRICE());
		sb.append(";CAPU=").append(tradeInfo.getCAPU());
		sb.append(";VOL=").append(trimNullString(tradeInfo.getVol()));
		sb.append(";CURR=").append(trimNullString(tradeInfo.curr));
		sb.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getORDERPRICE()));
		sb.append(";ORCN=").append(trimNullString(tradeInfo.getORCN()));
		sb.append(";DAYTRADE=").append(tradeInfo.getDAYTRADE());

		sb.append(";TOUCH=").append(trimNullString(tradeInfo.getTOUCH()));
		sb.append(";TOUCHBASE=").append(tradeInfo.getTOUCHBASE());
		sb.append(";TOUCHDIR=").append(tradeInfo.getTOUCHDIR());
		sb.append(";TOUCHVOL=").append(tradeInfo.getTOUCHVOL());
		sb.append(";TOUCHINTERVAL=").append(tradeInfo.getTOUCHINTERVAL());
		sb.append(";TOUCHDATE=").append(tradeInfo.getTOUCHDATE());
		sb.append(";TOUCHTIME=").append(tradeInfo.getTOUCHTIME());
		sb.append(";MOVEPOINT=").append(tradeInfo.getMOVEPOINT());

		// getType() must be non-null, because equals is called on it directly. Types "2" and "9"
		// are the two-leg orders: they add the second-leg fields and the HIGH/LOW touch bounds,
		// and every other type omits them entirely.
		if (tradeInfo.getType().equals("2") || tradeInfo.getType().equals("9")) {// 兩腳

			sb.append(";OTRADE2=").append(tradeInfo.getOTRADE_2());

			sb.append(";BS2=").append(tradeInfo.getBS2());
			sb.append(";VOL2=").append(tradeInfo.getVol2());
			sb.append(";ORDERPRICE2=").append(tradeInfo.getORDERPRICE2());
			sb.append(";ORCN2=").append(tradeInfo.getORCN2());
			sb.append(";DAYTRADE2=").append(tradeInfo.getDAYTRADE2());

			sb.append(";HIGH=").append(tradeInfo.getTOUCH_HIGH());
			sb.append(";LOW=").append(tradeInfo.getTOUCH_LOW());

		}

		sb.append(";FMARKET=").append(tradeInfo.fMarket);
		// equals is called on getTPpwd() directly, so a null trade password throws here. An empty
		// one simply leaves TPWD out.
		if(!tradeInfo.getTPpwd().equals("")){
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}
		// AddStr's output is spliced in between the trade fields and the certificate fields.
		// Whatever it returns must follow the same ";KEY=VALUE" shape.
		sb.append(AddStr(0, userInfo, tradeInfo));

		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));

        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));

		// The check code is derived from the futures account (AC), the user ID and the formatted
		// phone time, all null-trimmed the same way as the fields sent above. If any of those
		// fields changes its source, this must change with it.
		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID())
				, trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";CHKCODE=").append(chkcode);
		sb.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		// The closing ';' terminates the last field, SIGN.
		sb.append(";");

		String sb2 = sb.toString();
		return sb2;
	}

	// W2012
	public static String doFOTradeAlter(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {
		// The W2012 layout is the W1012 header without MID and without the order fields. It
		// carries ONO/ORDERNO to identify the existing order and SUBVOL for the quantity.
		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W2012;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		sb.append(";UCODE=").append(trimNullString(UCode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		sb.append(";PID=").append(trimNullString(PairedDevice));

		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()));

		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));

		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));

	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));

		sb.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
		sb.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
		sb.append(";SUBVOL=").append(tradeInfo.getSubvol());
		// PARAM is appended without trimNullString, so a null field is sent as "null".
		sb.append(";PARAM=").append(tradeInfo.PARAM);
		if(!tradeInfo.getTPpwd().equals("")){
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}
		sb.append(AddStr(0, userInfo, tradeInfo));

		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID()),
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";CHKCODE=").append(chkcode);
		sb.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	// W2013 期貨選擇權改價
	public static String doFOTradeChange(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {
		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W2013;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		sb.append(";UCODE=").append(trimNullString(UCode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		sb.append(";PID=").append(trimNullString(PairedDevice));

		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";MID=").append(trimNullString(getMainUserId()));
		sb.append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()));

		sb.append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()));

		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));

		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));
	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));
		sb.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
		sb.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
		sb.append(";ORCN=").append(trimNullString(tradeInfo.getORCN()));

		sb.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getORDERPRICE()));
		sb.append(";PARAM=").append(trimNullString(tradeInfo.PARAM));
		// This check uses TextUtils.isEmpty, so a null trade password is skipped here rather than
		// throwing as it does in the sibling methods.
		if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}
		sb.append(AddStr(0, userInfo, tradeInfo));

		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));

		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID()),
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";CHKCODE=").append(chkcode);
		sb.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	// W2011 期貨選擇權刪單
	public static String doFOTradeDelete(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {
		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W2011;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		sb.append(";UCODE=").append(trimNullString(UCode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		sb.append(";PID=").append(trimNullString(PairedDevice));
		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";MID=").append(trimNullString(getMainUserId()));// 主帳號

		sb.append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()));

		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));

		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));
	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));

		sb.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
		sb.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
		sb.append(";PARAM=").append(tradeInfo.PARAM);
		if(!tradeInfo.getTPpwd().equals("")){
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}

		sb.append(AddStr(0, userInfo, tradeInfo));

		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID()),
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";CHKCODE=").append(chkcode);
		sb.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		sb.append(";");

		return sb.toString();
	}

	// 期貨選擇權下單
	public static String doFOTradeNew(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {
		return doFOTradeNew(userInfo, tradeInfo, version, UCode, nowTime, PairedDevice, false);
	}

	// W9801 複委託
	public static String doGDOEX(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {

		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W9801;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		sb.append(";PID=").append(trimNullString(PairedDevice));
		sb.append(";UCODE=").append(trimNullString(UCode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";GBID=").append(trimNullString(userInfo.getSelectGCUserDetailInfo().getBID()));
		sb.append(";GAC=").append(trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()));
		sb.append(";GCURR=").append(trimNullString(tradeInfo.getCURR()));
		sb.append(";MARK=").append(trimNullString(tradeInfo.getMARK()));
		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));
		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));
	    sb.append(";PARAM=");
        sb.append(trimNullString(tradeInfo.getPARAM()));
        
	    // In this method PARAM precedes the getP7 block. In the futures layouts PARAM comes either
	    // before PWD or after the order identifiers.
	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));
		sb.append(";GSTOCKID=").append(trimNullString(tradeInfo.getStockID()));

		// getDOFLAG() must be non-null. When it is "Y", the fixed AMT literal is sent instead of
		// the trade amount.
		if (tradeInfo.getDOFLAG().equals("Y")) {
			sb.append(";AMT=").append("99999999999999");
		} else {
			sb.append(";AMT=").append(trimNullString(tradeInfo.getAMT()));
		}
		// CURRTPWD and its URL-encoded copy are sent only when a trade password exists and the
		// CURRTPWD parameter equals 1. TPWD below depends only on the password being non-empty.
		if (!TextUtils.isEmpty(tradeInfo.getTPpwd())
				&& TPParameters.getInstance().getCURRTPWD() == 1) {
			sb.append(";CURRTPWD=").append(trimNullString(tradeInfo.getTPpwd()));
			sb.append(";CURRTPWDU=").append(URLEncoder.encode(tradeInfo.getTPpwd()));
		}
		if(!TextUtils.isEmpty(tradeInfo.getTPpwd())){
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}
		sb.append(AddStr(0, userInfo, tradeInfo));

		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));

		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()), trimNullString(userInfo.getID())
				, trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		// The raw-data key in this telegram is spelled "RawData", while every other layout uses
		// "RAWDATA". Keep each spelling as it is.
		sb.append(";CHKCODE=").append(chkcode).append(";RawData=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		sb.append(";");

		String str = sb.toString();

		return str;
	}

	// W9802 複委託
	public static String doGDSEX(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {

		StringBuffer sb = new StringBuffer("");
		sb.append("FUN=W9802;ORG=").append(trimNullString(mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		sb.append(";UCODE=").append(trimNullString(UCode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		sb.append(";PID=").append(trimNullString(PairedDevice));

		sb.append(";ID=").append(trimNullString(userInfo.getID()));
		sb.append(";GBID=").append(trimNullString(userInfo.getSelectGCUserDetailInfo().getBID()));
		sb.append(";GAC=").append(trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()));

		sb.append(";PWD=").append(trimNullString(userInfo.getPWD()));
		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));
	    String p7 = getP7();
	    sb.append(trimNullString(p7));

		sb.append(";CASRC=").append(trimNullString(userInfo.getCATYPE()));

		sb.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
		sb.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
		
		if (!TextUtils.isEmpty(tradeInfo.getTPpwd())
				&& TPParameters.getInstance().getCURRTPWD() == 1) {
			sb.append(";CURRTPWD=").append(trimNullString(tradeInfo.getTPpwd()));
			sb.append(";CURRTPWDU=").append(URLEncoder.encode(tradeInfo.getTPpwd()));
		}
		sb.append(AddStr(0, userInfo, tradeInfo));
		// Unlike the other telegrams, TPWD here also requires the TPWD parameter to equal 1, and
		// it is placed after AddStr instead of before it.
		if(!TextUtils.isEmpty(tradeInfo.getTPpwd()) && TPParameters.getInstance().getTPWD() == 1){
			sb.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
		}
		sb.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
		sb.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
		sb.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        // OU 可能含有 "=" 符號，需做 URLEncode
        sb.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        
		// The check code again uses the GC account number, matching the GAC field above.
		String chkcode = TPUtil.getchkcode(trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()), trimNullString(userInfo.getID())
				, trimNullString(TPUtil.getPhoneDateTime(nowTime)));

		sb.append(";CHKCODE=").append(chkcode);
		sb.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
		sb.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
		sb.append(";");

		String str = sb.toString();

		return str;
	}
}
