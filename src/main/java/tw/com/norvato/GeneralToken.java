/*
 * Abstract base for hardware tokens: subclasses supply certificate lookup, presence check, PIN
 * login and logout, raw, MD5 and SHA-1 signing, and unwrapping, each chosen by an algorithm or
 * name string. The package-private constructor keeps subclasses inside this package.
 */
package tw.com.norvato;

import java.security.Key;
import java.security.cert.X509Certificate;

public abstract class GeneralToken {

	/**
	 * Fixed byte prefixes visible to classes in this package.
	 */
	static byte[] sha1DigestInfoPrefix = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05,
			0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

	static byte[] md5DigestInfoPrefix = { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08,
			0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02,
			0x05, 0x05, 0x00, 0x04, 0x10 };

	GeneralToken() {
	}

	public abstract X509Certificate getCert(String alg);

	public abstract boolean isTokenPresent();

	public abstract boolean login(String pin);

	public abstract boolean logout();

	public abstract byte[] signMD5(String alg, byte[] plain);

	public abstract byte[] signRAW(String alg, byte[] plain);

	public abstract byte[] signSHA1(String alg, byte[] plain);

	public abstract byte[] signSHA1(String sigName, byte[] plain,
			X509Certificate cert);

	public abstract Key unwrap(String alg, byte[] wrapped,
            String targetAlgorithm);

	public abstract byte[] unwrap(String alg, byte[] wrapped);
}
