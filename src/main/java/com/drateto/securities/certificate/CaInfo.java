/*
 * Holds one user's certificate record as strings and byte arrays, and moves it between database
 * rows, an encrypted form and FS_DB_Utility. create resets a fresh record with init, copies the
 * row map's upper-case column values into it and registers it with FS_DB_Utility.putCaInfo.
 * loadFromDbAndDecrypt reads the row through getCaInfoMap and then replaces pid and uid with the
 * caller's values. encrypt returns a new encrypted copy and leaves this object as it is, while
 * decrypt rewrites this object's fields in place. createInstance returns what
 * FS_DB_Utility.loadCaInfo finds, and only builds and registers an empty record when that is null.
 */
package com.drateto.securities.certificate;

import android.content.Context;

import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.utility.FS_DB_Utility;

import java.util.Map;

public class CaInfo {
    /**
     * These strings are separate from ICACallBack.CAType, whose CHT constant is spelled CHTCA
     * while this value is CHCA.
     */
    public static final String CA_TYPE_FS = "FSCA";
    public static final String CA_TYPE_TW = "TWCA";
    public static final String CA_TYPE_CHT = "CHCA";

    // 業者代號
    public String pid;
    // 使用者
    public String uid;
    // CA 使用者名稱
    public String ca_cn;
    // CA 密碼
    public String ca_passwd;
    // CA 到期日
    public String ca_expiration_date;
    // CA 序號
    public String ca_serial;
    // CA 金鑰 (PrivateKey)
    public byte[] ca_private_key;
    // CA CSR
    public String ca_csr;
    // CA 金鑰
    public String ca_rsa_key;
    // CA 憑證
    public String ca_cert;
    // CA 的單位名稱
    public String ca_ou;
    // CA PFX (PKCS#12)
    public byte[] ca_pfx;
    // CA 憑證類別
    public String ca_type;
    // CA 狀態
    public String ca_status;
    // CA 發行者
    public byte[] ca_issUser;
    // CA 使用者
    public byte[] ca_subject;
    //CHT憑證啟始日
    public String ca_sdate;


    /**
     * Returns null for a null map. The casts throw ClassCastException if a column holds another
     * type. Example: {CA_CN:"x", PID:"P"} gives ca_cn "x", ca_passwd "", ca_pfx null and uid null.
     */
    public static CaInfo create(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        CaInfo caInfo = new CaInfo();
        // Runs before the copying so that absent CA_ columns leave "" in string fields and null in
        // byte arrays, instead of null everywhere.
        caInfo.init();
        if (map.get("CA_CN") != null) {
            caInfo.ca_cn = (String) map.get("CA_CN");
        }

        if (map.get("CA_PASSWORD") != null) {
            caInfo.ca_passwd = (String) map.get("CA_PASSWORD");
        }

        if (map.get("CA_EXPIRATION_DATE") != null) {
            caInfo.ca_expiration_date = (String) map.get("CA_EXPIRATION_DATE");
        }

        if (map.get("CA_SERIAL") != null) {
            caInfo.ca_serial = (String) map.get("CA_SERIAL");
        }

        if (map.get("CA_PRIVATE_KEY") != null) {
            caInfo.ca_private_key = (byte[]) map.get("CA_PRIVATE_KEY");
        }

        if (map.get("CA_CSR") != null) {
            caInfo.ca_csr = (String) map.get("CA_CSR");
        }

        if (map.get("CA_RSA_KEY") != null) {
            caInfo.ca_rsa_key = (String) map.get("CA_RSA_KEY");
        }

        if (map.get("CA_CERT") != null) {
            caInfo.ca_cert = (String) map.get("CA_CERT");
        }

        if (map.get("CA_PFX") != null) {
            caInfo.ca_pfx = (byte[]) map.get("CA_PFX");
        }

        if (map.get("CA_TYPE") != null) {
            caInfo.ca_type = (String) map.get("CA_TYPE");
        }

        if (map.get("CA_STATUS") != null) {
            caInfo.ca_status = (String) map.get("CA_STATUS");
        }
        if (map.get("CA_OU") != null) {
            caInfo.ca_ou = (String) map.get("CA_OU");
        }
        if (map.get("CA_ISS_USER") != null) {
            caInfo.ca_issUser = (byte[]) map.get("CA_ISS_USER");
        }

        if (map.get("CA_SUBJECT") != null) {
            caInfo.ca_subject = (byte[]) map.get("CA_SUBJECT");
        }

        if (map.get("CA_SDATE") != null) {
            caInfo.ca_sdate = (String) map.get("CA_SDATE");
        }

        // Unlike the CA_ columns, these two are copied without a null check, so a missing PID or
        // UID leaves null rather than init's "".
        caInfo.pid = (String) map.get("PID");
        caInfo.uid = (String) map.get("UID");

        // Registration happens here, so in loadFromDbAndDecrypt the record is handed over before
        // its pid and uid are replaced.
        FS_DB_Utility.putCaInfo(caInfo);

        return caInfo;
    }

    /**
     * Passes an empty ca_type, which the four-argument overload treats as leaving ca_type at "".
     */
    public static CaInfo createInstance(Context context, String pid, String uid) {
        return createInstance(context, pid, uid, "");
    }

    /**
     * selectCA is tried only when qryCA is true. A null or empty result, or qryCA false, falls
     * back to selectFSCA, and the returned map may still be null or empty.
     */
    private static Map<String, Object> getCaInfoMap(Context context, String pid, String uid, boolean qryCA) {
        DratetoDatabase dratetoDatabase = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context,
                SQLiteHelperFactory.Database.DratetoDatabase);

