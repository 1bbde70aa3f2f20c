/*
 * Holds one RSA public key and encrypts other keys under it, creating a new Cipher on each call,
 * so an instance keeps no cipher state between wraps.
 */
package tw.com.norvato;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 以 RSA 公鑰（PKCS#1 v1.5）包裝對稱金鑰
 */
class RsaKeyWrapper {
	private final PublicKey publicKey;

	RsaKeyWrapper(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	byte[] wrap(Key key) throws InvalidKeyException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.WRAP_MODE, publicKey);
			return cipher.wrap(key);
		} catch (InvalidKeyException e) {
			throw e;
		} catch (GeneralSecurityException e) {
			throw new InvalidKeyException(e);
		}
	}
}
