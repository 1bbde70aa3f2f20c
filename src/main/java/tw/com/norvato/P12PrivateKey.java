/*
 * Wraps a PKCS#12 keystore as an RSA private key. The constructor loads the store and records the
 * alias of its first key entry, and login later reads the RSA key with a password into the
 * inherited key field. Signing and encryption certificates both come from that one alias. Load
 * errors become TokenException codes, and password failures are told apart from format failures by
 * the IOException message. The static generatePFX builds a new store from a key pair and
 * certificates and returns it as one-line Base64, and the test methods exercise signing,
 * decryption and CMS with the loaded key.
 */
package tw.com.norvato;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.spongycastle.cms.CMSException;
import org.spongycastle.operator.OperatorCreationException;

import tw.com.norvato.provider.ChungHwaProvider;

public class P12PrivateKey extends PrivateKeyRetrievable {
	private static final long	serialVersionUID	= 2520108701454761733L;

	static {
		// Registering the provider here lets the tests request Signature by its name even when
		// P11PrivateKey has never been loaded.
		Security.addProvider(new ChungHwaProvider());
	}

	/**
	 * Filled once by loadKeyStore with the first key-entry alias; it is a StringBuffer so that the
	 * helper can hand the alias back to the constructor.
	 */
	StringBuffer				alias;
	/**
	 * The loaded store; login and the certificate methods query it by alias.
	 */
	KeyStore					keyStore;

	public P12PrivateKey(InputStream inputStream, String password) {
		this.alias = new StringBuffer();
		this.keyStore = loadKeyStore(inputStream, password, alias);
	}

