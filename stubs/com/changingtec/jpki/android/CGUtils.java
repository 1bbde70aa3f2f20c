/*
 * Stand-in for the ChangingTec JPKI SDK's CGUtils (not served): the members the app calls, doing
 * the key and signing work with spongycastle through standin.crypto.SdkCrypto. Methods that
 * fail set GetErrorCode() to a nonzero code and return null; a success sets it to 0.
 * Key documents, certificates and CSRs are Base64 strings (see SdkCrypto).
 */
package com.changingtec.jpki.android;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.crypto.SdkCrypto;

public class CGUtils {
	public static final int OK = 0;
	public static final int ERR_PARAMETER = 0x1001;
	public static final int ERR_PASSWORD = 0x1002;
	public static final int ERR_CERT = 0x1003;
	public static final int ERR_FAILED = 0x1004;

	private int errorCode = OK;
	private String privateKey;
	private String cert;
	private String caCerts;

	public int GetErrorCode() {
		return errorCode;
	}

	/** 產生 RSA 金鑰，傳回以 password 加密的金鑰文件 */
	public String GenerateRSAKey(int bits, String password, int flag) {
		try {
			String doc = SdkCrypto.encryptKey(SdkCrypto.generateRsa(bits).getPrivate(), password);
			errorCode = OK;
			return doc;
		} catch (Exception e) {
			errorCode = ERR_FAILED;
			return null;
		}
	}

	/** hashAlgorithm: MD5、SHA1、SHA256、SHA384、SHA512 */
	public String CreatePKCS10(String keyDoc, String password, String subject, String hashAlgorithm, int flag) {
		KeyPair pair;
		try {
			pair = SdkCrypto.keyPairOf(SdkCrypto.decryptKey(keyDoc, password));
		} catch (Exception e) {
			errorCode = ERR_PASSWORD;
			return null;
		}
		try {
			String csr = SdkCrypto.createCsr(pair, subject, signatureAlgorithm(hashAlgorithm));
			errorCode = OK;
			return csr;
		} catch (Exception e) {
			errorCode = ERR_FAILED;
			return null;
		}
	}

	/** 解開 PFX；成功後 GetPrivateKey（以同一密碼加密）、GetCert、GetCACerts 可取值 */
	public int ParsePKCS12(byte[] pfx, String password) {
		if (pfx == null || password == null) {
			return errorCode = ERR_PARAMETER;
		}
		try {
			Object[] parts = SdkCrypto.parsePkcs12(pfx, password);
			privateKey = SdkCrypto.encryptKey((PrivateKey) parts[0], password);
			cert = parts.length > 1 ? SdkCrypto.b64(((X509Certificate) parts[1]).getEncoded()) : null;
			StringBuilder sb = new StringBuilder();
			for (int i = 2; i < parts.length; i++) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(SdkCrypto.b64(((X509Certificate) parts[i]).getEncoded()));
			}
			caCerts = sb.toString();
			return errorCode = OK;
		} catch (Exception e) {
			return errorCode = ERR_PASSWORD;
		}
	}

	public String GetPrivateKey() {
		return privateKey;
	}

	public String GetCert() {
		return cert;
	}

	/** CA 憑證鏈，以逗號分隔 */
	public String GetCACerts() {
		return caCerts;
	}

	/** 金鑰文件與憑證組成 PFX，PFX 以 pfxPassword 保護 */
	public byte[] ComposePKCS12(String keyDoc, String keyPassword, String certificate, String pfxPassword) {
		try {
			PrivateKey key = SdkCrypto.decryptKey(keyDoc, keyPassword);
			byte[] pfx = SdkCrypto.pkcs12(key, new X509Certificate[]{SdkCrypto.certificate(certificate)}, pfxPassword);
			errorCode = OK;
			return pfx;
		} catch (Exception e) {
			errorCode = ERR_FAILED;
			return null;
		}
	}

	public String ChangeKeyPasswd(String keyDoc, String oldPassword, String newPassword) {
		try {
			String doc = SdkCrypto.encryptKey(SdkCrypto.decryptKey(keyDoc, oldPassword), newPassword);
			errorCode = OK;
			return doc;
		} catch (Exception e) {
			errorCode = ERR_PASSWORD;
			return null;
		}
	}

	/**
	 * PKCS#7 簽章（內含本文），傳回 Base64。algorithm: 1/2 SHA1, 4 SHA256, 5 SHA384, 6 SHA512, 其他 SHA1
	 */
	public String Sign(String keyDoc, String password, String certificate, String caCertificates, String data,
			String charset, int algorithm) {
		PrivateKey key;
		try {
			key = SdkCrypto.decryptKey(keyDoc, password);
		} catch (Exception e) {
			errorCode = ERR_PASSWORD;
			return null;
		}
		try {
			List<X509Certificate> chain = new ArrayList<X509Certificate>();
			if (caCertificates != null && caCertificates.length() > 0) {
				for (String c : caCertificates.split(",")) {
					chain.add(SdkCrypto.certificate(c));
				}
			}
			byte[] p7 = SdkCrypto.pkcs7Sign(key, SdkCrypto.certificate(certificate), chain, data.getBytes(charset), true,
					hashOf(algorithm) + "withRSA");
			errorCode = OK;
			return SdkCrypto.b64(p7);
		} catch (Exception e) {
			errorCode = ERR_FAILED;
			return null;
		}
	}

	/**
	 * PKCS#1 簽章（不含本文）。algorithm 同 Sign
	 */
	public byte[] PureSign(String keyDoc, String password, byte[] data, int algorithm) {
		PrivateKey key;
		try {
			key = SdkCrypto.decryptKey(keyDoc, password);
		} catch (Exception e) {
			errorCode = ERR_PASSWORD;
			return null;
		}
		try {
			byte[] signature = SdkCrypto.sign(key, hashOf(algorithm) + "withRSA", data);
			errorCode = OK;
			return signature;
		} catch (Exception e) {
			errorCode = ERR_FAILED;
			return null;
		}
	}

	public String CertGetSubject(String certificate) {
		X509Certificate c = parse(certificate);
		return c == null ? null : c.getSubjectX500Principal().getName();
	}

	public String CertGetIssuer(String certificate) {
		X509Certificate c = parse(certificate);
		return c == null ? null : c.getIssuerX500Principal().getName();
	}

	public String CertGetSerialNumber(String certificate) {
		X509Certificate c = parse(certificate);
		return c == null ? null : SdkCrypto.hexSerial(c);
	}

	public Date CertGetNotAfter(String certificate) {
		X509Certificate c = parse(certificate);
		return c == null ? null : c.getNotAfter();
	}

	public Date CertGetNotBefore(String certificate) {
		X509Certificate c = parse(certificate);
		return c == null ? null : c.getNotBefore();
	}

	private X509Certificate parse(String certificate) {
		try {
			X509Certificate c = SdkCrypto.certificate(certificate);
			errorCode = OK;
			return c;
		} catch (Exception e) {
			errorCode = ERR_CERT;
			return null;
		}
	}

	private static String hashOf(int algorithm) {
		return algorithm == 4 ? "SHA256" : algorithm == 5 ? "SHA384" : algorithm == 6 ? "SHA512" : "SHA1";
	}

	private static String signatureAlgorithm(String hash) {
		String h = hash == null ? "SHA1" : hash.toUpperCase();
		return (h.equals("MD5") ? "MD5" : h) + "withRSA";
	}
}
