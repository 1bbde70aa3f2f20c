package com.drateto.securities.object;
import android.os.Build;
import android.text.TextUtils;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/**
 * Builds the request strings sent to the trading server. Each one is a run of KEY=VALUE fields
 * separated by ';', and FUN= names the request. Field order follows each request's layout, so keep
 * it when adding fields.
 */
public class TPTelegram {
	public static String mDeviceType;
	protected static String appName;
	static {
		appName = "";
		mDeviceType = "GPHONE";
	}

	public static String getQueryStockBackListCommand(String userID,String pwd,String branchType,String branchID,String account,String chiefKey,String funcVersion,String ip,String ucode,long initTime) {
		StringBuffer sb = new StringBuffer();
		sb.append("FUN=W3099;");
		sb.append("OSVER=").append(trimNullString(TPTelegram.mDeviceType)).append(";");
		sb.append("VER=").append(trimNullString(funcVersion)).append(";");
		sb.append("CLIENTIP=").append(trimNullString(ip)).append(";");
		sb.append("UCODE=").append(trimNullString(ucode)).append(";");
		sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime))).append(";");
		sb.append("ID=").append(trimNullString(userID)).append(";");
		sb.append("ORG=").append(trimNullString(TPTelegram.mDeviceType)).append(";");
		
		// "NO" means no branch or account fields are sent. Any type other than S, F, E or G also
		// adds nothing. A null branchType throws here.
		if(!branchType.equals("NO"))
		{
			if(branchType.equals("S"))
			{
				// branchID and account are appended as given, without trimNullString, so a null
				// shows up as the text "null".
				sb.append("BID=").append(branchID).append(";");
				sb.append("AC=").append(account).append(";");
			}
			else if(branchType.equals("F"))
			{
				sb.append("FBID=").append(branchID).append(";");
				sb.append("FAC=").append(account).append(";");
			}
			else if(branchType.equals("E"))
			{
				sb.append("EBID=").append(branchID).append(";");
				sb.append("EAC=").append(account).append(";");
			}
			else if(branchType.equals("G"))
			{
				sb.append("GBID=").append(branchID).append(";");
				sb.append("GAC=").append(account).append(";");
			}
		}
		// KEY is sent only when chiefKey is non-empty. A null chiefKey throws here instead of
		// being skipped.
		if(!chiefKey.equals(""))
			sb.append("KEY=").append(trimNullString(chiefKey)).append(";");
		
		// MKEY is optional. It is added only when the shared UserGroup holds a non-empty value.
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sb.append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY())).append(";");
		}
		
		sb.append("PWD=").append(trimNullString(pwd)).append(";");
		// PWDU carries the URL-encoded password, e.g. "a b;c" becomes "a+b%3Bc". This keeps ';'
		// from splitting the field. URLEncoder throws on a null pwd.
		sb.append("PWDU=").append(trimNullString(URLEncoder.encode(pwd))).append(";");
		// CHKCODE is built from the account, the ID and the same formatted initTime used for TIME.
		// Both must come from one initTime value so the server sees matching fields.
		sb.append("CHKCODE=").append(TPUtil.getchkcode(account, trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");
		
		return sb.toString();
	}
	/**
	 * ID and PWD come from user 0 of UserGroup, while PWDU and the CHKCODE ID come from info. The
	 * ip argument goes into UCODE, and CLIENTIP comes from info.
	 */
	public static String getUserInfo(UserInfo info,String ip,long initTime,String version){
		StringBuilder sb = new StringBuilder();
		sb.append("FUN=WMLS;")
			.append("ORG=").append(trimNullString(TPTelegram.mDeviceType)).append(";")
			.append("VER=").append(trimNullString(version)).append(";")
			.append("PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID())).append(";")
			.append("CLIENTIP=").append(trimNullString(info.getIP())).append(";")
			.append("UCODE=").append(trimNullString(ip)).append(";")
			.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime))).append(";")
			.append("ID=").append(trimNullString(UserGroup.getInstance().getUser(0).getID())).append(";")
			.append("BID=").append(trimNullString((info.getSelectSCUserDetailInfo() != null) ? info.getSelectSCUserDetailInfo().getBID() : "")).append(";")
			.append("AC=").append(trimNullString((info.getSelectSCUserDetailInfo()!=null)? info.getSelectSCUserDetailInfo().getAC():"")).append(";")
			.append("GBID=").append(trimNullString((info.getSelectGCUserDetailInfo() != null) ? info.getSelectGCUserDetailInfo().getBID(): "")).append(";")
			.append("GAC=").append(trimNullString((info.getSelectGCUserDetailInfo()!=null)? info.getSelectGCUserDetailInfo().getAC():"")).append(";")
			.append("PWD=").append(trimNullString(UserGroup.getInstance().getUser(0).getPWD())).append(";")
			.append("PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD()))).append(";")
			.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");
		 
		return sb.toString();
	}

	public static String getW4001(UserInfo info, TradeInfo trade, String version, String ucode, long initTime,String prodID) {
		StringBuffer sb = new StringBuffer();
		// From here the separator leads each field (";ORG=..."), so only CHKCODE ends with a
		// trailing ';'.
		sb.append("FUN=W4001");
		sb.append(";ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";PID=").append(trimNullString(prodID));
		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime)));
		sb.append(";ID=").append(trimNullString(info.getID()));
		// This assumes an SC detail is selected. With none selected, this line and the CHKCODE
		// below throw.
		sb.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
		sb.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(trimNullString(info.getPWD()) != null ? URLEncoder.encode(info.getPWD()) : info.getPWD());
		sb.append(";STYPE=").append(trimNullString(trade.getType()));
		sb.append(";STKID=").append(trimNullString(trade.getStockID()));
		sb.append(";MT=").append(trimNullString(trade.getMT()));
		sb.append(";BS=").append(trimNullString(trade.getBS()));
		sb.append(";VOL=").append(trimNullString(trade.getVol()));
		sb.append(";TRADEUNIT=").append(trimNullString(trade.getUnit()));
		sb.append(";MARKET=").append(trimNullString(trade.getMarket()));
		sb.append(";SFBA=").append(trimNullString(trade.getSFBA()));
		sb.append(";BFSA=").append(trimNullString(trade.getBFSA()));
		sb.append(";ORDERPRICE=").append(trimNullString(trade.getPrice()));
		// OPTYPE is optional and sent only when non-empty. A null OPTYPE or KEY throws at these
		// checks.
		if(!trade.getOPTYPE().equals(""))
			sb.append(";OPTYPE=").append(trimNullString(trade.getOPTYPE()));

		if(!info.getKEY().equals(""))
			sb.append(";KEY=").append(trimNullString(info.getKEY()));
		
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sb.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));
		}
		
		// The account fed to CHKCODE must be the same AC sent above.
		sb.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");

		return sb.toString();
	}

	/**
	 * W9904 sends APNAME and CAPWD but no branch or account fields. CHKCODE therefore uses an
	 * empty account.
	 */
	public static String getW9904(UserInfo info, String prodVersion,
			String prodID, String ucode, long initTime) {
		StringBuilder sb = new StringBuilder();
		sb.append("FUN=W9904;ORG=").append(
				trimNullString(TPTelegram.mDeviceType));
		sb.append(";VER=").append(trimNullString(prodVersion));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";PID=").append(trimNullString(prodID));
		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(initTime)));

		sb.append(";ID=").append(trimNullString(info.getID()));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(info.getPWD())));
		sb.append(";CAPWD=").append(trimNullString(info.getCAPWD()));

		if(!info.getKEY().equals(""))
			sb.append(";KEY=").append(trimNullString(info.getKEY()));
		
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sb.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));
		}
		
		sb.append(";CHKCODE=").append(
				TPUtil.getchkcode("", trimNullString(info.getID()),
						trimNullString(TPUtil.getPhoneDateTime(initTime))))
				.append(";");
		
		return sb.toString();
	}

	public static String getW99040(UserInfo info, String prodVersion,
			String ucode, long initTime) {
		StringBuilder sb = new StringBuilder();
		// Unlike the other requests, OSVER here is the Android release string, and ORG comes after
		// ID.
		sb.append("FUN=W99040");

		sb.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		sb.append(";VER=").append(trimNullString(prodVersion));

		sb.append(";UCODE=").append(trimNullString(ucode));

		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(initTime)));
		sb.append(";ID=").append(trimNullString(info.getID()));
		sb.append(";ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(info.getPWD())));

		if(!info.getKEY().equals(""))
			sb.append(";KEY=").append(trimNullString(info.getKEY()));
		
		// MID carries the main user's ID next to the current ID. MKEY is not sent in this request.
		sb.append(";MID=").append(trimNullString(getMainUserId()));
		sb.append(";CHKCODE=").append(
				TPUtil.getchkcode("", trimNullString(info.getID()),
						trimNullString(TPUtil.getPhoneDateTime(initTime))))
				.append(";");
		return sb.toString();
	}
	
	
	/**
	 * Same layout as W9904, except CAPWD is taken from the argument and comes before PWD.
	 */
	public static String getW9905(UserInfo info,String CAPWD,String prodVersion,String prodID,String ucode,long initTime){
		StringBuilder sb=new StringBuilder();
		
		sb.append("FUN=W9905;ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";VER=").append(trimNullString(prodVersion));
		sb.append(";APNAME=").append(trimNullString(appName));
		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";PID=").append(trimNullString(prodID));
		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime)));
		
		sb.append(";ID=").append(trimNullString(info.getID()));
		sb.append(";CAPWD=").append(trimNullString(CAPWD));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
		
		if(!info.getKEY().equals(""))
		{
			sb.append(";KEY=").append(trimNullString(info.getKEY()));
		}
		
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sb.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));
		}
		
		sb.append(";CHKCODE=").append(TPUtil.getchkcode("", trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");
		
		return sb.toString();
	}
	


	/**
	 * The deviceType argument fills PID, while ORG still comes from mDeviceType.
	 */
	public static String getWARN(UserInfo info,String stkID,String version,String ucode,long initTime,String deviceType) {

		StringBuffer sb = new StringBuffer();
		sb.append("FUN=WARN");
		sb.append(";ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";PID=").append(trimNullString(deviceType));
		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime)));
		sb.append(";ID=").append(trimNullString(info.getID()));
		// Requires a selected SC detail. CHKCODE below uses the same AC.
		sb.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
		sb.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(trimNullString(info.getPWD()) != null ? URLEncoder.encode(info.getPWD()) : info.getPWD());
		sb.append(";STKID=").append(trimNullString(stkID));
		
		if(!info.getKEY().equals(""))
		{
			sb.append(";KEY=").append(trimNullString(info.getKEY()));
		}
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sb.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));
		}
		sb.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");
		
		return sb.toString();
	}
	/**
	 * WARNF uses the selected FC detail for FBID, FAC and CHKCODE, so one must be selected. PARAM
	 * comes from ACCInfo's APSOURCE.
	 */
	public static String getWARNF(UserInfo info, String version, String ucode,
	        String cliPro, String id, String date, String date2, String stprice,
	        String stprice2, String capu, String capu2, long initTime) {

		StringBuffer sb = new StringBuffer();
		sb.append("FUN=WARNF");
		sb.append(";ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";VER=").append(trimNullString(version));
		sb.append(";PID=").append(trimNullString(cliPro));
		sb.append(";CLIENTIP=").append(trimNullString(info.getIP()));
		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime)));
		sb.append(";ID=").append(trimNullString(info.getID()));
		sb.append(";MID=").append(trimNullString(getMainUserId()));
		sb.append(";FBID=").append(trimNullString(info.getSelectFCUserDetailInfo().getBID()));
		sb.append(";FAC=").append(trimNullString(info.getSelectFCUserDetailInfo().getAC()));
		sb.append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		sb.append(";PWD=").append(trimNullString(info.getPWD()));
		sb.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
		sb.append(";STKID=").append(trimNullString(id));
		sb.append(";DATE=").append(trimNullString(date));
		// DATE2 through CAPU2 are appended raw, so a null argument becomes the text "null".
		sb.append(";DATE2=").append(date2);
		sb.append(";STPRICE=").append(stprice);
		sb.append(";STPRICE2=").append(stprice2);
		sb.append(";CAPU=").append(capu);
		sb.append(";CAPU2=").append(capu2);
		// KEY is always sent here, even when empty. There is no MKEY, and the string ends without
		// a trailing ';'.
		sb.append(";KEY=").append(trimNullString(info.getKEY()));
		sb.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectFCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime))));

		return sb.toString();
	}
	
	
	/**
	 * WTMSG carries no TIME, password or CHKCODE. All values except ORG are appended raw, so JSON
	 * or MYDATA containing ';' would add extra fields.
	 */
	public static String getWTMSG(String tpUserID, String tpBID, String tpAC,String json,String mydata){

		
		StringBuffer sb = new StringBuffer();
		sb.append("FUN=WTMSG");
		sb.append(";ORG=").append(trimNullString(TPTelegram.mDeviceType));
		sb.append(";ID=").append(tpUserID);
		sb.append(";BID=").append(tpBID);
		sb.append(";AC=").append(tpAC);
		sb.append(";JSON=").append(json);
		sb.append(";MYDATA=").append(mydata);
		
		return sb.toString();
	}

	public static String getfile(String fileName) {

		StringBuffer sb = new StringBuffer();
		// GETFILE sends a fixed VER of fourteen zeros. The file name is inserted unescaped.
		String str = "FUN=GETFILE;FN=" + fileName + ";VER=00000000000000;";
		sb.append(str);
		return sb.toString();
	}
	
	
	

	
	/**
	 * Login by ID. CLIENTIP comes from ACCInfo's phone IP rather than from an argument.
	 */
	public static String login7003_ID(String userID, String pwd,
			String proVersion, String ucode, long initTime, String cliPro,
			String pwdType) {
		


		userID.split(";");
		pwd.split(";");
		StringBuffer sb = new StringBuffer();
		

		sb.append("FUN=W7003;ORG=").append(
				trimNullString(TPTelegram.mDeviceType));

		sb.append(";VER=").append(trimNullString(proVersion));
		sb.append(";CLIENTIP=").append(
				trimNullString(ACCInfo.getInstance().getPhoneIP()));

		sb.append(";PID=").append(trimNullString(cliPro));

		sb.append(";UCODE=").append(trimNullString(ucode));
		sb.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(initTime)));


		// ID and PWD are appended as given, without trimNullString. A null pwd throws when it is
		// encoded.
		sb.append(";ID=").append(userID);
		sb.append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		
		sb.append(";PWD=").append(pwd);
		sb.append(";PWDU=").append(URLEncoder.encode(pwd));

		// PWDTYPE is added only when pwdType is neither null nor empty.
		if (!TextUtils.isEmpty(pwdType))
			sb.append(";PWDTYPE=").append(pwdType);
		
		// VAR always comes after PWD/PWDTYPE and before CHKCODE.
		sb.append(";VAR=").append(trimNullString(ACCInfo.getInstance().getVAR()));

		sb.append(";CHKCODE=").append(
				TPUtil.getchkcode("", trimNullString(userID),
						trimNullString(TPUtil.getPhoneDateTime(initTime))))
				.append(";");

		return sb.toString();

	}

	
	public static String login(String sign, String sign1, String version,
					String proVersion, String cliPro, String clientIP, String ucode,
					String devType, String devID, String trans, long time, String userID,
					String pwd)
	{
		// Shorter form that passes empty strings for the last three parameters of the full login
		// overload.
		return TPTelegram.login(sign, sign1, version, proVersion, cliPro, clientIP, ucode, devType, devID, trans, time, userID, pwd, "", "", "");
	}

}
