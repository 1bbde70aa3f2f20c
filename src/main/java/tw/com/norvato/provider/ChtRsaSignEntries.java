/*
 * Fills a provider property map with the JCA entries for six RSA signature algorithms: the
 * implementing class for each digest, the key classes each one accepts, and alias names that
 * resolve to the upper-case standard names. The map can be the provider itself or a staging map,
 * because the method only calls put on it.
 */
package tw.com.norvato.provider;

import java.util.Map;

public final class ChtRsaSignEntries {
	private ChtRsaSignEntries() {
	}

	/**
	 * Every entry is written with put, so a value already stored under the same key is replaced
	 * and a second call leaves the map unchanged. A Provider can be passed directly because it is
	 * a Hashtable of Object to Object.
	 */
	public static void putEntries(final Map<Object, Object> map) {
		// A key of the form Signature.NAME tells the JCA which class to load for that algorithm;
		// the value is a binary class name, where $ separates the nested class from
		// DigestSignatureSpi.
		map.put("Signature.MD2WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$MD2");
		map.put("Signature.MD5WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$MD5");
		map.put("Signature.SHA1WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$SHA1");
		map.put("Signature.SHA256WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$SHA256");
		map.put("Signature.SHA384WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$SHA384");
		map.put("Signature.SHA512WITHRSA",
				"tw.com.norvato.sigspi.DigestSignatureSpi$SHA512");

		// The SupportedKeyClasses attribute lists class names separated by |, so provider
		// selection picks this entry only for keys that are instances of one of them.
		map.put("Signature.MD2WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");
		map.put("Signature.MD5WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");
		map.put("Signature.SHA1WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");
		map.put("Signature.SHA256WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");
		map.put("Signature.SHA384WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");
		map.put("Signature.SHA512WITHRSA SupportedKeyClasses",
				"tw.com.norvato.P11PrivateKey|tw.com.norvato.P12PrivateKey");

		// Alias keys map the mixed-case spellings, the slash form and the object identifiers onto
		// the standard name, so getInstance with any of them reaches the same class.
		map.put("Alg.Alias.Signature.MD2withRSA", "MD2WITHRSA");
		map.put("Alg.Alias.Signature.MD2WithRSA", "MD2WITHRSA");
		map.put("Alg.Alias.Signature.MD2/RSA", "MD2WITHRSA");
		// The dotted number is the PKCS #1 identifier for MD2 with RSA; it is registered both bare
		// and with the OID. prefix so lookup succeeds whichever form a caller passes.
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.2", "MD2WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.2", "MD2WITHRSA");

		map.put("Alg.Alias.Signature.MD5withRSA", "MD5WITHRSA");
		map.put("Alg.Alias.Signature.MD5WithRSA", "MD5WITHRSA");
		map.put("Alg.Alias.Signature.MD5/RSA", "MD5WITHRSA");
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.4", "MD5WITHRSA");

		map.put("Alg.Alias.Signature.SHA1withRSA", "SHA1WITHRSA");
		map.put("Alg.Alias.Signature.SHA1WithRSA", "SHA1WITHRSA");
		map.put("Alg.Alias.Signature.SHA1/RSA", "SHA1WITHRSA");
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA1WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.5", "SHA1WITHRSA");

		map.put("Alg.Alias.Signature.SHA256withRSA", "SHA256WITHRSA");
		map.put("Alg.Alias.Signature.SHA256WithRSA", "SHA256WITHRSA");
		map.put("Alg.Alias.Signature.SHA256/RSA", "SHA256WITHRSA");
		// The SHA-2 identifiers end in 11, 12 and 13, following PKCS #1 numbering for SHA-256,
		// SHA-384 and SHA-512.
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.11", "SHA256WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.11",
				"SHA256WITHRSA");

		map.put("Alg.Alias.Signature.SHA384withRSA", "SHA384WITHRSA");
		map.put("Alg.Alias.Signature.SHA384WithRSA", "SHA384WITHRSA");
		map.put("Alg.Alias.Signature.SHA384/RSA", "SHA384WITHRSA");
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.12", "SHA384WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.12",
				"SHA384WITHRSA");

		map.put("Alg.Alias.Signature.SHA512withRSA", "SHA512WITHRSA");
		map.put("Alg.Alias.Signature.SHA512WithRSA", "SHA512WITHRSA");
		map.put("Alg.Alias.Signature.SHA512/RSA", "SHA512WITHRSA");
		map.put("Alg.Alias.Signature.1.2.840.113549.1.1.13", "SHA512WITHRSA");
		map.put("Alg.Alias.Signature.OID.1.2.840.113549.1.1.13",
				"SHA512WITHRSA");
	}
}