	public P12PrivateKey(String filepath, String password) {
		this.alias = new StringBuffer();
		InputStream inputStream;
		try {
			// A missing file becomes P12_KEYSTORE_FILE_NOT_FOUND before any keystore work begins.
			inputStream = new FileInputStream(filepath);
		}
		catch (FileNotFoundException e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_FILE_NOT_FOUND);
		}
		try {
			this.keyStore = loadKeyStore(inputStream, password, alias);
		}
		finally {
			// After a successful load the stream is already closed, and closing a FileInputStream
			// a second time has no effect.
			try {
				inputStream.close();
			}
			catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Creates a PKCS12 store, loads it, then scans the aliases for the first key entry. Each
	 * failure maps to one TokenException code, and the alias found is returned through the alias
	 * buffer.
	 */
	private KeyStore loadKeyStore(InputStream inputStream, String password,
			StringBuffer alias) {
		KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
		}
		catch (KeyStoreException e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_NAME_NOT_EXIST);
		}
		char[] passwordChars = null;
		// A null, empty or blank password such as "  " becomes a null char array rather than an
		// empty one.
		if (password != null && !password.trim().equals("")) {
			passwordChars = password.toCharArray();
		}
		try {
			keyStore.load(inputStream, passwordChars);
			// The stream is closed only after a successful load. When the load fails, the stream
			// stays open; the constructor that takes a file path closes the stream it opened.
			inputStream.close();
		}
		catch (NoSuchAlgorithmException e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		catch (CertificateException e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		catch (IOException e) {
			// Only these two message texts count as a wrong password; any other IOException,
			// including one with a null message, is reported as a format error.
			String message = e.getMessage();
			if (message != null && message.contains("failed to decrypt safe contents entry")) {
				throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			}
			else if (message != null && message.contains(
					"PKCS12 key store mac invalid - wrong password or corrupted file.")) {
				throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_PASSWORD);
			}
			else {
				throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
			}
		}
		Enumeration<String> enumeration = null;
		try {
			enumeration = keyStore.aliases();
		}
		catch (KeyStoreException e1) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
		}
		boolean exist = false;
		// Stops at the first alias that is a key entry and skips certificate-only entries, in
		// whatever order the keystore's enumeration gives.
		while (enumeration.hasMoreElements()) {
			String keyAlias = enumeration.nextElement();
			try {
				if (keyStore.isKeyEntry(keyAlias)) {
					alias.append(keyAlias);
					exist = true;
					break;
				}
			}
			catch (KeyStoreException e) {
				throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_WRONG_FORMAT);
			}
		}
		// A store with no key entry fails here, so every constructed object has a non-empty alias.
		if (!exist) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_KEY_NOT_FOUND);
		}

		return keyStore;
	}

	@Override
	public String getAlgorithm() {
		// key is the inherited field that login assigns, and nothing else in this class sets it,
		// so this and the other key getters belong after a successful login.
		return key.getAlgorithm();
	}

	public X509Certificate getCertificate() {
		try {
			// The cast expects the entry's certificate to be X.509.
			return (X509Certificate) keyStore.getCertificate(alias.toString());
		}
		catch (KeyStoreException e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_GETCERT_FAIL);
		}
	}

	public X509Certificate[] getCertificateChain() throws KeyStoreException {
		// Each element is cast on its own because the keystore returns the general Certificate
		// type.
		Certificate[] certArray = keyStore.getCertificateChain(alias.toString());
		X509Certificate[] x509CertChain = new X509Certificate[certArray.length];
		for (int i = 0; i < certArray.length; i++) {
			x509CertChain[i] = (X509Certificate) certArray[i];
		}
		return x509CertChain;
	}

	@Override
	public X509Certificate getEncCertificate() {
		// The encryption and signing certificates are the same entry.
		return getCertificate();
	}

	@Override
	public byte[] getEncoded() {
		return key.getEncoded();
	}

	@Override
	public String getFormat() {
		return key.getFormat();
	}

	/**
	 * Returns the chain entry whose subject DN equals the key certificate's issuer DN. Example:
	 * for chain [leaf, CA], with the leaf issued by CA, the CA at index 1 is returned; a
	 * self-signed leaf matches itself at index 0; with no match the result is null.
	 */
	public X509Certificate getIssuer() throws KeyStoreException {
		X509Certificate cert = getCertificate();
		X509Certificate[] x509Certs = getCertificateChain();
		for (int i = 0; i < x509Certs.length; i++) {
			if (cert.getIssuerDN().equals(x509Certs[i].getSubjectDN()))
				return x509Certs[i];
		}
		return null;
	}

	@Override
	public BigInteger getModulus() {
		return key.getModulus();
	}

	@Override
	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	@Override
	public PrivateKey getPrivateKey() {
		return key;
	}

	@Override
	public X509Certificate getSignCertificate() {
		return getCertificate();
	}

	@Override
	public boolean login(String password) {
		char[] passwordCharArray = null;
		// Uses the same blank-password rule as loadKeyStore: "" or spaces become null.
		if (password != null && !password.trim().equals("")) {
			passwordCharArray = password.toCharArray();
		}
		try {
			// The cast to RSAPrivateKey fails for a non-RSA key, and that is caught below as a
			// failed login.
			key = (RSAPrivateKey) keyStore.getKey(alias.toString(), passwordCharArray);
			return true;
		}
		catch (UnrecoverableKeyException e) {
			return false;
		}
		catch (ClassCastException e) {
			return false;
		}
		catch (KeyStoreException e) {
			// A KeyStoreException is printed and falls through to the final return false.
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Releases nothing: the key stays in the field after logout.
	 */
	@Override
	public void logout() {
		// do nothing
	}

	/**
	 * Single-certificate form that wraps the certificate in a one-element array.
	 */
	public static String generatePFX(X509Certificate cert, KeyPair keyPair,
			String password) {
		X509Certificate[] certArray = null;
		if (cert != null) {
			certArray = new X509Certificate[] { cert };
		}
		return generatePFX(certArray, keyPair, password);
	}

	/**
	 * Needs at least one certificate whose public key equals the pair's public key, so an empty
	 * array leaves match false and throws. Example: chain [leaf, CA] passes when the leaf holds
	 * the pair's public key.
	 */
	public static String generatePFX(X509Certificate[] certArray, KeyPair keyPair,
			String password) {
		boolean match = false;
		for (int i = 0; i < certArray.length; i++) {
			PublicKey certPublicKey = certArray[i].getPublicKey();
			PublicKey keyPairPublicKey = keyPair.getPublic();
			if (certPublicKey.equals(keyPairPublicKey)) {
				match = true;
				break;
			}
		}
		if (!match) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_GENPFX_CERTS_KEY_NOT_MATCH);
		}
		KeyStore keyStore;
		try {
			keyStore = KeyStore.getInstance("PKCS12");
			// Loading with a null stream creates an empty store in memory.
			keyStore.load(null, (password == null) ? null : password.toCharArray());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_GENPFX_INIT_KEYSTORE_FAIL);
		}
		// Every generated PFX stores its key entry under this one fixed alias.
		String alias = "chtKeyAlias";

		try {
			// The same password protects the key entry here and the whole file in store.
			keyStore.setKeyEntry(alias, (keyPair == null) ? null : keyPair.getPrivate(),
					(password == null) ? null : password.toCharArray(), certArray);

		}
		catch (Exception e) {
			e.printStackTrace();
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_GENPFX_IMPORT_KEY_CERTS_PWD_FAIL);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			keyStore.store(out, password == null ? null : password.toCharArray());
			// Both CRLF and LF breaks are removed, so the Base64 text comes out as a single line.
			return Base64.encodeLines(out.toByteArray()).replace("\r\n", "").replace("\n",
					"");
		}
		catch (Exception e) {
			throw new TokenException(TokenException.HiSecureError.P12_KEYSTORE_GENPFX_STORE_KEYSTORE_FAIL);
		}

	}

	/**
	 * Loads a PFX file from a fixed path and uses its one certificate as both the signing and the
	 * encryption certificate in the tests.
	 */
	public static void main(String[] args) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
			CertificateEncodingException, CMSException, OperatorCreationException {

		P12PrivateKey key;
		key = new P12PrivateKey(
				"D:/GTestCA.pfx",
				"12345678");
		X509Certificate cert = key.getCertificate();
		testPKCS1(key, cert, cert);
		testPKCS7(key, cert, cert);
	}

	/**
	 * Runs the same checks as the token version, but logout is reached only when no step throws;
	 * for this class logout does nothing.
	 */
	public static void testPKCS1(ChtRsaPrivateKey key, X509Certificate signCert,
			X509Certificate encCert) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		System.out.println("********* PKCS#1 Test { *********");
		if (key.login("12345678")) {
			System.out.println(1 + ". login success");
			// asymmetric signature
			Signature ecsign = Signature.getInstance("SHA1withRSA", "CHT");
			ecsign.initSign(key);
			ecsign.update("Test Text (to be signed)".getBytes());
			byte[] signatureByte = ecsign.sign();
			ecsign.initVerify(signCert);
			ecsign.update("Test Text (to be signed)".getBytes());
			boolean isVerified = ecsign.verify(signatureByte);
			if (isVerified) {
				System.out
						.println(2 + ". PKCS#1 signature verify(through Certificate) ok");
			}
			else {
				System.err.println(2
						+ ". PKCS#1 signature verify(through Certificate) fail");
			}

			// PKCS#1 encrypt/decrypt
			byte[] cipherText = null;
			try {
				// Encrypts with encCert's public key so that key.decryptPKCS1 can be checked
				// against the known text.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, encCert.getPublicKey());
				cipherText = cipher.doFinal("Test Text (to be decrypted)".getBytes());
			}
			catch (NoSuchPaddingException e) {
				throw new RuntimeException(e);
			}
			catch (IllegalBlockSizeException e) {
				throw new RuntimeException(e);
			}
			catch (BadPaddingException e) {
				throw new RuntimeException(e);
			}

			byte[] plainText = key.decryptPKCS1(cipherText, "RSA/ECB/PKCS1Padding");
			if (new String(plainText).equals("Test Text (to be decrypted)")) {
				System.out.println(3 + ". PKCS#1 decryption ok");
			}
			else {
				System.err.println(3 + ". PKCS#1 decryption fail");
			}

			key.logout();
		}
		else {
			System.err.println(1 + ". login fail");
		}
		System.out.println("********* PKCS#1 Test } *********");
	}

	/**
	 * Builds CMS signed data with P7Utility and verifies it, then envelopes the text to encCert
	 * and decrypts it with the key, comparing the result with the original.
	 */
	public static void testPKCS7(ChtRsaPrivateKey key, X509Certificate signCert,
			X509Certificate encCert) throws IOException, CertificateEncodingException,
			CMSException, OperatorCreationException {
		System.out.println("********* PKCS#7 Test { *********");
		if (key.login("12345678")) {
			System.out.println(1 + ". login success");
			byte[] cmsSigned = P7Utility.signedData(key, signCert, "Test Text (to be signed)".getBytes());
			boolean isVerified = P7Utility.verifyData(cmsSigned);
			if (isVerified) {
				System.out.println(2 + ". PKCS#7 signature verify ok");
			}
			else {
				System.err.println(2 + ". PKCS#7 signature verify fail");
			}

			byte[] cmsPlain = "Test Text (to be decrypted)".getBytes();
			byte[] cmsEncrypted =P7Utility.envelopedData(encCert,new String(cmsPlain));

			byte[] plainText = P7Utility.decryptData(key, cmsEncrypted);
			if (new String(plainText).equals("Test Text (to be decrypted)")) {
				System.out.println(3 + ". PKCS#7 decryption verify ok");
			}
			else {
				System.err.println(3 + ". PKCS#7 decryption verify fail");
			}

			key.logout();
		}
		else {
			System.err.println(1 + ". login fail");
		}
		System.out.println("********* PKCS#7 Test } *********");
	}
}
