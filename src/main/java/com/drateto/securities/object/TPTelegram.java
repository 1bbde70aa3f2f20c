package com.drateto.securities.object;
import android.os.Build;
import com.drateto.securities.utility.TPParameters;
import com.drateto.securities.utility.TPUtil;

import java.net.URLEncoder;

public class TPTelegram {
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

		StringBuffer tel = new StringBuffer();
		switch (funSet) {
		case 0:
			if (!userInfo.getKEY().equals("")) {
				tel.append(";KEY=");
				tel.append(trimNullString(userInfo.getKEY()));
			}
			if (!UserGroup.getInstance().getMKEY().equals("")) {
				tel.append(";MKEY=");
				tel.append(trimNullString(UserGroup.getInstance().getMKEY()));
			}
			if (TPParameters.getInstance().isCERT64() == true) {
				tel.append(";CERT=");
				tel.append(trimNullString(tradeInfo.getCERT64()));
			}
		default:
			break;
		}

		return tel.toString();
	}

	protected static String appName = "";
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
		StringBuffer telegram = new StringBuffer();
		telegram.append("FUN=CHCAAPPLY");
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
		telegram.append(";CN=").append(trimNullString(caCommonName)); // iKey憑證CN
		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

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
		telegram.append(";SIGN=").append(trimNullString(sign));

		telegram.append(";FTIME=").append(
				trimNullString(ACCInfo.getInstance().getFTIME()));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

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
		telegram.append(";MODEL=").append(trimNullString(Build.MODEL));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));
		telegram.append(";CSR=").append(
				trimNullString(URLEncoder.encode(csr)));
		telegram.append(";CN=").append(trimNullString(caCommonName));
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
		telegram.append(";DATE=").append(trimNullString(date));
		telegram.append(";SIGNLOG=").append(trimNullString(signLog));
		telegram.append(";ORG=").append(trimNullString(mDeviceType));

		telegram.append(";");
		String result = telegram.toString();
		return result;
	}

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
		return TWCAAPPLY(userCode, clientIP, version, sPfx, userSpec, passWord,
				proxyPass, nowTime, null);
	}

	public static String CloudListSYNC(String id, String urlPath,
			String queryString, String userSpec, String passWord, String gstks,
			String key, String clientIP, String v, String uCode, long keepAlive) {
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

	// 有FMode 參數
	public static String CloudListSYNCFMode(String id, String urlPath,
			String queryString, String userSpec, String passWord, String gstks,
			String key, String clientIP, String v, String uCode,
			long keepAlive, boolean isFMode) {
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9907");

		tel.append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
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
		tel.append(";MID=").append(getMainUserId());
		tel.append(";BID=").append(trimNullString(userSpec));
		tel.append(";AC=").append(trimNullString(acAllMix));
		tel.append(";PARAM=").append(
				trimNullString(ACCInfo.getInstance().getAPSOURCE()));

		tel.append(";PWD=").append(trimNullString(passWord));
		tel.append(";PWDU=").append(
				trimNullString(URLEncoder.encode(passWord)));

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
		StringBuffer tel = new StringBuffer();
		tel.append("FUN=W9902");

		tel.append(";OSVER=").append(trimNullString(Build.VERSION.RELEASE));
		tel.append(";VER=").append(trimNullString(v));

		tel.append(";CLIENTIP=").append(trimNullString(clientIP));

		tel.append(";UCODE=").append(trimNullString(uCode));
		tel.append(";TIME=").append(
				trimNullString(TPUtil.getPhoneDateTime(keepAlive)));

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

		tel.append(";GBID=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getBID()));
		tel.append(";GAC=").append(
				trimNullString(userInfo.getSelectGCUserDetailInfo().getAC()));
		tel.append(";GSTOCKID=").append(trimNullString(tradeInfo.getStockID()));
		tel.append(";BS=").append(trimNullString(tradeInfo.getBS()));
		tel.append(";VOL=").append(trimNullString(tradeInfo.getVol()));
		tel.append(";ORDERPRICE=").append(trimNullString(tradeInfo.getPrice()));

		tel.append(";MARK=").append(trimNullString(tradeInfo.getMARK()));
		tel.append(";CURRACC=").append(trimNullString(tradeInfo.getCURRACC()));
		tel.append(";KEY=").append(trimNullString(userInfo.getKEY()));
		if (!UserGroup.getInstance().getMKEY().equals("")) {
			tel.append(";MKEY=").append(
					trimNullString(UserGroup.getInstance().getMKEY()));
		}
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
		tel.append(";KEY=").append(trimNullString(userInfo.getKEY()));

		String result = tel.toString();
		return result;
	}

}
