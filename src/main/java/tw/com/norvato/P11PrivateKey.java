/*
 * Wraps one token of a PKCS#11 module as an RSA private key whose work is done on the token.
 * Certificates, modulus, raw signing and padded decryption are all passed to the Token fetched in
 * the constructor. Two labels choose the keys: an empty label falls back to the token's fixed sign
 * or encrypt ID, and a non-empty one looks the object up by that label. Callers log in with the
 * PIN before the private operations and log out afterwards, which the static test methods do
 * inside try/finally. The static block registers a JCA provider, so the tests can request
 * Signature and Cipher by that provider's name.
 */
package tw.com.norvato;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.cms.CMSException;
import org.spongycastle.operator.OperatorCreationException;

import tw.com.norvato.provider.ChungHwaProvider;

/**
 * Holds no key material itself: getAlgorithm, getEncoded and getFormat return null, and every key
 * operation goes through token.
 */
public class P11PrivateKey implements ChtRsaPrivateKey {
	/**
	 * Set only by the constructor, from module.getToken, and read by every instance method below.
	 */
	private Token	token	= null;

	/**
	 * An empty string selects Token.ID_SIGN; read by getModulus, getSignCertificate and signPKCS1.
	 */
	private String	signLabel;
	/**
	 * An empty string selects Token.ID_ENCRYPT; read by getEncCertificate and decryptPKCS1.
	 */
	private String	encLabel;

	static {
		// Security.addProvider returns -1 and adds nothing when a provider of the same name is
		// already installed, so repeating this in other classes' static blocks registers it only
		// once.
		Security.addProvider(new ChungHwaProvider());
	}

	public P11PrivateKey(Module module, int tokenID) {
		// Empty labels make every lookup use the token's default sign and encrypt IDs.
		this(module, tokenID, "", "");
	}

	public P11PrivateKey(Module module, int tokenID, String signLabel, String encLabel) {
		// The license check runs before any field is assigned, so a failed check leaves no partly
		// built object.
		if (LicenseGuard.isTampered()) {
			throw TokenException.licenseExpired;
		}
		this.signLabel = signLabel;
		this.encLabel = encLabel;
		// tokenID is one of the values from Module.getTokens, as main shows.
		token = module.getToken(tokenID);
	}

	@Override
	public String getAlgorithm() {
		return null;
	}

	@Override
	public byte[] getEncoded() {
		return null;
	}

	@Override
	public X509Certificate getEncCertificate() {
		// With encLabel "KEYX" the certificate is found by that label; with "" the ID_ENCRYPT
		// object is used instead.
		return (encLabel.length() == 0) ? token.getCert(Token.ID_ENCRYPT)
				: token.getCert(encLabel);
	}

	@Override
	public BigInteger getModulus() {
		// The modulus comes from the signing key, not the encryption key.
		return (signLabel.length() == 0) ? token.getModulus(Token.ID_SIGN)
				: token.getModulus(signLabel);
	}
	/**
	 * Looks up a public key directly by keyID and ignores both labels.
	 */
	public PublicKey getPublicKey(String keyID){
		return token.getPublicKey(keyID);
	}
	@Override
	public String getFormat() {
		return null;
	}

	@Override
	public X509Certificate getSignCertificate() {
		return (signLabel.length() == 0) ? token.getCert(Token.ID_SIGN)
				: token.getCert(signLabel);
	}

	@Override
	public boolean login(String pin) {
		return token.login(pin);
	}

	@Override
	public void logout() {
		token.logout();
	}

	public byte[] signPKCS1(byte[] plainText) {
		// The bytes go to the token's signRAW with no hashing or encoding done here.
		return (signLabel.length() == 0) ? token.signRAW(Token.ID_SIGN, plainText)
				: token.signRAW(signLabel, plainText);
	}

	@Override
	public byte[] decryptPKCS1(byte[] cipherText, String algorithm) {
		// The label branch passes encLabel.getBytes(), encoded in the platform default charset,
		// where the sign paths pass the String itself.
		return (encLabel.length() == 0) ? token.decryptWithPadding(Token.ID_ENCRYPT,
				cipherText, algorithm)
				: token.decryptWithPadding(encLabel.getBytes(), cipherText, algorithm);
	}

