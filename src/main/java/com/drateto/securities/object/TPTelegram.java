/*
 * Assembles the plain-text request messages for a trading back end: FUN=<code> followed by
 * KEY=VALUE pairs split by ';', returned as a String, or as bytes for one photo upload. Builders
 * combine caller arguments with state read at call time from the ACCInfo, UserGroup and
 * TPParameters singletons and from the static mDeviceType and appName. Private helpers fill the
 * recurring parts: trimNullString maps null to "", getP7 yields ;P7=Y or ;P7=N, AddStr adds
 * optional KEY, MKEY and CERT pairs, TransPWD may hash a password, and getMainUserId reads the
 * first user's ID. Many messages end with a CHKCODE over an account, an ID and the formatted time.
 */
package com.drateto.securities.object;

import android.os.Build;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;
import java.net.URLEncoder;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.drateto.securities.utility.MD5;
import com.drateto.securities.tpparser.W7014;
import java.util.HashMap;
import java.util.Map;
import com.drateto.finance.sqlite.util.IOUtility;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.drateto.finance.sqlite.util.Base64;

/**
 * Holds no instance state: every member is static, so the class serves as a namespace of builders
 * plus two mutable static fields that every call shares.
 */
public class TPTelegram {
	/**
	 * Shorter W9903 form. It forwards its eleven values in order and adds "" as the mid argument
	 * of the twelve-argument CustomListSYNC2, so MID goes out empty. keepAlive lands in the long
	 * slot, which feeds both TIME and CHKCODE.
	 */
	public static String CustomListSYNC2(String id, String urlPath,
			String queryString, String userSpec, String passWord, String key,
			String serverIP, String clientIP, String v, String uCode,
			long keepAlive) {
		return CustomListSYNC2(id, urlPath, queryString, userSpec, passWord,
				key, serverIP, clientIP, v, uCode, "", keepAlive);
	}

	// Only funSet 0 adds the KEY/MKEY/CERT fields
	private static String AddStr(int funSet, UserInfo userInfo,
			TradeInfo tradeInfo) {

		// Builds a fragment that callers splice between other pairs, so every piece starts with
		// ';' and the result never ends with one. For funSet 0 with KEY "k", an empty MKEY and the
		// CERT64 flag on, the result is ";KEY=k;CERT=" followed by the trade's CERT64 text. Any
		// other funSet, or nothing to add, gives "". Every caller in this class passes 0.
		StringBuffer tel = new StringBuffer();
		switch (funSet) {
		case 0:
			// KEY is added only for a non-empty user key. equals is called on getKEY() directly,
			// so a null key throws instead of being skipped.
			if (!userInfo.getKEY().equals("")) {
				tel.append(";KEY=");
				tel.append(trimNullString(userInfo.getKEY()));
			}
			// MKEY comes from the UserGroup singleton rather than from userInfo, so it is the same
			// whichever user is passed. getMKEY() must be non-null for equals.
			if (!UserGroup.getInstance().getMKEY().equals("")) {
				tel.append(";MKEY=");
				tel.append(trimNullString(UserGroup.getInstance().getMKEY()));
			}
			// CERT depends only on the TPParameters flag, not on the trade's certificate. With the
			// flag on and a null CERT64, the fragment still ends with ";CERT=" and an empty value.
			if (TPParameters.getInstance().isCERT64() == true) {
				tel.append(";CERT=");
				tel.append(trimNullString(tradeInfo.getCERT64()));
			}
		// case 0 has no break, so it falls into default, which only breaks. The fall-through adds
		// nothing.
		default:
			break;
		}

		return tel.toString();
	}

	/**
	 * APNAME value sent by the builders that include it. Within this class it changes only through
	 * setPackageName, so messages built before that call carry an empty APNAME.
	 */
	protected static String appName = "";
	/**
	 * Device code written as ORG, and in several messages as OSVER, read fresh on every build. It
	 * is public and non-final, so an outside assignment changes all later messages. The full login
	 * also sends DEVICE=PHONE only while it equals "GPHONE".
	 */
	public static String mDeviceType = "GPHONE";

