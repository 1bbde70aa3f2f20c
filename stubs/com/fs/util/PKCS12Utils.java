/*
 * Stand-in for the FS SDK's PKCS12Utils: opens a PFX with spongycastle and gives the private key
 * (as a PKCS#1 structure) and the user certificate; reads certificate fields.
 */
package com.fs.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.bc.asn1.ASN1Encodable;
import org.bc.asn1.pkcs.RSAPrivateKeyStructure;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;

import standin.crypto.SdkCrypto;

public class PKCS12Utils {
	private final PrivateKey privateKey;
	private final X509Certificate certificate;

	/** flag 為 SDK 的格式旗標，不影響解析 */
	public PKCS12Utils(InputStream in, char[] password, byte flag) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		try {
			Object[] parts = SdkCrypto.parsePkcs12(out.toByteArray(), new String(password));
			privateKey = (PrivateKey) parts[0];
			certificate = (X509Certificate) parts[1];
		} catch (Exception e) {
			throw new IOException("PKCS12 parse failed: " + e.getMessage());
		}
	}

	public ASN1Encodable getPrivateKey() {
		PrivateKeyInfo info = PrivateKeyInfo.getInstance(privateKey.getEncoded());
		try {
			return new RSAPrivateKeyStructure(RSAPrivateKey.getInstance(info.parsePrivateKey()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getCertificate() {
		try {
			return certificate.getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] getX509Cert_Serial(byte[] der) {
		try {
			return SdkCrypto.certificate(der).getSerialNumber().toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 到期時間 yyyyMMddHHmmss（UTC+8） */
	public static String getX509Cert_NotAfter(byte[] der) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			return format.format(SdkCrypto.certificate(der).getNotAfter());
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
