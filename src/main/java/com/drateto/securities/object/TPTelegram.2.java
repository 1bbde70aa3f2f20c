package com.drateto.securities.object;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

/**
 * Builds request telegrams as semicolon-separated KEY=VALUE strings. Field order and the placement
 * of each ";" are part of the format, so keep them when editing.
 */
public class TPTelegram {

	/**
	 * Empty until assigned, so APNAME is sent with an empty value until then.
	 */
	protected static String appName = "";
	/**
	 * Sent both as OSVER and as ORG in the TWCA telegrams.
	 */
	public static String mDeviceType = "GPHONE";

	/**
	 * Overload that passes null for the trailing argument of the full TWCARENEW.
	 */
	public static String TWCARENEW(String id, String casn, String cacn, String cadate, String ver, String clientIP, String ucode, String key, String pwd, long Time) {
		return TWCARENEW(id, casn, cacn, cadate, ver, clientIP, ucode, key, pwd, Time, null);
	}

	/**
	 * Certificate check telegram. Every field ends with ";", so the string always ends with ";".
	 */
	public static String TWCACHK(String id, String casn, String cacn, String cadate, String ver, String clientIP, String ucode, long Time, String key) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=TWCACHK" + ";");
		sbf.append("OSVER=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(ver) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");

		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("ID=" + trimNullString(id) + ";");

		sbf.append("CASN=" + trimNullString(casn) + ";");
		sbf.append("CACN=" + trimNullString(cacn) + ";");

		sbf.append("CADATE=" + trimNullString(cadate) + ";");

		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("KEY=" + trimNullString(key) + ";");

