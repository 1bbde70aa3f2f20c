/*
 * Stand-in for the TWCA mobile crypto library (com.twca.crypto.twcalib, not served): the members
 * the app calls, doing key generation, CSR, certificate import and PKCS#1 / PKCS#7 signing with
 * spongycastle (standin.crypto.SdkCrypto). Every operation returns 0 or one of the library's
 * error codes (DB_Utility.getTWCAErrorCode names them) and leaves its result in the getters.
 *
 * Key set: the key document (Base64 PKCS#8, encrypted under the PIN); after ImportCert it is
 * followed by "." and the Base64 certificate.
 */
package com.twca.crypto;

import android.content.Context;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import standin.crypto.SdkCrypto;

public class twcalib {
	public static final int TWCA_ERROR_KEYLENGTH = 0x7001;
	public static final int TWCA_ERROR_CN = 0x7002;
	public static final int TWCA_ERROR_PIN = 0x7003;
	public static final int TWCA_ERROR_KEYDATA = 0x7004;
	public static final int TWCA_ERROR_CERTDATA = 0x7005;
	public static final int TWCA_ERROR_PLAINTEXT = 0x7006;
	public static final int TWCA_ERROR_NEWPIN = 0x700E;
	public static final int TWCA_ERROR_PINSAME = 0x700F;
	public static final int TWCA_ERROR_GENKEY = 0x8001;
	public static final int TWCA_ERROR_LOADRSAKEY = 0x8003;
	public static final int TWCA_ERROR_P1SIGN = 0x8004;
	public static final int TWCA_ERROR_IMPORTCERT = 0x8006;
	public static final int TWCA_ERROR_NOCERTINFO = 0x8007;
	public static final int TWCA_ERROR_CHANGEPIN = 0x800B;
	public static final int TWCA_ERROR_OTHER = 0x9002;

	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	private PrivateKey privateKey;
	private X509Certificate cert;
	private String keySet;
	private String csr;
	private String signature;
	private String p7Signature;

	public int Load(Context context) {
		return context == null ? TWCA_ERROR_OTHER : 0;
	}

	/** 產生金鑰與 CSR；subject 如 "CN=A123456789" */
	public int MakeCSR(int keySize, String subject, String pin) {
		if (keySize != 1024 && keySize != 2048 && keySize != 4096) {
			return TWCA_ERROR_KEYLENGTH;
		}
		if (subject == null || subject.length() == 0) {
			return TWCA_ERROR_CN;
		}
		if (pin == null || pin.length() == 0) {
			return TWCA_ERROR_PIN;
		}
		try {
			KeyPair pair = SdkCrypto.generateRsa(keySize);
			csr = SdkCrypto.createCsr(pair, subject, "SHA256withRSA");
			keySet = SdkCrypto.encryptKey(pair.getPrivate(), pin);
			privateKey = pair.getPrivate();
			return 0;
		} catch (Exception e) {
			return TWCA_ERROR_GENKEY;
		}
	}

	/** 匯入主機核發的憑證（Base64）；憑證公鑰須與金鑰相符 */
	public int ImportCert(String keySet, String pin, String certificate, int bufferSize) {
		int rc = LoadRSAKey(keySet, pin);
		if (rc != 0) {
			return rc;
		}
		try {
			X509Certificate c = SdkCrypto.certificate(certificate);
			if (!c.getPublicKey().equals(SdkCrypto.keyPairOf(privateKey).getPublic())) {
				return TWCA_ERROR_CERTDATA;
			}
			cert = c;
			this.keySet = keyPart(keySet) + "." + SdkCrypto.b64(c.getEncoded());
			return 0;
		} catch (Exception e) {
			return TWCA_ERROR_IMPORTCERT;
		}
	}

