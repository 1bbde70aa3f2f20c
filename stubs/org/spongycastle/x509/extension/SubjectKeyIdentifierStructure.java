/*
 * Stand-in: org.spongycastle.x509.extension.SubjectKeyIdentifierStructure is not in the served
 * spongycastle 1.58 (it was dropped after 1.47, whose class does not link against 1.58).
 * Same job: the subject key identifier extension of a public key, the SHA-1 of the key's
 * subjectPublicKey bits (RFC 5280 4.2.1.2, method 1).
 */
package org.spongycastle.x509.extension;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;

import org.spongycastle.asn1.x509.SubjectKeyIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

public class SubjectKeyIdentifierStructure extends SubjectKeyIdentifier {

	public SubjectKeyIdentifierStructure(PublicKey pubKey) throws InvalidKeyException {
		super(keyIdentifier(pubKey));
	}

	private static byte[] keyIdentifier(PublicKey pubKey) throws InvalidKeyException {
		try {
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(pubKey.getEncoded());
			return MessageDigest.getInstance("SHA-1").digest(info.getPublicKeyData().getBytes());
		} catch (Exception e) {
			throw new InvalidKeyException("exception extracting key details: " + e.toString());
		}
	}
}
