/*
 * Package-private RSA public-key helpers. One checks a SHA1withRSA signature, and one encrypts in
 * a single call under the provider's default "RSA" transformation. Both let JCA exceptions reach
 * the caller.
 */
package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public  class PublicKeyUtiltiy {
	boolean 
	verifySignature(PublicKey key, byte[] message, byte[] signatureBytes) 
	throws InvalidKeyException, NoSuchAlgorithmException, SignatureException
	{
		// The algorithm is fixed, so signatures made with any other digest do not verify here.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(key);
		sig.update(message);
		
		return sig.verify(signatureBytes);
	}

	byte[]
	encrypt(PublicKey key , byte[] message)
	throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
      Cipher cipher = Cipher.getInstance("RSA");		//  use the cipher instance
      cipher.init(Cipher.ENCRYPT_MODE, key);	//  use the public key
      return cipher.doFinal(message);
	}
}