        // 從資料庫撈出來
        Map<String, Object> map = null;

        if(qryCA){
            map = dratetoDatabase.selectCA(pid, uid);
        }

        // 新的憑證庫查不到 透過舊憑證資料庫在查一次
        if (map == null || map.isEmpty()) {
            map = dratetoDatabase.selectFSCA(pid, uid);
        }

        return map;
    }

    /**
     * 透過指定的業者代號及帳號, 從資料庫取出憑證資訊後並回傳
     */
    public static CaInfo loadFromDbAndDecrypt(Context context, String pid, String uid, boolean qryCA) {
        Map<String, Object> map = getCaInfoMap(context, pid, uid, qryCA);

        // Only null is rejected, so an empty map yields a record of init defaults that carries the
        // given pid and uid.
        if (map == null) {
            return null;
        }

        CaInfo ca = CaInfo.create(map);
        ca.pid = pid;
        ca.uid = uid;

        return ca;
    }

    /**
     * Mutates and returns this object, so a second call runs decString and decByte over
     * already-decrypted values.
     */
    public CaInfo decrypt() {
        pid = CryptUtil.decString(pid);
        uid = CryptUtil.decString(uid);
        ca_cn = CryptUtil.decString(ca_cn);
        ca_passwd = CryptUtil.decString(ca_passwd);
        ca_expiration_date = CryptUtil.decString(ca_expiration_date);
        ca_serial = CryptUtil.decString(ca_serial);
        ca_private_key = CryptUtil.decByte(ca_private_key);
        ca_csr = CryptUtil.decString(ca_csr);
        ca_rsa_key = CryptUtil.decString(ca_rsa_key);
        ca_cert = CryptUtil.decString(ca_cert);
        ca_ou = CryptUtil.decString(ca_ou);
        ca_pfx = CryptUtil.decByte(ca_pfx);
        ca_type = CryptUtil.decString(ca_type);
        ca_status = CryptUtil.decString(ca_status);
        ca_issUser = CryptUtil.decByte(ca_issUser);
        ca_subject = CryptUtil.decByte(ca_subject);
        ca_sdate = CryptUtil.decString(ca_sdate);
        return this;
    }

    /**
     * Every field of the copy is assigned from this object's plaintext, so the caller keeps both
     * forms.
     */
    public CaInfo encrypt() {
        CaInfo caCrypt = new CaInfo();
        caCrypt.init();

        caCrypt.pid = CryptUtil.encString(pid);
        caCrypt.uid = CryptUtil.encString(uid);
        caCrypt.ca_cn = CryptUtil.encString(ca_cn);
        caCrypt.ca_passwd = CryptUtil.encString(ca_passwd);
        caCrypt.ca_expiration_date = CryptUtil.encString(ca_expiration_date);
        caCrypt.ca_serial = CryptUtil.encString(ca_serial);
        caCrypt.ca_private_key = CryptUtil.encByte(ca_private_key);
        caCrypt.ca_csr = CryptUtil.encString(ca_csr);
        caCrypt.ca_rsa_key = CryptUtil.encString(ca_rsa_key);
        caCrypt.ca_cert = CryptUtil.encString(ca_cert);
        caCrypt.ca_ou = CryptUtil.encString(ca_ou);
        caCrypt.ca_pfx = CryptUtil.encByte(ca_pfx);
        caCrypt.ca_type = CryptUtil.encString(ca_type);
        caCrypt.ca_status = CryptUtil.encString(ca_status);
        caCrypt.ca_issUser = CryptUtil.encByte(ca_issUser);
        caCrypt.ca_subject = CryptUtil.encByte(ca_subject);
        caCrypt.ca_sdate = CryptUtil.encString(ca_sdate);
        return caCrypt;
    }

    /**
     * String fields become "" and byte-array fields null. create and createInstance call this so
     * that unset fields have these defaults.
     */
    public void init() {
        ca_expiration_date = ca_serial = ca_cn = ca_passwd = "";
        ca_private_key = ca_pfx = null;
        ca_serial = "";
        ca_csr = ca_rsa_key = ca_cert = ca_ou = ca_type = ca_status = "";
        ca_issUser = ca_subject = null;
        ca_sdate = "";
        pid = uid = "";
    }

    /**
     * The issuer and subject are stored as bytes, the form that encByte and decByte process; these
     * accessors convert through IOUtility.
     */
    public String getIssUser() {
        return IOUtility.readString(ca_issUser);
    }

    public void setIssUser(String issUser) {
        ca_issUser = IOUtility.readBytes(issUser);
    }

    public String getSubject() {
        return IOUtility.readString(ca_subject);
    }

    public void setSubject(String subject) {
        ca_subject = IOUtility.readBytes(subject);
    }

    /**
     * A record found by loadCaInfo is returned unchanged, and the ca_type argument is ignored in
     * that case.
     */
    public static CaInfo createInstance(Context context, String pid, String uid, String ca_type) {
        CaInfo caInfo = FS_DB_Utility.loadCaInfo(context, pid, uid);

        if (caInfo != null) {
            return caInfo;
        }

        caInfo = new CaInfo();
        caInfo.init();

        // 初始化
        caInfo.pid = pid;
        caInfo.uid = uid;

        // A null or "" argument keeps init's "" for ca_type.
        if (ca_type != null && !"".equals(ca_type)) {
            caInfo.ca_type = ca_type;
        }

        FS_DB_Utility.putCaInfo(caInfo);

        return caInfo;
    }
}
