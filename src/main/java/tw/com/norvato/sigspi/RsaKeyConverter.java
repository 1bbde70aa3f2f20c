/*
 * Converts JCA RSA key interfaces into SpongyCastle lightweight parameter objects, and tests
 * whether an algorithm identifier denotes RSA, so the library's RSA classes can use the keys.
 */
package tw.com.norvato.sigspi;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.X509ObjectIdentifiers;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;

class RsaKeyConverter {

	static boolean isRsaAlgorithm(final DERObjectIdentifier algorithm) {
		// Four identifiers count as RSA: rsaEncryption, the X.509 id-ea-rsa form, and the PSS and
		// OAEP identifiers.
		return algorithm.equals(PKCSObjectIdentifiers.rsaEncryption)
				|| algorithm.equals(X509ObjectIdentifiers.id_ea_rsa)
				|| algorithm.equals(PKCSObjectIdentifiers.id_RSASSA_PSS)
				|| algorithm.equals(PKCSObjectIdentifiers.id_RSAES_OAEP);
	}

	static RSAKeyParameters getPublicKeyParameters(final RSAPublicKey rsaPublicKey) {
		// The false flag marks these parameters as a public key.
		return new RSAKeyParameters(false, rsaPublicKey.getModulus(),
				rsaPublicKey.getPublicExponent());
	}

	static RSAKeyParameters getPrivateKeyParameters(final RSAPrivateKey rsaPrivateKey) {
		// A CRT key keeps all eight components so the engine can use the Chinese Remainder
		// Theorem.
		if (rsaPrivateKey instanceof RSAPrivateCrtKey) {
			final RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) rsaPrivateKey;
			return new RSAPrivateCrtKeyParameters(rsaPrivateCrtKey.getModulus(),
					rsaPrivateCrtKey.getPublicExponent(),
					rsaPrivateCrtKey.getPrivateExponent(), rsaPrivateCrtKey.getPrimeP(),
					rsaPrivateCrtKey.getPrimeQ(), rsaPrivateCrtKey.getPrimeExponentP(),
					rsaPrivateCrtKey.getPrimeExponentQ(), rsaPrivateCrtKey.getCrtCoefficient());
		}
		// Any other private key carries only the modulus and private exponent, and true marks it
		// private.
		return new RSAKeyParameters(true, rsaPrivateKey.getModulus(),
				rsaPrivateKey.getPrivateExponent());
	}
}
