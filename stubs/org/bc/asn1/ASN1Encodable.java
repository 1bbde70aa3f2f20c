/*
 * Stand-in for the FS SDK's bundled BouncyCastle copy (org.bc.asn1.ASN1Encodable): an ASN.1
 * object that gives its DER encoding.
 */
package org.bc.asn1;

public abstract class ASN1Encodable {
	public abstract byte[] getEncoded();
}