	/**
	 * CHCAAPPLY 營業單位申請CA
	 * 
	 * @param caType
	 *            iKey:011/ECA:022
	 * @param userCode
	 *            使用者碼
	 * @param applyPwd
	 * @param nowTime
	 *            手機時間
	 * @param id
	 *            使用者ID
	 * @param key
	 *            使用者key值
	 * @param csr
	 *            iKey資訊(base64 encode)
	 * @param caCommonName
	 *            iKey憑證common name
	 * @return
	 */
	public static String CHCAAPPLY(String version, String caType,
			String userCode, String applyPwd, long nowTime, String id,
			String key, String csr, String caCommonName) {
		// Builds the CHCAAPPLY request. Only the CSR is URL-encoded, so the other values must not
		// contain ';', which would split a pair. FTIME is always present and is empty when ACCInfo
		// holds none, unlike CHCAREGCA, which leaves it out when empty. The result ends with ';'.
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=CHCAAPPLY");
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";DTYPE=").append(trimNullString(caType)); // 證書種類代號
		telegram.append(";UCODE=").append(trimNullString(userCode)); // 使用者碼
		// The CHCA requests carry no CHKCODE, so nowTime is used only for this TIME text.
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime))); // 手機時間
		// OSVER here is the Android release string, such as "13", whereas the TWCA requests put
		// the device code under OSVER.
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE)); // 手機系統版本
		telegram.append(";APPLYPWD=").append(trimNullString(applyPwd)); // Key密碼
		telegram.append(";ID=").append(trimNullString(id)); // 使用者ID
		telegram.append(";KEY=").append(trimNullString(key));
		// encode runs before trimNullString, so a null csr throws rather than giving an empty CSR.
		// The one-argument encode uses the platform default charset. Base64 text like "a+b/c="
		// becomes "a%2Bb%2Fc%3D", so no raw '+', '/' or '=' from the CSR reaches the message.
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr))); // iKey憑證請求資訊
		telegram.append(";CN=").append(trimNullString(caCommonName)); // iKey憑證CN
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		// This final ';' closes FTIME, the last pair, so the result always ends with ';'.
		telegram.append(";");
		String result = telegram.toString();
		return result;

	}

	/**
	 * CHCACHK 確認本機憑證更新
	 * 
	 * @param version
	 * @param userCode
	 *            使用者碼
	 * @param caType
	 *            iKey:011/ECA:022
	 * @param nowTime
	 *            手機時間
	 * @param id
	 *            使用者ID
	 * @param key
	 *            使用者key值
	 * @param csr
	 *            iKey資訊(base64 encode)
	 * @param certificateSerialNumber
	 *            iKey憑證序號
	 * @param caCommonName
	 *            iKey憑證common name
	 * @param caDate
	 *            iKey憑證交易驗章產生日
	 * @return
	 */
	public static String CHCACHK(String version, String userCode,
			String caType, long nowTime, String id, String key, String csr,
			String certificateSerialNumber, String caCommonName, String caDate) {
		// Builds CHCACHK. The order differs from CHCAAPPLY: UCODE precedes DTYPE, there is no
		// APPLYPWD, and CADATE, CASN and CACN come before the URL-encoded CSR. FTIME is always
		// present, and a null csr throws in encode.
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=CHCACHK");
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode)); // 使用者碼
		telegram.append(";DTYPE=").append(trimNullString(caType)); // 證書種類代號
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime))); // 手機時間
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE)); // 手機系統版本
		telegram.append(";ID=").append(trimNullString(id)); // 使用者ID
		telegram.append(";KEY=").append(trimNullString(key));
		// CADATE, CASN and CACN are sent unencoded, so the certificate date, serial and common
		// name must not contain ';'.
		telegram.append(";CADATE=").append(trimNullString(caDate)); // iKey憑證交易驗章產生日
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber)); // iKey憑證序號
		telegram.append(";CACN=").append(trimNullString(caCommonName)); // 憑證common name
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr))); // iKey憑證請求資訊
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * CHCAREGCA 確認本機憑證交易
	 * 
	 * @param version
	 * @param caType
	 *            iKey:011/ECA:022
	 * @param userCode
	 *            使用者碼
	 * @param nowTime
	 *            手機時間
	 * @param id
	 *            使用者ID
	 * @param key
	 *            使用者key值
	 * @param caCommonName
	 *            iKey憑證common name
	 * @param certificateSerialNumber
	 *            iKey憑證序號
	 * @return
	 */
	public static String CHCAREGCA(String version, String caType,
			String userCode, long nowTime, String id, String key,
			String caCommonName, String certificateSerialNumber) {
		// Builds CHCAREGCA, which names the certificate by CASN and CACN and carries no CSR or
		// password. FTIME is its only optional pair, and the closing ';' is written whether or not
		// FTIME appears.
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=CHCAREGCA");
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";DTYPE=").append(trimNullString(caType)); // 證書種類代號
		telegram.append(";UCODE=").append(trimNullString(userCode)); // 使用者碼
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime))); // 手機時間
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE)); // 手機系統版本
		telegram.append(";ID=").append(trimNullString(id)); // 使用者ID
		telegram.append(";KEY=").append(trimNullString(key));
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber)); // iKey憑證序號
		telegram.append(";CACN=").append(trimNullString(caCommonName));

		// getFTIME() must return non-null, because equals is called on it. An empty value changes
		// the tail from ";CACN=x;FTIME=t;" to ";CACN=x;".
		if (!ACCInfo.getInstance().getFTIME().equals(""))
			telegram.append(";FTIME=").append(
					trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * CHCARENEW 新憑證寫入鍵
	 * 
	 * @param version
	 * @param caType
	 *            iKey:011/ECA:022
	 * @param userCode
	 *            使用者碼
	 * @param applyPwd
	 * @param nowTime
	 *            手機時間
	 * @param id
	 *            使用者ID
	 * @param key
	 *            使用者key值
	 * @param csr
	 *            iKey資訊(base64 encode)
	 * @param caCommonName
	 *            iKey憑證common name
	 * @param certificateSerialNumber
	 *            iKey憑證序號
	 * @param sign
	 *            iKey簽章
	 * @return
	 */
	public static String CHCARENEW(String version, String caType,
			String userCode, String applyPwd, long nowTime, String id,
			String key, String csr, String caCommonName,
			String certificateSerialNumber, String sign) {
		// Builds CHCARENEW: the CHCAAPPLY fields plus CASN and SIGN, with the common name sent
		// under CACN instead of CN. FTIME is always present, and only the CSR is URL-encoded.
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=CHCARENEW");
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";DTYPE=").append(trimNullString(caType)); // 證書種類代號
		telegram.append(";UCODE=").append(trimNullString(userCode)); // 使用者碼
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime))); // 手機時間
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE)); // 手機系統版本
		telegram.append(";APPLYPWD=").append(trimNullString(applyPwd)); // Key密碼
		telegram.append(";ID=").append(trimNullString(id)); // 使用者ID
		telegram.append(";KEY=").append(trimNullString(key));
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr))); // iKey憑證請求資訊
		telegram.append(";CACN=").append(trimNullString(caCommonName)); // iKey憑證CN
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber)); // iKey憑證序號
		// SIGN is appended as given, unlike the CSR, so a signature containing ';' would split the
		// pair.
		telegram.append(";SIGN=").append(trimNullString(sign));

		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * Builds FSCAAPPLY. Beyond the shared header it sends Build.MODEL, the URL-encoded CSR, and
	 * PASS, PASSTYPE, REVOKE and BIRTHDATE unencoded. ORG sits after MODEL rather than at the
	 * front, and FTIME is always present.
	 */
	public static String FSCAAPPLY(String id, String key, String csr,
			String caCommonName, String pass, String passType, String revoke,
			String birthDate, String version, String userCode, long nowTime) {
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=FSCAAPPLY");
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode));
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		telegram.append(";ID=").append(trimNullString(id));
		telegram.append(";KEY=").append(trimNullString(key));
		// MODEL is Android's Build.MODEL string, sent unencoded, so a model name containing a
		// space keeps the space.
		telegram.append(";MODEL=").append(trimNullString(Build.MODEL));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr)));
		telegram.append(";CN=").append(trimNullString(caCommonName));
		// PASS and PASSTYPE are sent as given, with no URL-encoded copy like the PWD/PWDU pairs
		// elsewhere, so PASS must not contain ';'.
		telegram.append(";PASS=").append(trimNullString(pass));
		telegram.append(";PASSTYPE=").append(trimNullString(passType));
		telegram.append(";REVOKE=").append(trimNullString(revoke));
		telegram.append(";BIRTHDATE=").append(trimNullString(birthDate));
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * Builds FSCACHK, the check counterpart of FSCAAPPLY. It names the certificate by CADATE, CASN
	 * and CACN and resends the URL-encoded CSR, with no MODEL or PASS pairs. FTIME is always
	 * present.
	 */
	public static String FSCACHK(String id, String key, String csr,
			String certificateSerialNumber, String caCommonName, String caDate,
			String version, String userCode, long nowTime) {
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=FSCACHK");
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode));
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		telegram.append(";ID=").append(trimNullString(id));
		telegram.append(";KEY=").append(trimNullString(key));
		// CADATE, CASN and CACN go out unencoded in this order, ahead of ORG and the CSR.
		telegram.append(";CADATE=").append(trimNullString(caDate));
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber));
		telegram.append(";CACN=").append(trimNullString(caCommonName));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr)));
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * Builds FSCAREG. DATE and SIGNLOG are sent as given. It is the only FS request in this class
	 * without FTIME, so its last pair is ORG, before the closing ';'.
	 */
	public static String FSCAREG(String id, String key, String date,
			String signLog, String caCommonName,
			String certificateSerialNumber, String version, String userCode,
			long nowTime) {
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=FSCAREG");
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode));
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		telegram.append(";ID=").append(trimNullString(id));
		telegram.append(";KEY=").append(trimNullString(key));
		telegram.append(";CACN=").append(trimNullString(caCommonName));
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber));
		// DATE and SIGNLOG follow the certificate pairs. Neither is encoded, so both must be free
		// of ';'.
		telegram.append(";DATE=").append(trimNullString(date));
		telegram.append(";SIGNLOG=").append(trimNullString(signLog));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * Builds FSCARENEW. It mirrors FSCAAPPLY but names the old certificate by CASN, sends the
	 * common name as CACN and has no REVOKE pair. Only the CSR is URL-encoded.
	 */
	public static String FSCARENEW(String id, String key, String csr,
			String caCommonName, String pass, String passType,
			String birthDate, String certificateSerialNumber, String version,
			String userCode, long nowTime) {
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=FSCARENEW");
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode));
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		telegram.append(";ID=").append(trimNullString(id));
		telegram.append(";KEY=").append(trimNullString(key));
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr)));
		// CACN and CASN follow the CSR here, while FSCACHK puts them before it.
		telegram.append(";CACN=").append(trimNullString(caCommonName));
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber));
		telegram.append(";MODEL=").append(trimNullString(Build.MODEL));
		telegram.append(";PASS=").append(trimNullString(pass));
		telegram.append(";PASSTYPE=").append(trimNullString(passType));
		telegram.append(";BIRTHDATE=").append(trimNullString(birthDate));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * Builds the FS upload request. PFX is appended without encoding after DATE, SIGNLOG and ORG,
	 * so the caller must pass text with no ';'. FTIME closes the field list before the final ';'.
	 */
	public static String FSCAUPLOAD(String id, String key,
			String caCommonName, String certificateSerialNumber, String pfx,
			String date, String signLog, String version, String userCode,
			long nowTime) {
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=FSUPLOAD");
		telegram.append(";VER=").append(trimNullString(version));
		telegram.append(";APNAME=").append(trimNullString(appName));
		telegram.append(";UCODE=").append(trimNullString(userCode));
		telegram.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		telegram.append(";OSVER=").append(
				trimNullString(Build.VERSION.RELEASE));
		telegram.append(";ID=").append(trimNullString(id));
		telegram.append(";KEY=").append(trimNullString(key));
		telegram.append(";CACN=").append(trimNullString(caCommonName));
		telegram.append(";CASN=").append(
				trimNullString(certificateSerialNumber));
		telegram.append(";MODEL=").append(trimNullString(Build.MODEL));
		telegram.append(";DATE=").append(trimNullString(date));
		telegram.append(";SIGNLOG=").append(trimNullString(signLog));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		// PFX is usually the largest value here. trimNullString turns a null one into an empty
		// pair instead of the text "null".
		telegram.append(";PFX=").append(trimNullString(pfx));
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

	/**
	 * IDsearchAccount 帳號下單
	 * 
	 * @param userCode
	 *            使用者碼
	 * @param bid
	 *            使用者ID
	 * @param cipher
	 *            密碼
	 * @param nowTime
	 *            手機時間
	 * @return
	 */
	public static String IDsearchAccount(String userCode, String bid,
			String cipher, long nowTime) {
		// Delegates to the seven-argument W9901 builder with "" for its macAddr, key and mid
		// parameters, so PWD, PWDU, KEY and MID go out empty. The three caller strings fill that
		// builder's first three String slots in order.
		return IDsearchAccount(userCode, bid, cipher, "", "", "", nowTime);
	}

	/**
	 * TWCAAPPLY 工商憑證申請
	 * 
	 * @param userCode
	 *            使用者碼
	 * @param userSpec
	 *            使用者屬性
	 * @param passWord
	 *            Key密碼
	 * @param nowTime
	 *            手機時間
	 * @return
	 */
	public static String TWCAAPPLY(String userCode, String clientIP,
			String version, String sPfx, String userSpec, String passWord,
			String proxyPass, long nowTime) {
		// Passes null as the birthdate of the nine-argument TWCAAPPLY. TextUtils.isEmpty(null) is
		// true there, so no BDATE pair is sent. The other values fill its slots in order, with
		// nowTime as baseTime.
		return TWCAAPPLY(userCode, clientIP, version, sPfx, userSpec, passWord,
				proxyPass, nowTime, null);
	}

	public static String CloudListSYNC(String id, String urlPath,
			String queryString, String userSpec, String passWord, String gstks,
			String key, String clientIP, String v, String uCode, long keepAlive) {
		// Builds W9907. KEY and GSTKS are always present, even when empty. CHKCODE is computed
		// over queryString, the value sent as AC, together with id and the one-argument time text
		// also sent as TIME, so all three inputs appear in the message.
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9907");

		tel.append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(keepAlive)));

		tel.append(";ID=").append(trimNullString(id));
		tel.append(";BID=").append(trimNullString(userSpec));
		// queryString is sent as AC and also feeds CHKCODE as the account, so the two always hold
		// the same value.
		tel.append(";AC=").append(trimNullString(queryString));
		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";DIR=").append(trimNullString(urlPath));

		tel.append(";GSTKS=").append(trimNullString(gstks));
		// The password appears twice: raw in PWD and URL-encoded in PWDU, so "p;w" is sent as
		// "p%3Bw" in PWDU. A null passWord throws in encode.
		tel.append(";PWD=").append(trimNullString(passWord));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(passWord)));
		tel.append(";KEY=").append(trimNullString(key));
		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(trimNullString(queryString),
						trimNullString(id),
						trimNullString(TPUtil.getPhoneDateTime(keepAlive))));

		tel.append(";");
		String result = tel.toString();
		return result;
	}

	// 有FMode 參數
	public static String CloudListSYNCFMode(String id, String urlPath,
			String queryString, String userSpec, String passWord, String gstks,
			String key, String clientIP, String v, String uCode,
			long keepAlive, boolean isFMode) {
		// Same W9907 layout as CloudListSYNC. Only TIME differs, using getPhoneDateTime(keepAlive,
		// isFMode). CHKCODE still uses the one-argument form, so its time input need not match the
		// TIME text when isFMode changes the format.
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9907");

		tel.append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
		// isFMode reaches only this TIME field. Unlike W1000, no FMODE pair is sent.
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(keepAlive, isFMode)));

		tel.append(";ID=").append(trimNullString(id));
		tel.append(";BID=").append(trimNullString(userSpec));
		tel.append(";AC=").append(trimNullString(queryString));
		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";DIR=").append(trimNullString(urlPath));

		tel.append(";GSTKS=").append(trimNullString(gstks));
		tel.append(";PWD=").append(trimNullString(passWord));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(passWord)));
		tel.append(";KEY=").append(trimNullString(key));
		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(trimNullString(queryString),
						trimNullString(id),
						trimNullString(TPUtil.getPhoneDateTime(keepAlive))));

		tel.append(";");
		String result = tel.toString();
		return result;
	}

	public static String CloudNullGroup(String id, String pid, String acAllMix,
			String userSpec, String passWord, String clientIP, String v,
			String uCode, long keepAlive, String messageBody) {
		// Builds W9000 with a message body. MID is the first user's ID from getMainUserId, PARAM
		// is ACCInfo's APSOURCE, and CHKCODE covers acAllMix, id and the one-argument time text
		// sent as TIME.
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9000");

		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(keepAlive)));

		tel.append(";PID=").append(trimNullString(pid));
		tel.append(";ID=").append(trimNullString(id));
		// getMainUserId never returns null, so MID needs no trimNullString.
		tel.append(";MID=").append(getMainUserId());
		tel.append(";BID=").append(trimNullString(userSpec));
		tel.append(";AC=").append(trimNullString(acAllMix));
		tel.append(";PARAM=").append(
				trimNullString(ACCInfo.getInstance().getAPSOURCE()));

		tel.append(";PWD=").append(trimNullString(passWord));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(passWord)));

		// messageBody is not encoded, so a ';' inside it would start a new pair.
		tel.append(";MSG=").append(trimNullString(messageBody));

		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(trimNullString(acAllMix),
						trimNullString(id),
						trimNullString(TPUtil.getPhoneDateTime(keepAlive))));

		tel.append(";");
		String result = tel.toString();
		return result;
	}

	public static String CustomListSYNC(String id, String urlPath,
			String queryString, String userSpec, String passWord, String key,
			String clientIP, String v, String uCode, long keepAlive) {
		// Builds W9902. Unlike W9907 it has no GSTKS, and KEY is optional. CHKCODE uses
		// queryString, id and the time text sent as TIME.
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9902");

		tel.append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(keepAlive)));

		// key.equals runs first, so key must be non-null. An empty key drops the whole KEY pair.
		if (!key.equals(""))
			tel.append(";KEY=").append(trimNullString(key));

		tel.append(";ID=").append(trimNullString(id));
		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";BID=").append(trimNullString(userSpec));
		tel.append(";AC=").append(trimNullString(queryString));
		tel.append(";DIR=").append(trimNullString(urlPath));

		tel.append(";PWD=").append(trimNullString(passWord));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(passWord)));

		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(trimNullString(queryString),
						trimNullString(id),
						trimNullString(TPUtil.getPhoneDateTime(keepAlive))));

		tel.append(";");
		String result = tel.toString();
		return result;
	}

	/**
	 * 取得交易下單開戶資料試算表
	 * 
	 * @param userInfo
	 * @param tradeInfo
	 * @param version
	 * @param userCode
	 * @param nowtime
	 * @param pid
	 * @return
	 */
	public static String GOTradeSpreadsheet(UserInfo userInfo,
			TradeInfo tradeInfo, String version, String userCode, long nowtime,
			String pid) {
		// Builds W6603 from the selected GC account and a TradeInfo. The result has no final ';'
		// and ends at the CHKCODE value. KEY is always written and MKEY only when non-empty.
		// getSelectGCUserDetailInfo() must be non-null, because it is dereferenced several times.
		StringBuilder tel = new StringBuilder();
		tel.append("FUN=W6603");

		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";VER=").append(trimNullString(version));

		tel.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));

		tel.append(";UCODE=").append(trimNullString(userCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowtime)));

		tel.append(";PID=").append(trimNullString(pid));
		tel.append(";ID=").append(trimNullString(userInfo.getID()));

		tel.append(";PWD=").append(trimNullString(userInfo.getPWD()));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(userInfo.getPWD())));

		// GBID and GAC come from the selected GC detail. The GAC value is also the checksum
		// account below.
		tel.append(";GBID=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getBID()));
		tel.append(";GAC=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()));
		tel.append(";GSTOCKID=").append(trimNullString(tradeInfo.getStockID()));
		tel.append(";BS=").append(trimNullString(tradeInfo.getBS()));
		tel.append(";VOL=").append(trimNullString(tradeInfo.getVol()));
		// ORDERPRICE takes getPrice(), not getORDERPRICE() as the futures builders do.
		tel.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getPrice()));

		tel.append(";MARK=").append(trimNullString(tradeInfo.getMARK()));
		tel.append(";CURRACC=").append(trimNullString(tradeInfo.getCURRACC()));
		tel.append(";KEY=").append(trimNullString(userInfo.getKEY()));
		// UserGroup's MKEY must be non-null for equals. An empty one leaves the pair out.
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			tel.append(";MKEY=").append(
					trimNullString(UserGroup.getInstance().getMKEY()));
		}
		// The checksum account is the GC account sent as GAC, paired with the user ID and the
		// one-argument time text sent as TIME.
		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(
						trimNullString(userInfo.getSelectGCUserDetailInfo()
								.getAC()), trimNullString(userInfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(nowtime))));

		String result = tel.toString();
		return result;
	}

	public static String GOTradePurchasingPower(UserInfo userInfo,
			TradeInfo tradeInfo, String version, String userCode,
			long nowTime, String pid) {
		// Builds W6604 for the selected GC account. CHKCODE comes right after MID and before PWD,
		// and the message ends at the KEY value with no final ';'. It carries GSTOCKID, MARK and
		// CURRACC but no BS, VOL or price.
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W6604");
		tel.append(";ORG=").append(trimNullString(mDeviceType));
		tel.append(";VER=").append(trimNullString(version));
		tel.append(";CLIENTIP=").append(trimNullString(userInfo.getIP()));
		tel.append(";UCODE=").append(trimNullString(userCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(nowTime)));
		tel.append(";PID=").append(trimNullString(pid));

		tel.append(";ID=").append(trimNullString(userInfo.getID()));
		tel.append(";MID=").append(trimNullString(getMainUserId()));
		
		// The checksum uses the GC account, the user ID and the one-argument time text also sent
		// as TIME.
		tel.append(";CHKCODE=").append(
				TPUtil.getchkcode(
						trimNullString(userInfo.getSelectGCUserDetailInfo()
								.getAC()), trimNullString(userInfo.getID()),
						trimNullString(TPUtil.getPhoneDateTime(nowTime))));

		tel.append(";PWD=").append(trimNullString(userInfo.getPWD()));
		tel.append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())));

		tel.append(";GBID=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getBID()));
		tel.append(";GAC=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()));
		tel.append(";GSTOCKID=").append(trimNullString(tradeInfo.getStockID()));

		tel.append(";MARK=").append(trimNullString(tradeInfo.getMARK()));
		tel.append(";CURRACC=").append(trimNullString(tradeInfo.getCURRACC()));
		// KEY is always present here, even when empty, and it is the last pair.
		tel.append(";KEY=").append(trimNullString(userInfo.getKEY()));

		String result = tel.toString();
		return result;
	}

	/**
	 * Overload that passes null for the trailing argument of the full TWCARENEW.
	 */
	public static String TWCARENEW(String id, String casn, String cacn, String cadate, String ver, String clientIP, String ucode, String key, String pwd, long Time) {
		// Because birthdate is null, the eleven-argument TWCARENEW sends no BDATE pair. The ten
		// values fill its slots in order, with Time as its long baseTime.
		return TWCARENEW(id, casn, cacn, cadate, ver, clientIP, ucode, key, pwd, Time, null);
	}

	/**
	 * Certificate check telegram. Every field ends with ";", so the string always ends with ";".
	 */
	public static String TWCACHK(String id, String casn, String cacn, String cadate, String ver, String clientIP, String ucode, long Time, String key) {

		// OSVER carries mDeviceType here, not the Android release, and ORG repeats the same value
		// later. Only TIME is transformed, so CASN, CACN and CADATE must not contain ';'.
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

		// Builds TWCACHKCN, a check by common name only: it has no ID, CASN or FTIME, and KEY is
		// last. With default statics it starts "FUN=TWCACHKCN;OSVER=GPHONE;VER=", and APNAME is
		// empty until setPackageName runs.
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

		// CN and ID are the only identifying values. ORG, with its ';', ends the message.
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

		// No CN, CASN or CACN is included; the user is identified by ID and KEY. The result ends
		// with ';' whether or not FTIME is added.
		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=TWCAREGCA" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(ver) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(clientIP) + ";");

		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("ID=" + trimNullString(id) + ";");

		// KEY is sent even when empty, unlike the optional KEY in W9902.
		sbf.append("KEY=" + trimNullString(KEY) + ";");

		ACCInfo accInfo = ACCInfo.getInstance();
		if(!accInfo.getFTIME().equals("")) {
			sbf.append("FTIME=" + trimNullString(accInfo.getFTIME()) + ";");
		}

		return sbf.toString();
	}

	// 設定PWDMD5時以MD5轉換密碼
	private static String TransPWD(String pwd) {
		// Returns pwd unchanged unless ACCInfo's PWDMD5 flag is set, in which case it returns
		// MD5.getMD5ofStr(pwd). The flag is read on each call. The result feeds PWDU in WT0001 and
		// WT0002, PWD in the PLS form of getCA, and PWD1 to PWD4 in both login7005 builders.
		if (ACCInfo.getInstance().isPWDMD5())
			return new MD5().getMD5ofStr(pwd);
		else
			return pwd;
	}

	/**
	 * Order telegram. The password goes out twice, raw as PWD and URL-encoded as PWDU.
	 */
	public static String W1000(UserInfo p, TradeInfo tradeInfo, String VER, String ucode, long Time, String PID, boolean FMODE) {

		// Builds W1000, a securities order on the selected SC account. getSelectSCUserDetailInfo()
		// is read three times and must be non-null. The order fields come from tradeInfo
		// unchanged; only PWDU is URL-encoded.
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
		// PARAM is appended without trimNullString, so it relies on getAPSOURCE() being non-null
		// to avoid the text "null".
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

		// CURR reads TradeInfo's public curr field directly rather than through a getter.
		sbf.append("CURR=" + trimNullString(tradeInfo.curr) + ";");
		sbf.append("MARKET=" + trimNullString(tradeInfo.getMarket()) + ";");
		sbf.append("SFBA=" + trimNullString(tradeInfo.getSFBA()) + ";");
		sbf.append("BFSA=" + trimNullString(tradeInfo.getBFSA()) + ";");

		// FMODE only reports the flag as Y or N. TIME above always uses the one-argument
		// getPhoneDateTime.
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

		// KEY is always present here, while MKEY is optional, so an empty key still sends "KEY=;".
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

	/**
	 * Builds W1101. ID prefers the trade's ID. PWDU is followed directly by the P7 pair, then
	 * CASRC, the AddStr fragment and the certificate pairs. Only PWDU and OU are URL-encoded, and
	 * getID() on info must be non-null for equals.
	 */
	public static String W1101ORDER(UserInfo u, TradeInfo info, String unused, String VER, String ucode, long Time, String PID) {

		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1101" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("APNAME=" + trimNullString(appName) + ";");
		sbf.append("CLIENTIP=" + trimNullString(u.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		// PARAM is ACCInfo's APSOURCE and is placed before PID in this message.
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
		// OU is encoded, so for example "A=B;C" becomes "A%3DB%3BC" and cannot split the pair.
		sbf.append("OU=" + trimNullString(URLEncoder.encode(info.getOU())) + ";");
		sbf.append("GPARAM=" + trimNullString(info.getGPARAM()) + ";");
		// The account argument is empty here, so the checksum depends only on the id and the time.
		sbf.append("CHKCODE=" + TPUtil.getchkcode("", id, trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		sbf.append("RAWDATA=" + trimNullString(info.getRawData()) + ";");
		sbf.append("SIGN=" + trimNullString(info.getSignCA()) + ";");

		return sbf.toString();
	}

	/**
	 * Builds W1102 from explicit header values. With withCA false, the message is the fixed pairs
	 * up to CHKCODE plus ';'. With withCA true, it also carries P7, CASRC, the certificate pairs,
	 * CALEN, RAWDATA and SIGN. u and info are read only inside that branch, so they may be null
	 * when withCA is false.
	 */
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
			// getP7() returns ";P7=Y" or ";P7=N", which ends CHKCODE and opens the certificate
			// block.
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

		// Builds W1103 from the selected EC account, the trade and the caller-supplied TPWD,
		// CAPWD, RAWDATA and CPARAM. TPWD and CAPWD are sent unencoded; only PWDU and OU are
		// URL-encoded. getSelectECUserDetailInfo() must be non-null for the checksum.
		StringBuffer sbf = new StringBuffer();

		sbf.append("FUN=W1103" + ";");
		sbf.append("ORG=" + trimNullString(mDeviceType) + ";");
		sbf.append("VER=" + trimNullString(VER) + ";");
		sbf.append("CLIENTIP=" + trimNullString(p.getIP()) + ";");
		sbf.append("UCODE=" + trimNullString(ucode) + ";");
		sbf.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(Time)) + ";");
		sbf.append("PID=" + trimNullString(PID) + ";");
		sbf.append("ID=" + trimNullString(p.getID()) + ";");
		// MID is taken from the argument, not from getMainUserId as in W1000.
		sbf.append("MID=" + trimNullString(MID) + ";");
		// The checksum here uses the account from the EC detail, not the SC account that W1000
		// uses.
		sbf.append("CHKCODE=" + TPUtil.getchkcode(trimNullString(p.getSelectECUserDetailInfo().getAC()), trimNullString(p.getID()), trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
		// PARAM is the trade's getPARAM(), not ACCInfo's APSOURCE.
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
		// TPWD and CAPWD are always present, and each is empty for a null argument.
		sbf.append("TPWD=" + trimNullString(TPWD) + ";");
		sbf.append("CAPWD=" + trimNullString(CAPWD) + ";");
		sbf.append("CPARAM=" + trimNullString(CPARAM) + ";");
		sbf.append("OU=" + trimNullString(URLEncoder.encode(tradeInfo.getOU())) + ";");
		sbf.append("CALEN=" + trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())) + ";");
		sbf.append("RAWDATA=" + trimNullString(RAWDATA) + ";");
		sbf.append("SIGN=" + trimNullString(tradeInfo.getSignCA()) + ";");

		return sbf.toString();
	}

	/**
	 * Builds W12001 on the IC account. getID(), getBID() and getAC() on info are compared with
	 * equals, so none may be null. The selected IC detail must be non-null whenever a fallback is
	 * taken.
	 */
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
			// A non-empty trade BID is sent as given, since the equals test has already shown it
			// is non-null.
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

		// Builds W13014 from arguments alone; apart from mDeviceType it reads no shared state.
		// There is no CHKCODE, and KEY followed by ';' ends the message. CSRANK, CSKEY and QFUND
		// are sent unencoded.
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
		// A null PWD throws in encode, even though the PWD pair above accepted it as empty.
		sbf.append("PWDU=" + trimNullString(URLEncoder.encode(PWD)) + ";");
		sbf.append("KEY=" + trimNullString(KEY) + ";");

		return sbf.toString();
	}

	/**
	 * The time string is sent exactly as passed, with no formatting applied.
	 */
	public static String W3018(String ID, String AC, String BID, String PWD, String clientIP, String ucode, String time) {

		// Builds W3018 with no CHKCODE or KEY. Example with default statics:
		// W3018("i","a","b","p","c","u","t") gives
		// "FUN=W3018;ORG=GPHONE;CLIENTIP=c;UCODE=u;TIME=t;ID=i;BID=b;AC=a;PWD=p;PWDU=p;WEBVAR={}".
		// The AC argument comes before BID in the signature, but the pairs put BID first.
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

	/**
	 * Builds W6603 from explicit order values rather than a TradeInfo. PID is ACCInfo's TPProdID
	 * and MID comes from getMainUserId. It ends with KEY and ';', whereas GOTradeSpreadsheet ends
	 * at CHKCODE without one.
	 */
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
		// PID is read from ACCInfo, so this form takes no product-ID argument.
		sbf.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");
		sbf.append("ID=" + trimNullString(u.getID()) + ";");
		sbf.append("MID=" + trimNullString(getMainUserId()) + ";");
		// The GC account sent as GAC is passed in the account position, and the user ID in the ID
		// position of the checksum.
		sbf.append("CHKCODE=" + TPUtil.getchkcode(trimNullString(u.getSelectGCUserDetailInfo().getAC()), trimNullString(u.getID()), trimNullString(TPUtil.getPhoneDateTime(Time))) + ";");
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
		// The ten-argument W7008 receives "" for type and ac, so BID and AC go out empty.
		return W7008(u, "", "", stockid, mt, Time, bs, vol, price, mark);
	}

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7012(String str_ID, String AC, String BID, String pwd, String ip, String appVer, String UUID, long dateTime, String SPARAM) {
        // The inner builder is first turned into a String and then appended to this one, so the
        // result is the same key/value text ending in ";".
        StringBuffer text = new StringBuffer();
        // TIME calls getPhoneDateTime(dateTime, false), but CHKCODE is computed from
        // getPhoneDateTime(dateTime). Both calls use the same dateTime, so CHKCODE stays tied to
        // TIME even though the two may be formatted differently. Keep the two calls consistent
        // when changing either.
        text.append(new StringBuffer()
                .append("FUN=W7012")
                .append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(ip))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime, false)))
                .append(";ID=").append(trimNullString(str_ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";SPARAM=").append(trimNullString(SPARAM))
                .append(";PWD=").append(trimNullString(pwd))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(pwd)))
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC), trimNullString(str_ID), trimNullString(TPUtil.getPhoneDateTime(dateTime)))).append(";")
                .toString());
        return text.toString();
    }

    /**
     * 以身分證查詢，ID、BID、AC、密碼皆送空字串
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014(UserInfo userInfo, String ip, String appVer, long dateTime, String UUID) {
        // W7014.queryType is a static field set before the request is built, so the last request
        // built decides how the response is parsed. Building another W7014 request before this
        // response arrives overwrites it.
        W7014.queryType = W7014.QueryType.personalId;
        // The call resolves to the private nine-argument W7014, which does not set queryType
        // itself. In this call it sends BID, AC, ACTYPE and GOAL empty and ends at CHKCODE without
        // a closing ';'.
        return W7014(userInfo, "", "", "", "", ip, appVer, dateTime, UUID);
    }

    /**
     * 以帳號查詢
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014ByAccount(UserInfo userInfo, String ID, String BID, String AC, String PWD, String IP, String appVer, long dateTime, String UUID) {
        // The account variant is the only one that sends the caller's ID, BID and AC; the
        // personal-ID variants pass empty strings for them.
        W7014.queryType = W7014.QueryType.accountNumber;
        return W7014(userInfo, ID, BID, AC, PWD, IP, appVer, dateTime, UUID);
    }

    /**
     * 以身分證查詢，只帶密碼
     * @return 回傳給主機端的電文字串
     **/
    public static String W7014ById(UserInfo userInfo, String PWD, String IP, String appVer, long dateTime, String UUID) {
        // Only the password is passed, while ID, BID and AC are sent empty, the same as the
        // no-password personal-ID form.
        W7014.queryType = W7014.QueryType.personalId;
        return W7014(userInfo, "", "", "", PWD, IP, appVer, dateTime, UUID);
    }

    /**
     * Resolves to the eighteen-parameter W7015, whose long slot matches dateTime as the fourth
     * argument.
     */
    public static String W7015(UserInfo userInfo, String appVer, String UUID, long dateTime, String ID, String AC, String TPWD, String IP, String QTYPE, String TRADETYPE, String OTP, String KEY, String DIGITALSIGN, String Challenge, String APPMULTI) {
        // The three trailing empty strings fill the extra parameters of the longer W7015 overload,
        // so every field added by that overload is sent empty.
        return W7015(userInfo, appVer, UUID, dateTime, ID, AC, TPWD, IP, QTYPE, TRADETYPE, OTP, KEY, DIGITALSIGN, Challenge, APPMULTI, "", "", "");
    }

    /**
     * CHKCODE 使用 ACCInfo 保存的檢查碼
     * @return 回傳給主機端的電文字串
     **/
    public static String W7016ORDER(String ID, String BID, String AC, String PWD, String SPARAM, String appVer, String UUID, long dateTime, String KEY) {
        // OSVER here has the prefix "ANDROID", while W7012 sends the bare release string. CLIENTIP
        // comes from ACCInfo, not from a parameter.
        StringBuffer text = new StringBuffer()
                .append("FUN=W7016").append(";OSVER=")
                .append("ANDROID" + trimNullString(Build.VERSION.RELEASE))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP()))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";ID=").append(trimNullString(ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";SPARAM=").append(trimNullString(SPARAM))
                .append(";PWD=").append(trimNullString(PWD))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(PWD)))
                .append(";KEY=").append(trimNullString(KEY));
        // CHKCODE is not computed here. It is the value already held by ACCInfo, so it must be set
        // before this request is built, or a stale or null value is sent unwrapped.
        ACCInfo instance = ACCInfo.getInstance();
        return text.append(";CHKCODE=").append(instance.CHKCODE).append(";").toString();
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7017(UserInfo info, String PID, String appVer, long dateTime, String BID, String AC, String UCODE) {
        // Passes nulls for the optional fields of the longer W7017 overload.
        return W7017(info, null, PID, appVer, dateTime, BID, AC, UCODE, null, null, null);
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String W7018(UserInfo info, String appVer, String UCODE, long dateTime, String MID, String BID, String AC, String CACN, String CN, String CERT, String OU, String RAWDATA, String SIGN) {
        // Unlike most requests, CHKCODE here comes before BID and AC and uses an empty AC. Only ID
        // and the time go into it.
        return new StringBuffer()
                .append("FUN=W7018").append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(info.getID()))
                .append(";MID=").append(trimNullString(MID))
                .append(";CHKCODE=").append(TPUtil.getchkcode("", trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(dateTime))))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD() ) ))
                .append(";KEY=").append(trimNullString(info.getKEY() ) )
                .append(trimNullString(getP7() ) )
                .append(";CASRC=").append(trimNullString(info.getCATYPE() ) )
                .append(";CACN=").append(trimNullString(CACN) )
                .append(";CN=").append(trimNullString(CN) )
                .append(";CERT=").append(trimNullString(CERT) )
                .append(";OU=").append(trimNullString(OU) )
                .append(";CALEN=").append(trimNullString(String.valueOf( ACCInfo.getInstance().getCA_KEY_SIZE() ) ) )
                .append(";RAWDATA=").append(trimNullString(RAWDATA) )
                .append(";SIGN=").append(trimNullString(SIGN) )
                .toString();
    }

    /**
     * The trailing empty string is the extra argument of the longer W9000 overload.
     */
    public static String W9000(String ID, String AC, String BID, String PWD, String IP, String appVer, String UUID, String PARAM, long dateTime) {
        // Resolves to the ten-argument W9000, which appends ACCInfo's APSOURCE and calls the
        // eleven-argument builder. Traced by position, ID, AC, BID, PWD, IP, appVer and UUID
        // arrive as id, ac, bid, pwd, cip, proVer and uCode. PARAM arrives as msgpath and ends up
        // Base64-encoded in MSG, LOGTYPE is empty, and the message's PARAM pair is APSOURCE.
        return W9000(ID, AC, BID, PWD, IP, appVer, UUID, PARAM, dateTime, "");
    }

    /**
     * KEY 只在使用者有 KEY 時才送出
     * @return 回傳給主機端的電文字串
     **/
    public static String W9007(UserInfo info, String ID, String AC, String BID, String PWD, String IP, String appVer, String UUID, long dateTime, String QTYPE) {
        // QTYPE is written before the optional KEY, and CHKCODE is always last, followed by a
        // closing ";".
        StringBuffer text = new StringBuffer();
        // TIME uses getPhoneDateTime(dateTime, false), while CHKCODE below uses the one-argument
        // form of the same dateTime. PARAM is APSOURCE, appended without trimNullString.
        text.append("FUN=W9007")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";CLIENTIP=").append(trimNullString(IP))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime, false)))
                .append(";ID=").append(trimNullString(ID))
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";PARAM=").append(ACCInfo.getInstance().getAPSOURCE())
                .append(";PWD=").append(trimNullString(PWD))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(PWD)))
                .append(";QTYPE=").append(trimNullString(QTYPE));
        // Uses equals on info.getKEY(), so a null KEY throws here instead of being skipped. An
        // empty KEY leaves the KEY field out entirely.
        if (!info.getKEY().equals("")) {
            text.append(";KEY=").append(trimNullString(info.getKEY()));
        }
        // The checksum account is the AC argument, the same value sent in the AC pair.
        text.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC), trimNullString(ID), trimNullString(TPUtil.getPhoneDateTime(dateTime)))).append(";");
        return text.toString();
    }

    /**
     * The ip argument is written as VER, while CLIENTIP comes from info.getIP().
     * date_time_from_phone is written as LOGTYPE. Callers must pass values in that sense.
     */
    public static String W9009(@NonNull UserInfo info, @NonNull String ip, @NonNull String UUID, @NonNull String date_time_from_phone, String code_id, String CACN, long phoneTime) {
        // TIME uses the two-argument form with false, and the checksum uses the one-argument form.
        // There is no PWD, and the message ends at the CACN value without a closing ';'.
        StringBuilder builder = new StringBuilder();
        builder.append("FUN=W9009")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UUID))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(phoneTime, false)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(info.getID()));
        // 沒有可用帳號時 CHKCODE 以空字串的 AC 計算
        UserDetailInfo userDetailInfo = info.getAvailableFirstAccount();
        // When there is no account, AC is an empty string, so CHKCODE is computed from "" plus the
        // ID and the time, the same as when AC is empty.
        String AC = null != userDetailInfo ? userDetailInfo.getAC() : "";
        // CHKCODE precedes LOGTYPE, CN and CACN, so those three are not part of its input.
        builder.append(";CHKCODE=")
                .append(TPUtil.getchkcode(
                        trimNullString(AC), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(phoneTime))))
                .append(";LOGTYPE=").append(trimNullString(date_time_from_phone))
                .append(";CN=").append(trimNullString(code_id))
                .append(";CACN=").append(trimNullString(CACN));
        return builder.toString();
    }

    /**
     * ID、BID、AC 優先使用交易資料，空字串時改用使用者資料
     * @return 回傳給主機端的電文字串
     **/
    public static String W9101ORDER(UserInfo info, TradeInfo tradeInfo, String ip, String UCODE, long DateTime, String pid) {
        // The ip argument is written as VER and the pid argument as PID.
        StringBuffer text = new StringBuffer();
        // getP7's text follows PWDU directly. PARAM and CASRC come after it, and the resolved ID,
        // BID and AC only after those.
        text.append("FUN=W9101")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(DateTime)))
                .append(";PID=").append(trimNullString(pid))
                .append(";STKID=").append(trimNullString(tradeInfo.getStockID()))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())))
                .append(trimNullString(getP7()))
                .append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()))
                .append(";CASRC=").append(trimNullString(info.getCATYPE()));
        // tradeInfo.getID(), getBID() and getAC() are compared with equals, so they must not be
        // null. An empty value falls back to the user's data.
        String real_id = !tradeInfo.getID().equals("") ? tradeInfo.getID() : trimNullString(info.getID());
        text.append(";ID=").append(real_id);
        if (!tradeInfo.getBID().equals("")) {
            text.append(";BID=").append(tradeInfo.getBID());
        } else {
            // The fallback assumes getSelectSCUserDetailInfo() is not null whenever the trade BID
            // or AC is empty.
            text.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        }
        // Example: a trade AC of "" with an SC detail AC of "123" sends AC=123 and feeds "123" to
        // CHKCODE.
        String real_ac = !tradeInfo.getAC().equals("") ? tradeInfo.getAC() : trimNullString(info.getSelectSCUserDetailInfo().getAC());
        text.append(";AC=").append(real_ac);
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            text.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        // AddStr's output is spliced in as is, so it must carry its own leading ";" separators.
        text.append(AddStr(0, info, tradeInfo));
        // 沒有 CASN 時改送 CertID
        if (tradeInfo.getCASN() != null) {
            // A non-null CASN is used even when it is empty; only null falls back to the
            // certificate ID.
            text.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        } else {
            text.append(";CASN=").append(trimNullString(tradeInfo.getCertID()));
        }
        text.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        text.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        // OU is URL-encoded because it may contain ";" or "=", which would break the field format.
        text.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        // CHKCODE uses the same ID and AC that were sent, after fallback, so the receiver can
        // check it against the sent fields.
        text.append(";CHKCODE=").append(TPUtil.getchkcode(real_ac, real_id, trimNullString(TPUtil.getPhoneDateTime(DateTime))));
        text.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        text.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
        text.append(";");
        return text.toString();
    }

    /**
     * ID、BID、AC 優先使用交易資料，空字串時改用使用者資料
     * @return 回傳給主機端的電文字串
     **/
    public static String W9102ORDER(UserInfo info, TradeInfo tradeInfo, String ip, String UCODE, long DateTime, String pid) {
        // Same layout as W9101, but with ONO and ORDERNO, no PARAM, and CASN always taken from
        // getCASN with no CertID fallback.
        StringBuffer text = new StringBuffer();
        // The trade's getID(), getBID() and getAC() must be non-null for equals, as in W9101.
        text.append("FUN=W9102")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ip))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(info.getIP()))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(DateTime)))
                .append(";PID=").append(trimNullString(pid))
                .append(";STKID=").append(trimNullString(tradeInfo.getStockID()))
                .append(";ONO=").append(trimNullString(tradeInfo.getONO()))
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()))
                .append(";PWD=").append(trimNullString(info.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(info.getCATYPE()));
        // real_id follows the same rule as in W9101: the trade ID when it is non-empty, otherwise
        // the user ID.
        String real_id = !tradeInfo.getID().equals("") ? tradeInfo.getID() : trimNullString(info.getID());
        text.append(";ID=").append(real_id);
        if (!tradeInfo.getBID().equals("")) {
            text.append(";BID=").append(tradeInfo.getBID());
        } else {
            text.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        }
        // Unlike W9101, the AC fallback here is not wrapped in trimNullString, so a null account
        // AC is written as "null" and fed into CHKCODE.
        String real_ac = !tradeInfo.getAC().equals("") ? tradeInfo.getAC() : info.getSelectSCUserDetailInfo().getAC();
        text.append(";AC=").append(real_ac);
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            text.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        // The AddStr fragment follows TPWD, or AC when there is no trade password, and precedes
        // CN.
        text.append(AddStr(0, info, tradeInfo));
        text.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        text.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        // CASN is always the trade's getCASN(), and it is empty when null.
        text.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        text.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        text.append(";CHKCODE=").append(TPUtil.getchkcode(real_ac, real_id, trimNullString(TPUtil.getPhoneDateTime(DateTime))));
        text.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        text.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()));
        text.append(";");
        return text.toString();
    }

    /**
     * TPWD 只在 TPParameters 啟用時送出
     * @return 回傳給主機端的電文字串
     **/
    public static String WT0001(UserInfo UserInfo, String UserInfo2, String ip, String UCODE, long dateTime, String AC, String BID, TradeInfo info) {
        // Several fields here are unwrapped and are written as "null" when absent. The appended
        // getP7() text is followed by its own ";". AddStr is followed by ";" as well, which
        // produces an empty pair when its output already ends with ";".
        return new StringBuffer()
                .append("FUN=WT0001")
                .append(";ORG=").append(mDeviceType)
                .append(";")
                .append("VER=").append(ip)
                .append(";")
                .append("APNAME=").append(trimNullString(appName))
                .append(";")
                .append("CLIENTIP=").append(UserInfo.getIP())
                .append(";")
                .append("UCODE=").append(UCODE)
                .append(";")
                .append("TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";")
                .append("PID=").append(UserInfo2)
                .append(";")
                .append("ID=").append(UserInfo.getID())
                .append(";")
                .append("BID=").append(trimNullString(BID))
                .append(";")
                .append("AC=").append(trimNullString(AC))
                .append(";")
                .append("PWD=").append(trimNullString(UserInfo.getPWD()))
                .append(";")
                .append("PWDU=").append(trimNullString(TransPWD(UserInfo.getPWD())))
                .append(";")
                .append("TPWD=").append(
                        TPParameters.getInstance().getTPWD() == 1 ? trimNullString(UserInfo.getTPWD()) : "")
                .append(";")
                .append("NETNOS=").append(trimNullString(info.netNOS))
                .append(";")
                .append("CN=").append(trimNullString(info.getCertID() ) )
                .append(";")
                .append("CACN=").append(trimNullString(info.getCACN() ) )
                .append(";")
                .append(trimNullString(getP7()) )
                .append(";")
                .append("CASRC=").append(trimNullString(UserInfo.getCATYPE()))
                .append(";")
                .append("OU=").append(trimNullString(URLEncoder.encode(info.getOU())))
                .append(";")
                .append("CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
                .append(";")
                .append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(UserInfo.getID()),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) )
                .append(";")
                .append("RAWDATA=").append(trimNullString(info.getRawData()))
                .append(";")
                .append(AddStr(0,UserInfo,info))
                .append(";")
                .append("SIGN=").append(trimNullString(info.getSignCA()))
                .append(";")
                .toString();
    }

    /**
     * MKEY 只在 UserGroup 有值時送出
     * @return 回傳給主機端的電文字串
     **/
    public static String WT0002(UserInfo UserInfo, String pid, String ip, String UCODE, long dateTime, String AC, String BID, String STKID, String STOCKID, String MT, String BS, String DATE, String CAPU, String STPRICE) {
        // The key list ends in ";", and the optional MKEY block starts with another ";", so when
        // MKEY is present the request has an empty pair ";;" before it.
        StringBuffer is_other_usage = new StringBuffer();
        // PWDU here is TransPWD of the password, so it holds the raw text or its MD5 form, not a
        // URL encoding. TPWD is always present but holds the user's TPWD only when
        // TPParameters.getTPWD() is 1; any other setting sends "TPWD=;".
        is_other_usage.append("FUN=WT0002")
                .append(";ORG=").append(mDeviceType)
                .append(";")
                .append("VER=").append(ip)
                .append(";")
                .append("CLIENTIP=").append(UserInfo.getIP())
                .append(";")
                .append("UCODE=").append(UCODE)
                .append(";")
                .append("TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";")
                .append("PID=").append(pid)
                .append(";")
                .append("ID=").append(UserInfo.getID())
                .append(";")
                .append("BID=").append(trimNullString(BID))
                .append(";")
                .append("AC=").append(trimNullString(AC))
                .append(";")
                .append("PWD=").append(trimNullString(UserInfo.getPWD()))
                .append(";")
                .append("PWDU=").append(trimNullString(TransPWD(UserInfo.getPWD())))
                .append(";")
                .append("TPWD=").append(
                        TPParameters.getInstance().getTPWD() == 1 ? trimNullString(UserInfo.getTPWD()) : "")
                .append(";")
                .append("KEY=").append(trimNullString(UserInfo.getKEY()))
                .append(";");

            // Uses equals, so getMKEY() must not be null.
            if (!UserGroup.getInstance().getMKEY().equals(""))
                is_other_usage.append(";")
                        .append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()))
                        .append(";");

        // The order pairs each end with ';' and follow KEY, or MKEY when it is present.
        is_other_usage.append("STKID=").append(trimNullString(STKID))
                .append(";")
                .append("STOCKID=").append(trimNullString(STOCKID))
                .append(";")
                .append("MT=").append(trimNullString(MT))
                .append(";")
                .append("BS=").append(trimNullString(BS))
                .append(";")
                .append("DATE=").append(trimNullString(DATE))
               .append(";")
               .append("CAPU=").append(trimNullString(CAPU))
               .append(";")
               .append("STPRICE=").append(trimNullString(STPRICE))
               .append(";");
        // CHKCODE is last and covers only AC, ID and the time, not the order fields before it.
        is_other_usage.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(UserInfo.getID()),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) ).append(";");
        return is_other_usage.toString();
    }

    /**
     * @return 回傳給主機端的電文字串
     **/
    public static String WTMSG(String VER, String UCODE, String IP, String ID, String BID, String AC, long dateTime, String IDX, int COUNT) {
        // FUN is WTMSG_NA, not the method name. COUNT is appended as a decimal int, and IDX and ID
        // are unwrapped.
        return new StringBuilder()
                .append("FUN=WTMSG_NA")
                .append(";ORG=").append(mDeviceType)
                .append(";VER=").append(VER)
                .append(";CLIENTIP=").append(IP)
                .append(";UCODE=").append(UCODE)
                .append(";TIME=").append(TPUtil.getPhoneDateTime(dateTime))
                .append(";PID=").append(ACCInfo.getInstance().getTPProdID())
                .append(";ID=").append(ID)
                .append(";BID=").append(trimNullString(BID))
                .append(";AC=").append(trimNullString(AC))
                .append(";IDX=").append(IDX)
                .append(";COUNT=").append(COUNT)
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(AC),trimNullString(ID),  trimNullString(TPUtil.getPhoneDateTime(dateTime))) )
                .append(";")
                .toString();
    }

    public static String YTSCAAPPLY(String CACN, String CSR, String ID, String appVer, String BirthDay, String UCODE, long dateTime, String IP) {
        // This request has no CHKCODE and no PWD. The CSR is sent exactly as given, so it must
        // contain no ";".
        return new StringBuffer()
                .append("FUN=YTSCA")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(appVer))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";UCODE=").append(trimNullString(UCODE))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(dateTime)))
                .append(";ID=").append(trimNullString(ID))
                .append(";CSR=").append(trimNullString(CSR))
                .append(";CACN=").append(trimNullString(CACN))
                .append(";BIRTHDAY=").append(trimNullString(BirthDay))
                .append(";CLIENTIP=").append(trimNullString(IP))
                .append(";")
                .toString();
    }

    /**
     * Builds W7104, which carries the current password as CURRTPWD/CURRTPWDU and the new one as
     * NEWPWD/NEWPWDU for the FBID/FAC account. Example: branchID "01" and tradeAC "234" make the
     * checksum account "01234".
     */
    public static String changeCURRPassword(String currpwd, String newpwd, String userID, String branchID, String tradeAC, String key, String verNo, String clientIP,
            String ucode, long currentTime, String productID) {

        // The telegram is a run of KEY=VALUE pairs, each introduced by ";", and it ends with a
        // final ";".
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=");
        telegram.append("W7104");// 代號
        telegram.append(";ORG=");
        telegram.append(trimNullString(mDeviceType));
        telegram.append(";VER=");
        telegram.append(trimNullString(verNo));
        telegram.append(";CLIENTIP=");
        telegram.append(trimNullString(clientIP));

        telegram.append(";UCODE=");
        telegram.append(trimNullString(ucode));// 防駭碼
        telegram.append(";TIME=");
        telegram.append(trimNullString(TPUtil.getPhoneDateTime(currentTime)));// 交易時間

        telegram.append(";PID=");
        telegram.append(trimNullString(productID)); // 產品代碼
        telegram.append(";ID="); // 身分證字號
        telegram.append(trimNullString(userID));

        telegram.append(";FBID="); // 分行
        telegram.append(trimNullString(branchID));

        telegram.append(";FAC="); // 交易帳號
        telegram.append(trimNullString(tradeAC));

        telegram.append(";CURRTPWD="); // 交易密碼
        telegram.append(trimNullString(currpwd));

        // CURRTPWDU carries the URL-encoded current password, just as NEWPWDU below carries the
        // URL-encoded new password.
        telegram.append(";CURRTPWDU="); // 交易密碼
        telegram.append(trimNullString(URLEncoder.encode(trimNullString(currpwd))));

        telegram.append(";NEWPWD="); // 新密碼
        // NEWPWD carries the raw new password. URLEncoder.encode in NEWPWDU throws on a null
        // argument, so newpwd must be non-null. The one-argument form uses the platform default
        // charset.
        telegram.append(trimNullString(newpwd));

        telegram.append(";NEWPWDU="); // URL encode新密碼
        telegram.append(trimNullString(URLEncoder.encode(newpwd)));

        telegram.append(";KEY=");
        telegram.append(trimNullString(key));

        telegram.append(";CHKCODE="); // NGTP防篡改碼  
        // CHKCODE is derived from branch plus account, the ID and the same formatted time sent as
        // TIME. It must use the same currentTime as the TIME field so both values match. Java
        // concatenation turns a null branchID or tradeAC into the text "null" before
        // trimNullString sees it, so both should be non-null here.
        telegram.append(TPUtil.getchkcode(trimNullString(branchID+tradeAC), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))));
        // The final ';' closes CHKCODE, so the result ends with ';'.
        telegram.append(";");
        return telegram.toString();

    }

    /**
     * 變更密碼電文壓製，PWDTYPE 固定帶 "N"
     */
    public static String changePassword(String pwd, String newpwd, String userID, String branchID, String tradeAC, String key, String verNo, String clientIP,
            String ucode, long currentTime, String productID, String acCode, String cpno, String mid, String pwdType, String synPwd) {

        // Forwards every argument unchanged and adds "N" as the final argument of the longer
        // overload.
        return changePassword(pwd, newpwd, userID, branchID, tradeAC, key, verNo, clientIP, ucode, currentTime, productID, acCode, cpno,
                mid, pwdType, synPwd, "N");
    }

    /**
     * 首次登入時變更密碼電文壓製 FUN=W7002
     * 
     * @param userID
     *            身份證字號
     * @param branchID
     *            分行別
     * @param tradeAC
     *            交易帳號
     * @param actype
     *            交割帳戶類別
     * @param key
     *            KEY
     * @param pwd
     *            舊密碼
     * @param newpwd
     *            新密碼
     * @param verNo
     *            應用程式版本號
     * @param ucode
     *            防駭碼
     * @param currentTime
     *            交易時間
     * @return 首次登入時變更密碼電文資料
     */
    public static String changeSUNFirstPassword(String userID, String branchID, String tradeAC,
            String actype, String key, String pwd, String newpwd, String verNo, String ucode,
            long currentTime, String productID, String acCode, String cpno, String mid, String pwdType, String synPwd) {

        // CLIENTIP comes from ACCInfo rather than a parameter, so this telegram ignores any
        // caller-side IP.
        return "FUN=W7002;ORG=" + trimNullString(mDeviceType) + ";VER=" + trimNullString(verNo) + ";"
                + "CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP()) + ";"
                + "PID=" + trimNullString(productID) + ";"
                + "UCODE=" + trimNullString(ucode) + ";"
                + "TIME=" + trimNullString(TPUtil.getPhoneDateTime(currentTime)) + ";"
                + "ID=" + trimNullString(userID) + ";"
                + "BID=" + trimNullString(branchID) + ";"
                + "AC=" + trimNullString(tradeAC) + ";"
                + "ACTYPE=" + trimNullString(actype) + ";"
                + "ACCODE=" + trimNullString(acCode) + ";"
                + "CPNO=" + trimNullString(cpno) + ";"
                + "PWD=" + trimNullString(pwd) + ";"
                + "PWDU=" + trimNullString(URLEncoder.encode(pwd)) + ";"
                + "NEWPWD=" + trimNullString(newpwd) + ";"
                + "NEWPWDU=" + trimNullString(URLEncoder.encode(newpwd)) + ";"
                + "KEY=" + trimNullString(key) + ";"
                + "MID=" + trimNullString(mid) + ";"
                + "PWDTYPE=" + trimNullString(pwdType) + ";"
                + "SYNCPWD=" + trimNullString(synPwd) + ";"
                + "CHKCODE=" + TPUtil.getchkcode(trimNullString(branchID+tradeAC), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))) + ";";


    }

    /**
     * Builds a W7018 from plain arguments. CLIENTIP, MID, KEY and CASRC are fixed empty. KEY= is
     * followed at once by the getP7 text, so the output contains "KEY=;P7=Y" or "KEY=;P7=N".
     * CHKCODE uses an empty account with userID.
     */
    public static String customW7018(String ver, String ucode,
            long currentTime, String userID, String branchID, String tradeAC, String pwd, String cacn, String cn,
            String cert, String ou, String rawdata, String sign) {
        StringBuffer telegram = new StringBuffer();
        // This telegram ends with the SIGN value and has no trailing ";", unlike the other
        // builders in this class.
        telegram.append("FUN=W7018")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";CLIENTIP=").append(trimNullString(""))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID()))
                .append(";ID=").append(trimNullString(userID))
                .append(";MID=").append("")
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(""), trimNullString(userID), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
                .append(";BID=").append(trimNullString(branchID))
                .append(";AC=").append(trimNullString(tradeAC))
                .append(";PWD=").append(trimNullString(pwd))
                .append(";PWDU=").append(trimNullString(pwd))
                .append(";KEY=").append("").append(trimNullString(getP7()))
                .append(";CASRC=").append("")
                .append(";CACN=").append(trimNullString(cacn))
                .append(";CN=").append(trimNullString(cn))
                .append(";CERT=").append(trimNullString(cert))
                .append(";OU=").append(trimNullString(ou))
                .append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
                .append(";RAWDATA=").append(trimNullString(rawdata))
                .append(";SIGN=").append(trimNullString(sign));
        return telegram.toString();
    }

    /**
     * Builds W2014 on the selected FC account for the order given by ONO, ORDERNO and STATE. It
     * does not call AddStr, so no CERT pair is sent even with CERT64 on; KEY and MKEY are added
     * directly under the same non-empty rules. PARAM reads the trade's public PARAM field.
     */
    public static String do2014(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2014")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(productID))
                .append(";ID=").append(trimNullString(userInfo.getID()))
                .append(";FBID=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getBID()))
                .append(";FAC=").append(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()))
                .append(";PWD=").append(trimNullString(userInfo.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
                .append(";ONO=").append(trimNullString(tradeInfo.getONO()))
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()))
                .append(";STATE=").append(trimNullString(tradeInfo.getSTATE()))
                .append(";PARAM=").append(trimNullString(tradeInfo.PARAM));

        // TPWD is sent only when a trade password exists. TextUtils.isEmpty treats null and ""
        // alike, so neither adds the field.
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            // The trade password is sent raw only, with no URL-encoded copy.
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }

        // getKEY() must not return null, because equals is called on it directly. KEY is omitted
        // when it is empty.
        if(!userInfo.getKEY().equals(""))
            telegram.append(";KEY=").append(trimNullString(userInfo.getKEY()));

        // MKEY from the shared UserGroup is added only when non-empty. Its getter must not return
        // null.
        if(!UserGroup.getInstance().getMKEY().equals(""))
            telegram.append(";MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY()));

        // The certificate block ends with CHKCODE over the FC account, then RAWDATA, SIGN and a
        // closing ';'.
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
            .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
            .append(";CASN=").append(trimNullString(tradeInfo.getCASN()))
            .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())))
            .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectFCUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
            .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode tp電文內容
            .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA()))
            .append(";");
        return telegram.toString();

    }

    /**
     * 電子單減量
     */
    public static String doEOTradeAlter(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        // Builds W2702 on the selected EC account for the order given by ONO and ORDERNO, with
        // SUBVOL from getSubvol(). EBID, EAC and SUBVOL are appended without trimNullString, and
        // there is no PARAM pair.
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2702")
                .append(";ORG=").append(trimNullString(mDeviceType))
                .append(";VER=").append(trimNullString(ver))
                .append(";APNAME=").append(trimNullString(appName))
                .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
                .append(";UCODE=").append(trimNullString(ucode))
                .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
                .append(";PID=").append(trimNullString(productID))
                .append(";ID=").append(trimNullString(userInfo.getID()))
                .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
                .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
                .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
                .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號
                .append(";PWD=").append(trimNullString(userInfo.getPWD()))
                .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
                .append(trimNullString(getP7()))
                .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
                .append(";SUBVOL=").append(tradeInfo.getSubvol());
        // TPWD is optional, just as in the other trade telegrams.
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        // The AddStr output is inserted before the certificate block. The position follows the
        // order the other EO builders use.
        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
                .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
                .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
                .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
                .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
                .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
                .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
                .append(";");
        return telegram.toString();
    }
    
    /**
     * 電子單改價
     */
    public static String doEOTradeChange(UserInfo userInfo, TradeInfo tradeInfo,
        String ver, String ucode, long currentTime, String productID) {
        // Builds W2703 on the EC account. EORCN is fixed at ROD, and the EORDERPRICE, ETOUCH and
        // DAYTRADE values come from the trade without trimNullString. PARAM reads the trade's
        // public field.
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2703")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";PID=").append(trimNullString(productID))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";EORDERPRICE1=").append(tradeInfo.getEORDERPRICE1())
        .append(";EORDERPRICE2=").append(tradeInfo.getEORDERPRICE2())
        .append(";EORDERPRICE3=").append(tradeInfo.getEORDERPRICE3())
        .append(";EORCN=").append("ROD")
        .append(";DAYTRADE=").append(tradeInfo.getDAYTRADE())
        .append(";ETOUCH1=").append(tradeInfo.getETOUCH1())
        .append(";ETOUCH2=").append(tradeInfo.getETOUCH2())
        .append(";ETOUCH3=").append(tradeInfo.getETOUCH3())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())) // 委託書編號   
        .append(";KEY=").append(trimNullString(userInfo.getKEY()))
        .append(";PARAM=").append(trimNullString(tradeInfo.PARAM));
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        // Here the AddStr fragment sits between TPWD and CHKCODE, and the certificate pairs come
        // after CHKCODE. W2701 and W2702 use the reverse order.
        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        // CHKCODE uses the selected electronic-order account, the same one sent as EAC, as the
        // other EO builders do.
        telegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))));
        // This repeats the getP7 text and CASRC already appended above, and it adds CERT and
        // CALEN, which the other EO telegrams do not send.
        telegram.append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";CERT=").append(trimNullString(tradeInfo.getCERT64()))
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }
    
    /**
     * 電子單刪單
     */
    public static String doEOTradeDelete(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        // Builds W2701 on the EC account. Compared with W2702 it has no SUBVOL, and ORDERNO
        // follows CASRC instead of ONO.
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W2701")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";PID=").append(trimNullString(productID))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";ONO=").append(trimNullString(tradeInfo.getONO())) // 電子單下單回覆之交易序號
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO())); // 委託書編號
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        telegram.append(AddStr(0,userInfo,tradeInfo));
        // The certificate block matches W2702: CN, CACN, CASN and the encoded OU, then CHKCODE
        // over the EC account.
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }
    
    
    /**
     * 電子單下單
     */
    public static String doEOTradeNew(UserInfo userInfo, TradeInfo tradeInfo,
            String ver, String ucode, long currentTime, String productID) {
        // Builds W1701, a new electronic order on the EC account. DATE comes from getSDate()
        // without trimNullString, and EORCN is always ROD. PARAM is ACCInfo's APSOURCE rather than
        // the trade's PARAM field that W2703 uses.
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W1701")
        .append(";ORG=").append(trimNullString(mDeviceType))
        .append(";VER=").append(trimNullString(ver))
        .append(";APNAME=").append(trimNullString(appName))
        .append(";CLIENTIP=").append(trimNullString(userInfo.getIP()))
        .append(";PID=").append(trimNullString(productID))
        .append(";UCODE=").append(trimNullString(ucode))
        .append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(currentTime)))
        .append(";ID=").append(trimNullString(userInfo.getID()))
        .append(";PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE()))
        .append(";EBID=").append(userInfo.getSelectECUserDetailInfo().getBID())
        .append(";EAC=").append(userInfo.getSelectECUserDetailInfo().getAC())
        .append(";EMARK=").append(trimNullString(tradeInfo.getMARK()))
        .append(";ESTOCKID=").append(trimNullString(tradeInfo.getStockID()))
        .append(";DATE=").append(tradeInfo.getSDate())
        .append(";VOL=").append(trimNullString(tradeInfo.getVol()))
        .append(";BS=").append(trimNullString(tradeInfo.getBS()))
        .append(";PWD=").append(trimNullString(userInfo.getPWD()))
        .append(";PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD())))
        .append(trimNullString(getP7()))
        .append(";CASRC=").append(trimNullString(userInfo.getCATYPE()))
        .append(";EORDERPRICE1=").append(tradeInfo.getEORDERPRICE1())
        .append(";EORDERPRICE2=").append(tradeInfo.getEORDERPRICE2())
        .append(";EORDERPRICE3=").append(tradeInfo.getEORDERPRICE3())
        .append(";EORCN=").append("ROD")
        .append(";DAYTRADE=").append(tradeInfo.getDAYTRADE())
        .append(";ETOUCH1=").append(tradeInfo.getETOUCH1())
        .append(";ETOUCH2=").append(tradeInfo.getETOUCH2())
        .append(";ETOUCH3=").append(tradeInfo.getETOUCH3());
        
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            telegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        
        // EOTRADE, STPRICE and CAPU are sent only when non-empty. Their getters must not return
        // null, since equals is called on them directly.
        if(!tradeInfo.getEOTRADE().equals(""))
            telegram.append(";EOTRADE=").append(tradeInfo.getEOTRADE());
        
        if(!tradeInfo.getSTPRICE().equals(""))
            telegram.append(";STPRICE=").append(tradeInfo.getSTPRICE());
        
        if(!tradeInfo.getCAPU().equals(""))
            telegram.append(";CAPU=").append(tradeInfo.getCAPU());

        telegram.append(AddStr(0,userInfo,tradeInfo));
        
        telegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()))
        .append(";CACN=").append(trimNullString(tradeInfo.getCACN()))
        .append(";CASN=").append(trimNullString(tradeInfo.getCASN())) // CA憑證序號
        .append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU()))) // CA憑證OU文字
        .append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(currentTime))))
        .append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData())) // encode後的電文內容
        .append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())) // 簽名編碼
        .append(";");
        return telegram.toString();
    }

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
		// The PairedDevice argument is written as PID.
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
		// OTRADE and the TOUCH* values below skip trimNullString, so a null getter result would
		// appear as "null".
		sb.append(";OTRADE=").append(tradeInfo.getOTRADE());

		sb.append(";STOCKID=").append(trimNullString(tradeInfo.getStockID()));
		sb.append(";MPRICE=").append(trimNullString(tradeInfo.MPRICE));
		sb.append(";BS=").append(trimNullString(tradeInfo.getBS()));
		sb.append(";DATE=").append(trimNullString(tradeInfo.getFODATE()));
		// STPRICE and CAPU are appended as returned; unlike the neighbouring date and price pairs,
		// they are not trimmed.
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

		// FMARKET follows MOVEPOINT or, for types 2 and 9, LOW. For example, type "1" gives
		// "...;MOVEPOINT=m;FMARKET=f". fMarket is a public field read without trimming.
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

		return sb.toString();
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
		// SUBVOL comes from getSubvol() and is not trimmed.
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
		// Builds W2013 to change the price of an FC order: the ONO/ORDERNO pair plus MID, ORCN and
		// ORDERPRICE, with the trade's PARAM field trimmed.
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
		// ORCN and ORDERPRICE both come from the trade and are null-trimmed.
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
		// Builds W2011 for the FC order given by ONO and ORDERNO. It matches W2012 except that it
		// adds MID and has no SUBVOL. getTPpwd() must be non-null because of the equals test.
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
		// Delegates with false, so W1011 formats TIME with getPhoneDateTime(nowTime, false) and
		// sends FMODE=N.
		return doFOTradeNew(userInfo, tradeInfo, version, UCode, nowTime, PairedDevice, false);
	}

	// W9801 複委託
	public static String doGDOEX(UserInfo userInfo, TradeInfo tradeInfo, String version, String UCode, long nowTime, String PairedDevice) {

		// Builds W9801 on the selected GC account with GCURR and MARK, then AMT and the
		// trade-password pairs. Example: trade password "tp" with getCURRTPWD() == 1 adds
		// ";CURRTPWD=tp;CURRTPWDU=tp;TPWD=tp" before the AddStr fragment; with any other setting
		// only ";TPWD=tp" is added.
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
		// GCURR comes from getCURR(); PARAM below is the trade's getPARAM().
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
			// The literal is used as is whenever the flag is "Y", whatever getAMT() holds.
			sb.append(";AMT=").append("99999999999999");
		} else {
			sb.append(";AMT=").append(trimNullString(tradeInfo.getAMT()));
		}
		// CURRTPWD and its URL-encoded copy are sent only when a trade password exists and the
		// CURRTPWD parameter equals 1. TPWD below depends only on the password being non-empty.
		if (!TextUtils.isEmpty(tradeInfo.getTPpwd())
				&& TPParameters.getInstance().getCURRTPWD() == 1) {
			sb.append(";CURRTPWD=").append(trimNullString(tradeInfo.getTPpwd()));
			// This encoded copy is not wrapped in trimNullString, but the isEmpty test above
			// guarantees a non-null password. For example, "a&b" becomes "a%26b".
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

		// Builds W9802 on the GC account for the order given by ONO and ORDERNO; it has no
		// GSTOCKID, AMT or PARAM. CURRTPWD follows the W9801 rule, and TPWD also needs getTPWD()
		// == 1.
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

		// ONO and ORDERNO identify the existing order; no volume or price is sent.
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
		// PARAM is ACCInfo's APSOURCE here. The change and delete forms send no PARAM.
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
		// TOUCH, MARK, SMARK, the currency pairs, AON and GTC are all null-trimmed trade values.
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
		// MID is the first user's ID. In this layout CASRC and PARAM come before the FC account.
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

		// Example: trade password "tp" sends ";CURRTPWD=tp" before this fragment when getTPWD() is
		// 0, ";TPWD=tp" after it when it is 1, and neither when it is 2.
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
		// PARAM is the trade's getPARAM() and is placed before the EC account pairs.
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

    /**
     * Builds W7802 on the selected EC account for the order given by ONO and ORDERNO. getTPWD() ==
     * 0 sends CURRTPWD and CURRTPWDU before AddStr, and 1 sends TPWD after it. Both tests use
     * TextUtils.isEmpty, so a null trade password is skipped here, unlike doNewEDO. The VER pair
     * takes the OSVER argument.
     */
    public static String doNewEDS(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W7802;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";EBID=").append(trimNullString(info.getSelectECUserDetailInfo().getBID()));
        adminTelegram.append(";EAC=").append(trimNullString(info.getSelectECUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(trimNullString(getP7()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));

        if (!TextUtils.isEmpty(tradeInfo.getTPpwd()) && TPParameters.getInstance().getTPWD() == 0) {
            // The key and the '=' are appended separately, which gives the same "CURRTPWD=value"
            // text as elsewhere.
            adminTelegram.append(";CURRTPWD").append("=").append(trimNullString(tradeInfo.getTPpwd()));
            adminTelegram.append(";CURRTPWDU").append("=").append(trimNullString(URLEncoder.encode(tradeInfo.getTPpwd())));
        }

        adminTelegram.append(AddStr(0, info, tradeInfo));

        if (!TextUtils.isEmpty(tradeInfo.getTPpwd()) && TPParameters.getInstance().getTPWD() == 1) {
            adminTelegram.append(";TPWD").append("=").append(trimNullString(tradeInfo.getTPpwd()));
        }

        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectECUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    /**
     * Builds W2002 on the selected SC account. VOL carries getOriginalVol() and SUBVOL carries
     * getVol(). PARAM is the trade's public field, and TPWD is optional.
     */
    public static String doTradeAlter(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2002;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";VOL=").append(trimNullString(tradeInfo.getOriginalVol()));
        adminTelegram.append(";SUBVOL=").append(trimNullString(tradeInfo.getVol()));
        adminTelegram.append(";TRADEUNIT=").append(trimNullString(tradeInfo.getUnit()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        adminTelegram.append(";PARAM=").append(trimNullString(tradeInfo.PARAM));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        // getP7's ";P7=Y" or ";P7=N" follows the CN value directly, ending CN and adding P7 before
        // CACN.
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID())).append(trimNullString(getP7()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");

        return adminTelegram.toString();
    }

    /**
     * Builds W2003 on the SC account. OLDPRICE is getPrice() and ORDERPRICE is getORDERPRICE().
     * MID comes from the argument. P7 and CASRC follow the AddStr fragment, and CALEN is included.
     */
    public static String doTradeAlterPrice(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID, String MID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2003;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";MID=").append(trimNullString(MID));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";OLDPRICE=").append(trimNullString(tradeInfo.getPrice()));
        adminTelegram.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getORDERPRICE()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        // Here getP7 follows the AddStr fragment, which never ends with ';'. P7 therefore closes
        // the last AddStr pair, or the TPWD or ORDERNO pair when AddStr adds nothing.
        adminTelegram.append(trimNullString(getP7()));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CALEN=").append(trimNullString(String.valueOf(ACCInfo.getInstance().getCA_KEY_SIZE())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    /**
     * Builds W2001 on the SC account. The volume pairs match W2002, but CASRC comes right after
     * PWDU and there is no PARAM.
     */
    public static String doTradeDelete(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2001;ORG=").append(trimNullString(mDeviceType));
        adminTelegram.append(";VER=").append(trimNullString(OSVER));
        adminTelegram.append(";APNAME=").append(trimNullString(appName));
        adminTelegram.append(";CLIENTIP=").append(trimNullString(info.getIP()));
        adminTelegram.append(";PID=").append(trimNullString(PID));
        adminTelegram.append(";UCODE=").append(trimNullString(UCODE));
        adminTelegram.append(";TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal)));
        adminTelegram.append(";ID=").append(trimNullString(info.getID()));
        adminTelegram.append(";BID=").append(trimNullString(info.getSelectSCUserDetailInfo().getBID()));
        adminTelegram.append(";AC=").append(trimNullString(info.getSelectSCUserDetailInfo().getAC()));
        adminTelegram.append(";PWD=").append(trimNullString(info.getPWD()));
        adminTelegram.append(";PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD())));
        adminTelegram.append(";CASRC=").append(trimNullString(info.getCATYPE()));
        adminTelegram.append(";STKID=").append(trimNullString(tradeInfo.getStockID()));
        adminTelegram.append(";VOL=").append(trimNullString(tradeInfo.getOriginalVol()));
        adminTelegram.append(";SUBVOL=").append(trimNullString(tradeInfo.getVol()));
        adminTelegram.append(";TRADEUNIT=").append(trimNullString(tradeInfo.getUnit()));
        adminTelegram.append(";ONO=").append(trimNullString(tradeInfo.getONO()));
        adminTelegram.append(";ORDERNO=").append(trimNullString(tradeInfo.getORDERNO()));
        if (!TextUtils.isEmpty(tradeInfo.getTPpwd())) {
            adminTelegram.append(";TPWD=").append(trimNullString(tradeInfo.getTPpwd()));
        }
        adminTelegram.append(AddStr(0, info, tradeInfo));
        adminTelegram.append(";CN=").append(trimNullString(tradeInfo.getCertID())).append(trimNullString(getP7()));
        adminTelegram.append(";CACN=").append(trimNullString(tradeInfo.getCACN()));
        adminTelegram.append(";CASN=").append(trimNullString(tradeInfo.getCASN()));
        adminTelegram.append(";OU=").append(trimNullString(URLEncoder.encode(tradeInfo.getOU())));
        adminTelegram.append(";CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectSCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal))));
        adminTelegram.append(";RAWDATA=").append(trimNullString(tradeInfo.getRawData()));
        adminTelegram.append(";SIGN=").append(trimNullString(tradeInfo.getSignCA())).append(";");
        return adminTelegram.toString();
    }

    /**
     * Delegates with false, so W1001 uses getPhoneDateTime(TimeLocal, false) for TIME and sends
     * FMODE=N.
     */
    public static String doTradeNew(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        return doTradeNew(info, tradeInfo, OSVER, UCODE, TimeLocal, PID, false);
    }

    /**
     * Builds W2802, a query on the selected FC account for STOCKID and DATE. KEY and MKEY are
     * optional, each closed by ';', and CHKCODE is last. No P7, certificate or signature pairs are
     * included, and the FC detail must be non-null.
     */
    public static String get2802(UserInfo info, TradeInfo tradeInfo, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer adminTelegram = new StringBuffer();

        adminTelegram.append("FUN=W2802;");
        adminTelegram.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        adminTelegram.append("VER=").append(trimNullString(OSVER)).append(";");
        adminTelegram.append("CLIENTIP=").append(trimNullString(info.getIP())).append(";");
        adminTelegram.append("UCODE=").append(trimNullString(UCODE)).append(";");
        adminTelegram.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        adminTelegram.append("PID=").append(trimNullString(PID)).append(";");
        adminTelegram.append("ID=").append(trimNullString(info.getID())).append(";");
        adminTelegram.append("FBID=").append(trimNullString(info.getSelectFCUserDetailInfo().getBID())).append(";");
        adminTelegram.append("FAC=").append(trimNullString(info.getSelectFCUserDetailInfo().getAC())).append(";");
        adminTelegram.append("PWD=").append(trimNullString(info.getPWD())).append(";");
        adminTelegram.append("PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD()))).append(";");
        adminTelegram.append("STOCKID=").append(trimNullString(tradeInfo.getStockID())).append(";");
        adminTelegram.append("DATE=").append(trimNullString(tradeInfo.getFODATE())).append(";");
        if (!info.getKEY().equals("")) {
            adminTelegram.append("KEY=").append(trimNullString(info.getKEY())).append(";");
        }
        if (!UserGroup.getInstance().getMKEY().equals("")) {
            adminTelegram.append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY())).append(";");
        }
        // CHKCODE uses the FC account sent as FAC and the time text sent as TIME.
        adminTelegram.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(info.getSelectFCUserDetailInfo().getAC()), trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return adminTelegram.toString();
    }

    /**
     * Builds W4004 from user 0 in UserGroup. That user must exist, because getUser(0) is
     * dereferenced without the check getMainUserId makes. ID and PWD are appended untrimmed, with
     * no PWDU, TIME or CHKCODE.
     */
    public static String getA8Trust() {
        StringBuffer telegram = new StringBuffer();
        telegram.append("FUN=W4004;");
        telegram.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        telegram.append("ID=").append(UserGroup.getInstance().getUser(0).getID()).append(";");
        telegram.append("PWD=").append(UserGroup.getInstance().getUser(0).getPWD()).append(";");
        // NEWPAGE is a fixed Y pair and ends the message.
        telegram.append("NEWPAGE=Y;");
        return telegram.toString();
    }


    /**
     * Builds W0002 for one user ID, with no password, PID or CHKCODE. VER is appended without
     * trimNullString.
     */
    public static String getAccounts(String userId, String OSVER, String UCODE, long TimeLocal) {
        StringBuffer tradeInquiry = new StringBuffer();
        tradeInquiry.append("FUN=W0002;");
        tradeInquiry.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        tradeInquiry.append("VER=").append(OSVER).append(";");
        tradeInquiry.append("UCODE=").append(trimNullString(UCODE)).append(";");
        tradeInquiry.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        tradeInquiry.append("ID=").append(trimNullString(userId)).append(";");
        return tradeInquiry.toString();
    }

    /**
     * Chooses among three forms. GETCA_VER is tested for "PLS" first, so it must be non-null; that
     * form sends ID and a PWD passed through TransPWD. Otherwise ACCInfo's CAEX flag selects
     * GETCAEX with VER, and if neither applies only ID is sent. Example with CAEX off:
     * "FUN=GETCA;ORG=GPHONE;ID=u;".
     */
    public static String getCA(String userId, String pwd, String GETCA_VER, String OSVER) {
        StringBuffer GETCAReq = new StringBuffer();

        if (GETCA_VER.equals("PLS"))
        {
            GETCAReq.append("FUN=GETCA;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId)).append(";");
            GETCAReq.append("PWD=").append(TransPWD(pwd));
        } else if (ACCInfo.getInstance().getCAEX())
        {
            GETCAReq.append("FUN=GETCAEX;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId)).append(";");
            GETCAReq.append("VER=").append(trimNullString(OSVER));
        }else {
            GETCAReq.append("FUN=GETCA;");
            GETCAReq.append("ORG=").append(trimNullString(mDeviceType)).append(";");
            GETCAReq.append("ID=").append(trimNullString(userId));
        }

        // Each branch stops without a separator, so this one ';' closes whichever pair came last.
        GETCAReq.append(";");
        return GETCAReq.toString();
    }

    public static String getDeviceType() {
        return mDeviceType;
    }

    /**
     * Builds W6701 for the selected EC account and an EMARK. OSVER carries the device code and ORG
     * repeats it. EBID, EAC and EMARK are appended without trimNullString, and CHKCODE uses the EC
     * account.
     */
    public static String getEOItems(UserInfo userInfo, String EMARK, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuffer QUERYEO = new StringBuffer();
        QUERYEO.append("FUN=W6701;");
        QUERYEO.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        QUERYEO.append("VER=").append(trimNullString(OSVER)).append(";");
        QUERYEO.append("CLIENTIP=").append(trimNullString(userInfo.getIP())).append(";");
        QUERYEO.append("UCODE=").append(trimNullString(UCODE)).append(";");
        QUERYEO.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        QUERYEO.append("PID=").append(trimNullString(PID)).append(";");
        QUERYEO.append("ID=").append(trimNullString(userInfo.getID())).append(";");
        QUERYEO.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        QUERYEO.append("EBID=").append(userInfo.getSelectECUserDetailInfo().getBID()).append(";");
        QUERYEO.append("EAC=").append(userInfo.getSelectECUserDetailInfo().getAC()).append(";");
        QUERYEO.append("EMARK=").append(EMARK).append(";");
        QUERYEO.append("PWD=").append(trimNullString(userInfo.getPWD())).append(";");
        QUERYEO.append("PWDU=").append(trimNullString(URLEncoder.encode(userInfo.getPWD()))).append(";");
        QUERYEO.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(userInfo.getSelectECUserDetailInfo().getAC()), trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return QUERYEO.toString();
    }


    /**
     * Passes true, so the result ends with UTF8=Y unless the early return for empty input applies.
     */
    public static String getFQS(String sRoute, Map<String, String> paramMap) {
        return getFQS(sRoute, paramMap, true);
    }

    /**
     * Puts three values in a HashMap for route SpStkTxInfo. HashMap iteration order is
     * unspecified, so the three pairs may come in any order, e.g.
     * "FUN=GFQS;QS=SpStkTxInfo;mid=m;sid=s;tt_type=t;UTF8=Y". A null value becomes an empty pair.
     * The map is never empty, so the early return is not reached.
     */
    public static String getFQSSpStkTxInfo(String sid, String mid, String tt_type) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("sid", sid);
        paramMap.put("mid", mid);
        paramMap.put("tt_type", tt_type);
        return TPTelegram.getFQS("SpStkTxInfo", paramMap);
    }

    /**
     * Returns user 0's ID from UserGroup, or "" when there is no such user or its ID is null.
     * Builders can therefore append the result for MID without further checks.
     */
    private static String getMainUserId() {
        UserInfo user = UserGroup.getInstance().getUser(0);
        String userId = "";
        if (user != null) {
            userId = user.getID();
        }
        if (userId == null) {
            userId = "";
        }
        return userId;
    }


    /**
     * Returns ";P7=Y" when TPParameters.getP7() is 1 and ";P7=N" for any other value. The leading
     * ';' is why builders append it straight after a value, with no separator of their own.
     */
    private static String getP7() {
        StringBuffer p7 = new StringBuffer();
        if (TPParameters.getInstance().getP7() == 1) {
            p7.append(";P7=");
            p7.append("Y");
        } else {
            p7.append(";P7=");
            p7.append("N");
        }
        return p7.toString();
    }

    /**
     * Builds W9906 with REPTYPE, STKID, IDX and the COUNT argument under the key COUNTS. KEY and
     * MKEY are optional. CHKCODE uses an empty account because no BID or AC is sent.
     */
    public static String getPDFList(UserInfo userInfo, String REPTYPE, String STKID, String IDX, String COUNT, String OSVER, String UCODE, long TimeLocal, String PID) {
        StringBuilder qryWithData = new StringBuilder();
        qryWithData.append("FUN=W9906").append(";");
        qryWithData.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        qryWithData.append("VER=").append(trimNullString(OSVER)).append(";");
        qryWithData.append("CLIENTIP=").append(trimNullString(userInfo.getIP())).append(";");
        qryWithData.append("UCODE=").append(trimNullString(UCODE)).append(";");
        qryWithData.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(TimeLocal))).append(";");
        qryWithData.append("PID=").append(trimNullString(PID)).append(";");
        qryWithData.append("ID=").append(trimNullString(userInfo.getID())).append(";");
        qryWithData.append("REPTYPE=").append(trimNullString(REPTYPE)).append(";");
        qryWithData.append("STKID=").append(trimNullString(STKID)).append(";");
        qryWithData.append("IDX=").append(trimNullString(IDX)).append(";");
        qryWithData.append("COUNTS=").append(trimNullString(COUNT)).append(";");
        if (!userInfo.getKEY().equals("")) {
            qryWithData.append("KEY=").append(trimNullString(userInfo.getKEY())).append(";");
        }
        if (!UserGroup.getInstance().getMKEY().equals("")) {
            qryWithData.append("MKEY=").append(trimNullString(UserGroup.getInstance().getMKEY())).append(";");
        }
        qryWithData.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(userInfo.getID()), trimNullString(TPUtil.getPhoneDateTime(TimeLocal)))).append(";");
        return qryWithData.toString();
    }

    /**
     * Returns appName, which is "" until setPackageName has been called.
     */
    public static String getPackageName() {
        return appName;
    }
	static {
		// Static initializers run in textual order, so this block runs after the field
		// initializers and sets the same values. appName starts as "" and mDeviceType as "GPHONE"
		// either way.
		appName = "";
		mDeviceType = "GPHONE";
	}

	/**
	 * Example: branchType "F", branchID "01" and account "234" add "FBID=01;FAC=234;" after ORG.
	 * branchType "NO" adds nothing, yet CHKCODE still receives account as given, untrimmed.
	 */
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
	 * ID, PWD, PWDU and the CHKCODE ID all come from info. The
	 * ip argument goes into UCODE, and CLIENTIP comes from info.
	 */
	public static String getUserInfo(UserInfo info,String ip,long initTime,String version){
		// Unlike getW4001 and getWARN, this builder null-checks the SC and GC details, so a user
		// with neither selected sends empty BID, AC, GBID and GAC instead of throwing. CHKCODE
		// uses an empty account.
		StringBuilder sb = new StringBuilder();
		sb.append("FUN=WMLS;")
			.append("ORG=").append(trimNullString(TPTelegram.mDeviceType)).append(";")
			.append("VER=").append(trimNullString(version)).append(";")
			.append("PID=").append(trimNullString(ACCInfo.getInstance().getTPProdID())).append(";")
			.append("CLIENTIP=").append(trimNullString(info.getIP())).append(";")
			.append("UCODE=").append(trimNullString(ip)).append(";")
			.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(initTime))).append(";")
			.append("ID=").append(trimNullString(info.getID())).append(";")
			.append("BID=").append(trimNullString((info.getSelectSCUserDetailInfo() != null) ? info.getSelectSCUserDetailInfo().getBID() : "")).append(";")
			.append("AC=").append(trimNullString((info.getSelectSCUserDetailInfo()!=null)? info.getSelectSCUserDetailInfo().getAC():"")).append(";")
			.append("GBID=").append(trimNullString((info.getSelectGCUserDetailInfo() != null) ? info.getSelectGCUserDetailInfo().getBID(): "")).append(";")
			.append("GAC=").append(trimNullString((info.getSelectGCUserDetailInfo()!=null)? info.getSelectGCUserDetailInfo().getAC():"")).append(";")
			.append("PWD=").append(trimNullString(info.getPWD())).append(";")
			.append("PWDU=").append(trimNullString(URLEncoder.encode(info.getPWD()))).append(";")
			.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(info.getID()), trimNullString(TPUtil.getPhoneDateTime(initTime)))).append(";");
		 
		return sb.toString();
	}

	/**
	 * Builds W4001 from the selected SC account and a TradeInfo. OPTYPE, KEY and MKEY are the
	 * optional pairs; every other pair is always present. The message ends with CHKCODE and ';'.
	 */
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
		// trimNullString never returns null, so this test always passes and PWDU is URL-encoded
		// from getPWD(). A null password therefore throws in encode.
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
		// Builds W9904. The CA password comes from info.getCAPWD() here, whereas getW9905 takes it
		// as an argument.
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
		// CAPWD is sent unencoded, so a ';' in it would split the pair.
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

	/**
	 * KEY is optional and MKEY is absent. CHKCODE uses an empty account with the user's ID, and
	 * the result ends with ';'.
	 */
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
		// CAPWD is inserted between ID and PWD and is not encoded; a null CAPWD gives an empty
		// pair.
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

		// STKID is the only order-specific value. KEY and MKEY are optional, and the message ends
		// with CHKCODE and ';'.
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
		// As in getW4001, the null test cannot fail, so encode always runs on getPWD().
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

		// Builds WARNF with two sets of DATE, STPRICE and CAPU values. STKID is taken from the id
		// argument, and MID is the first user's ID.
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

		
		// The result has no closing ';' and ends with the MYDATA value.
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
		// Builds W7003 for an ID login. PARAM is ACCInfo's APSOURCE, VAR is its VAR value, and
		// CHKCODE uses an empty account with userID and the time text sent as TIME.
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
		// PARAM sits between ID and PWD in this layout.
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

	
	/**
	 * The sixteen-argument login receives "" for mid, mkey and subActType, so MID, MKEY and
	 * SUBACTYPE go out empty. time fills its long slot, and the other values fill its String slots
	 * in order.
	 */
	public static String login(String sign, String sign1, String version,
					String proVersion, String cliPro, String clientIP, String ucode,
					String devType, String devID, String trans, long time, String userID,
					String pwd)
	{
		// Shorter form that passes empty strings for the last three parameters of the full login
		// overload.
		return TPTelegram.login(sign, sign1, version, proVersion, cliPro, clientIP, ucode, devType, devID, trans, time, userID, pwd, "", "", "");
	}

    // 帳號登入
    public static String login7005_AC(String bidList, String acList, String pwdList, String version, String ucode, long time, String pid) {
        // The index is fixed at 0, so the first entry of each list always fills the unsuffixed
        // BID, AC and PWD fields.
        int index = 0;

        // 處理多筆資料
        String[] bidArray = bidList.split(";");
        // Example: bidList "01;02", acList "111;222" and pwdList "a;b" give BID=01, AC=111 and
        // PWD=a, then BID1=02, AC1=222 and PWD1 from TransPWD("b"). acList and pwdList need at
        // least as many entries as bidList, or indexing throws. Entries past the fifth are
        // ignored.
        String[] acArray = acList.split(";");
        String[] pwdArray = pwdList.split(";");
        // end 處理多筆資料

        // 組 7005 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7005").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        // CLIENTIP is ACCInfo's phone IP; this builder takes no IP argument.
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("BID=").append(bidArray[index]).append(";");
        sb.append("AC=").append(acArray[index]).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("PWD=").append(pwdArray[index]).append(";");
        // PWD carries the first password as given and PWDU its URL-encoded form;
        // URLEncoder.encode(String) uses the platform default charset and turns a space into "+",
        // so "a b&c" is sent as "a+b%26c".
        sb.append("PWDU=").append(URLEncoder.encode(pwdArray[index])).append(";");

        // 多组卡号密码
        if (bidArray.length > 1) {
            // Each numbered block uses the same index for bid, ac and pwd, so entry n of each list
            // belongs together.
            sb.append("BID1=").append(bidArray[1]).append(";");
            sb.append("AC1=").append(acArray[1]).append(";");
            // The extra passwords go through TransPWD for PWDn, while the first password above is
            // appended unchanged.
            sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
            sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
        }
        if (bidArray.length > 2) {
            sb.append("BID2=").append(bidArray[2]).append(";");
            sb.append("AC2=").append(acArray[2]).append(";");
            sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
            sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
        }
        if (bidArray.length > 3) {
            sb.append("BID3=").append(bidArray[3]).append(";");
            sb.append("AC3=").append(acArray[3]).append(";");
            sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
            sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
        }
        if (bidArray.length > 4) {
            sb.append("BID4=").append(bidArray[4]).append(";");
            sb.append("AC4=").append(acArray[4]).append(";");
            sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
            sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
        }
        // end 多组卡号密码

        // 單一分公司、多組帳號時以 ID1~ID4 送出
        if (ACCInfo.getInstance().Login_7005_Mode == 1) {
            // This block runs only with a single branch and several accounts, so the BID1 to BID4
            // blocks above have been skipped and PWD1 to PWD4 are not written twice.
            if (!ACCInfo.getInstance().isLOGIN_COMBINE_ACCOUNT_ID() && bidArray.length == 1 && acArray.length > 1) {
                if (acArray.length > 1) {
                    sb.append("ID1=").append(acArray[1]).append(";");
                    sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
                    sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
                }
                if (acArray.length > 2) {
                    sb.append("ID2=").append(acArray[2]).append(";");
                    sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
                    sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
                }
                if (acArray.length > 3) {
                    sb.append("ID3=").append(acArray[3]).append(";");
                    sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
                    sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
                }
                if (acArray.length > 4) {
                    sb.append("ID4=").append(acArray[4]).append(";");
                    sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
                    sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
                }
            }
        }

        // VAR follows the numbered account blocks and precedes CHKCODE.
        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        // CHKCODE uses the first account, an empty second argument and the same formatted time as
        // the TIME field, so changing either the time or the account source here must match TIME
        // and AC.
        sb.append("CHKCODE=").append(TPUtil.getchkcode(acArray[index], "", trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    // ID登入
    public static String login7005_ID(String idList, String pwdList, String version, String ucode, long time, String pid, String pwdTypeList) {
        int index = 0;

        // 處理多筆資料
        String[] idArray = idList.split(";");
        String[] pwdArray = pwdList.split(";");
        String[] pwdTypeArray = pwdTypeList.split(";");
        // end 處理多筆資料

        // 組 7005 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7005").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("ID=").append(idArray[index]).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("PWD=").append(pwdArray[index]).append(";");
        sb.append("PWDU=").append(URLEncoder.encode(pwdArray[index])).append(";");
        // "".split(";") still yields one empty element, so the isEmpty check is what keeps PWDTYPE
        // out for an empty list; a null pwdTypeList already throws at the split above.
        if (!TextUtils.isEmpty(pwdTypeList) && pwdTypeArray.length > 0) sb.append("PWDTYPE=").append(pwdTypeArray[index]).append(";"); // 密碼類型

        // 多組卡號密碼
        if (idArray.length > 1) {
            sb.append("ID1=").append(idArray[1]).append(";");
            sb.append("PWD1=").append(TransPWD(pwdArray[1])).append(";");
            sb.append("PWD1U=").append(URLEncoder.encode(pwdArray[1])).append(";");
            // Each PWDTYPEn is added only when that many types were supplied, so a shorter type
            // list just omits the later types.
            if (pwdTypeArray.length > 1) sb.append("PWDTYPE1=").append(pwdTypeArray[1]).append(";"); // 密碼類型
        }
        if (idArray.length > 2) {
            sb.append("ID2=").append(idArray[2]).append(";");
            sb.append("PWD2=").append(TransPWD(pwdArray[2])).append(";");
            sb.append("PWD2U=").append(URLEncoder.encode(pwdArray[2])).append(";");
            if (pwdTypeArray.length > 2) sb.append("PWDTYPE2=").append(pwdTypeArray[2]).append(";"); // 密碼類型
        }
        if (idArray.length > 3) {
            sb.append("ID3=").append(idArray[3]).append(";");
            sb.append("PWD3=").append(TransPWD(pwdArray[3])).append(";");
            sb.append("PWD3U=").append(URLEncoder.encode(pwdArray[3])).append(";");
            if (pwdTypeArray.length > 3) sb.append("PWDTYPE3=").append(pwdTypeArray[3]).append(";"); // 密碼類型
        }
        if (idArray.length > 4) {
            sb.append("ID4=").append(idArray[4]).append(";");
            sb.append("PWD4=").append(TransPWD(pwdArray[4])).append(";");
            sb.append("PWD4U=").append(URLEncoder.encode(pwdArray[4])).append(";");
            if (pwdTypeArray.length > 4) sb.append("PWDTYPE4=").append(pwdTypeArray[4]).append(";"); // 密碼類型
        }
        // end 多組卡號密碼

        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        // The ID login passes an empty account and the first ID to the check code, mirroring the
        // AC login, which passes the account and an empty ID.
        sb.append("CHKCODE=").append(TPUtil.getchkcode("", trimNullString(idArray[index]), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    // 7006 登入
    public static String login7006_ID(String version, String pid, String ucode, long time, String mid, String id, String cac, String ctype, String pwd, String pwdType, String key) {
        // 組 7006 封包
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7006").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(ACCInfo.getInstance().getPhoneIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("MID=").append(trimNullString(mid)).append(";");
        sb.append("ID=").append(trimNullString(id)).append(";");
        sb.append("CAC=").append(trimNullString(cac)).append(";");
        sb.append("CTYPE=").append(trimNullString(ctype)).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        // PWDU is encoded from the raw pwd before trimNullString is applied, so a null pwd throws
        // here rather than being sent empty.
        sb.append("PWDU=").append(URLEncoder.encode(pwd)).append(";");
        sb.append("PWD=").append(trimNullString(pwd)).append(";");
        sb.append("PWDTYPE=").append(trimNullString(pwdType)).append(";");
        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        sb.append("KEY=").append(trimNullString(key)).append(";");
        // This telegram ends with CHKCODE and no trailing ";", unlike the other builders.
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(cac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time))));

        return sb.toString();
    }

    // 重新登入
    public static String reLogin(String version, String pid, String clientIP, String ucode, long time, String id, String bid, String ac, String key, String cASno, String cACN, String cADate) {
        StringBuffer sb = new StringBuffer();
        sb.append("FUN=W7777").append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        // appName stays empty until setPackageName has been called.
        sb.append("APNAME=").append(trimNullString(appName)).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("ID=").append(trimNullString(id)).append(";");
        sb.append("BID=").append(trimNullString(bid)).append(";");
        sb.append("AC=").append(trimNullString(ac)).append(";");
        sb.append("KEY=").append(trimNullString(key)).append(";");
        sb.append("PARAM=").append(trimNullString(ACCInfo.getInstance().getAPSOURCE())).append(";");
        sb.append("CASNO=").append(trimNullString(cASno)).append(";");
        sb.append("CACN=").append(trimNullString(cACN)).append(";");
        sb.append("CADATE=").append(trimNullString(cADate)).append(";");
        sb.append("VAR=").append(trimNullString(ACCInfo.getInstance().getVAR())).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(ac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchEOItem(UserInfo user, String mark, String stockID, String date, String version, String ucode, long time, String pid) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6702").append(";");
        // OSVER and ORG both carry the device type here.
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        // EBID, EAC, EMARK, ESTOCKID and EDATE skip trimNullString; StringBuffer appends a null as
        // the text "null".
        sb.append("EBID=").append(user.getSelectECUserDetailInfo().getBID()).append(";");
        sb.append("EAC=").append(user.getSelectECUserDetailInfo().getAC()).append(";");
        sb.append("EMARK=").append(mark).append(";");
        sb.append("ESTOCKID=").append(stockID).append(";");
        sb.append("EDATE=").append(date).append(";");
        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        // getPWD() is encoded before trimming, so a null password throws instead of producing an
        // empty PWDU.
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectECUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchGOItem(UserInfo user, String mark, String stockID, String version, String ucode, long time) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6600").append(";");
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("GBID=").append(trimNullString(user.getSelectGCUserDetailInfo().getBID())).append(";");
        sb.append("GAC=").append(trimNullString(user.getSelectGCUserDetailInfo().getAC())).append(";");
        sb.append("MARK=").append(trimNullString(mark)).append(";");
        sb.append("GSTOCKID=").append(trimNullString(stockID)).append(";");
        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectGCUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchGOItems(UserInfo user, String mark, String qStr, String version, String ucode, long time, String pid) {
        StringBuffer sb = new StringBuffer();

        sb.append("FUN=W6601").append(";");
        sb.append("OSVER=").append(trimNullString(mDeviceType)).append(";");
        sb.append("VER=").append(trimNullString(version)).append(";");
        sb.append("CLIENTIP=").append(trimNullString(user.getIP())).append(";");
        sb.append("UCODE=").append(trimNullString(ucode)).append(";");
        sb.append("TIME=").append(trimNullString(TPUtil.getPhoneDateTime(time))).append(";");
        sb.append("PID=").append(trimNullString(pid)).append(";");

        sb.append("ID=").append(trimNullString(user.getID())).append(";");
        sb.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        sb.append("GBID=").append(trimNullString(user.getSelectGCUserDetailInfo().getBID())).append(";");
        sb.append("GAC=").append(trimNullString(user.getSelectGCUserDetailInfo().getAC())).append(";");
        sb.append("MARK=").append(trimNullString(mark)).append(";");

        sb.append("PWD=").append(trimNullString(user.getPWD())).append(";");
        sb.append("PWDU=").append(trimNullString(URLEncoder.encode(user.getPWD()))).append(";");

        sb.append("QSTR=").append(trimNullString(qStr)).append(";");
        sb.append("CHKCODE=").append(TPUtil.getchkcode(trimNullString(user.getSelectGCUserDetailInfo().getAC()), trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(time)))).append(";");

        return sb.toString();
    }

    public static String searchLoan(String clientIP, String processType, String ucode, String bid, String ac, String key, String casNo, String cacn, String custName, String tradePwd, String expireDate, long neededTime, String pid) {
        // Delegates with an empty string for the final argument.
        return searchLoan(clientIP, processType, ucode, bid, ac, key, casNo, cacn, custName, tradePwd, expireDate, neededTime, pid, "");
    }

    public static String sendSUNQuestionnairesResult(String user_id, String bid, String customer_ac, String INTENSITY, String key, String version, String ucode, long needed_time, String pid, String accode, String mid) {
        // The time is formatted once so that TIME and CHKCODE use exactly the same value.
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W8001" + ";" +
                "ORG=" + trimNullString(mDeviceType) + ";" +
                "VER=" + trimNullString(version) + ";" +
                "CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP()) + ";" +
                "PID=" + trimNullString(pid) + ";" +
                "UCODE=" + trimNullString(ucode) + ";" +
                "TIME=" + trimNullString(phoneDateTime) + ";" +

                "ID=" + trimNullString(user_id) + ";" +
                "BID=" + trimNullString(bid) + ";" +
                "AC=" + trimNullString(customer_ac) + ";" +
                "ACCODE=" + trimNullString(accode) + ";" +

                "QTYPE=" + trimNullString(INTENSITY) + ";" +
                "KEY=" + trimNullString(key) + ";" +
                "MID=" + trimNullString(mid) + ";" +
                "CHKCODE=" + TPUtil.getchkcode(trimNullString(bid + customer_ac), trimNullString(user_id), trimNullString(phoneDateTime)) + ";";
    }

    // set package name
    public static void setPackageName(String name) {
        // Affects every later reLogin telegram, since APNAME is read from this static field.
        appName = name;
    }

    public static byte[] uploadPhotoByteFile(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, boolean isNew, boolean isEnd, int IMAGESIZE, int IMAGETYPE, String fileName, byte[] fileContent) {
        StringBuffer packet = new StringBuffer();
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        packet.append("FUN=APPFEX").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("NEW=").append(isNew ? "Y" : "N").append(";");
        // SIZE is written from IMAGESIZE as given; it is not derived from fileContent, so the
        // caller must keep them consistent.
        packet.append("SIZE=").append(IMAGESIZE).append(";");
        packet.append("END=").append(isEnd ? "Y" : "N").append(";");
        packet.append("OS=").append(IMAGETYPE).append(";");
        packet.append("FN=").append(fileName).append(";");

        // The text header is turned into bytes by IOUtility.readBytes, and the file bytes follow
        // directly after the ";" that ends FN, with no separator or length prefix.
        byte[] telegram = IOUtility.readBytes(packet.toString());
        // The result length is the header byte count plus fileContent.length; a null fileContent
        // throws here.
        byte[] left_telegram = new byte[telegram.length + fileContent.length];
        System.arraycopy(telegram, 0, left_telegram, 0, telegram.length);
        System.arraycopy(fileContent, 0, left_telegram, telegram.length, fileContent.length);
        telegram = left_telegram;
        return telegram;
    }

    public static String uploadPhotoFile(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, boolean isNew, boolean isEnd, int IMAGESIZE, int IMAGETYPE, String fileName, String fileContent) {
        StringBuffer packet = new StringBuffer();
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        packet.append("FUN=APPFEX").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("NEW=").append(isNew ? "Y" : "N").append(";");
        packet.append("SIZE=").append(IMAGESIZE).append(";");
        packet.append("END=").append(isEnd ? "Y" : "N").append(";");
        packet.append("OS=").append(IMAGETYPE).append(";");
        packet.append("FN=").append(fileName).append(";");
        // The text variant appends the content straight after the FN field's ";", with nothing
        // after it.
        packet.append(fileContent);

        return packet.toString();
    }

    // KYC 資料
    public static String userKYCInfo(String version, String clientIP, String ucode, long neededTime, String pid, String user_id, String CSKEY, String PWD, String key) {
        String phoneDateTime = TPUtil.getPhoneDateTime(neededTime);
        StringBuffer packet = new StringBuffer();
        packet.append("FUN=W10002").append(";");
        packet.append("ORG=").append(trimNullString(mDeviceType)).append(";");
        packet.append("VER=").append(trimNullString(version)).append(";");
        packet.append("CLIENTIP=").append(trimNullString(clientIP)).append(";");
        packet.append("UCODE=").append(trimNullString(ucode)).append(";");
        packet.append("TIME=").append(trimNullString(phoneDateTime)).append(";");
        packet.append("PID=").append(trimNullString(pid)).append(";");

        packet.append("ID=").append(trimNullString(user_id)).append(";");
        packet.append("CSKEY=").append(trimNullString(CSKEY)).append(";");
        packet.append("PWD=").append(trimNullString(PWD)).append(";");
        packet.append("PWDU=").append(trimNullString(URLEncoder.encode(PWD))).append(";");
        packet.append("KEY=").append(trimNullString(key)).append(";");
        return packet.toString();
    }

    public static String CustomListSYNC2(String user_id, String RecommandedDir, String customer_ac, String agentNo, String passWord, String Symbols, String key, String clientIP, String version, String ufCode, String mid, long needed_time) {
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W9903"
                + ";OSVER=" + trimNullString(Build.VERSION.RELEASE)
                + ";VER=" + trimNullString(version)
                + ";CLIENTIP=" + trimNullString(clientIP)
                + ";UCODE=" + trimNullString(ufCode)
                + ";TIME=" + trimNullString(phoneDateTime)
                + ";ID=" + trimNullString(user_id)
                + ";BID=" + trimNullString(agentNo)
                + ";AC=" + trimNullString(customer_ac)
                + ";ORG=" + trimNullString(mDeviceType)
                + ";DIR=" + trimNullString(RecommandedDir)
                + ";GSTKS=" + trimNullString(Symbols)
                + ";PWD=" + trimNullString(passWord)
                + ";PWDU=" + trimNullString(URLEncoder.encode(passWord))
                + ";MID=" + trimNullString(mid)
                + ";KEY=" + trimNullString(key)
                + ";CHKCODE=" + TPUtil.getchkcode(trimNullString(customer_ac), trimNullString(user_id), trimNullString(phoneDateTime))
                + ";";
    }

    public static String IDsearchAccount(String user_id, String version, String ufCode, String macAddr, String key, String mid, long needed_time) {
        String phoneDateTime = TPUtil.getPhoneDateTime(needed_time);
        return "FUN=W9901"
                + ";OSVER=" + trimNullString(mDeviceType)
                + ";VER=" + trimNullString(version)
                + ";CLIENTIP=" + trimNullString(ACCInfo.getInstance().getPhoneIP())
                + ";UCODE=" + trimNullString(ufCode)
                + ";TIME=" + trimNullString(phoneDateTime)
                + ";ID=" + trimNullString(user_id)
                + ";ORG=" + trimNullString(mDeviceType)
                + ";MID=" + trimNullString(mid)
                + ";PWD=" + trimNullString(macAddr)
                + ";PWDU=" + trimNullString(URLEncoder.encode(macAddr))
                + ";KEY=" + trimNullString(key)
                + ";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user_id), trimNullString(phoneDateTime))
                + ";";
    }
	
	public static String TWCAAPPLY(String cn, String csr, String id, String verionTP, String clientIP, String uCode, String sharekey, long baseTime, String birthdate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=");
		temp.append("TWCAAPPLY");
		temp.append(";OSVER=");
		temp.append(trimNullString(mDeviceType));
		temp.append(";VER=");
		temp.append(trimNullString(verionTP));
		
		// app資訊
		temp.append(";APNAME=");
		temp.append(trimNullString(appName));
		temp.append(";CLIENTIP=");
		temp.append(trimNullString(clientIP));
		temp.append(";UCODE=");
		temp.append(trimNullString(uCode));
		temp.append(";TIME=");
		temp.append(trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=");
		temp.append(trimNullString(id));
		
		temp.append(";CN=");
		temp.append(trimNullString(cn));
		temp.append(";CSR=");
		temp.append(trimNullString(csr));
		temp.append(";ORG=");
		temp.append(trimNullString(mDeviceType));
		temp.append(";KEY=");
		temp.append(trimNullString(sharekey));
		if(!TextUtils.isEmpty(birthdate))
		{
			temp.append(";BDATE=");
			temp.append(birthdate);
		}
		ACCInfo acc = ACCInfo.getInstance();
		if(!acc.getFTIME().equals(""))
		{
			temp.append(";FTIME="+trimNullString(acc.getFTIME()));
		}
		temp.append(";");
		
		return temp.toString();
	}
	
	public static String TWCARENEW(String id, String csr, String cn, String SNO, String sign, String verionTP, String clientIP, String uCode, String sharekey, long baseTime, String birthdate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=");
		temp.append("TWCARENEW");
		temp.append(";OSVER="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(verionTP));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(clientIP));
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		temp.append(";OSVER="+trimNullString(android.os.Build.VERSION.RELEASE)); 
		
		temp.append(";ID="+trimNullString(id));
		
		temp.append(";CN="+trimNullString(cn));
		temp.append(";CSR="+trimNullString(csr));
		temp.append(";SNO="+trimNullString(SNO));
		temp.append(";SIGN="+trimNullString(sign));
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";KEY="+trimNullString(sharekey));
		if(!TextUtils.isEmpty(birthdate))
		{
			temp.append(";BDATE=");
			temp.append(birthdate);
		}
		ACCInfo acc = ACCInfo.getInstance();
		if(!acc.getFTIME().equals(""))
		{
			temp.append(";FTIME="+trimNullString(acc.getFTIME()));
		}
		temp.append(";");
		
		return temp.toString();
	}
	
	public static String W7008(UserInfo user, String type, String ac, String version, String uCode, long baseTime, String birthday, String cas, String caCN, String caDate)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7008");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));
		
		temp.append(";BID=" + trimNullString(type));
		
		temp.append(";AC=" + trimNullString(ac));
		
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD()))); 
		temp.append(";PWD=" + trimNullString(user.getPWD()));
		temp.append(";PWDTYPE=" + trimNullString(user.getPWDTYPE()));
		
		temp.append(";BIRTHDAY=" + trimNullString(birthday));
		temp.append(";CASNO=" + trimNullString(cas));
		temp.append(";CACN=" + trimNullString(caCN));
		temp.append(";CADATE=" + trimNullString(caDate));
		
		temp.append(";KEY=" + trimNullString(user.getKEY()));
		temp.append(";MKEY=" + trimNullString(trimNullString((UserGroup.getInstance()).getMKEY())));
		
		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}

	public static String W7015(UserInfo user, String version, String uCode, long baseTime, String oldPhone, String email, String guid, String bid, String ac,
							   String fbid, String fac, String ebid, String eac, String gbid, String gac, String birthday, String gcode, String goal)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7015");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));

		temp.append(";BID=" + trimNullString(bid));
		temp.append(";AC=" + trimNullString(ac));
		temp.append(";FBID=" + trimNullString(fbid));
		temp.append(";FAC=" + trimNullString(fac));
		temp.append(";EBID=" + trimNullString(ebid));
		temp.append(";EAC=" + trimNullString(eac));
		temp.append(";GBID=" + trimNullString(gbid));
		temp.append(";GAC=" + trimNullString(gac));
		temp.append(";BIRTHDAY=" + trimNullString(birthday)); // 生日

		temp.append(";CPNO=" + trimNullString(oldPhone));
		temp.append(";EMAIL=" + trimNullString(email));
		temp.append(";GCODE=" + trimNullString(gcode));
		temp.append(";TOKEN=" + trimNullString(guid));
		temp.append(";GOAL=" + trimNullString(goal));
		
		temp.append(";PWD=" + trimNullString(user.getPWD())); 
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD())));
		
		temp.append(";KEY=" + trimNullString(user.getKEY()));
		
		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}

	public static String W7017(UserInfo user, UserDetailInfo detailInfo, String version, String uCode, long baseTime, String captcha, String idCode, String guid, String goal, String prevCode, String ptoken)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W7017");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(version));
		temp.append(";PID="+trimNullString(ACCInfo.getInstance().getTPProdID()));

		temp.append(";CLIENTIP=" + trimNullString(user.getIP()));
		temp.append(";UCODE=" + trimNullString(uCode));
		temp.append(";TIME=" + trimNullString(TPUtil.getPhoneDateTime(baseTime)));
		
		temp.append(";ID=" + trimNullString(user.getID()));
		
		String bid=null;
		String ac=null;
		String fbid=null;
		String fac=null;
		String gbid=null;
		String gac=null;
		String ebid=null;
		String eac=null;

		// 當selectToBind -> 為null，則 selectToBind 設為第一個可用證券戶帳號
		if(detailInfo == null)
		{
			detailInfo = user.getAvailableFirstAccount();
		}

		if(detailInfo != null)
		{
			if (detailInfo.getTYPE().equals("S"))
			{
				bid=detailInfo.getBID();
				ac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("F"))
			{
				fbid=detailInfo.getBID();
				fac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("G"))
			{
				gbid=detailInfo.getBID();
				gac=detailInfo.getAC();
			}
			else if (detailInfo.getTYPE().equals("E"))
			{
				ebid=detailInfo.getBID();
				eac=detailInfo.getAC();
			}
		}

		temp.append(";BID="+ trimNullString(bid));
		temp.append(";AC="+ trimNullString(ac));
		temp.append(";FBID="+ trimNullString(fbid));
		temp.append(";FAC="+ trimNullString(fac));
		temp.append(";EBID="+ trimNullString(ebid));
		temp.append(";EAC="+ trimNullString(eac));
		temp.append(";GBID="+ trimNullString(gbid));
		temp.append(";GAC="+ trimNullString(gac));
		temp.append(";GOAL="+ trimNullString(goal));

		temp.append(";BIRTHDAY=" + trimNullString(idCode));
		temp.append(";TOKEN=" + trimNullString(ptoken));
		temp.append(";GUID=" + trimNullString(guid));

		temp.append(";PREVCODE=" + trimNullString(prevCode));
		temp.append(";VCODE=" + trimNullString(captcha));

		temp.append(";PWD=" + trimNullString(user.getPWD()));
		temp.append(";PWDU=" + trimNullString(URLEncoder.encode(user.getPWD())));

		temp.append(";KEY=" + trimNullString(user.getKEY()));

		temp.append(";CHKCODE=" + TPUtil.getchkcode("", trimNullString(user.getID()), trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		
		return temp.toString();
	}
	
	public static String W9000(String group, String time, String chkCode, String aProc, String clietIP, String ID, String ubn, String date, long baseTime, String uCode)
	{
		return W9000(group, time, chkCode, aProc, clietIP, ID, ubn, date, baseTime, uCode, ACCInfo.getInstance().getAPSOURCE());
	}

	/**
	 * 修改密碼
	 * @param aoldID
	 * @param aBID
	 * @param aAC
	 * @param aACTYPE
	 * @param aKey
	 * @param aOldPWD
	 * @param aPWD
	 * @param aVersion
	 * @param aUCode
	 * @param aTime
	 * @param aAPSource
	 * @param aEmail
	 * @param aPhoneNumber
	 * @param aMKEY
	 * @param aPWDType
	 * @param aSyncPWD
	 * @param aCHGTYPE
	 * @return
	 */
	public static String changePassword(
			String aoldID,
			String aBID,
			String aAC,
			String aACTYPE,
			String aKey,
			String aOldPWD,
			String aPWD,
			String aVersion,
			String aUCode,
			long aTime, 
			String aAPSource,
			String aEmail, 
			String aPhoneNumber,
			String aMKEY, 
			String aPWDType, 
			String aSyncPWD,
			String aCHGTYPE)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=").append("W7004");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";CLIENTIP="+trimNullString(ACCInfo.getInstance().getPhoneIP()));
		temp.append(";PID="+trimNullString(aAPSource));
		temp.append(";UCODE="+trimNullString(aUCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(aTime)));
		
		temp.append(";ID="+trimNullString(aoldID));
		
		temp.append(";BID="+trimNullString(aBID));
		temp.append(";AC="+trimNullString(aAC));
		temp.append(";ACTYPE="+trimNullString(aACTYPE));
		temp.append(";EMAIL="+trimNullString(aEmail));
		temp.append(";CPNO="+trimNullString(aPhoneNumber));
		
		temp.append(";PWD="+trimNullString(aOldPWD));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aOldPWD)));
		temp.append(";CHGTYPE="+trimNullString(aCHGTYPE));
		temp.append(";NEWPWD="+trimNullString(aPWD));
		temp.append(";NEWPWDU="+trimNullString(URLEncoder.encode(aPWD)));
		
		temp.append(";KEY="+trimNullString(aKey));
		
		temp.append(";MID="+trimNullString(aMKEY));
		temp.append(";PWDTYPE="+trimNullString(aPWDType));
		temp.append(";SYNCPWD="+trimNullString(aSyncPWD));
		
		// 檢核碼
		temp.append(";CHKCODE="+TPUtil.getchkcode(trimNullString(aBID+aAC),trimNullString(aoldID),trimNullString(TPUtil.getPhoneDateTime(aTime))));
		
		temp.append(";");
		return temp.toString();
	}
	
	public static String getFQS(String qs, Map<String, String> dataTable, boolean aIsSubscribeEncryption)
	{
		if (TextUtils.isEmpty(qs) || dataTable == null || dataTable.isEmpty())
		{
			return "FUN=GFQS;QS=";
		}
		StringBuilder builder = new StringBuilder();

		// FUN
		builder.append("FUN=GFQS;QS=").append(qs).append(";");

		// QS parameter. ex: A=B, C=D, E=F, ...
		for (Map.Entry<String, String> e : dataTable.entrySet())
		{
			String key = e.getKey();
			String value = e.getValue();
			builder.append(key).append("=").append(trimNull(value)).append(";");
		}

		// UTF-8
		builder.append("UTF8=").append(aIsSubscribeEncryption ? "Y" : "N");
		return builder.toString();
	}
	
	public static String doTradeNew(UserInfo aUser, TradeInfo fbTrade, String aVersion, String uCode, long baseTime, String aPID, boolean aIsSubscribeEncryption)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W1001");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(aUser.getIP()));
		
		temp.append(";PID="+trimNullString(aPID));
		
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime, aIsSubscribeEncryption)));
		
		temp.append(";ID="+trimNullString(aUser.getID()));
		temp.append(";BID="+trimNullString(aUser.getSelectSCUserDetailInfo().getBID()));
		temp.append(";AC="+trimNullString(aUser.getSelectSCUserDetailInfo().getAC()));
		
		temp.append(";PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		
		temp.append(";PWD="+trimNullString(aUser.getPWD()));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aUser.getPWD())));
		
		temp.append(";CASRC="+trimNullString(aUser.getCATYPE()));
		temp.append(";STYPE="+trimNullString(fbTrade.getType()));
		temp.append(";STKID="+trimNullString(fbTrade.getStockID()));
		temp.append(";MT="+trimNullString(fbTrade.getMT()));
		temp.append(";STKTYPE="+trimNullString(fbTrade.getSTKTYPE()));
		temp.append(";BS="+trimNullString(fbTrade.getBS()));
		temp.append(";VOL="+trimNullString(fbTrade.getVol()));
		temp.append(";TRADEUNIT="+trimNullString(fbTrade.getUnit()));
		temp.append(";CURR="+trimNullString(fbTrade.curr));
		temp.append(";MARKET="+trimNullString(fbTrade.getMarket()));
		temp.append(";SFBA="+trimNullString(fbTrade.getSFBA()));
		temp.append(";BFSA="+trimNullString(fbTrade.getBFSA()));
		temp.append(";SSR="+trimNullString(fbTrade.getSSR()));
		
		if(ACCInfo.getInstance().isOpenStockMatching()){
			// 具備隨時交易功能之下單
			temp.append(";ORCN="+trimNullString(fbTrade.getORCN()));
		}

		temp.append(";ORDERPRICE=" + trimNullString(fbTrade.getPrice()));
		
		if(fbTrade.getRECOM() != null)
		{
			temp.append(";RECOM=" + trimNullString(fbTrade.getRECOM()));
		}
		if(!fbTrade.getSTOP().equals(""))
		{
			temp.append(";STOP=" + trimNullString(fbTrade.getSTOP()));
		}
		if(!fbTrade.getOPTYPE().equals(""))
		{
			temp.append(";OPTYPE=" + trimNullString(fbTrade.getOPTYPE()));
		}
		if (!TextUtils.isEmpty(fbTrade.getTPpwd()))
		{	
			temp.append(";TPWD=");
			temp.append(trimNullString(fbTrade.getTPpwd()));
		}
		
		temp.append(AddStr(0, aUser, fbTrade));
		
		temp.append(";CN=" + trimNullString(fbTrade.getCertID()));
		temp.append(TPTelegram.trimNullString(getP7()));
		temp.append(";CACN=" + trimNullString(fbTrade.getCACN()));			
		temp.append(";CASN=" + trimNullString(fbTrade.getCASN()));			
		temp.append(";OU=" + trimNullString(URLEncoder.encode(fbTrade.getOU())));
		
		// 檢核碼、明文值、加密電子簽章
		temp.append(";FMODE=" + (aIsSubscribeEncryption ? "Y" : "N"));
		temp.append(";CHKCODE=");
		temp.append(TPUtil.getchkcode(trimNullString(aUser.getSelectSCUserDetailInfo().getAC()),trimNullString(aUser.getID()),trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		temp.append(";RawData=" + trimNullString(fbTrade.getRawData()));
		temp.append(";SIGN=" + trimNullString(fbTrade.getSignCA()));			
				
		temp.append(";");
		
		return temp.toString();
	}
	
	
	/*期貨交易*/
	public static String doFOTradeNew(UserInfo aUser, TradeInfo fbTrade, String aVersion, String uCode, long baseTime, String aPID, boolean aIsSubscribeEncryption)
	{
		StringBuffer temp = new StringBuffer();
		temp.append("FUN=W1011");
		temp.append(";ORG="+trimNullString(mDeviceType));
		temp.append(";VER="+trimNullString(aVersion));
		
		// app資訊
		temp.append(";APNAME="+trimNullString(appName));
		temp.append(";CLIENTIP="+trimNullString(aUser.getIP()));
		
		temp.append(";UCODE="+trimNullString(uCode));
		temp.append(";TIME="+trimNullString(TPUtil.getPhoneDateTime(baseTime, aIsSubscribeEncryption)));
		
		temp.append(";PID="+trimNullString(aPID));
		temp.append(";ID="+trimNullString(aUser.getID()));
		
		temp.append(";MID="+trimNullString(getMainUserId()));
		temp.append(";FBID="+trimNullString(aUser.getSelectFCUserDetailInfo().getBID()));
		temp.append(";FAC="+trimNullString(aUser.getSelectFCUserDetailInfo().getAC()));
		temp.append(";PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE()));
		
		
		temp.append(";PWD="+trimNullString(aUser.getPWD()));
		temp.append(";PWDU="+trimNullString(URLEncoder.encode(aUser.getPWD())));
		temp.append(TPTelegram.trimNullString(getP7()));
		
		temp.append(";OTRADE="+fbTrade.getOTRADE());
		temp.append(";PLOY="+fbTrade.getPLOY());
		temp.append(";STOCKID="+trimNullString(fbTrade.getStockID()));
		temp.append(";DATE="+trimNullString(fbTrade.getFODATE()));
		temp.append(";DATE2="+fbTrade.getFODATE2());
		temp.append(";STPRICE="+fbTrade.getSTPRICE());
		temp.append(";STPRICE2="+fbTrade.getSTPRICE2());
		temp.append(";BS="+trimNullString(fbTrade.getBS()));
		temp.append(";BS2="+fbTrade.getBS2());
		temp.append(";CAPU="+fbTrade.getCAPU());
		temp.append(";CAPU2="+fbTrade.getCAPU2());
		temp.append(";VOL="+trimNullString(fbTrade.getVol()));
		temp.append(";CURR="+trimNullString(fbTrade.curr));
		temp.append(";ORDERPRICE="+trimNullString(fbTrade.getORDERPRICE()));
		temp.append(";CASRC="+trimNullString(aUser.getCATYPE()));
		temp.append(";ORCN="+trimNullString(fbTrade.getORCN()));
		
		temp.append(";FMARKET=" + fbTrade.fMarket);
		
		if (!TextUtils.isEmpty(fbTrade.getTPpwd()))
		{		
			temp.append(";TPWD=");
			temp.append(trimNullString(fbTrade.getTPpwd()));
		}

		temp.append(AddStr(0, aUser, fbTrade));			
		
		temp.append(";CN=" + trimNullString(fbTrade.getCertID()));
		temp.append(";CACN=" + trimNullString(fbTrade.getCACN()));			
		temp.append(";CASN=" + trimNullString(fbTrade.getCASN()));			
		temp.append(";OU=" + trimNullString(URLEncoder.encode(fbTrade.getOU())));
		
		// 檢核碼、明文值、加密電子簽章
		temp.append(";FMODE=" + (aIsSubscribeEncryption ? "Y" : "N"));
		temp.append(";CHKCODE=");
		temp.append(TPUtil.getchkcode(trimNullString(aUser.getSelectFCUserDetailInfo().getAC()),trimNullString(aUser.getID()),trimNullString(TPUtil.getPhoneDateTime(baseTime))));
		temp.append(";RAWDATA=" + trimNullString(fbTrade.getRawData()));
		temp.append(";SIGN=" + trimNullString(fbTrade.getSignCA()));			
		
		temp.append(";");

		return temp.toString();
	}
    public static String login(String id, String bid, String ac, String pwd, String pwdtype, String casno, String cacn,
                               String cadate, String ver, String cip, long time, String pid, String key, String mid, String mkey)
    {
        return login(id, bid, ac, pwd, pwdtype, casno, cacn, cadate, ver, cip, time, pid, key, mid, mkey, "");
    }

    public static String searchLoan(String id, String pwd, String bid, String ac, String stkId, String key, String pType, String askType, String ver, String clientIp, String uCode, long time, String pid, String aType)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W3007"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("CLIENTIP="+trimNullString(clientIp)+";");
        telegram.append("PID="+trimNullString(pid)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+ac+";");
        telegram.append("TYPE="+trimNullString(pType)+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("ATYPE="+trimNullString(aType)+";");
        if(!key.equals(""))
            telegram.append("KEY="+key+";");
        if(askType!= null && !askType.equals(""))
            telegram.append("ASKTYPE="+askType+";");
        telegram.append("STKID="+ stkId +";");

        String chkcode = TPUtil.getchkcode(ac, trimNullString(id),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE="+chkcode +";");

        return telegram.toString();
    }

    private static String W7014(UserInfo userinfo, String bid, String ac, String acType, String goal, String proVer, String cip, long time, String birthday)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7014" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(proVer) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("ACTYPE=" + trimNullString(acType) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    public static String W9000(String id, String ac, String bid, String pwd, String cip, String proVer, String uCode, String msgpath, long time, String logType, String msgtype)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W9000"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(proVer)+";");
        telegram.append("CLIENTIP="+trimNullString(cip)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time, false))+";");
        telegram.append("PID="+trimNullString(ACCInfo.getInstance().getTPProdID())+";");
        telegram.append("ID=" + trimNullString(id) + ";");
        telegram.append("MID=" + trimNullString(TPTelegram.getMainUserId()) + ";");
        telegram.append("CHKCODE="+TPUtil.getchkcode(trimNullString(ac), trimNullString(id), trimNullString(TPUtil.getPhoneDateTime(time)))+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+trimNullString(ac)+";");
        telegram.append("PARAM="+msgtype+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("LOGTYPE="+trimNullString(URLEncoder.encode(logType))+";");
        telegram.append("MSG="+ IOUtility.readString(Base64.encode(IOUtility.readBytes(msgpath)))+";");
        return telegram.toString();
    }
    public static String login(String id, String bid, String ac, String pwd, String pwdtype, String casno, String cacn,
                               String cadate, String ver, String cip, long time, String pid, String key, String mid, String mkey, String subActType)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7003"+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("CLIENTIP="+trimNullString(TextUtils.isEmpty(ACCInfo.getInstance().getPhoneIP())? ACCInfo.getInstance().getClientIP(): ACCInfo.getInstance().getPhoneIP())+";");
        telegram.append("APNAME="+trimNullString(appName)+";");
        telegram.append("PID="+trimNullString(pid)+";");
        telegram.append("UCODE="+trimNullString(cip)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("BID="+trimNullString(bid)+";");
        telegram.append("AC="+trimNullString(ac)+";");
        telegram.append("PARAM="+trimNullString(ACCInfo.getInstance().getAPSOURCE())+";");
        telegram.append("PWD="+trimNullString(pwd)+";");
        telegram.append("PWDU="+trimNullString(URLEncoder.encode(pwd))+";");
        telegram.append("PWDTYPE="+trimNullString(pwdtype)+";");
        telegram.append("CASNO=" + trimNullString(casno) + ";");
        telegram.append("CACN="+trimNullString(cacn)+";");
        telegram.append("CADATE=" + trimNullString(cadate) + ";");
        telegram.append("VAR="+trimNullString(ACCInfo.getInstance().getVAR())+";");
        telegram.append("KEY="+trimNullString(key)+";");
        telegram.append("MID=" + trimNullString(mid) + ";");
        telegram.append("MKEY=" + trimNullString(mkey) + ";");
        telegram.append("SUBACTYPE=" + trimNullString(subActType) + ";");
        String chkcode = TPUtil.getchkcode(trimNullString(ac), trimNullString(id),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode + ";");


        String osVer = "";
        String osVerCode = "";
        String idCode = "";
        Context mContext = ACCInfo.getInstance().getActivity();
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo            = packageManager.getPackageInfo(mContext.getPackageName(),0);
            osVerCode = String.valueOf(packInfo.versionCode);
            osVer = String.valueOf(packInfo.versionName);
            idCode   = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        telegram.append("IDCODE="+trimNullString(idCode)+";");
        telegram.append("OSVERCODE="+trimNullString(osVerCode)+";");
        telegram.append("OSVER="+trimNullString(osVer)+";");
        telegram.append("PTFORM="+trimNullString("ANDROID")+";");

        if(mDeviceType.equals("GPHONE"))
            telegram.append("DEVICE="+trimNullString("PHONE")+";");
        else
            telegram.append("DEVICE="+trimNullString("PAD")+";");

        telegram.append("PTFORM_OS="+trimNullString(Build.VERSION.RELEASE)+";");

        if (TPUtil.getConType() == 1)
            telegram.append("CON_TYPE="+trimNullString("GPRS")+";");
        else
            telegram.append("CON_TYPE="+trimNullString("WIFI")+";");

        telegram.append("DV_MODE="+trimNullString(Build.PRODUCT)+";");
        telegram.append("TOUCHID="+""+ ";");

        return telegram.toString();
    }

    public static String getCA(String id, String pwd, String cip, String key, String ver)
    {
        StringBuffer telegram = new StringBuffer();
        if (ACCInfo.getInstance().getCAEX())
        {
            telegram.append("FUN=GETCAEX" + ";");
            telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
            telegram.append("ID=" + trimNullString(id) + ";");
            telegram.append("VER=" + trimNullString(ver) + ";");
            telegram.append("KEY=" + trimNullString(key) + ";");
            telegram.append("PWD=" + trimNullString(pwd) + ";");
        }
        else
        {
            telegram.append("FUN=GETCA" + ";");
            telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
            telegram.append("ID=" + trimNullString(id) + ";");
            telegram.append("KEY=" + trimNullString(key) + ";");
            telegram.append("PWD=" + trimNullString(pwd) + ";");
        }
        return telegram.toString();
    }


    public static String TWCACHK(String id, String ver, String cip, String uCode, long time, String key)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=TWCACHK"+";");
        telegram.append("OSVER="+trimNullString(mDeviceType)+";");
        telegram.append("VER="+trimNullString(ver)+";");
        telegram.append("APNAME="+trimNullString(appName)+";");
        telegram.append("CLIENTIP="+trimNullString(cip)+";");
        telegram.append("UCODE="+trimNullString(uCode)+";");
        telegram.append("TIME="+trimNullString(TPUtil.getPhoneDateTime(time))+";");
        telegram.append("ID="+trimNullString(id)+";");
        telegram.append("ORG="+trimNullString(mDeviceType)+";");
        telegram.append("KEY="+trimNullString(key)+";");
        return telegram.toString();
    }

    public static String W7014(UserInfo userinfo, String ver, String cip, long time, String birthday, String bid, String ac, String acType, String goal)
    {

        if(!TextUtils.isEmpty(bid) && !TextUtils.isEmpty(ac)){
            W7014.queryType = W7014.QueryType.accountNumber;
        }
        else{
            W7014.queryType = W7014.QueryType.personalId;
        }
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7014" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("ACTYPE=" + trimNullString(acType) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }


    public static String W7015(UserInfo userinfo, UserDetailInfo detailinfo, String ver, String cip, long time, String birthday, String cpNo, String email, String gcode, String token)
    {

        String bid = null;
        String ac = null;
        String fbid = null;
        String fac = null;
        String ebid = null;
        String eac = null;
        String gbid = null;
        String gac = null;
        if (detailinfo != null){
            if (detailinfo.getTYPE().equals("S")){
                bid = detailinfo.getBID();
                ac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("F")){
                fbid = detailinfo.getBID();
                fac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("G")){
                gbid = detailinfo.getBID();
                gac = detailinfo.getAC();
            }else if(detailinfo.getTYPE().equals("E")){
                ebid = detailinfo.getBID();
                eac = detailinfo.getAC();
            }
        }

        return W7015(userinfo, ver, cip, time, birthday, cpNo, email, gcode, token, bid, ac, fbid, fac, ebid, eac, gbid, gac);
    }


    public static String W7015(UserInfo userinfo, String ver, String cip, long time, String birthday, String cpNo, String email, String gcode, String token, String bid, String ac, String fbid, String fac, String ebid, String eac, String gbid, String gac)
    {

        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7015" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");    //系統內給予的代碼
        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");             //使用者身份證號
        telegram.append("BID=" + trimNullString(bid) + ";");           //使用者主帳號分公司代碼
        telegram.append("AC=" + trimNullString(ac) + ";");             //使用者主帳號帳號
        telegram.append("FBID=" + trimNullString(fbid) + ";");         //使用者期貨公司代碼
        telegram.append("FAC=" + trimNullString(fac) + ";");           //使用者期貨帳號
        telegram.append("EBID=" + trimNullString(ebid) + ";");         //使用者外匯公司代碼
        telegram.append("EAC=" + trimNullString(eac) + ";");           //使用者外匯帳號
        telegram.append("GBID=" + trimNullString(gbid) + ";");         //使用者黃金公司代碼
        telegram.append("GAC=" + trimNullString(gac) + ";");           //使用者黃金帳號
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";"); //使用者的生日
        telegram.append("CPNO=" + trimNullString(cpNo) + ";");
        telegram.append("EMAIL=" + trimNullString(email) + ";");       //Email
        telegram.append("GCODE=" + trimNullString(gcode) + ";");
        telegram.append("TOKEN=" + trimNullString(token) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    public static String W7017(UserInfo userinfo, String ver, String cip, long time, String bid, String ac, String fbid, String fac, String ebid, String eac, String gbid, String gac, String goal, String token, String vcode, String birthday, String guid, String prev_code)
    {
        StringBuffer telegram = new StringBuffer();

        telegram.append("FUN=W7017" + ";");
        telegram.append("ORG=" + trimNullString(mDeviceType) + ";");
        telegram.append("VER=" + trimNullString(ver) + ";");
        telegram.append("PID=" + trimNullString(ACCInfo.getInstance().getTPProdID()) + ";");   //系統內給予的代碼

        telegram.append("CLIENTIP=" + trimNullString(userinfo.getIP()) + ";");
        telegram.append("UCODE=" + trimNullString(cip) + ";");
        telegram.append("TIME=" + trimNullString(TPUtil.getPhoneDateTime(time)) + ";");
        telegram.append("ID=" + trimNullString(userinfo.getID()) + ";");
        telegram.append("BID=" + trimNullString(bid) + ";");
        telegram.append("AC=" + trimNullString(ac) + ";");
        telegram.append("FBID=" + trimNullString(fbid) + ";");
        telegram.append("FAC=" + trimNullString(fac) + ";");
        telegram.append("EBID=" + trimNullString(ebid) + ";");
        telegram.append("EAC=" + trimNullString(eac) + ";");
        telegram.append("GBID=" + trimNullString(gbid) + ";");
        telegram.append("GAC=" + trimNullString(gac) + ";");
        telegram.append("GOAL=" + trimNullString(goal) + ";");
        telegram.append("BIRTHDAY=" + trimNullString(birthday) + ";");
        telegram.append("TOKEN=" + trimNullString(token) + ";");
        telegram.append("GUID=" + trimNullString(guid) + ";");
        telegram.append("PREVCODE=" + trimNullString(prev_code) + ";");
        telegram.append("VCODE=" + trimNullString(vcode) + ";");

        telegram.append("PWD=" + trimNullString(userinfo.getPWD()) + ";");
        telegram.append("PWDU=" + trimNullString(URLEncoder.encode(userinfo.getPWD())) + ";");
        telegram.append("KEY=" + trimNullString(userinfo.getKEY()) + ";");

        String chkcode = TPUtil.getchkcode("", trimNullString(userinfo.getID()),
                trimNullString(TPUtil.getPhoneDateTime(time)));
        telegram.append("CHKCODE=" + chkcode);


        return telegram.toString();
    }

    private static String trimNull(String s){
        if(s == null)
            return "";
        else
            return s;
    }

    private static String trimNullString(String s){
        if(s == null)
            return "";
        else
            return s;
    }

}
