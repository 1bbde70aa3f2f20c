/*
 * Declares an RSA private key that also does PIN login and logout, PKCS#1 decryption and key
 * unwrapping, and exposes separate signing and encryption certificates.
 */
package tw.com.norvato;

import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;

public interface ChtRsaPrivateKey extends PrivateKey, RSAKey {

	public boolean login(String pin);
	
	public void logout();
	
	public byte[] decryptPKCS1(byte[] wrapped, String transformation);
	
	public Key unwrapPKCS1(byte[] wrapped, String transformation, String algorithm);
	
	public X509Certificate getSignCertificate();
	
	public X509Certificate getEncCertificate();

}