	public int LoadRSAKey(String keySet, String pin) {
		if (keySet == null || keySet.length() == 0) {
			return TWCA_ERROR_KEYDATA;
		}
		if (pin == null || pin.length() == 0) {
			return TWCA_ERROR_PIN;
		}
		try {
			privateKey = SdkCrypto.decryptKey(keyPart(keySet), pin);
		} catch (Exception e) {
			return TWCA_ERROR_LOADRSAKEY;
		}
		try {
			int dot = keySet.indexOf('.');
			cert = dot == -1 ? null : SdkCrypto.certificate(keySet.substring(dot + 1));
		} catch (Exception e) {
			return TWCA_ERROR_CERTDATA;
		}
		this.keySet = keySet;
		return 0;
	}

	public int ChangePIN(String keySet, String oldPin, String newPin) {
		if (newPin == null || newPin.length() == 0) {
			return TWCA_ERROR_NEWPIN;
		}
		if (newPin.equals(oldPin)) {
			return TWCA_ERROR_PINSAME;
		}
		int rc = LoadRSAKey(keySet, oldPin);
		if (rc != 0) {
			return rc;
		}
		try {
			int dot = keySet.indexOf('.');
			this.keySet = SdkCrypto.encryptKey(privateKey, newPin) + (dot == -1 ? "" : keySet.substring(dot));
			return 0;
		} catch (Exception e) {
			return TWCA_ERROR_CHANGEPIN;
		}
	}

	/** SHA1withRSA 簽章，結果由 getSignature 取得（Base64） */
	public int PKCS1Sign(byte[] data) {
		if (privateKey == null) {
			return TWCA_ERROR_KEYDATA;
		}
		if (data == null || data.length == 0) {
			return TWCA_ERROR_PLAINTEXT;
		}
		try {
			signature = SdkCrypto.b64(SdkCrypto.sign(privateKey, SIGN_ALGORITHM, data));
			return 0;
		} catch (Exception e) {
			return TWCA_ERROR_P1SIGN;
		}
	}

	/** PKCS#7 簽章；flag 0 內含本文，其他為分離式。結果由 getP7Signature 取得（Base64） */
	public int PKCS7Sign(byte[] data, int flag) {
		if (privateKey == null) {
			return TWCA_ERROR_KEYDATA;
		}
		if (cert == null) {
			return TWCA_ERROR_NOCERTINFO;
		}
		if (data == null || data.length == 0) {
			return TWCA_ERROR_PLAINTEXT;
		}
		try {
			p7Signature = SdkCrypto.b64(SdkCrypto.pkcs7Sign(privateKey, cert, null, data, flag == 0, SIGN_ALGORITHM));
			return 0;
		} catch (Exception e) {
			return TWCA_ERROR_P1SIGN;
		}
	}

	public byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			return null;
		}
	}

	public String getCSR() {
		return csr;
	}

	public String getKeySet() {
		return keySet;
	}

	public String getSignature() {
		return signature;
	}

	public String getP7Signature() {
		return p7Signature;
	}

	public String getCert() {
		try {
			return cert == null ? null : SdkCrypto.b64(cert.getEncoded());
		} catch (Exception e) {
			return null;
		}
	}

	public String getCN() {
		return cert == null ? "" : SdkCrypto.commonName(cert);
	}

	public String getHexSN() {
		return cert == null ? "" : SdkCrypto.hexSerial(cert);
	}

	public String getIssuer() {
		return cert == null ? "" : cert.getIssuerX500Principal().getName();
	}

	public String getSubject() {
		return cert == null ? "" : cert.getSubjectX500Principal().getName();
	}

	/** 到期時間 yyyyMMddHHmmss（UTC） */
	public String getNotafter() {
		return cert == null ? "" : format(cert.getNotAfter(), 0);
	}

	/** 到期時間 yyyyMMddHHmmss，時區 GMT+offset */
	public String getNotafterLocalTime(int offset) {
		return cert == null ? "" : format(cert.getNotAfter(), offset);
	}

	public String getNotbeforeLocalTime(int offset) {
		return cert == null ? "" : format(cert.getNotBefore(), offset);
	}

	private static String keyPart(String keySet) {
		int dot = keySet.indexOf('.');
		return dot == -1 ? keySet : keySet.substring(0, dot);
	}

	private static String format(Date date, int offset) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone(offset >= 0 ? "GMT+" + offset : "GMT" + offset));
		return f.format(date);
	}
}