	public static void main(String[] args) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException,
			CertificateEncodingException, CMSException, OperatorCreationException {

		String pt11Path;
		// Any value other than "32" selects the 64-bit library; both paths are relative to the
		// working directory.
		if (System.getProperty("sun.arch.data.model").equals("32")) {
			pt11Path = ".\\nativelib\\HiCOSPKCS11v32.dll";
		}
		else {
			pt11Path = ".\\nativelib\\HiCOSPKCS11v64.dll";
		}
		// The module is initialized with the chosen library before getInstance is asked for it.
		Module.initialize(pt11Path);
		Module module = Module.getInstance();
		int[] tokenIDs = module.getTokens();
		// With no token present the demo stops before any key object is built.
		if (tokenIDs.length == 0) {
			System.err.println("there is no token present");
			return;
		}
		ChtRsaPrivateKey chtRsaPrivateKey = new P11PrivateKey(module, tokenIDs[0], "SIGN",
				"KEYX");
		parseCert(chtRsaPrivateKey.getSignCertificate());
		testWrapKey(chtRsaPrivateKey, chtRsaPrivateKey.getEncCertificate());
		testPKCS1(chtRsaPrivateKey, chtRsaPrivateKey.getSignCertificate(),
				chtRsaPrivateKey.getEncCertificate());
		testPKCS7(chtRsaPrivateKey, chtRsaPrivateKey.getSignCertificate(),
				chtRsaPrivateKey.getEncCertificate());
	}

	@Override
	public Key unwrapPKCS1(byte[] cipherText, String transformation,
			String algorithm) {
		// Example: for a wrapped DES key the decryption returns the 8 raw key bytes, which
		// SecretKeySpec labels "DES" without checking their length; an empty result would make
		// SecretKeySpec throw IllegalArgumentException.
		byte[] stemp = decryptPKCS1(cipherText, transformation);
		SecretKey secret = new SecretKeySpec(stemp, algorithm);
		return secret;
	}

