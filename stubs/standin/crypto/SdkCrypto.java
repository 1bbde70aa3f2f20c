/*
 * Stand-in helper shared by the certificate SDK stand-ins (com.twca.crypto.twcalib,
 * com.changingtec.jpki.android.CGUtils, com.fs.util.*): RSA keys, password-protected key
 * documents, PKCS#10 requests, PKCS#1 and PKCS#7 signatures, PKCS#12 files and certificate
 * fields, all done with spongycastle (provider "SC"; works with spongycastle 1.47 and 1.58).
 *
 * Formats used by the stand-ins:
 *   key document  = Base64 of a PKCS#8 EncryptedPrivateKeyInfo (PKCS#12 PBE, SHA1 + 3-key 3DES) under the password
 *   certificate   = Base64 of the X.509 DER
 *   CSR           = Base64 of the PKCS#10 DER
 *   PKCS#7        = Base64 of a CMS SignedData (content attached or detached)
 */
package standin.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import java.security.KeyFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.encoders.Base64;

/**
 * Loading the class adds a BouncyCastleProvider only when no provider named "SC" is registered
 * yet, and the cryptographic calls then ask for that provider by name. encryptKey draws a fresh
 * 16-byte random salt on each call and stores it, with the 2048 iteration count, inside the
 * EncryptedPrivateKeyInfo, so decryptKey recovers the parameters from the document alone and
 * rebuilds the result as an RSA key. keyPairOf casts its argument, so it takes only CRT RSA keys.
 * pkcs12 writes one entry under alias "key", while parsePkcs12 returns the first key entry its
 * alias enumeration yields and throws IllegalArgumentException when there is none.
 */
public final class SdkCrypto {
	public static final String PROVIDER = "SC";

	static {
		if (Security.getProvider(PROVIDER) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private SdkCrypto() {
	}

	private static final String PBE_ALGORITHM = "PBEWithSHAAnd3-KeyTripleDES-CBC";
	private static final int PBE_ITERATIONS = 2048;

	public static String b64(byte[] data) {
		try {
			return new String(Base64.encode(data), "US-ASCII");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] unb64(String text) {
		return Base64.decode(text.replaceAll("\\s", ""));
	}

	public static KeyPair generateRsa(int bits) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", PROVIDER);
		gen.initialize(bits);
		return gen.generateKeyPair();
	}

	/** 私鑰以密碼加密成金鑰文件 */
	public static String encryptKey(PrivateKey key, String password) throws Exception {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		PBEParameterSpec spec = new PBEParameterSpec(salt, PBE_ITERATIONS);
		Cipher cipher = Cipher.getInstance(PBE_ALGORITHM, PROVIDER);
		cipher.init(Cipher.ENCRYPT_MODE, pbeKey(password), spec);
		AlgorithmParameters params = AlgorithmParameters.getInstance(PBE_ALGORITHM, PROVIDER);
		params.init(spec);
		return b64(new EncryptedPrivateKeyInfo(params, cipher.doFinal(key.getEncoded())).getEncoded());
	}

	/** 密碼錯誤時丟出例外 */
	public static PrivateKey decryptKey(String document, String password) throws Exception {
		EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(unb64(document));
		Cipher cipher = Cipher.getInstance(PBE_ALGORITHM, PROVIDER);
		cipher.init(Cipher.DECRYPT_MODE, pbeKey(password), info.getAlgParameters());
		PKCS8EncodedKeySpec spec = info.getKeySpec(cipher);
		return KeyFactory.getInstance("RSA", PROVIDER).generatePrivate(spec);
	}

	private static SecretKey pbeKey(String password) throws Exception {
		return SecretKeyFactory.getInstance(PBE_ALGORITHM, PROVIDER).generateSecret(new PBEKeySpec(password.toCharArray()));
	}

	/** 由 RSA 私鑰（CRT）算出公鑰 */
	public static KeyPair keyPairOf(PrivateKey key) throws Exception {
		RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
		KeyFactory factory = KeyFactory.getInstance("RSA", PROVIDER);
		return new KeyPair(factory.generatePublic(new RSAPublicKeySpec(crt.getModulus(), crt.getPublicExponent())), key);
	}

	/** subject 不含「=」時當作 CN */
	public static String createCsr(KeyPair pair, String subject, String signatureAlgorithm) throws Exception {
		String dn = subject.contains("=") ? subject : "CN=" + subject;
		ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm).setProvider(PROVIDER).build(pair.getPrivate());
		PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(new X500Name(dn), pair.getPublic()).build(signer);
		return b64(csr.getEncoded());
	}

	public static byte[] sign(PrivateKey key, String signatureAlgorithm, byte[] data) throws Exception {
		Signature signature = Signature.getInstance(signatureAlgorithm, PROVIDER);
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}

	public static byte[] pkcs7Sign(PrivateKey key, X509Certificate cert, List<X509Certificate> chain, byte[] data,
			boolean attached, String signatureAlgorithm) throws Exception {
		List<X509Certificate> certs = new ArrayList<X509Certificate>();
		certs.add(cert);
		if (chain != null) {
			certs.addAll(chain);
		}
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		ContentSigner signer = new JcaContentSignerBuilder(signatureAlgorithm).setProvider(PROVIDER).build(key);
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build()).build(signer, cert));
		gen.addCertificates(new JcaCertStore(certs));
		CMSSignedData signed = gen.generate(new CMSProcessableByteArray(data), attached);
		return signed.getEncoded();
	}

	public static X509Certificate certificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER).generateCertificate(new ByteArrayInputStream(der));
	}

	public static X509Certificate certificate(String base64) throws Exception {
		return certificate(unb64(base64));
	}

	public static String hexSerial(X509Certificate cert) {
		return cert.getSerialNumber().toString(16).toUpperCase();
	}

	/** CN 的值，沒有時為整個主旨 */
	public static String commonName(X509Certificate cert) {
		String subject = cert.getSubjectX500Principal().getName();
		for (String part : subject.split(",")) {
			if (part.trim().startsWith("CN=")) {
				return part.trim().substring(3);
			}
		}
		return subject;
	}

	public static byte[] pkcs12(PrivateKey key, X509Certificate[] chain, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12", PROVIDER);
		store.load(null, null);
		store.setKeyEntry("key", key, password.toCharArray(), chain);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.store(out, password.toCharArray());
		return out.toByteArray();
	}

	/** 傳回 [0] 私鑰, [1..] 憑證（第一張為使用者憑證） */
	public static Object[] parsePkcs12(byte[] pfx, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12", PROVIDER);
		store.load(new ByteArrayInputStream(pfx), password.toCharArray());
		Enumeration<String> aliases = store.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (store.isKeyEntry(alias)) {
				Key key = store.getKey(alias, password.toCharArray());
				Certificate[] chain = store.getCertificateChain(alias);
				Object[] result = new Object[1 + (chain == null ? 0 : chain.length)];
				result[0] = key;
				for (int i = 1; i < result.length; i++) {
					result[i] = chain[i - 1];
				}
				return result;
			}
		}
		throw new IllegalArgumentException("no key entry");
	}

	public static BigInteger serial(X509Certificate cert) {
		return cert.getSerialNumber();
	}
}
