/*
 * Stand-in for the FS SDK's bundled BouncyCastle RSAPrivateKeyStructure: a PKCS#1 RSAPrivateKey,
 * read and written with spongycastle.
 */
package org.bc.asn1.pkcs;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;

import org.bc.asn1.ASN1Encodable;
import org.spongycastle.asn1.pkcs.RSAPrivateKey;

public class RSAPrivateKeyStructure extends ASN1Encodable {
	private final RSAPrivateKey key;

	public RSAPrivateKeyStructure(RSAPrivateKey key) {
		this.key = key;
	}

	/** PKCS#1 RSAPrivateKey 的 DER */
	public static RSAPrivateKeyStructure getInstance(byte[] der) {
		return new RSAPrivateKeyStructure(RSAPrivateKey.getInstance(der));
	}

	public byte[] getEncoded() {
		try {
			return key.getEncoded();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 轉成 JCA 私鑰 */
	public PrivateKey toPrivateKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(key.getModulus(),
				key.getPublicExponent(), key.getPrivateExponent(), key.getPrime1(), key.getPrime2(),
				key.getExponent1(), key.getExponent2(), key.getCoefficient()));
	}
}
