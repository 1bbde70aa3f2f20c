/*
 * Stores, migrates and reads per-user certificate records in the app's SQLite database, and signs
 * data with them. The getters first try loadCaInfo, which decrypts a CaInfo through
 * CaInfo.loadFromDbAndDecrypt, and fall back to the raw FSCA row from getFscaTable when that
 * yields null. The old CA table is reached only through getCaTable and isOldCATable, and
 * OldDataToNewDB copies its rows into the FSCA table. Signing methods pull the PFX bytes, key and
 * password through these getters and sign with CGUtils, DigestSig or twcalib, signing raw or
 * MD5-hashed input depending on TPParameters. Expiry checks parse the stored date string in GMT+8
 * and count whole days.
 */
package com.drateto.securities.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.changingtec.jpki.android.CGUtils;
import com.fs.util.DigestSig;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.util.StorageInfo;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.certificate.ICAHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.twca.crypto.twcalib;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.WeakHashMap;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;

public class FS_DB_Utility {

	private static WeakHashMap<String, CaInfo> caInfoRef;

	/**
	 * Signs szData with the private key inside the stored PKCS#12 blob through CGUtils; userid
	 * fills the pid slot and symbol the uid slot of getPFX and getPassword. Returns null when
	 * parsing fails, when an exception is thrown, or when GetErrorCode reports nonzero after
	 * signing, so callers see either a signature or null.
	 */
	public static byte[] FSsignIn(Context context, String userid, String symbol, String szData) {
		CGUtils cg = new com.cg.jpki.android.CGUtils();
		byte[] objSignedData = null;
		int iRC;
		try {
			byte[] objPFXData = getPFX(context, userid, symbol);
			String szCAPassword = getPassword(context, userid, symbol);

			// The stored certificate password unlocks the PKCS#12 data; a nonzero code means the
			// blob or password did not parse, and nothing is signed.
			iRC = cg.ParsePKCS12(objPFXData, szCAPassword);
			if (iRC != 0)
				return null;
			// The hash algorithm id comes from the shared Properties singleton, so both CGUtils
			// signing methods use the same configured value.
			int iAlg = Properties.getInstance().CGSignedHashAlgor;

			// When the MD5 setting is 0, the raw bytes of szData are signed; any other value signs
			// the MD5 digest of those bytes instead.
			if (TPParameters.getInstance().getMD5() == 0) {
				objSignedData = cg.PureSign(cg.GetPrivateKey(), szCAPassword, szData.getBytes(), iAlg);
			} else {
				MD5 md5 = new MD5();
				objSignedData = cg.PureSign(cg.GetPrivateKey(), szCAPassword, md5.getMD5ofBytes(szData.getBytes()), iAlg);
			}

			// PureSign reports failure through the error code rather than an exception, so the
			// code is read here and checked after the try block.
			iRC = cg.GetErrorCode();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (iRC != 0)
			return null;
		return objSignedData;
	}

	/**
	 * Produces a CGUtils PKCS#7 signed-data string over szData encoded as UTF-8, embedding the
	 * certificate and CA certs taken from the parsed PKCS#12. Failures are handled as in FSsignIn:
	 * a parse error, an exception or a nonzero error code all yield null.
	 */
	public static String FSsignInP7(Context context, String userid, String symbol, String szData) {
		CGUtils cg = new com.cg.jpki.android.CGUtils();
		String szSignedData = null;
		int iRC;
		try {
			byte[] objPFXData = getPFX(context, userid, symbol);
			String szCAPassword = getPassword(context, userid, symbol);

			iRC = cg.ParsePKCS12(objPFXData, szCAPassword);
			if (iRC != 0)
				return null;
			String szCert = cg.GetCert();

			int iAlg = Properties.getInstance().CGSignedHashAlgor;
			szSignedData = cg.Sign(cg.GetPrivateKey(), szCAPassword, szCert, cg.GetCACerts(), szData, "utf-8", iAlg);

			iRC = cg.GetErrorCode();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		if (iRC != 0)
			return null;

		return szSignedData;
	}

	/**
	 * Builds a PKCS#7 structure with DigestSig instead of CGUtils. The stored PFX bytes become an
	 * RSA private key, szData is signed with RSA-SHA1, and composePKCS7 wraps the signature with
	 * the bytes returned by CertificateUtility.getBytePrivateKey as its certificate argument.
	 * Unlike the FS methods, errors reach the caller as exceptions.
	 */
	public static byte[] signInP7(Context context, String userID, String symbol, String szData) throws Exception {
		CertificateUtility certificateUtility = new CertificateUtility();
		byte[] objPFXData = getPFX(context, userID, symbol);
		byte[] objCertData = certificateUtility.getBytePrivateKey(context, userID, symbol);

		// Swaps the first five bytes with the last five in mirror order (index 0 with length-1,
		// index 4 with length-5) before parsing, the same restoration signIn performs. Arrays
		// shorter than five bytes throw, and the swap changes the array getPFX returned.
		for (int i = 0; i < 5; i++) {
			byte b = objPFXData[i];
			objPFXData[i] = objPFXData[objPFXData.length - i - 1];
			objPFXData[objPFXData.length - i - 1] = b;
		}

		RSAPrivateKeyStructure priKey;
		priKey = RSAPrivateKeyStructure.getInstance(objPFXData);

		byte[] objUnsignedData = szData.getBytes();

		// The signature covers the raw bytes of szData; the MD5 setting is not consulted here,
		// unlike in signIn.
		byte[] objSignedData = DigestSig.enginePureSign_RSAwithSHA1(objUnsignedData, priKey);

		objSignedData = DigestSig.composePKCS7(szData.getBytes(), objCertData, objSignedData, false);
		return objSignedData;
	}

	/**
	 * @param context
	 * @param pid
	 * @param uid
	 * @return 0 為正常 1 為失效 2 為快失效
	 */
	public static int CheckCAExpirationDateStatus(Context context, String pid, String uid) {
		// Without a stored serial the method returns 0 before reading any date, so a missing
		// certificate reads as normal rather than expired.
		int result = 0;
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

		if (!checkCertSerialExit(context, pid, uid))
			return 0;

		// A decrypted CaInfo is preferred; when that load yields null, the raw FSCA row is wrapped
		// with CaInfo.create instead.
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info == null) {
			HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
			if (hashMap != null) {
				info = CaInfo.create(hashMap);
			}
		}
		if (info != null) {
			String strExpirationDate = info.ca_expiration_date;

			if (!TextUtils.isEmpty(strExpirationDate)) {
				// Characters 0 to 14 of the stored string are read as year, month, day, hour,
				// minute and second in GMT+8; a shorter or non-numeric value throws out of this
				// method. Milliseconds are not set, so they keep the current instant's value.
				Calendar calExpirationDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				calExpirationDate.set(Calendar.YEAR, Integer.parseInt(strExpirationDate.substring(0, 4)));
				calExpirationDate.set(Calendar.MONTH, Integer.parseInt(strExpirationDate.substring(4, 6)) - 1);
				calExpirationDate.set(Calendar.DATE, Integer.parseInt(strExpirationDate.substring(6, 8)));
				calExpirationDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strExpirationDate.substring(8, 10)));
				calExpirationDate.set(Calendar.MINUTE, Integer.parseInt(strExpirationDate.substring(10, 12)));
				calExpirationDate.set(Calendar.SECOND, Integer.parseInt(strExpirationDate.substring(12, 14)));

				Date dExpirationDate = calExpirationDate.getTime();
				Date dToday = today.getTime();

				long diff = dExpirationDate.getTime() - dToday.getTime();
				// Division truncates toward zero. 36 hours past expiry gives -1 and status 1, but
				// 12 hours past gives 0 and still reports status 2; 30 days ahead gives status 2,
				// while 31 days or more leaves the result at 0.
				diff = diff / (1000 * 60 * 60 * 24);

				if (diff < 0) {
					result = 1;
				} else if (diff <= 30) {
					result = 2;
				}

			}
		}
		return result;
	}

	/**
	 * @return true 為憑證已過期
	 */
	public static boolean CheckCAOverTime(Context context, String pid, String uid) {
		// Returns false when no serial is stored. Otherwise it returns true only when the
		// truncated day difference is negative, that is at least one full day after expiry; 12
		// hours past expiry still gives false.
		boolean isOverTime = false;
		// The default-zone calendar only supplies the current instant, so comparing milliseconds
		// with the GMT+8 expiry does not depend on the device time zone.
		Calendar today = Calendar.getInstance();

		if (!checkCertSerialExit(context, pid, uid))
			return false;

		CaInfo info = loadCaInfo(context, pid, uid);
		if (info == null) {
			HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
			if (hashMap != null) {
				info = CaInfo.create(hashMap);
			}
		}
		if (info != null) {
			String strExpirationDate = info.ca_expiration_date;

			if (!TextUtils.isEmpty(strExpirationDate)) {
				Calendar calExpirationDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
				calExpirationDate.set(Calendar.YEAR, Integer.parseInt(strExpirationDate.substring(0, 4)));
				calExpirationDate.set(Calendar.MONTH, Integer.parseInt(strExpirationDate.substring(4, 6)) - 1);
				calExpirationDate.set(Calendar.DATE, Integer.parseInt(strExpirationDate.substring(6, 8)));
				calExpirationDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strExpirationDate.substring(8, 10)));
				calExpirationDate.set(Calendar.MINUTE, Integer.parseInt(strExpirationDate.substring(10, 12)));
				calExpirationDate.set(Calendar.SECOND, Integer.parseInt(strExpirationDate.substring(12, 14)));

				long diff = calExpirationDate.getTime().getTime() - today.getTime().getTime();
				diff = diff / (1000 * 60 * 60 * 24);

				if (diff < 0) {
					isOverTime = true;
				}
			}
		}
		return isOverTime;
	}

	/**
	 * 刪除該userID底下的憑證
	 *
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean ClearFSCA(final Context context, String pid, String uid) {
		// Delegates to the database's ClearALL for this pid/uid pair and returns its result; any
		// exception is printed and reported as false.
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			return dratetoDatabase.ClearALL(pid, uid);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean ClearOldDB(final Context context, String pid, String uid) {
		// Removes old CA table rows via CleanCADataWherePIDUID and returns true whenever that call
		// does not throw, since its own result is not inspected. pid and uid are used exactly as
		// passed, so OldDataToNewDB passes encrypted values when storage encryption is on.
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			dratetoDatabase.CleanCADataWherePIDUID(pid, uid);
		} catch (Exception ex) {
			ex.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Returns a warning text about an expired or soon-to-expire certificate at most once per
	 * calendar day per cabroker+userID, and an empty string otherwise. The day a message was last
	 * returned is kept in a file named cabroker + userID + "_CADATE". serverTime goes to
	 * getDifferenceDays as an offset on the device clock.
	 */
	public static String checkCADate(final Context context, String cabroker, String userID, long serverTime) {
		ACCInfo accInfo = ACCInfo.getInstance();
		byte[] sToday = IOUtility.loadFile(context, cabroker + userID + "_CADATE", true);

		Calendar c = Calendar.getInstance();
		Date d = c.getTime();

		// The date key joins year, month and day without zero padding, so month 3 and day 5 add
		// "35" after the year digits; the write below builds the key the same way, so the
		// comparison matches.
		String sDate = String.valueOf(d.getYear() + 1900) + String.valueOf(d.getMonth() + 1) + String.valueOf(d.getDate());

		// OVERDAY discards the stored date so the check runs again. Only when OVERDAY is off can
		// dontCheckCADate end the method with an empty string.
		if (ACCInfo.getInstance().getOVERDAY()) {
			sToday = null;
		} else if (ACCInfo.getInstance().dontCheckCADate()) {
			return "";
		}

		// No work is done when a message was already returned today.
		if (sToday == null || !IOUtility.readString(sToday).equals(sDate)) {
			StringBuffer CAMessage = new StringBuffer();

			boolean needShowMessage = false;

			CaInfo info = loadCaInfo(context, cabroker, userID);
			if (info == null) {
				HashMap<String, Object> hashMap = getFscaTable(context, cabroker, userID);
				if (hashMap != null) {
					info = CaInfo.create(hashMap);
				}
			}
			if (info != null) {
				String strExpirationDate = info.ca_expiration_date;
				if (!TextUtils.isEmpty(strExpirationDate)) {
					long diff = getDifferenceDays(serverTime, strExpirationDate);

					// For cabroker "TAC" or "SLS" whose first user has cert status "100", the
					// near-expiry warning is suppressed, while the expired message still appears.
					boolean isCheckToday = false;
					if ((cabroker.equals("TAC") || cabroker.equals("SLS"))
							&& UserGroup.getInstance().getUser(0).getCertStatus().equals("100")) {
						isCheckToday = true;
					}

					if (diff < 0) {
						CAMessage.append(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"));
						needShowMessage = true;
					} else if (diff <= Integer.parseInt(ACCInfo.getMessage("CA_CHECK_DATE_RANGE")) && !isCheckToday) {
						StringBuffer sbDate = new StringBuffer();

						sbDate.append(strExpirationDate.substring(0, 4) + "年").append(strExpirationDate.substring(4, 6) + "月")
								.append(strExpirationDate.substring(6, 8) + "日");

						String sType = FS_DB_Utility.getCATYPE(context, cabroker, userID);

						String s = "";

						// Templates are tried in order: the "YTS" broker, then TWCA_SINGLE, then
						// TWCA_GENKEY with a stored type of "FSCA" or empty; anything else uses
						// CA_EXPDATE_W.
						if (cabroker.equals("YTS")) {
							s = ACCInfo.getMessage("CERT_RENEW_MSG4");
						} else if (accInfo.isTWCA_SINGLE()) {
							s = ACCInfo.getMessage("CERT_RENEW_MSG1");
						} else if (accInfo.isTWCA_GENKEY() && (sType.equals("FSCA") || sType.equals(""))) {
							s = ACCInfo.getMessage("CERT_RENEW_MSG1");
						} else {
							s = ACCInfo.getMessage("CA_EXPDATE_W");
						}

						// [0] 換成到期日
						s = s.replaceFirst("\\[0\\]", sbDate.toString());

						// [1] 換成剩餘天數
						if (s.indexOf("[1]") != -1)
							s = s.replaceFirst("\\[1\\]", String.valueOf(diff));
						CAMessage.append(s);
						needShowMessage = true;
					}

					// The file is written only when a message is returned, so a day without a
					// warning keeps the old date and the check repeats on the next call.
					if (needShowMessage) {
						d = c.getTime();
						sDate = String.valueOf(d.getYear() + 1900) + String.valueOf(d.getMonth() + 1) + String.valueOf(d.getDate());
						IOUtility.saveFileWithEncrypt(context, cabroker + userID + "_CADATE", IOUtility.readBytes(sDate));
						return CAMessage.toString();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Counts the days from "today" (device clock plus the serverTime offset) to the expiry instant
	 * in GMT+8, truncated toward zero. strDate needs at least 14 numeric characters; an expiry 47
	 * hours ahead yields 1.
	 */
	public static long getDifferenceDays(long serverTime, String strDate) {
		Calendar expirationDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		expirationDate.set(Calendar.YEAR, Integer.parseInt(strDate.substring(0, 4)));
		expirationDate.set(Calendar.MONTH, Integer.parseInt(strDate.substring(4, 6)) - 1);
		expirationDate.set(Calendar.DATE, Integer.parseInt(strDate.substring(6, 8)));
		expirationDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strDate.substring(8, 10)));
		expirationDate.set(Calendar.MINUTE, Integer.parseInt(strDate.substring(10, 12)));
		expirationDate.set(Calendar.SECOND, Integer.parseInt(strDate.substring(12, 14)));
		Calendar today = getToday(serverTime);
		Date d1 = expirationDate.getTime();
		Date d2 = today.getTime();

		long diff = d1.getTime() - d2.getTime();
		diff = diff / (1000 * 60 * 60 * 24);

		return diff;
	}

	public static Calendar getToday(long serverTime) {
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		Date d = new Date();
		// serverTime is added to the current device time rather than used as a timestamp, so 0
		// means the device clock and 3600000 moves today one hour forward.
		d.setTime(serverTime + System.currentTimeMillis());
		today.setTime(d);

		return today;
	}

	/**
	 * Delegates CSR removal to the database and returns its result, or false if the call throws.
	 */
	public static boolean DelCSR(final Context context, String pid, String uid) {
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			return dratetoDatabase.DelCSR(pid, uid);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes every CaInfo field to the FSCA table in one updateFSCA call. The values are passed
	 * exactly as caInfo holds them, with no encrypt step in this method.
	 */
	public static boolean saveFSCA(Context context, CaInfo caInfo) {
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			return dratetoDatabase.updateFSCA(caInfo.pid, caInfo.uid, caInfo.ca_cn, caInfo.ca_passwd, caInfo.ca_expiration_date,
					caInfo.ca_serial, caInfo.ca_private_key, caInfo.ca_csr, caInfo.ca_rsa_key, caInfo.ca_cert, caInfo.ca_ou, caInfo.ca_pfx,
					caInfo.ca_type, caInfo.ca_status);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the basic certificate fields through updateCA and returns true unless the call
	 * throws, because updateCA's outcome is not checked.
	 */
	public static boolean saveSQLFile(Context context, String pid, String uid, String ca_cn, String ca_passwd, String ca_expiration_data,
			String ca_serial, byte[] ca_private_key) {
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			dratetoDatabase.updateCA(pid, uid, ca_cn, ca_passwd, ca_expiration_data, ca_serial, ca_private_key);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Same as the overload above, but also passes ca_rsa_key to updateCA.
	 */
	public static boolean saveSQLFile(Context context, String pid, String uid, String ca_cn, String ca_passwd, String ca_expiration_data,
			String ca_serial, byte[] ca_private_key, String ca_rsa_key) {
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			dratetoDatabase.updateCA(pid, uid, ca_cn, ca_passwd, ca_expiration_data, ca_serial, ca_private_key, ca_rsa_key);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Deletes the FSCA row for pid/uid and returns true unless the delete throws.
	 */
	public static boolean delSQLFile(Context context, String pid, String uid) {
		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			dratetoDatabase.deleteFSCA(pid, uid);
			removeCaInfo(uid);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * The password comes from the decrypted CaInfo first, then from the raw FSCA row, and is an
	 * empty string when neither exists.
	 */
	public static String getPassword(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {
			return info.ca_passwd;
		} else {
			return getPasswordCompact(context, pid, uid);
		}

	}

	private static String getPasswordCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			// toString throws when the row's CA_PASSWORD column is null, while the getters that
			// cast with (String) return null in that case.
			return hashMap.get("CA_PASSWORD").toString();
		}
		return "";
	}

	public static String getExpirationDate(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {
			return info.ca_expiration_date;
		} else {
			return getExpirationDateCompact(context, pid, uid);
		}
	}

	private static String getExpirationDateCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return (String) hashMap.get("CA_EXPIRATION_DATE");
		}
		return "";
	}

	public static String getCN(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {
			return info.ca_cn;
		} else {
			return getCNCompact(context, pid, uid);
		}

	}

	private static String getCNCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return (String) hashMap.get("CA_CN");
		}
		return "";
	}

	public static String getSerial(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {
			return info.ca_serial;
		} else {
			return getSerialCompact(context, pid, uid);
		}

	}

	private static String getSerialCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_SERIAL").toString();
		}
		return "";
	}

	/**
	 * 取憑證Private Key
	 */
	public static byte[] getPrivateKey(final Context context, String pid, String uid) {
		// Unlike the other getters, the raw-row fallback also runs when a decrypted CaInfo exists
		// but has no private key, so a null ca_private_key never comes from the first branch.
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {

			byte[] data = info.ca_private_key;
			if (data != null) {
				return data;
			}
		}

		return getPrivateKeyCompact(context, pid, uid);
	}

	private static byte[] getPrivateKeyCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return (byte[]) hashMap.get("CA_PRIVATE_KEY");
		}
		return null;
	}

	/**
	 * 取憑證PFX資料
	 */
	public static byte[] getPFX(final Context context, String pid, String uid) {
		// Returns whatever ca_pfx the decrypted CaInfo holds, null included; the raw row is read
		// only when no CaInfo loads. signIn and signInP7 swap bytes in the returned array in
		// place.
		CaInfo info = loadCaInfo(context, pid, uid);

		if (info != null) {
			return info.ca_pfx;
		} else {
			return getPFXCompact(context, pid, uid);
		}
	}

	private static byte[] getPFXCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return (byte[]) hashMap.get("CA_PFX");
		}
		return null;
	}

	/**
	 * 取憑證RSAKey and CAPassWord
	 */
	public static String[] getPKCSKEYandPASS(final Context context, String pid, String uid) {
		{
			// Index 0 holds the RSA key text and index 1 the password, and both stay null when
			// nothing loads. When the decrypted load fails, the raw FSCA row, possibly null, is
			// passed straight to CaInfo.create.
			String[] PKCSKEYandPASS = new String[2];
			CaInfo info = loadCaInfo(context, pid, uid);

			if (info == null) {
				info = CaInfo.create(getFscaTable(context, pid, uid));
			}

			if (info != null) {
				try {
					PKCSKEYandPASS[0] = info.ca_rsa_key;
					PKCSKEYandPASS[1] = info.ca_passwd;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				PKCSKEYandPASS[0] = null;
				PKCSKEYandPASS[1] = null;
			}
			return PKCSKEYandPASS;
		}
	}

	public static String getRSAKey(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_rsa_key;
		} else {
			return getRSAKeyCompact(context, pid, uid);
		}
	}

	private static String getRSAKeyCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_RSA_KEY").toString();
		}
		return "";
	}

	public static String getSTATUS(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_status;
		} else {
			return getStatusCompact(context, pid, uid);
		}
	}

	private static String getStatusCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_STATUS").toString();
		}
		return "";
	}

	public static String getCSR(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_csr;
		} else {
			return getCSRCompact(context, pid, uid);
		}
	}

	private static String getCSRCompact(final Context context, String pid, String uid) {
		HashMap hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_CSR").toString();
		}
		return "";
	}

	/**
	 * Returns the stored type from the decrypted CaInfo, or from the raw row through
	 * getCATYPECompact, which gives "" both for a missing row and for an empty type.
	 */
	public static String getCATYPE(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_type;
		} else {
			return getCATYPECompact(context, pid, uid);
		}
	}

	public static String getCATYPECompact(final Context context, String pid, String uid) {

		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			CaInfo info = CaInfo.create(hashMap);
			if (!TextUtils.isEmpty(info.ca_type)) {
				return info.ca_type;
			}
		}
		return "";
	}

	public static String getFSOU(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_ou;
		} else {
			return getFsOuCompact(context, pid, uid);
		}
	}

	private static String getFsOuCompact(final Context context, String pid, String uid) {
		HashMap hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_OU").toString();
		}
		return "";
	}

	public static String getFSCert(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			return info.ca_cert;
		} else {
			return getFSCertCompact(context, pid, uid);
		}

	}

	private static String getFSCertCompact(final Context context, String pid, String uid) {
		HashMap hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_CERT").toString();
		}
		return "";
	}

	/**
	 * When a decrypted CaInfo loads, its ca_cert field is updated along with the database row.
	 * Otherwise the cert is written only if a raw FSCA row exists, so a missing row stays missing.
	 */
	public static void changeCert(final Context context, String pid, String uid, String cert) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			info.ca_cert = cert;

			{
				DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
						SQLiteHelperFactory.Database.DratetoDatabase);
				dratetoDatabase.updateFSCACert(pid, uid, cert);
			}
		} else {
			changeCertCompact(context, pid, uid, cert);
		}

	}

	private static void changeCertCompact(final Context context, String pid, String uid, String cert) {
		DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);

		HashMap<String, Object> selectFSCA = dratetoDatabase.selectFSCA(pid, uid);

		if (selectFSCA != null) {
			dratetoDatabase.updateFSCACert(pid, uid, cert);
		}
	}

	/**
	 * Replaces the PFX bytes and the password together. On the loaded path the values go to
	 * updateFSCAPWD as given. On the raw-row path they first pass through CaInfo.encrypt(), and
	 * the pid and uid written are those of the object encrypt() returns.
	 */
	public static void changePassword(final Context context, String pid, String uid, byte[] bytes, String passWord) {

		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);

			info.ca_pfx = bytes;
			info.ca_passwd = passWord;

			dratetoDatabase.updateFSCAPWD(info.pid, info.uid, info.ca_pfx, info.ca_passwd);
		} else {
			changePasswordCompact(context, pid, uid, bytes, passWord);
		}

	}

	private static void changePasswordCompact(final Context context, String pid, String uid, byte[] bytes, String passWord) {

		DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);

		HashMap<String, Object> hashMap = dratetoDatabase.selectFSCA(pid, uid);
		if (hashMap != null) {

			CaInfo info = CaInfo.create(hashMap);
			info.ca_pfx = bytes;
			info.ca_passwd = passWord;
			info = info.encrypt();

			dratetoDatabase.updateFSCAPWD(info.pid, info.uid, info.ca_pfx, info.ca_passwd);
		}
	}

	/**
	 * Loads the CaInfo in encrypt mode before any migration, so the returned object reflects the
	 * state before an old-table transfer. When an old CA row exists, it is moved, a failed move is
	 * shown to the user as a dialog, and the shared old-GCCA flag is refreshed from the stored
	 * status.
	 */
	public static CaInfo checkAndTransferOldCATable(ICAHelper helper, String pid, String uid) {
		Activity activity = helper.getMyActivity();

		CaInfo info = loadCaInfo(activity, pid, uid, true);

		if (isOldCATable(activity, pid, uid)) {

			if (!transferOldCATable(activity, pid, uid)) {
				helper.showDialogMessage("Save old data to DB Error");
			}

			setOldGCCAbyID(activity, pid, uid);
		}

		return info;
	}

	/**
	 * Queries the old CA table with pid and uid unchanged, unlike getCaTable, which encrypts them
	 * when storage encryption is on.
	 */
	public static boolean isOldCATable(final Context context, String pid, String uid) {

		DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);

		Object selectCA = dratetoDatabase.selectCA(pid, uid);

		return selectCA != null;
	}

	/**
	 * Returns true without migrating when the old row's serial is empty; otherwise it returns
	 * whether OldDataToNewDB wrote the new row and cleared the old one.
	 */
	public static boolean transferOldCATable(final Context context, String pid, String uid) {
		String sCASerial = getOldSerial(context, pid, uid);

		if (sCASerial.equals("") || OldDataToNewDB(context, pid, uid))
			return true;

		return false;
	}

	/**
	 * The flag is true only for the exact status "Old CA", which OldDataToNewDB writes for every
	 * pid except "CTY".
	 */
	public static void setOldGCCAbyID(Context context, String pid, String uid) {

		String sCASTATUS = getSTATUS(context, pid, uid);

		if (sCASTATUS.equals("Old CA")) {
			ACCInfo.getInstance().setOldGCCA(true);
		} else {
			ACCInfo.getInstance().setOldGCCA(false);
		}
	}

	/**
	 * Copies one user's old CA rows into an FSCA row, then clears the old rows. It returns true
	 * only when both the update and the main clear succeed; exceptions give false.
	 */
	public static boolean OldDataToNewDB(final Context context, String pid, String uid) {

		CaInfo info = CaInfo.createInstance(context, pid, uid, "");

		info.ca_cn = getOldCN(context, pid, uid);
		// For pid "KGI", an empty common name is replaced by uid.
		if (pid.equals("KGI") && info.ca_cn.length() == 0) {
			info.ca_cn = uid;
		}

		info.ca_passwd = getOldPassword(context, pid, uid);
		info.ca_expiration_date = getOldExpirationDate(context, pid, uid);
		info.ca_serial = getOldSerial(context, pid, uid);

		// The PFX blob is looked up under uid+"CA", then uid+"PFX", then plain uid, and the first
		// non-empty one is kept; if all three are missing, ca_pfx stays null or empty.
		byte[] ca_private_key = getOldPrivateKey(context, pid, uid + "CA");

		if (ca_private_key == null || ca_private_key.length == 0) {
			ca_private_key = getOldPrivateKey(context, pid, uid + "PFX");
		}

		if (ca_private_key == null || ca_private_key.length == 0) {
			ca_private_key = getOldPrivateKey(context, pid, uid);
		}

		info.ca_pfx = ca_private_key;
		// The CSR text comes from the CA_PRIVATE_KEY column of the uid+"CSR" row.
		info.ca_csr = IOUtility.readString(getOldPrivateKey(context, pid, uid + "CSR"));

		info.ca_type = getOldType(context, pid, uid);

		if (!pid.equals("CTY")) {
			info.ca_status = "Old CA";
		}

		// ca_private_key is filled only for "YTS" and "KGI", compared case-insensitively, using
		// the uid+"CA" row read by getOldX509.
		if (pid.toUpperCase().equals("YTS") || pid.toUpperCase().equals("KGI")) {
			info.ca_private_key = getOldX509(context, pid, uid);
		}

		try {
			DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
					SQLiteHelperFactory.Database.DratetoDatabase);
			// encrypt() runs only when storage encryption is off; with it on, updateFSCA receives
			// the values as the CaInfo holds them.
			if (!StorageInfo.getInstance().enableEncrypt) {
				info = info.encrypt();
			}
			boolean dbResult = dratetoDatabase.updateFSCA(info.pid, info.uid, info.ca_cn, info.ca_passwd, info.ca_expiration_date, info.ca_serial,
					info.ca_private_key, info.ca_csr, info.ca_rsa_key, info.ca_cert, info.ca_ou, info.ca_pfx, info.ca_type, info.ca_status);

			// With storage encryption on, the old rows are keyed by encrypted pid and uid,
			// matching getCaTable's lookup. For "CTY" the uid+"CA" and uid+"PFX" rows are cleared
			// too, but their results do not affect the return value.
			if (StorageInfo.getInstance().enableEncrypt) {
				dbResult = dbResult
						&& ClearOldDB(context, CryptUtil.encString(pid), CryptUtil.encString(uid));

				if (pid.equals("CTY")) {
					ClearOldDB(context, CryptUtil.encString(pid), CryptUtil.encString(uid + "CA"));
					ClearOldDB(context, CryptUtil.encString(pid), CryptUtil.encString(uid + "PFX"));
				}
			} else {
				dbResult = dbResult && ClearOldDB(context, pid, uid);
			}

			return dbResult;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when a non-empty serial is found in the decrypted CaInfo or else in the raw
	 * FSCA row; an empty decrypted serial still falls through to the raw row.
	 */
	public static boolean checkCertSerialExit(final Context context, String pid, String uid) {
		CaInfo info = loadCaInfo(context, pid, uid);
		if (info != null) {
			if (!TextUtils.isEmpty(info.ca_serial)) {
				return true;
			}
		}

		return checkCertSerialExitCompact(context, pid, uid);
	}

	private static boolean checkCertSerialExitCompact(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getFscaTable(context, pid, uid);
		if (hashMap != null) {
			return !TextUtils.isEmpty((String) hashMap.get("CA_SERIAL"));
		}
		return false;
	}

	/**
	 * Signs szData with RSA-SHA1 via DigestSig, using the key rebuilt from the stored PFX bytes,
	 * and applies MD5 first when the MD5 setting is nonzero. Any exception, including a missing
	 * PFX or a parse failure, hands the request to DB_Utility.GCsignIn, whose result is returned.
	 */
	public static byte[] signIn(final Context context, String userID, String symbol, String szData) {
		byte[] objSignedData = null;

		try {
			byte[] objPFXData = getPFX(context, userID, symbol);
			// 還原金鑰資料前後各 5 個位元組的對調
			for (int i = 0; i < 5; i++) {
				byte b = objPFXData[i];
				objPFXData[i] = objPFXData[objPFXData.length - i - 1];
				objPFXData[objPFXData.length - i - 1] = b;
			}
			RSAPrivateKeyStructure priKey = RSAPrivateKeyStructure.getInstance(objPFXData);

			if (TPParameters.getInstance().getMD5() == 0) {
				objSignedData = DigestSig.enginePureSign_RSAwithSHA1(szData.getBytes(), priKey);
			} else {
				MD5 md5 = new MD5();
				objSignedData = DigestSig.enginePureSign_RSAwithSHA1(md5.getMD5ofBytes(szData.getBytes()), priKey);
			}
		} catch (Exception e) {
			objSignedData = DB_Utility.GCsignIn(context, userID, symbol, szData);
		}
		return objSignedData;
	}

	/**
	 * Returns true whenever DB_Utility holds a preference for userID; the preference's contents
	 * are not examined.
	 */
	public static boolean isTWCA_GENKEY(final Context context, String userID) {
		if (DB_Utility.getPreference(context, userID) != null)
			return true;
		return false;
	}

	/**
	 * Decides which signing path TWCASignIn takes and records it on the shared map user info. The
	 * result is "FSCA" only when ACCInfo's CA type is "F" and the stored type is empty or "FSCA";
	 * otherwise it is "TWCA". GetCERT reads the recorded value, so it relies on this or a TWCA
	 * signing call having run first.
	 */
	public static String SetupCATYPE(final Context context, String pid, String uid) {
		String sType = getCATYPE(context, pid, uid);

		String sTYPE = ACCInfo.getInstance().getCATYPE();
		if (sTYPE.equals("F") && (TextUtils.isEmpty(sType) || sType.equals("FSCA"))) {
			UserGroup.getInstance().getMapUserInfo().setCATYPE("FSCA");
			return "FSCA";
		} else {
			UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
			return "TWCA";
		}
	}

	/**
	 * Returns an empty string unless the recorded CA type is "TWCA". Each twcalib step signals
	 * failure with a nonzero code, which becomes an exception whose message comes from
	 * getTWCAErrorCode. Load must succeed before LoadRSAKey, and the key must load before getCert.
	 */
	public static String GetCERT(Context context, String userID, String symbol) throws Exception {
		if (UserGroup.getInstance().getMapUserInfo().getCATYPE().equals("TWCA")) {
			twcalib twcAlib = new twcalib();
			int iReturn = twcAlib.Load(context);
			CertificateUtility certificateUtility = new CertificateUtility();
			if (iReturn != 0)
				throw new Exception(getTWCAErrorCode(iReturn));
			iReturn = twcAlib.LoadRSAKey(certificateUtility.getPrivateKey(context, userID, symbol), getPassword(context, userID, symbol));
			if (iReturn != 0)
				throw new Exception(getTWCAErrorCode(iReturn));
			return twcAlib.getCert();
		}
		return "";
	}

	/**
	 * The FSCA path Base64-encodes the result of signIn. The other path loads twcalib and the RSA
	 * key with the stored password, then makes a PKCS#1 signature over the raw text or its twcalib
	 * MD5 digest, depending on the MD5 setting; any nonzero twcalib code throws.
	 */
	public static String TWCASignIn(Context context, String userID, String symbol, String text) throws Exception {
		String Signatrue = "";
		{

			String sType = SetupCATYPE(context, userID, symbol);

			if (sType.equals("FSCA")) {
				Base64 encoder = new Base64();
				Signatrue = encoder.encode(signIn(context, userID, symbol, text));
				return Signatrue;
			} else {
				UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");

				twcalib twcAlib = new twcalib();
				int iReturn = twcAlib.Load(context);
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				CertificateUtility certificateUtility = new CertificateUtility();
				iReturn = twcAlib.LoadRSAKey(certificateUtility.getPrivateKey(context, userID, symbol), getPassword(context, userID, symbol));
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				if (TPParameters.getInstance().getMD5() == 0) {
					iReturn = twcAlib.PKCS1Sign(text.getBytes());
				} else {
					iReturn = twcAlib.PKCS1Sign(twcAlib.md5(text.getBytes()));
				}
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				Signatrue = twcAlib.getSignature();
			}
		}

		return Signatrue;
	}

	/**
	 * Works like TWCASignIn, except that the twcalib path always signs the raw text bytes and
	 * ignores the MD5 setting.
	 */
	public static String TWCASignIn_NOMD5(Context context, String userID, String symbol, String text) throws Exception {
		String Signatrue = "";
		{

			String sType = SetupCATYPE(context, userID, symbol);

			if (sType.equals("FSCA")) {
				Base64 encoder = new Base64();
				Signatrue = encoder.encode(signIn(context, userID, symbol, text));
				return Signatrue;
			} else {
				UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");

				twcalib twcAlib = new twcalib();
				int iReturn = twcAlib.Load(context);
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				CertificateUtility certificateUtility = new CertificateUtility();
				iReturn = twcAlib.LoadRSAKey(certificateUtility.getPrivateKey(context, userID, symbol), getPassword(context, userID, symbol));
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				iReturn = twcAlib.PKCS1Sign(text.getBytes());
				if (iReturn != 0)
					throw new Exception(getTWCAErrorCode(iReturn));
				Signatrue = twcAlib.getSignature();
			}
		}

		return Signatrue;
	}

	/**
	 * Uses twcalib whatever the stored type, and records "TWCA" as the CA type before signing, so
	 * a later GetCERT takes the twcalib path. Returns the PKCS#7 signature.
	 */
	public static String TWCAP7SignIn(Context context, String userID, String symbol, String text) throws Exception {
		UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");

		twcalib twcAlib = new twcalib();
		int iReturn = twcAlib.Load(context);
		if (iReturn != 0)
			throw new Exception(getTWCAErrorCode(iReturn));

		CertificateUtility certificateUtility = new CertificateUtility();
		iReturn = twcAlib.LoadRSAKey(certificateUtility.getPrivateKey(context, userID, symbol), getPassword(context, userID, symbol));
		if (iReturn != 0)
			throw new Exception(getTWCAErrorCode(iReturn));
		iReturn = twcAlib.PKCS7Sign(text.getBytes(), 0);
		if (iReturn != 0)
			throw new Exception(getTWCAErrorCode(iReturn));
		return twcAlib.getP7Signature();
	}

	/**
	 * 取得憑證的開始日期
	 *
	 * @return
	 */
	public static String getTWCAStartDate(final Context context, String userID, String symbol) {
		// Returns the certificate's not-before time from twcalib, or a fixed Chinese message when
		// the library or the key fails to load.
		CertificateUtility certificateUtility = new CertificateUtility();
		twcalib twcAlib = new twcalib();
		int iReturn = twcAlib.Load(context);
		if (iReturn == 0) {
			iReturn = twcAlib.LoadRSAKey(certificateUtility.getPrivateKey(context, userID, symbol), getPassword(context, userID, symbol));
			if (iReturn == 0)
				return twcAlib.getNotbeforeLocalTime(8);
		}
		return "無憑證起始日期資料";
	}

	/**
	 * Maps twcalib return codes to display messages that carry the code in parentheses. Any value
	 * not listed, 0 included, falls through to the final "(9005)" message, so this only gives a
	 * meaningful message after a failure.
	 */
	public static String getTWCAErrorCode(int iReturn) {
		if (iReturn == 32769)
			return "(8001)TWCA_ERROR_GENKEY,產生金鑰失敗";
		if (iReturn == 32770)
			return "(8002)TWCA_ERROR_CREATECSR,產生CSR失敗";
		if (iReturn == 32771)
			return "(8003)TWCA_ERROR_LOADRSAKEY,戴入金鑰檔失敗";
		if (iReturn == 32772)
			return "(8004)TWCA_ERROR_P1SIGN,簽章失敗";
		if (iReturn == 32773)
			return "(8005)TWCA_ERROR_NOSIGNDATA,沒有簽章資料";
		if (iReturn == 32774)
			return "(8006)TWCA_ERROR_IMPORTCERT,匯入憑證失敗";
		if (iReturn == 32775)
			return "(8007)TWCA_ERROR_NOCERTINFO,沒有憑證資訊";
		if (iReturn == 32776)
			return "(8008)TWCA_ERROR_NOBUFDISK,沒有宣告記憶体";
		if (iReturn == 36865)
			return "(9001)TWCA_ERROR_NOASSETSFILE,沒把twcajni.so放至assets";
		if (iReturn == 36866)
			return "(9002)TWCA_ERROR_OTHER,其他錯誤";
		if (iReturn == 36867)
			return "(9003)TWCA_ERROR_WRITEFILE,寫入jni檔失敗";
		if (iReturn == 36868)
			return "(9004)TWCA_ERROR_LOADJNI,戴入jni檔失敗";
		return "(9005)TWCA_ERROR_JNINOTFIND,Jni檔沒找到";
	}

	/**
	 * Returns the CERT_RENEW_MSG1 template with its first [0] replaced by the expiry date written
	 * with 年, 月 and 日, or "" when no expiration date is stored. The calendar fields are parsed
	 * before formatting, so a stored date shorter than 14 characters throws.
	 */
	public static String GetUpdateMsg(Context context, String sID, String sKind) {
		ACCInfo property = ACCInfo.getInstance();
		String sMessage = property.getMessage("CERT_RENEW_MSG1");
		String sValidDate = getExpirationDate(context, sID, sKind);
		String sExpDate = "";
		String sResult = "";

		if (sValidDate != null && !sValidDate.equals("")) {
			Calendar expirationDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			expirationDate.set(Calendar.YEAR, Integer.parseInt(sValidDate.substring(0, 4)));
			expirationDate.set(Calendar.MONTH, Integer.parseInt(sValidDate.substring(4, 6)) - 1);
			expirationDate.set(Calendar.DATE, Integer.parseInt(sValidDate.substring(6, 8)));
			expirationDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sValidDate.substring(8, 10)));
			expirationDate.set(Calendar.MINUTE, Integer.parseInt(sValidDate.substring(10, 12)));
			expirationDate.set(Calendar.SECOND, Integer.parseInt(sValidDate.substring(12, 14)));

			sExpDate = sValidDate.substring(0, 4) + "年" + sValidDate.substring(4, 6) + "月" + sValidDate.substring(6, 8) + "日";
			sResult = sMessage.replaceFirst("\\[0\\]", sExpDate);
		}

		return sResult;
	}

	/**
	 * Same as the overload above, with the template chosen by sMessageKey. Only [0] is replaced,
	 * so any [1] placeholder stays in the text.
	 */
	public static String GetUpdateMsg(Context context, String sID, String sKind, String sMessageKey) {
		ACCInfo property = ACCInfo.getInstance();
		String sMessage = property.getMessage(sMessageKey);
		String sValidDate = getExpirationDate(context, sID, sKind);
		String sExpDate = "";
		String sResult = "";

		if (sValidDate != null && !sValidDate.equals("")) {
			Calendar expirationDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			expirationDate.set(Calendar.YEAR, Integer.parseInt(sValidDate.substring(0, 4)));
			expirationDate.set(Calendar.MONTH, Integer.parseInt(sValidDate.substring(4, 6)) - 1);
			expirationDate.set(Calendar.DATE, Integer.parseInt(sValidDate.substring(6, 8)));
			expirationDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sValidDate.substring(8, 10)));
			expirationDate.set(Calendar.MINUTE, Integer.parseInt(sValidDate.substring(10, 12)));
			expirationDate.set(Calendar.SECOND, Integer.parseInt(sValidDate.substring(12, 14)));

			sExpDate = sValidDate.substring(0, 4) + "年" + sValidDate.substring(4, 6) + "月" + sValidDate.substring(6, 8) + "日";
			sResult = sMessage.replaceFirst("\\[0\\]", sExpDate);
		}

		return sResult;
	}

	public static void putCaInfo(final CaInfo info) {
	}

	public static CaInfo removeCaInfo(String uid) {
		return null;
	}

	/**
	 * Plain lookup with encrypt mode off; checkAndTransferOldCATable is the method here that
	 * passes true.
	 */
	public static CaInfo loadCaInfo(Context context, String pid, String uid) {
		return loadCaInfo(context, pid, uid, false);
	}

	/**
	 * Any exception from loading or decrypting is printed and turned into null. Callers cannot
	 * tell a failed decrypt from a missing row, and they fall back to the raw FSCA row.
	 */
	public static CaInfo loadCaInfo(Context context, String pid, String uid, boolean isEncryptMode) {
		CaInfo targetInfo = null;
		try {
			targetInfo = CaInfo.loadFromDbAndDecrypt(context, pid, uid, isEncryptMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return targetInfo;
	}

	/**
	 * Reads the old CA table; unlike the other old getters, it also returns "" when the CA_CN
	 * column is null.
	 */
	public static String getOldCN(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null && hashMap.get("CA_CN") != null) {
			return hashMap.get("CA_CN").toString();
		}
		return "";
	}

	public static String getOldExpirationDate(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_EXPIRATION_DATE").toString();
		}
		return "";
	}

	public static String getOldPassword(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_PASSWORD").toString();
		}
		return "";
	}

	public static byte[] getOldPrivateKey(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null) {
			return (byte[]) hashMap.get("CA_PRIVATE_KEY");
		}
		return null;
	}

	public static String getOldSerial(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_SERIAL").toString();
		}
		return "";
	}

	public static String getOldType(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid);
		if (hashMap != null) {
			return hashMap.get("CA_TYPE").toString();
		}
		return "";
	}

	/**
	 * Reads the CA_PRIVATE_KEY column of the uid+"CA" row, which OldDataToNewDB stores as
	 * ca_private_key for "YTS" and "KGI".
	 */
	public static byte[] getOldX509(final Context context, String pid, String uid) {
		HashMap<String, Object> hashMap = getCaTable(context, pid, uid + "CA");
		if (hashMap != null) {
			return (byte[]) hashMap.get("CA_PRIVATE_KEY");
		}
		return null;
	}

	/**
	 * When storage encryption is on, pid and uid pass through CryptUtil.encString so they match
	 * the keys the old rows are stored under; every getOld* reader goes through here.
	 */
	private static HashMap<String, Object> getCaTable(final Context context, String pid, String uid) {
		DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);

		HashMap<String, Object> result;

		if (StorageInfo.getInstance().enableEncrypt) {
			result = dratetoDatabase.selectCA(CryptUtil.encString(pid), CryptUtil.encString(uid));
		} else {
			result = dratetoDatabase.selectCA(pid, uid);
		}

		return result;
	}

	/**
	 * Queries the FSCA table with pid and uid unchanged, returning the raw column map or null.
	 */
	private static HashMap<String, Object> getFscaTable(final Context context, String pid, String uid) {
		DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
				SQLiteHelperFactory.Database.DratetoDatabase);

		return dratetoDatabase.selectFSCA(pid, uid);
	}
}