		ACCInfo accInfo = ACCInfo.getInstance();
		// FTIME is sent only when ACCInfo holds a non-empty value. getFTIME() must not return
		// null, because equals is called on it.
		if(!accInfo.getFTIME().equals("")) {
			sbf.append("FTIME=" + trimNullString(accInfo.getFTIME()) + ";");
		}
		return sbf.toString();
	}

	public static String TWCACHKCN(String CN, String ver, String clientIP, String ucode, long Time, String key) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=TWCACHKCN" + ";");
		sbf.append("OSVER=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(ver) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");

		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");

		sbf.append("CN=" + trimNullString(CN) + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("KEY=" + trimNullString(key) + ";");

		return sbf.toString();
	}

	/**
	 * Unlike TWCACHK and TWCACHKCN, this telegram carries no KEY field.
	 */
	public static String TWCAGET(String CN, String id, String ver, String clientIP, String ucode, long Time) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=TWCAGET" + ";");
		sbf.append("OSVER=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(ver) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");

		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("ID=" + trimNullString(id) + ";");

		sbf.append("CN=" + trimNullString(CN) + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");

		return sbf.toString();
	}

	/**
	 * This one starts with ORG rather than OSVER. FTIME follows the same rule as in TWCACHK.
	 */
	public static String TWCAREGCA(String id, String ver, String clientIP, String ucode, long Time, String KEY) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=TWCAREGCA" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(ver) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");

		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("ID=" + trimNullString(id) + ";");

		sbf.append("KEY=" + trimNullString(KEY) + ";");

		ACCInfo accInfo = ACCInfo.getInstance();
		if(!accInfo.getFTIME().equals("")) {
			sbf.append("FTIME=" + trimNullString(accInfo.getFTIME()) + ";");
		}

		return sbf.toString();
	}

	// 設定PWDMD5時以MD5轉換密碼
	private static String TransPWD(String pwd) {
		if (ACCInfo.getInstance().isPWDMD5())
			return new MD5().getMD5ofStr(pwd);
		else
			return pwd;
	}

	/**
	 * Order telegram. The password goes out twice, raw as PWD and URL-encoded as PWDU.
	 */
	public static String W1000(UserInfo p, TradeInfo tradeInfo, String VER, String ucode, long Time, String PID, boolean FMODE) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1000" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");

		sbf.append("CLIENTIP=" + trimNullString(p.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");

		sbf.append("ID=" + trimNullString(p.getID()) + ";");
		sbf.append("MID=" + trimNullString(getMainUserId()) + ";");

		sbf.append("BID=" + trimNullString(p.getSelectSCUserDetailInfo().getBID()) + ";");
		sbf.append("AC=" + trimNullString(p.getSelectSCUserDetailInfo().getAC()) + ";");
		sbf.append("PARAM=" + ACCInfo.getInstance().getAPSOURCE() + ";");

		sbf.append("PWD=" + trimNullString(p.getPWD()) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(p.getPWD())) + ";");

		sbf.append("STYPE=" + trimNullString(tradeInfo.getType()) + ";");
		sbf.append("STKID=" + trimNullString(tradeInfo.getStockID()) + ";");
		sbf.append("MT=" + trimNullString(tradeInfo.getMT()) + ";");
		sbf.append("STKTYPE=" + trimNullString(tradeInfo.getSTKTYPE()) + ";");

		sbf.append("BS=" + trimNullString(tradeInfo.getBS()) + ";");
		sbf.append("VOL=" + trimNullString(tradeInfo.getVol()) + ";");
		sbf.append("TRADEUNIT=" + trimNullString(tradeInfo.getUnit()) + ";");

		sbf.append("CURR=" + trimNullString(tradeInfo.curr) + ";");
		sbf.append("MARKET=" + trimNullString(tradeInfo.getMarket()) + ";");
		sbf.append("SFBA=" + trimNullString(tradeInfo.getSFBA()) + ";");
		sbf.append("BFSA=" + trimNullString(tradeInfo.getBFSA()) + ";");

		sbf.append("FMODE=" + ((FMODE) ? "Y" : "N") + ";");
		sbf.append("ORDERPRICE=" + trimNullString(tradeInfo.getPrice())+ ";");

		// RECOM is left out only when it is null. An empty value is still sent as "RECOM=;".
		if( tradeInfo.getRECOM()!=null) {
			sbf.append("RECOM=" + trimNullString(tradeInfo.getRECOM())+ ";");
		}

		// STOP is left out when empty. getSTOP() and getOPTYPE() must not return null, because
		// equals is called on them.
		if(!tradeInfo.getSTOP().equals("")) {
			sbf.append("STOP=" + trimNullString(tradeInfo.getSTOP())+ ";");
		}
		if(!tradeInfo.getOPTYPE().equals("")) {
			// An empty OPTYPE is sent as N, so the field is always present.
			sbf.append("OPTYPE=" + trimNullString(tradeInfo.getOPTYPE())+ ";");
		} else {
			sbf.append("OPTYPE=N" + ";");
		}

		sbf.append("KEY=" + trimNullString(p.getKEY()) + ";");
		// MKEY comes from the shared UserGroup and is added only when it is non-empty.
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sbf.append("MKEY=" + trimNullString(UserGroup.getInstance().getMKEY()) + ";");
		}

		// CHKCODE is derived from the account, the ID and the formatted time, and it is the last
		// field. It has no trailing ";".
		sbf.append("CHKCODE=" + TPUtil.getchkcode(trimNullString(p.getSelectSCUserDetailInfo().getAC()), trimNullString(p.getID()), trimNullString(TPUtil.getPhoneDateTime(Time))));
		return sbf.toString();
	}

	public static String W1101ORDER(UserInfo u, TradeInfo info, String unused, String VER, String ucode, long Time, String PID) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1101" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(u.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PARAM=" + trimNullString(ACCInfo.getInstance().getAPSOURCE()) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");

		// 交易資訊未帶ID時使用登入者ID
		String id;
		// An ID in the trade info takes precedence over the logged-in user's ID. The same resolved
		// id also feeds CHKCODE.
		if (!info.getID().equals("")) {
			id = info.getID();
		} else {
			id = trimNullString(u.getID());
		}
		sbf.append("ID=" + id + ";");
		sbf.append("PWD=" + trimNullString(u.getPWD()) + ";");
		// No ";" here. The getP7() output follows PWDU directly, and ";CASRC" supplies the next
		// separator.
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(u.getPWD())));
		sbf.append(trimNullString(getP7()));
		sbf.append(";CASRC=" + trimNullString(u.getCATYPE()));
		// The AddStr output sits between CASRC and ";CN", so it must bring its own leading
		// separators.
		sbf.append(AddStr(0, u, info));
		sbf.append(";CN=" + trimNullString(info.getCertID()) + ";");
		sbf.append("CACN=" + trimNullString(info.getCACN()) + ";");
		sbf.append("CASN=" + trimNullString(info.getCASN()) + ";");
		sbf.append("OU=" + trimNullString(URLEncoder.encode(info.getOU())) + ";");
		sbf.append("GPARAM=" + trimNullString(info.getGPARAM()) + ";");
		// The account argument is empty here, so the checksum depends only on the id and the time.
		sbf.append("CHKCODE=" + TPUtil.getchkcode("", id, trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		sbf.append("RAWDATA=" + trimNullString(info.getRawData()) + ";");
		sbf.append("SIGN=" + trimNullString(info.getSignCA()) + ";");

		return sbf.toString();
	}

	public static String W1102(String VER, String clientIP, String ucode, long Time, String PID, String ID, String PARAM, String KEY,
			String PPARAM, String PATH1, String PATH2, UserInfo u, TradeInfo info, boolean withCA) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1102" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");
		sbf.append("ID=" + trimNullString(ID) + ";");
		sbf.append("PARAM=" + trimNullString(PARAM) + ";");
		sbf.append("KEY=" + trimNullString(KEY) + ";");
		sbf.append("PPARAM=" + trimNullString(PPARAM) + ";");
		sbf.append("PATH1=" + trimNullString(PATH1) + ";");
		sbf.append("PATH2=" + trimNullString(PATH2) + ";");
		// No trailing ";" here. Each optional certificate field begins with ";", and the final
		// append closes whichever field came last.
		sbf.append("CHKCODE=" + TPUtil.getchkcode("", trimNullString(ID), trimNullString(TPUtil.getPhoneDateTime(Time))));

		// 需要憑證時附加憑證與簽章資料
		if (withCA) {
			sbf.append(trimNullString(getP7()));
			sbf.append(";CASRC=" + trimNullString(u.getCATYPE()));
			sbf.append(";CACN=" + trimNullString(info.getCACN()));
			sbf.append(";CN=" + trimNullString(info.getCertID()));
			sbf.append(";CERT=" + trimNullString(info.getCERT64()));
			sbf.append(";OU=" + trimNullString(URLEncoder.encode(info.getOU())));
			sbf.append(";CALEN=" + trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
			sbf.append(";RAWDATA=" + trimNullString(info.getRawData()));
			sbf.append(";SIGN=" + trimNullString(info.getSignCA()));
		}
		// Terminates the last field in both branches.
		sbf.append(";");

		return sbf.toString();
	}

	public static String W1103(UserInfo p, TradeInfo tradeInfo, String VER, String ucode, long Time, String PID, String MID,
			String TPWD, String CAPWD, String RAWDATA, String CPARAM) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1103" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("CLIENTIP=" + trimNullString(p.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");
		sbf.append("ID=" + trimNullString(p.getID()) + ";");
		sbf.append("MID=" + trimNullString(MID) + ";");
		// The checksum here uses the account from the EC detail, not the SC account that W1000
		// uses.
		sbf.append("CHKCODE=" + TPUtil.getchkcode(trimNullString(p.getSelectECUserDetailInfo().getAC()), trimNullString(p.getID()), trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		sbf.append("PARAM=" + trimNullString(tradeInfo.getPARAM()) + ";");
		sbf.append("PWD=" + trimNullString(p.getPWD()) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(p.getPWD())) + ";");
		// No ";" after KEY. getP7() is appended directly, and ";CASRC" starts the next field.
		sbf.append("KEY=" + trimNullString(p.getKEY()));
		sbf.append(trimNullString(getP7()));
		sbf.append(";CASRC=" + trimNullString(p.getCATYPE()) + ";");
		sbf.append("CACN=" + trimNullString(tradeInfo.getCACN()) + ";");
		sbf.append("CN=" + trimNullString(tradeInfo.getCertID()) + ";");
		sbf.append("CERT=" + trimNullString(tradeInfo.getCERT64()) + ";");
		sbf.append("TPWD=" + trimNullString(TPWD) + ";");
		sbf.append("CAPWD=" + trimNullString(CAPWD) + ";");
		sbf.append("CPARAM=" + trimNullString(CPARAM) + ";");
		sbf.append("OU=" + trimNullString(URLEncoder.encode(tradeInfo.getOU())) + ";");
		sbf.append("CALEN=" + trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())) + ";");
		sbf.append("RAWDATA=" + trimNullString(RAWDATA) + ";");
		sbf.append("SIGN=" + trimNullString(tradeInfo.getSignCA()) + ";");

		return sbf.toString();
	}

	public static String W12001ORDER(UserInfo u, TradeInfo info, String VER, String ucode, long Time, String PID) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W12001" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(u.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");

		// 交易資訊未帶ID、分公司、帳號時使用登入者資料
		String id;
		// ID, IBID and IAC each fall back to the logged-in user's IC account details when the
		// trade info leaves them empty.
		if (!info.getID().equals("")) {
			id = info.getID();
		} else {
			id = trimNullString(u.getID());
		}
		sbf.append("ID=" + id + ";");
		if (!info.getBID().equals("")) {
			sbf.append("IBID=" + info.getBID() + ";");
		} else {
			sbf.append("IBID=" + trimNullString(u.getSelectICUserDetailInfo().getBID()) + ";");
		}
		String ac;
		if (!info.getAC().equals("")) {
			ac = info.getAC();
		} else {
			ac = trimNullString(u.getSelectICUserDetailInfo().getAC());
		}
		sbf.append("IAC=" + ac + ";");
		sbf.append("PWD=" + trimNullString(u.getPWD()) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(u.getPWD())) + ";");
		// TPWD is always emitted. When no trade password is set, it goes out as an empty value,
		// and the ";" before ONO closes it.
		sbf.append("TPWD=");
		if (!TextUtils.isEmpty(info.getTPpwd())) {
			sbf.append(trimNullString(info.getTPpwd()));
		}
		sbf.append(";ONO=" + trimNullString(info.getONO()) + ";");
		sbf.append("ORDERNO=" + trimNullString(info.getORDERNO()) + ";");
		sbf.append("KEY=" + trimNullString(u.getKEY()) + ";");
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			sbf.append("MKEY=" + trimNullString(UserGroup.getInstance().getMKEY()) + ";");
		}
		sbf.append("CN=" + trimNullString(info.getCertID()) + ";");
		// No ";" after CACN. getP7() follows directly, and the next separator comes from ";CASRC".
		sbf.append("CACN=" + trimNullString(info.getCACN()));
		sbf.append(trimNullString(getP7()));
		sbf.append(";CASRC=" + trimNullString(u.getCATYPE()) + ";");
		sbf.append("OU=" + trimNullString(URLEncoder.encode(info.getOU())) + ";");
		sbf.append("CALEN=" + trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())) + ";");
		// The checksum uses the resolved ac and id, the same values sent in IAC and ID.
		sbf.append("CHKCODE=" + TPUtil.getchkcode(ac, id, trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		sbf.append("RAWDATA=" + trimNullString(info.getRawData()) + ";");
		sbf.append("SIGN=" + trimNullString(info.getSignCA()) + ";");

		return sbf.toString();
	}

	public static String W13014(String VER, String clientIP, String ucode, long Time, String PID, String ID, String CSRANK,
			String CSKEY, String QFUND, String PWD, String KEY) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W13014" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");
		sbf.append("ID=" + trimNullString(ID) + ";");
		sbf.append("CSRANK=" + trimNullString(CSRANK) + ";");
		sbf.append("CSKEY=" + trimNullString(CSKEY) + ";");
		sbf.append("QFUND=" + trimNullString(QFUND) + ";");
		sbf.append("PWD=" + trimNullString(PWD) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(PWD)) + ";");
		sbf.append("KEY=" + trimNullString(KEY) + ";");

		return sbf.toString();
	}

	/**
	 * The time string is sent exactly as passed, with no formatting applied.
	 */
	public static String W3018(String ID, String AC, String BID, String PWD, String clientIP, String ucode, String time) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W3018" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(time) + ";");
		sbf.append("ID=" + trimNullString(ID) + ";");
		sbf.append("BID=" + trimNullString(BID) + ";");
		sbf.append("AC=" + trimNullString(AC) + ";");
		sbf.append("PWD=" + trimNullString(PWD) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(PWD)) + ";");
		// WEBVAR is last and is an empty JSON object. It has no trailing ";".
		sbf.append("WEBVAR=" + "{}");

		return sbf.toString();
	}

	public static String W6603(UserInfo u, String VER, String ucode, long Time, String CURRACC, String GSTOCKID, String BS,
			String VOL, String ORDERPRICE, String MARK) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W6603" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("CLIENTIP=" + trimNullString(u.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		// TIME uses the two-argument getPhoneDateTime(Time, false). CHKCODE below uses the
		// one-argument form, so the checksum time is not necessarily the sent TIME text.
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time, false)) + ";");
		sbf.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");
		sbf.append("ID=" + trimNullString(u.getID()) + ";");
		sbf.append("MID=" + trimNullString(getMainUserId()) + ";");
		// The user ID is passed both in the account position and in the ID position of the
		// checksum.
		sbf.append("CHKCODE=" + TPUtil.getchkcode(trimNullString(u.getID()), trimNullString(u.getID()), trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		sbf.append("PWD=" + trimNullString(u.getPWD()) + ";");
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(u.getPWD())) + ";");
		sbf.append("GBID=" + trimNullString(u.getSelectGCUserDetailInfo().getBID()) + ";");
		sbf.append("GAC=" + trimNullString(u.getSelectGCUserDetailInfo().getAC()) + ";");
		sbf.append("GSTOCKID=" + trimNullString(GSTOCKID) + ";");
		sbf.append("BS=" + trimNullString(BS) + ";");
		sbf.append("VOL=" + trimNullString(VOL) + ";");
		sbf.append("ORDERPRICE=" + trimNullString(ORDERPRICE) + ";");
		sbf.append("MARK=" + trimNullString(MARK) + ";");
		sbf.append("CURRACC=" + trimNullString(CURRACC) + ";");
		sbf.append("KEY=" + trimNullString(u.getKEY()) + ";");

		return sbf.toString();
	}

	/**
	 * Delegates to the full W7008 with two empty strings, and with the argument order changed so
	 * that Time comes before bs.
	 */
	public static String W7008(@NonNull UserInfo u, @NonNull String stockid, @NonNull String mt, @NonNull String bs, String vol, String price, String mark, long Time) {
		return W7008(u, "", "", stockid, mt, Time, bs, vol, price, mark);
	}
}
