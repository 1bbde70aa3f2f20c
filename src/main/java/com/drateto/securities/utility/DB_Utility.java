/*
 * Certificate storage and signing helpers that sit in front of two certificate stores. Most
 * getters ask FS_DB_Utility first. When that returns nothing and FS_DB_Utility.isOldCATable
 * reports an older table, they fall back to a CaInfo from FS_DB_Utility.loadCaInfo, then to a
 * DratetoDatabase row converted with CaInfo.create. Signing methods choose a path from the ACCInfo
 * flags (new FS database plus NEWCG or NEWCGNoGK goes to FS_DB_Utility) or from SetupCATYPE's
 * TWCA/FSCA answer; in GetCERT and the twcalib signing methods each nonzero twcalib status becomes
 * an Exception worded by getTWCAErrorCode. Expiry code parses 14-digit yyyyMMddHHmmss strings, and
 * preferences go through PhoneDatabaseUtil under the class lock.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.text.TextUtils;

import com.changingtec.jpki.android.CGUtils;
import com.fs.util.DigestSig;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.PhoneDatabaseUtil;
import com.drateto.securities.certificate.CHCAOrder;
import com.drateto.securities.certificate.CaInfo;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.Properties;
import com.drateto.securities.object.UserGroup;
import com.twca.crypto.twcalib;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.bc.asn1.pkcs.RSAPrivateKeyStructure;

public class DB_Utility {
    /**
     * Returns true only when an entry exists and checkCADate's text equals the CA_OUT_OF_EXPDATE
     * message exactly; a near-expiry warning or an empty string gives false. When the answer comes
     * from checkCADate's own fallback path, that path returns an empty string once a warning is
     * recorded for today (unless OVERDAY is set), so a repeat call the same day gives false.
     */
    public static boolean CheckCAExpire(Context context, String str, String str2, long j) {
        if (!checkCertSerialExit(context, str, str2)) {
            return false;
        }
        ACCInfo.getInstance();
        if (checkCADate(context, str, str2, j).equals(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"))) {
            return true;
        }
        return false;
    }

    /**
     * Reports whether the stored expiration time is at least one whole day past. A true answer
     * from FS_DB_Utility is returned at once; otherwise only an old-table entry is examined, and a
     * missing entry or empty expiration date gives false.
     */
    public static boolean CheckCAOverTime(Context context, String str, String str2) {
        boolean CheckCAOverTime = FS_DB_Utility.CheckCAOverTime(context, str, str2);
        if (true == CheckCAOverTime) {
            return CheckCAOverTime;
        }
        Calendar instance = Calendar.getInstance();
        if (!checkCertSerialExit(context, str, str2)) {
            return false;
        }
        boolean isOldCATable = FS_DB_Utility.isOldCATable(context, str, str2);
        CaInfo caInfo = null;
        if (isOldCATable) {
            caInfo = FS_DB_Utility.loadCaInfo(context, str, str2, true);
            if (caInfo == null) {
                caInfo = CaInfo.create(((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(str, str2));
            }
        }
        if (caInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(caInfo.ca_expiration_date)) {
            return false;
        }
        String str3 = caInfo.ca_expiration_date;
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
        // MINUTE and SECOND in GMT+8. MONTH is zero-based, hence the minus one: "20250301120000"
        // sets 2025, index 2 (March), day 1, 12:00:00. A non-empty string shorter than 14
        // characters makes substring throw.
        Calendar instance2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance2.set(1, Integer.parseInt(str3.substring(0, 4)));
        instance2.set(2, Integer.parseInt(str3.substring(4, 6)) - 1);
        instance2.set(5, Integer.parseInt(str3.substring(6, 8)));
        instance2.set(11, Integer.parseInt(str3.substring(8, 10)));
        instance2.set(12, Integer.parseInt(str3.substring(10, 12)));
        instance2.set(13, Integer.parseInt(str3.substring(12, 14)));
        // The division by 86400000 ms truncates toward zero, so an expiry 3 hours ago gives 0 and
        // returns false, while one 30 hours ago gives -1 and returns true.
        if ((instance2.getTime().getTime() - instance.getTime().getTime()) / 86400000 < 0) {
            return true;
        }
        return false;
    }

    public static void CleanOldCAData(Context context, String pid, String uid) {
        ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).CleanCADataWherePIDUID(pid, uid);
    }

    public static void CleanOldFSCAData(Context context, String pid, String uid) {
        ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).CleanFSCADataWherePIDUID(pid, uid);
    }

    /**
     * Produces a raw signature with the CGUtils library from a PKCS#12 blob, unless the ACCInfo
     * flags send signing to FS_DB_Utility.FSsignIn.
     */
    public static byte[] GCsignIn(Context context, String pid, String uid, String data) {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.FSsignIn(context, pid, uid, data);
        }
        CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
        try {
            // The key blob is looked up under uid+"CA", then uid+"PFX", then the bare uid, taking
            // the first non-null one.
            byte[] bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid + "CA");
            if (bytePrivateKey == null) {
                bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid + "PFX");
            }
            if (bytePrivateKey == null) {
                bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid);
            }
            String password = CertificateUtility.getPassword(context, pid, uid);
            // A nonzero ParsePKCS12 status counts as failure and returns null; after success
            // GetPrivateKey reads back the parsed key.
            if (cGUtils.ParsePKCS12(bytePrivateKey, password) != 0) {
                return null;
            }
            // The hash algorithm comes from Properties.CGSignedHashAlgor. When the first PureSign
            // returns null it is called once more, and that second result is returned whatever it
            // is.
            int i = Properties.getInstance().CGSignedHashAlgor;
            byte[] PureSign = cGUtils.PureSign(cGUtils.GetPrivateKey(), password, data.getBytes(), i);
            if (PureSign == null) {
                return cGUtils.PureSign(cGUtils.GetPrivateKey(), password, data.getBytes(), i);
            }
            return PureSign;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Builds a PKCS#7 signature string with CGUtils. Unlike GCsignIn, it tries only the uid+"CA"
     * and uid+"PFX" key names, never the bare uid.
     */
    public static String GCsignInP7(Context context, String pid, String uid, String data) {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.FSsignInP7(context, pid, uid, data);
        }
        CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
        try {
            byte[] bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid + "CA");
            if (bytePrivateKey == null) {
                bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid + "PFX");
            }
            String password = CertificateUtility.getPassword(context, pid, uid);
            if (cGUtils.ParsePKCS12(bytePrivateKey, password) != 0) {
                return null;
            }
            // Sign embeds the signer certificate and the CA chain from the parsed PKCS#12,
            // encoding data as utf-8 with the hash algorithm from Properties.
            String GetCert = cGUtils.GetCert();
            return cGUtils.Sign(cGUtils.GetPrivateKey(), password, GetCert, cGUtils.GetCACerts(), data, "utf-8", Properties.getInstance().CGSignedHashAlgor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Vote signing goes through the same PKCS#7 path unchanged.
     */
    public static String GCsignInVoteP7(Context context, String pid, String uid, String data) {
        return GCsignInP7(context, pid, uid, data);
    }

    /**
     * Returns a certificate from twcalib only when the current user's CATYPE is "TWCA"; any other
     * type gives an empty string. The user info map must be non-null here. Library load and key
     * load must each return 0, otherwise the status is thrown with getTWCAErrorCode text.
     */
    public static String GetCERT(Context context, String pid, String uid) throws Exception {
        if (UserGroup.getInstance().getMapUserInfo().getCATYPE().equals("TWCA")) {
            twcalib twcalib = new twcalib();
            int Load = twcalib.Load(context);
            if (Load != 0) {
                throw new Exception(getTWCAErrorCode(Load));
            }
            int LoadRSAKey = twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid));
            if (LoadRSAKey == 0) {
                return twcalib.getCert();
            }
            throw new Exception(getTWCAErrorCode(LoadRSAKey));
        }
        return "";
    }

    /**
     * Fills the CERT_RENEW_MSG1 template with the stored expiration date. It returns an empty
     * string when no date is stored, and the ACCInfo flags can hand the whole call to
     * FS_DB_Utility.
     */
    public static String GetUpdateMsg(Context context, String str, String str2) {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.GetUpdateMsg(context, str, str2);
        }
        ACCInfo.getInstance();
        String message = ACCInfo.getMessage("CERT_RENEW_MSG1");
        String expirationDate = getExpirationDate(context, str, str2);
        String str3 = "";
        if (expirationDate != null && !expirationDate.equals("")) {
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            instance.set(1, Integer.parseInt(expirationDate.substring(0, 4)));
            instance.set(2, Integer.parseInt(expirationDate.substring(4, 6)) - 1);
            instance.set(5, Integer.parseInt(expirationDate.substring(6, 8)));
            instance.set(11, Integer.parseInt(expirationDate.substring(8, 10)));
            instance.set(12, Integer.parseInt(expirationDate.substring(10, 12)));
            instance.set(13, Integer.parseInt(expirationDate.substring(12, 14)));
            // Only the first eight digits reach the message: "20250301120000" becomes
            // "2025年03月01日", which replaces the first "[0]" in the template.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(expirationDate.substring(0, 4) + "年");
            stringBuffer.append(expirationDate.substring(4, 6) + "月");
            stringBuffer.append(expirationDate.substring(6, 8) + "日");
            str3 = message.replaceFirst("\\[0\\]", stringBuffer.toString());
        }
        return str3;
    }

    /**
     * Decides TWCA versus FSCA, records the choice on the current user's info map when that map
     * exists, and returns it. FSCA is chosen only when ACCInfo's CATYPE is "F" and the stored type
     * is empty or "FSCA". So "F" with stored "" gives FSCA, "F" with stored "TWCA" gives TWCA, and
     * any other ACCInfo type gives TWCA.
     */
    public static String SetupCATYPE(Context context, String pid, String uid) {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.SetupCATYPE(context, pid, uid);
        }
        String catype = getCATYPE(context, pid, uid);
        if (!ACCInfo.getInstance().getCATYPE().equals("F") || (!TextUtils.isEmpty(catype) && !catype.equals("FSCA"))) {
            if (UserGroup.getInstance().getMapUserInfo() != null) {
                UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
            }
            return "TWCA";
        }
        if (UserGroup.getInstance().getMapUserInfo() != null) {
            UserGroup.getInstance().getMapUserInfo().setCATYPE("FSCA");
        }
        return "FSCA";
    }

    /**
     * Returns a twcalib PKCS#7 signature string over the default-charset bytes of data, marking
     * the user as TWCA first. Load, LoadRSAKey and PKCS7Sign run in that order, and the first
     * nonzero status is thrown with getTWCAErrorCode text.
     */
    public static String TWCAP7SignIn(Context context, String pid, String uid, String data) throws Exception {
        if (UserGroup.getInstance().getMapUserInfo() != null) {
            UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
        }
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            int LoadRSAKey = twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid));
            if (LoadRSAKey == 0) {
                int PKCS7Sign = twcalib.PKCS7Sign(data.getBytes(), 0);
                if (PKCS7Sign == 0) {
                    return twcalib.getP7Signature();
                }
                throw new Exception(getTWCAErrorCode(PKCS7Sign));
            }
            throw new Exception(getTWCAErrorCode(LoadRSAKey));
        }
        throw new Exception(getTWCAErrorCode(Load));
    }

    /**
     * For FSCA accounts it returns the Base64 text of signIn's raw signature; SetupCATYPE has also
     * recorded the chosen type on the user by then.
     */
    public static String TWCASignIn(Context context, String pid, String uid, String data) throws Exception {
        if (SetupCATYPE(context, pid, uid).equals("FSCA")) {
            return new Base64().encode(signIn(context, pid, uid, data));
        }
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            int LoadRSAKey = twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid));
            if (LoadRSAKey == 0) {
                // TPParameters.getMD5() == 0 signs the data bytes directly; any other value signs
                // the twcalib md5 digest of those bytes instead.
                int PKCS1Sign = TPParameters.getInstance().getMD5() == 0 ? twcalib.PKCS1Sign(data.getBytes()) : twcalib.PKCS1Sign(twcalib.md5(data.getBytes()));
                if (PKCS1Sign == 0) {
                    return twcalib.getSignature();
                }
                throw new Exception(getTWCAErrorCode(PKCS1Sign));
            }
            throw new Exception(getTWCAErrorCode(LoadRSAKey));
        }
        throw new Exception(getTWCAErrorCode(Load));
    }

    /**
     * Skips both the CA-type check and the ACCInfo routing and goes straight to twcalib. It signs
     * the UTF-16LE encoding of data, so "A" is signed as the two bytes 0x41 0x00.
     */
    public static String TWCASignInForTCS(Context context, String pid, String uid, String data) throws Exception {
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            int LoadRSAKey = twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid));
            if (LoadRSAKey == 0) {
                int PKCS1Sign = twcalib.PKCS1Sign(data.getBytes("UTF-16LE"));
                if (PKCS1Sign == 0) {
                    return twcalib.getSignature();
                }
                throw new Exception(getTWCAErrorCode(PKCS1Sign));
            }
            throw new Exception(getTWCAErrorCode(LoadRSAKey));
        }
        throw new Exception(getTWCAErrorCode(Load));
    }

    /**
     * Works like TWCASignIn, except the data bytes are signed with no MD5 step whatever
     * TPParameters says, and the ACCInfo flags can route the call to FS_DB_Utility first.
     */
    public static String TWCASignIn_NOMD5(Context context, String pid, String uid, String data) throws Exception {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.TWCASignIn_NOMD5(context, pid, uid, data);
        }
        if (SetupCATYPE(context, pid, uid).equals("FSCA")) {
            return new Base64().encode(signIn(context, pid, uid, data));
        }
        // Unlike SetupCATYPE, this line requires getMapUserInfo() to return a non-null map.
        UserGroup.getInstance().getMapUserInfo().setCATYPE("TWCA");
        twcalib twcalib = new twcalib();
        int Load = twcalib.Load(context);
        if (Load == 0) {
            int LoadRSAKey = twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid));
            if (LoadRSAKey == 0) {
                int PKCS1Sign = twcalib.PKCS1Sign(data.getBytes());
                if (PKCS1Sign == 0) {
                    return twcalib.getSignature();
                }
                throw new Exception(getTWCAErrorCode(PKCS1Sign));
            }
            throw new Exception(getTWCAErrorCode(LoadRSAKey));
        }
        throw new Exception(getTWCAErrorCode(Load));
    }

    /**
     * Stores a new PFX and password. FS_DB_Utility handles it when it holds a serial for this
     * account; otherwise only an old-table entry is updated, and with neither store nothing is
     * written.
     */
    public static void changePassword(Context context, String pid, String uid, byte[] pfx, String password) {
        if (true == FS_DB_Utility.checkCertSerialExit(context, pid, uid)) {
            FS_DB_Utility.changePassword(context, pid, uid, pfx, password);
        } else if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            // With a loaded CaInfo, the given pfx and password go to updateCAPWD as passed. The
            // row path below first sets them on a CaInfo and writes the values returned by
            // encrypt().
            if (loadCaInfo != null) {
                dratetoDatabase.updateCAPWD(loadCaInfo.pid, loadCaInfo.uid, pfx, password);
                return;
            }
            HashMap<String, Object> selectCA = dratetoDatabase.selectCA(pid, uid);
            if (selectCA != null) {
                CaInfo caInfo = CaInfo.create(selectCA);
                caInfo.ca_pfx = pfx;
                caInfo.ca_passwd = password;
                caInfo = caInfo.encrypt();
                dratetoDatabase.updateCAPWD(caInfo.pid, caInfo.uid, caInfo.ca_pfx, caInfo.ca_passwd);
            }
        }
    }

    /**
     * Returns the expiry warning text to show for this account, or an empty string. A non-empty
     * answer from FS_DB_Utility wins; otherwise the old-table entry is checked. j goes with the
     * expiration date into FS_DB_Utility.getDifferenceDays to get the day count.
     */
    public static String checkCADate(Context context, String str, String str2, long j) {
        String checkCADate = FS_DB_Utility.checkCADate(context, str, str2, j);
        if (!checkCADate.equals("")) {
            return checkCADate;
        }
        ACCInfo instance = ACCInfo.getInstance();
        // The "_CADATE" file, named by pid+uid, holds the date string of the last warning shown.
        // It is matched against today's string built the same way.
        byte[] loadFile = IOUtility.loadFile(context, str + str2 + "_CADATE", true);
        Calendar calendar = Calendar.getInstance();
        Date time = calendar.getTime();
        // Year, 1-based month and day are joined without padding, so 1 March 2025 gives "202531".
        String today = String.valueOf(time.getYear() + 1900) + String.valueOf(time.getMonth() + 1)
                + String.valueOf(time.getDate());
        if (ACCInfo.getInstance().getOVERDAY()) {
            loadFile = null;
        }
        // the warning is shown at most once a day unless OVERDAY is set
        if (loadFile == null || !IOUtility.readString(loadFile).equals(today)) {
            StringBuffer stringBuffer = new StringBuffer();
            if (FS_DB_Utility.isOldCATable(context, str, str2)) {
                CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, str, str2, true);
                if (caInfo == null) {
                    HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(str, str2);
                    if (selectCA != null && !selectCA.isEmpty()) {
                        caInfo = CaInfo.create(selectCA);
                    }
                }
                if (caInfo != null) {
                    String expirationDate = caInfo.ca_expiration_date;
                    if (!TextUtils.isEmpty(expirationDate)) {
                        long differenceDays = FS_DB_Utility.getDifferenceDays(j, expirationDate);
                        boolean hasWarning = false;
                        // certActive suppresses the near-expiry warning, but not the expired one.
                        // It holds for pid "TAC" or "SLS" when the first user's cert status is
                        // "100".
                        boolean certActive = (str.equals("TAC") || str.equals("SLS"))
                                && UserGroup.getInstance().getUser(0).getCertStatus().equals("100");
                        // A negative day count means expired and gets the CA_OUT_OF_EXPDATE text.
                        // A count from 0 up to the CA_CHECK_DATE_RANGE message parsed as an int
                        // gets a renewal warning: with a range of 30, 12 days left warns and 45
                        // days left gives an empty string.
                        if (differenceDays < 0) {
                            stringBuffer.append(ACCInfo.getMessage("CA_OUT_OF_EXPDATE"));
                            hasWarning = true;
                        } else if (differenceDays <= Integer.parseInt(ACCInfo.getMessage("CA_CHECK_DATE_RANGE"))
                                && !certActive) {
                            StringBuffer dateBuffer = new StringBuffer();
                            dateBuffer.append(expirationDate.substring(0, 4) + "年");
                            dateBuffer.append(expirationDate.substring(4, 6) + "月");
                            dateBuffer.append(expirationDate.substring(6, 8) + "日");
                            String catype = getCATYPE(context, str, str2);
                            // Template choice: pid "YTS" takes CERT_RENEW_MSG4; else TWCA_SINGLE
                            // takes CERT_RENEW_MSG1; else TWCA_GENKEY with a stored type of FSCA
                            // or empty takes CERT_RENEW_MSG1; all other cases take CA_EXPDATE_W.
                            // The first "[0]" becomes the formatted date.
                            String message = (str.equals("YTS") ? ACCInfo.getMessage("CERT_RENEW_MSG4")
                                    : instance.isTWCA_SINGLE() ? ACCInfo.getMessage("CERT_RENEW_MSG1")
                                    : instance.isTWCA_GENKEY() && (catype.equals("FSCA") || catype.equals(""))
                                    ? ACCInfo.getMessage("CERT_RENEW_MSG1") : ACCInfo.getMessage("CA_EXPDATE_W"))
                                    .replaceFirst("\\[0\\]", dateBuffer.toString());
                            // When the template holds "[1]", its first occurrence is replaced by
                            // the day count, for example 12.
                            stringBuffer.append(message.indexOf("[1]") != -1
                                    ? message.replaceFirst("\\[1\\]", String.valueOf(differenceDays)) : message);
                            hasWarning = true;
                        }
                        // Today's date is saved encrypted only when a warning was produced. A day
                        // without a warning leaves the earlier date in place, and the check runs
                        // again on the next call.
                        if (hasWarning) {
                            Date time2 = calendar.getTime();
                            String shownDate = String.valueOf(time2.getYear() + 1900) + String.valueOf(time2.getMonth() + 1)
                                    + String.valueOf(time2.getDate());
                            IOUtility.saveFileWithEncrypt(context, str + str2 + "_CADATE", IOUtility.readBytes(shownDate));
                            return stringBuffer.toString();
                        }
                    }
                }
            }
        }
        // Reached when today's warning was already recorded, the entry is not in the old table,
        // the expiration date is empty, or the count lies outside the warning window.
        return "";
    }

    /**
     * True when FS_DB_Utility holds a serial for the account or the older CA table has the entry;
     * the expiry and password methods use it or its parts as their gate.
     */
    public static boolean checkCertSerialExit(Context context, String pid, String uid) {
        boolean checkCertSerialExit = FS_DB_Utility.checkCertSerialExit(context, pid, uid);
        if (true == checkCertSerialExit) {
            return checkCertSerialExit;
        }
        return FS_DB_Utility.isOldCATable(context, pid, uid);
    }

    /**
     * The dialog counts as hidden whenever any value is stored under the key built by
     * getSQLiteKey; the stored bytes are never examined.
     */
    public static boolean checkTradePwDialogHide(Context context, String str) {
        if (getPreference(context, getSQLiteKey("HideTradeDialog", str)) != null) {
            return true;
        }
        return false;
    }

    /**
     * Deletes through FS_DB_Utility when it holds a serial. Otherwise it deletes the
     * DratetoDatabase row and then calls FS_DB_Utility.removeCaInfo for the uid; any exception on
     * that path gives false.
     */
    public static boolean delSQLFile(Context context, String pid, String uid) {
        if (true == FS_DB_Utility.checkCertSerialExit(context, pid, uid)) {
            return FS_DB_Utility.delSQLFile(context, pid, uid);
        }
        try {
            ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).deleteCA(pid, uid);
            FS_DB_Utility.removeCaInfo(uid);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Preference reads, writes and deletes in this class all lock on DB_Utility.class around
     * PhoneDatabaseUtil.
     */
    public static synchronized void deletePreference(Context context, String str) {
        synchronized (DB_Utility.class) {
            PhoneDatabaseUtil.deletePreference(context, str);
        }
    }

    /**
     * Serializes through IOUtility; getObject turns such bytes back into an object, and
     * saveObjectToSQLlite stores them as a preference.
     */
    public static byte[] getBytes(Serializable serializable) throws IOException {
        return IOUtility.getBytes(serializable);
    }

    /**
     * Lookup chain: FS_DB_Utility, then the loaded CaInfo, then the DratetoDatabase row.
     * FS_DB_Utility's result is tested with equals, so it must be non-null. A loaded CaInfo's
     * ca_type is returned even if empty, while an empty row value falls through to the final empty
     * string.
     */
    public static String getCATYPE(Context context, String pid, String uid) {
        String cATYPE = FS_DB_Utility.getCATYPE(context, pid, uid);
        if (!cATYPE.equals("")) {
            return cATYPE;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_type;
            }
            HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid);
            if (selectCA != null) {
                CaInfo create = CaInfo.create(selectCA);
                if (!TextUtils.isEmpty(create.ca_type)) {
                    return create.ca_type;
                }
            }
        }
        return "";
    }

    /**
     * CHCAOrder supplies the date. An empty result becomes the fixed Chinese no-start-date text
     * rather than "", so callers cannot test for an empty string.
     */
    public static String getCHCAStartDate(Context context, String pid, String uid) {
        String cHCAStartDate = CHCAOrder.getCHCAStartDate(context, pid, uid);
        if (!"".equals(cHCAStartDate)) {
            return cHCAStartDate;
        }
        return "無憑證起始日期資料";
    }

    /**
     * Same chain and same empty-value rules as getCATYPE, reading ca_cn instead.
     */
    public static String getCN(Context context, String pid, String uid) {
        String cn = FS_DB_Utility.getCN(context, pid, uid);
        if (!cn.equals("")) {
            return cn;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_cn;
            }
            HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid);
            if (selectCA != null) {
                CaInfo create = CaInfo.create(selectCA);
                if (!TextUtils.isEmpty(create.ca_cn)) {
                    return create.ca_cn;
                }
            }
        }
        return "";
    }

    /**
     * Returns FS_DB_Utility's CSR when non-empty. Otherwise, for an old-table entry, it turns the
     * stored ca_private_key bytes into a string with IOUtility.readString; with neither it returns
     * an empty string.
     */
    public static String getCSRKEY(Context context, String pid, String uid) {
        String csr = FS_DB_Utility.getCSR(context, pid, uid);
        String csrKey = "";
        if (!csr.equals("")) {
            return csr;
        }
        byte[] privateKey = null;
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo == null) {
                loadCaInfo = CaInfo.create(((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid));
            }
            if (loadCaInfo != null) {
                try {
                    privateKey = loadCaInfo.ca_private_key;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (privateKey != null) {
                csrKey = IOUtility.readString(privateKey, 0, privateKey.length);
            }
        }
        return csrKey;
    }

    /**
     * FS_DB_Utility's serial is tested with TextUtils.isEmpty, so null as well as "" falls
     * through. Old-table values are returned exactly as stored.
     */
    public static String getCertSerial(Context context, String pid, String uid) {
        String serial = FS_DB_Utility.getSerial(context, pid, uid);
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_serial;
            }
            HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid);
            if (selectCA != null) {
                return CaInfo.create(selectCA).ca_serial;
            }
        }
        return "";
    }

    /**
     * The parsers in this class read the result as yyyyMMddHHmmss digits. It returns an empty
     * string when neither store has the account.
     */
    public static String getExpirationDate(Context context, String str, String str2) {
        String expirationDate = FS_DB_Utility.getExpirationDate(context, str, str2);
        if (!expirationDate.equals("")) {
            return expirationDate;
        }
        if (FS_DB_Utility.isOldCATable(context, str, str2)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, str, str2, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_expiration_date;
            }
            HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(str, str2);
            if (selectCA != null) {
                return CaInfo.create(selectCA).ca_expiration_date;
            }
        }
        return "";
    }

    /**
     * Works only with the new FS database and NEWCG set; NEWCGNoGK alone gives an empty string,
     * unlike the signing routes. The certificate's notBefore is formatted as yyyyMMddHHmmss.
     */
    public static String getFSCAStartDate(Context context, String pid, String uid) {
        if (!ACCInfo.getInstance().getUseNewFSCADB() || !ACCInfo.getInstance().getNEWCG()) {
            return "";
        }
        CGUtils cGUtils = new com.cg.jpki.android.CGUtils();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fSCert = FS_DB_Utility.getFSCert(context, pid, uid);
        String startDate = "";
        if (!TextUtils.isEmpty(fSCert)) {
            return simpleDateFormat.format(cGUtils.CertGetNotBefore(fSCert));
        }
        // Without a stored certificate, one is taken from the PFX and saved with changeCert, so
        // the next call takes the stored-certificate branch above. A null PFX or password, or a
        // nonzero ParsePKCS12 status, leaves the result empty.
        byte[] pfx = FS_DB_Utility.getPFX(context, pid, uid);
        String password = FS_DB_Utility.getPassword(context, pid, uid);
        if (!(pfx == null || password == null || cGUtils.ParsePKCS12(pfx, password) != 0)) {
            String GetCert = cGUtils.GetCert();
            if (!(GetCert == null || GetCert.equals(""))) {
                startDate = simpleDateFormat.format(cGUtils.CertGetNotBefore(GetCert));
                FS_DB_Utility.changeCert(context, pid, uid, GetCert);
            }
        }
        return startDate;
    }

    public static Object getObject(byte[] bArr) throws IOException, ClassNotFoundException {
        return IOUtility.getObject(bArr);
    }

    /**
     * Returns a two-element array with the serial at index 0 and the password at index 1.
     * FS_DB_Utility's array is used when its index 0 is non-null; otherwise the old table fills
     * it, and with no entry both slots stay null.
     */
    public static String[] getPKCSKEYandPASS(Context context, String pid, String uid) {
        String[] pKCSKEYandPASS = FS_DB_Utility.getPKCSKEYandPASS(context, pid, uid);
        if (pKCSKEYandPASS[0] != null) {
            return pKCSKEYandPASS;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            String[] serialAndPassword = new String[2];
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo == null) {
                loadCaInfo = CaInfo.create(((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid));
            }
            if (loadCaInfo != null) {
                serialAndPassword[0] = loadCaInfo.ca_serial;
                serialAndPassword[1] = loadCaInfo.ca_passwd;
            }
            return serialAndPassword;
        }
        return new String[2];
    }

    /**
     * Same chain as getCertSerial, reading ca_passwd, and an empty string when no store has one.
     */
    public static String getPassword(Context context, String pid, String uid) {
        String password = FS_DB_Utility.getPassword(context, pid, uid);
        if (!TextUtils.isEmpty(password)) {
            return password;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_passwd;
            }
            HashMap<String, Object> selectCA = dratetoDatabase.selectCA(pid, uid);
            if (selectCA != null) {
                return CaInfo.create(selectCA).ca_passwd;
            }
        }
        return "";
    }

    public static synchronized byte[] getPreference(Context context, String str) {
        byte[] preference;
        synchronized (DB_Utility.class) {
            preference = PhoneDatabaseUtil.getPreference(context, str);
        }
        return preference;
    }

    /**
     * FS_DB_Utility's PFX bytes win when non-null; otherwise the old-table ca_private_key is
     * returned. The result is null, not an empty array, when nothing is found.
     */
    public static byte[] getPrivateKey(Context context, String pid, String uid) {
        byte[] pfx = FS_DB_Utility.getPFX(context, pid, uid);
        if (pfx != null) {
            return pfx;
        }
        if (FS_DB_Utility.isOldCATable(context, pid, uid)) {
            CaInfo loadCaInfo = FS_DB_Utility.loadCaInfo(context, pid, uid, true);
            if (loadCaInfo != null) {
                return loadCaInfo.ca_private_key;
            }
            HashMap<String, Object> selectCA = ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).selectCA(pid, uid);
            if (selectCA != null) {
                return CaInfo.create(selectCA).ca_private_key;
            }
        }
        return null;
    }

    /**
     * The key is "G:" + product id + "-" + unique id + "-" + str2 + "-" + str, so the second
     * argument comes first. Product "P", unique id "U", str2 "X" and str "HideTradeDialog" give
     * "G:P-U-X-HideTradeDialog".
     */
    private static String getSQLiteKey(String str, String str2) {
        ACCInfo instance = ACCInfo.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("G:");
        sb.append(instance.getTPProdID());
        sb.append("-");
        sb.append(instance.getTPUniqueID());
        sb.append("-");
        sb.append(str2);
        sb.append("-");
        sb.append(str);
        return sb.toString();
    }

    /**
     * Maps a twcalib status code to display text. Any code not listed returns the fixed prefix
     * "台網憑證錯誤代碼" followed by the decimal code, so 5 gives "台網憑證錯誤代碼5".
     */
    public static String getTWCAErrorCode(int i) {
        if (i == 28673) {
            return "(7001),TWCA_ERROR_KEYLENGTH,指定金鑰長度錯誤";
        }
        if (i == 28674) {
            return "(7002),TWCA_ERROR_CN,指定CN錯誤";
        }
        if (i == 28675) {
            return "(7003),TWCA_ERROR_PIN,指定PIN碼錯誤";
        }
        if (i == 28676) {
            return "(7004),TWCA_ERROR_KEYDATA,金鑰資料錯誤";
        }
        if (i == 28677) {
            return "(7005),TWCA_ERROR_CERTDATA,憑證資料錯誤";
        }
        if (i == 28678) {
            return "(7006),TWCA_ERROR_PLAINTEXT,簽章本文錯誤";
        }
        if (i == 28679) {
            return "(7007),TWCA_ERROR_KEY,加解密金鑰錯誤";
        }
        if (i == 28680) {
            return "(7008),TWCA_ERROR_KEYSIZE,加解密金鑰長度錯誤";
        }
        if (i == 28681) {
            return "(7009),TWCA_ERROR_PLAIN,加解密本文錯誤";
        }
        if (i == 28682) {
            return "(700A),TWCA_ERROR_PLAINSIZE,加解密本文長度錯誤";
        }
        if (i == 28683) {
            return "(700B),TWCA_ERROR_CIPHER,加解密密文錯誤";
        }
        if (i == 28684) {
            return "(700C),TWCA_ERROR_CIPHERSIZE,加解密密文長度錯誤";
        }
        if (i == 28685) {
            return "(700D),TWCA_ERROR_RETURNSIZE,加解密BUFFER SIZE不足";
        }
        if (i == 28686) {
            return "(700E),TWCA_ERROR_NEWPIN,指定新PIN碼錯誤";
        }
        if (i == 28687) {
            return "(700F),TWCA_ERROR_PINSAME,指定新PIN碼與舊PIN碼相同";
        }
        if (i == 28688) {
            return "(7010),TWCA_ERROR_RETURNBUF,簽章BUFFER錯誤";
        }
        if (i == 28689) {
            return "(7011),TWCA_ERROR_SIGNATURE,簽章值錯誤";
        }
        if (i == 32769) {
            return "(8001)TWCA_ERROR_GENKEY,產生金鑰失敗";
        }
        if (i == 32770) {
            return "(8002)TWCA_ERROR_CREATECSR,產生CSR失敗";
        }
        if (i == 32771) {
            return "(8003)TWCA_ERROR_LOADRSAKEY,戴入金鑰檔失敗";
        }
        if (i == 32772) {
            return "(8004)TWCA_ERROR_P1SIGN,簽章失敗";
        }
        if (i == 32773) {
            return "(8005)TWCA_ERROR_NOSIGNDATA,沒有簽章資料";
        }
        if (i == 32774) {
            return "(8006)TWCA_ERROR_IMPORTCERT,匯入憑證失敗";
        }
        if (i == 32775) {
            return "(8007)TWCA_ERROR_NOCERTINFO,沒有憑證資訊";
        }
        if (i == 32776) {
            return "(8008)TWCA_ERROR_NOBUFDISK,沒有宣告記憶体";
        }
        if (i == 32779) {
            return "(800B)TWCA_ERROR_CHANGEPIN,修改密碼錯誤";
        }
        if (i == 32780) {
            return "(800C)TWCA_ERROR_P1VERIFY,P1驗章失敗";
        }
        if (i == 36865) {
            return "(9001)TWCA_ERROR_NOASSETSFILE,沒把twcajni.so放至assets";
        }
        if (i == 36866) {
            return "(9002)TWCA_ERROR_OTHER,其他錯誤";
        }
        if (i == 36867) {
            return "(9003)TWCA_ERROR_WRITEFILE,寫入jni檔失敗";
        }
        if (i == 36868) {
            return "(9004)TWCA_ERROR_LOADJNI,戴入jni檔失敗";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("台網憑證錯誤代碼");
        sb.append(i);
        return sb.toString();
    }

    /**
     * FS_DB_Utility's date wins when non-empty. Otherwise twcalib loads the key and reports
     * getNotbeforeLocalTime(8). A failed load gives the fixed no-data text rather than an
     * exception.
     */
    public static String getTWCAStartDate(Context context, String pid, String uid) {
        String tWCAStartDate = FS_DB_Utility.getTWCAStartDate(context, pid, uid);
        if (!tWCAStartDate.equals("")) {
            return tWCAStartDate;
        }
        twcalib twcalib = new twcalib();
        if (twcalib.Load(context) == 0) {
            if (twcalib.LoadRSAKey(CertificateUtility.getPrivateKey(context, pid, uid), CertificateUtility.getPassword(context, pid, uid)) == 0) {
                return twcalib.getNotbeforeLocalTime(8);
            }
        }
        return "無憑證起始日期資料";
    }

    /**
     * True when any preference is stored under the exact key str. No getSQLiteKey prefix is added
     * here, unlike checkTradePwDialogHide.
     */
    public static boolean isTWCA_GENKEY(Context context, String str) {
        if (getPreference(context, str) != null) {
            return true;
        }
        return false;
    }

    public static byte[] readBytes(String str) {
        return IOUtility.readBytes(str);
    }

    /**
     * Stores the Java-serialized bytes of the object under key str; getPreference followed by
     * getObject reads them back.
     */
    public static void saveObjectToSQLlite(Context context, String str, Serializable serializable) throws IOException {
        setPreference(context, str, getBytes(serializable));
    }

    /**
     * Passes an empty string for the final column.
     */
    public static boolean saveSQLFile(Context context, String str, String str2, String str3, String str4, String str5, String str6, byte[] bArr) {
        return saveSQLFile(context, str, str2, str3, str4, str5, str6, bArr, "");
    }

    public static synchronized void setPreference(Context context, String str, byte[] bArr) {
        synchronized (DB_Utility.class) {
            PhoneDatabaseUtil.setPreference(context, str, bArr);
        }
    }

    /**
     * Builds a raw signature over data. Unless it is routed to FS_DB_Utility, it rebuilds an RSA
     * private key from the stored bytes and signs with DigestSig's RSA-with-SHA1 routine. Any
     * exception, including a null key blob failing in the swap loop, falls back to GCsignIn.
     */
    public static byte[] signIn(Context context, String pid, String uid, String data) {
        try {
            if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
                return FS_DB_Utility.signIn(context, pid, uid, data);
            }
            try {
                byte[] bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid);
                // the stored key has its first five bytes swapped with its last five
                for (int i = 0; i < 5; i++) {
                    // For a 20-byte blob the swapped pairs are 0↔19, 1↔18, 2↔17, 3↔16 and 4↔15; a
                    // blob shorter than 5 bytes throws ArrayIndexOutOfBoundsException.
                    byte b = bytePrivateKey[i];
                    bytePrivateKey[i] = bytePrivateKey[bytePrivateKey.length - i - 1];
                    bytePrivateKey[bytePrivateKey.length - i - 1] = b;
                }
                RSAPrivateKeyStructure instance = RSAPrivateKeyStructure.getInstance(bytePrivateKey);
                // getMD5() == 0 signs the data bytes; any other value feeds their MD5 digest to
                // the same SHA1 routine instead.
                if (TPParameters.getInstance().getMD5() == 0) {
                    return DigestSig.enginePureSign_RSAwithSHA1(data.getBytes(), instance);
                }
                return DigestSig.enginePureSign_RSAwithSHA1(new MD5().getMD5ofBytes(data.getBytes()), instance);
            } catch (Exception e) {
                e.printStackTrace();
                return GCsignIn(context, pid, uid, data);
            }
        } catch (Exception e) {
            return GCsignIn(context, pid, uid, data);
        }
    }

    /**
     * PKCS#7 variant with no fallback, so exceptions reach the caller, and it always signs the
     * plain data bytes whatever getMD5() says. The uid+"CA" entry serves as the certificate, and
     * composePKCS7 wraps the data, that certificate and the signature together.
     */
    public static byte[] signInP7(Context context, String pid, String uid, String data) throws Exception {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.signInP7(context, pid, uid, data);
        }
        byte[] bytePrivateKey = CertificateUtility.getBytePrivateKey(context, pid, uid);
        byte[] certificate = CertificateUtility.getBytePrivateKey(context, pid, uid + "CA");
        // the stored key has its first five bytes swapped with its last five
        for (int i = 0; i < 5; i++) {
            byte b = bytePrivateKey[i];
            bytePrivateKey[i] = bytePrivateKey[bytePrivateKey.length - i - 1];
            bytePrivateKey[bytePrivateKey.length - i - 1] = b;
        }
        RSAPrivateKeyStructure instance = RSAPrivateKeyStructure.getInstance(bytePrivateKey);
        byte[] signature = DigestSig.enginePureSign_RSAwithSHA1(data.getBytes(), instance);
        return DigestSig.composePKCS7(data.getBytes(), certificate, signature, false);
    }

    /**
     * Writes all eight values through DratetoDatabase.updateCA. When that throws, it prints the
     * stack trace and returns false.
     */
    public static boolean saveSQLFile(Context context, String str, String str2, String str3, String str4, String str5, String str6, byte[] bArr, String str7) {
        try {
            ((DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase)).updateCA(str, str2, str3, str4, str5, str6, bArr, str7);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The no-key overload, forwarded to PhoneDatabaseUtil.deletePreference(context) under the
     * class lock.
     */
    public static synchronized void deletePreference(Context context) {
        synchronized (DB_Utility.class) {
            PhoneDatabaseUtil.deletePreference(context);
        }
    }

    /**
     * Same as the three-argument GetUpdateMsg, except the template is the ACCInfo message named by
     * str3; FS_DB_Utility also receives str3 when routing applies.
     */
    public static String GetUpdateMsg(Context context, String str, String str2, String str3) {
        if (ACCInfo.getInstance().getUseNewFSCADB() && (ACCInfo.getInstance().getNEWCG() || ACCInfo.getInstance().getNEWCGNoGK())) {
            return FS_DB_Utility.GetUpdateMsg(context, str, str2, str3);
        }
        ACCInfo.getInstance();
        String message = ACCInfo.getMessage(str3);
        String expirationDate = getExpirationDate(context, str, str2);
        String str4 = "";
        if (expirationDate != null && !expirationDate.equals("")) {
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            instance.set(1, Integer.parseInt(expirationDate.substring(0, 4)));
            instance.set(2, Integer.parseInt(expirationDate.substring(4, 6)) - 1);
            instance.set(5, Integer.parseInt(expirationDate.substring(6, 8)));
            instance.set(11, Integer.parseInt(expirationDate.substring(8, 10)));
            instance.set(12, Integer.parseInt(expirationDate.substring(10, 12)));
            instance.set(13, Integer.parseInt(expirationDate.substring(12, 14)));
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(expirationDate.substring(0, 4) + "年");
            stringBuffer.append(expirationDate.substring(4, 6) + "月");
            stringBuffer.append(expirationDate.substring(6, 8) + "日");
            str4 = message.replaceFirst("\\[0\\]", stringBuffer.toString());
        }
        return str4;
    }
}