	/**
	 * Round trip: a fresh DES key encrypts a fixed text, the default provider wraps that key under
	 * the encryption certificate's public key, and the named provider unwraps it with this private
	 * key. The recovered key must then decrypt the text back to the original, and logout runs in
	 * finally even if a step throws.
	 */
	public static void testWrapKey(ChtRsaPrivateKey key, X509Certificate encCert)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
		System.out.println("********* PKCS#1 Wrap Test { *********");
		if (key.login("12345678")) {
			System.out.println(1 + ". login success");
			try {
			// 產生DES的key
			KeyGenerator gen = KeyGenerator.getInstance("DES");
			SecretKey secretKey = gen.generateKey();
			// 使用DES加密資料
			Cipher desCypher = null;
			byte[] desEncrypText = null;
			try {
				desCypher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				desCypher.init(Cipher.ENCRYPT_MODE, secretKey);
				desEncrypText = desCypher.doFinal("Test Text (to be decrypted)".getBytes());
			}
			catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
			catch (BadPaddingException e) {
				e.printStackTrace();
			}

			Cipher cypher = null;
			byte[] wrappedKey = null;
			try {
				// Wrapping uses only the public key from the certificate, so the default provider
				// is enough here.
				cypher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cypher.init(Cipher.WRAP_MODE, encCert.getPublicKey());
				wrappedKey = cypher.wrap(secretKey);
			}
			catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}

			Key unwrappedKey = null;
			Cipher cipher;
			try {
				// Unwrapping needs the private key on the token, so the provider registered in the
				// static block is requested by name.
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "CHT");
				cipher.init(Cipher.UNWRAP_MODE, (Key) key);
				unwrappedKey = cipher.unwrap(wrappedKey, "DES", Cipher.SECRET_KEY);
			}
			catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}

			// 使用取出來的DES key解密
			byte[] desDecryptText = null;
			try {
				desCypher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				desCypher.init(Cipher.DECRYPT_MODE, unwrappedKey);
				desDecryptText = desCypher.doFinal(desEncrypText);
			}
			catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
			catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
			catch (BadPaddingException e) {
				e.printStackTrace();
			}

			// A match shows that the DES key survived the wrap on the public side and the unwrap
			// on the token.
			if (new String(desDecryptText).equals("Test Text (to be decrypted)")) {
				System.out.println(2 + ". PKCS#1 decryption ok");
			}
			else {
				System.err.println(2 + ". PKCS#1 decryption fail");
			}
			}
			finally {
				key.logout();
			}
		}
		else {
			System.err.println(1 + ". login fail");
		}
		System.out.println("********* PKCS#1 Wrap Test } *********");
	}

	/**
	 * Prints validity, subject, issuer, serial number and the CertUtil-derived fields; it reads
	 * only the certificate, so no login is needed.
	 */
	public static void parseCert(X509Certificate x509Cert) throws NoSuchAlgorithmException,
			CertificateEncodingException {
		System.out.println("********* Parse Certificate { *********");
		System.out.println("[憑證剖析] 1.1 憑證效期開始時間:" + x509Cert.getNotBefore());
		System.out.println("[憑證剖析] 1.2 憑證效期結束時間:" + x509Cert.getNotAfter());
		System.out.println("[憑證剖析] 2. Subject Name:"
				+ x509Cert.getSubjectDN().toString());
		System.out.println("[憑證剖析] 2.1 Subject Name's CN:"
				+ CertUtil.getSubjectCN(x509Cert));
		System.out.println("[憑證剖析] 3. KeyUsage:" + CertUtil.getKeyUsage(x509Cert));
		System.out.println("[憑證剖析] 4. Issuer:" + x509Cert.getIssuerDN().toString());
		System.out.println("[憑證剖析] 5. 憑證序號:"
				+ x509Cert.getSerialNumber().toString());
		System.out
				.println("[憑證剖析] 6. 憑證拇指紋:" + CertUtil.getSHA1(x509Cert));
		System.out.println("[憑證剖析] 7.身份證後四碼: " + CertUtil.getPersonId(x509Cert));
		System.out.println("********* Parse Certificate } *********");
	}

	/**
	 * One Signature object signs with the token key and is then re-initialized with signCert to
	 * verify, so a pass shows that the token key matches that certificate.
	 */
	public static void testPKCS1(ChtRsaPrivateKey key, X509Certificate signCert,
			X509Certificate encCert) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		System.out.println("********* PKCS#1 Signature & Cipher Test { *********");
		if (key.login("12345678")) {
			System.out.println(1 + ". login success");
			try {
			// asymmetric signature
			Signature ecsign = Signature.getInstance("SHA1withRSA", "CHT");
			ecsign.initSign(key); // requires login first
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
				// Encrypts with encCert's public key through the default provider, so that
				// decryptPKCS1 on the token can be checked against known text.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, encCert.getPublicKey());
				cipherText = cipher.doFinal("Test Text (to be decrypted)".getBytes());
			}
			catch (NoSuchPaddingException e) {
				// Padding and block errors are rethrown unchecked, and the finally block still
				// logs out.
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
			}
			finally {
				key.logout();
			}
		}
		else {
			System.err.println(1 + ". login fail");
		}
		System.out.println("********* PKCS#1 Signature & Cipher Test } *********");
	}

	/**
	 * Follows the same order as testPKCS1, but through P7Utility: CMS signed data is built and
	 * verified, then text enveloped to encCert is decrypted with the key and compared.
	 */
	public static void testPKCS7(ChtRsaPrivateKey key, X509Certificate signCert,
			X509Certificate encCert) throws IOException, CertificateEncodingException,
			CMSException, OperatorCreationException {
		System.out.println("********* PKCS#7 Test { *********");
		if (key.login("12345678")) {
			System.out.println(1 + ". login success");
			try {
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
			}
			finally {
				key.logout();
			}
		}
		else {
			System.err.println(1 + ". login fail");
		}
		System.out.println("********* PKCS#7 Test } *********");
	}
}
