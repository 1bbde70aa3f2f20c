/*
 * Static RSA helpers over the JCA: PKCS#1 v1.5 encryption, MD5 and SHA-1 signature checks that
 * report any failure as false, certificate and public-key parsing from streams, and key wrapping
 * delegated to RsaKeyWrapper. The certificate overloads pass cert.getPublicKey() to the matching
 * PublicKey versions, so they share behaviour.
 */
package tw.com.norvato;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	protected CryptoUtil() {
	} // constructor hidden for static utility class

	/**
	 * Using RSA W/ PKCS1 Padding public-key cryptography, called
	 * RSA/ECB/PKCS1Padding in Java
	 * 
	 */
	public static byte[] encrypt(byte[] plaintext, PublicKey pub)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// ECB here means a single RSA block. The plaintext must fit the key size minus 11 bytes of
		// PKCS#1 padding, e.g. at most 117 bytes for a 1024-bit key, or doFinal throws
		// IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pub);
		return cipher.doFinal(plaintext);

	}

	public static X509Certificate getCertFile(InputStream is)
			throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

		try {
			// The stream is closed after a successful parse; a close failure is only logged and
			// the certificate is still returned.
			is.close();
		} catch (IOException e) {
			System.out.println("close file error");
			e.printStackTrace();
		}
		return cert;
	}

	public static PublicKey getPublicKey(InputStream is)
			throws CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate cert = cf.generateCertificate(is);

		// Unlike getCertFile, the stream is left open for the caller to close.
		PublicKey pub = cert.getPublicKey();
		return pub;
	}

	public static String getSigAlgorithm(String sigAlg) {
		String alg = "SHA1withRSA"; // Default value
		// Null or empty falls back to "SHA1withRSA"; any other string is returned unchecked.
		if (sigAlg == null || sigAlg.equals("")) {
			alg = "SHA1withRSA";
		} else {
			alg = sigAlg;
		}
		return alg;
	}

	public static void main(String[] argv) {
		CryptoUtil cu = new CryptoUtil();
	}

	public static boolean verifyMD5(PublicKey cp, byte[] plain, byte[] sign) {
		// Any exception, such as an unsuitable key or malformed signature bytes, yields false, so
		// false does not by itself prove a wrong signature.
		try {
			Signature sig = Signature.getInstance("MD5withRSA");
			sig.initVerify(cp);
			sig.update(plain);
			return sig.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean verifySHA1(PublicKey cp, byte[] plain, byte[] sign) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(cp);
			sig.update(plain);
			return sig.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}

	public static byte[] wrap(PublicKey cp, Key key) throws InvalidKeyException {
		RsaKeyWrapper rsaKeyWrapper = new RsaKeyWrapper(cp);
		return rsaKeyWrapper.wrap(key);
	}

	public static byte[] wrap(X509Certificate cert, Key key) throws InvalidKeyException {
		return wrap(cert.getPublicKey(), key);
	}

	public static byte[] wrap(PublicKey cp, byte[] key) throws InvalidKeyException {
		// Raw key bytes are treated as an AES key before wrapping; SecretKeySpec rejects a null or
		// empty array with IllegalArgumentException.
		return wrap(cp, new SecretKeySpec(key, "AES"));
	}

	public static boolean verifyMD5(X509Certificate cert,
			byte[] ctext, byte[] sig) {
		return verifyMD5(cert.getPublicKey(), ctext, sig);
	}

	public static boolean verifySHA1(X509Certificate cert,
			byte[] ctext, byte[] sig) {
		return verifySHA1(cert.getPublicKey(), ctext, sig);
	}

	public static byte[] wrap(X509Certificate cert, byte[] key)
			throws InvalidKeyException {
		return wrap(cert.getPublicKey(), key);
	}
}
