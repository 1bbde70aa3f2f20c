/*
 * Abstract base for RSA private keys that can also log in and out. Subclasses set the protected
 * key field, which decryptPKCS1 and unwrapPKCS1 feed to a JCA Cipher. Each checked Cipher
 * exception becomes an unchecked TokenException with its own error code, so callers handle no
 * checked exceptions.
 */
package tw.com.norvato;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class PrivateKeyRetrievable implements RSAPrivateKey,ChtRsaPrivateKey {


  /**
   * Must be set by a subclass before either cipher method is called, since both initialise their
   * Cipher with it.
   */
  protected RSAPrivateKey key;
  private String getClassName(Object o)
  {
    if (o == null) { return null;}
    return o.getClass().getName();
  }

  @Override
  public abstract boolean login(String pin);
  @Override
  public  abstract  void logout();

  public abstract PrivateKey getPrivateKey();

  /**
   * instance is a full transformation such as "RSA/ECB/PKCS1Padding", as TLRecipient passes; the
   * whole input is decrypted in one doFinal call.
   */
  @Override
  public byte[] decryptPKCS1(byte[] encodedBytes,String instance) {

    byte[] result =null;

    try{
      Cipher cipher = Cipher.getInstance(instance);		//  use the cipher instance

      cipher.init(Cipher.DECRYPT_MODE, key);	//  use my private key
      result = cipher.doFinal(encodedBytes);

    }catch (NoSuchAlgorithmException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_ALGORITH);
    }catch (NoSuchPaddingException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_PADDING_NAME);
    }
    catch (InvalidKeyException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_INVALID_KEY);
    }
    catch (IllegalBlockSizeException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_ILLEGAL_BLOCKSIZE);
    }
    catch (BadPaddingException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_BAD_PADDING);
    }


    return result;
  }

  /**
   * Unwraps wrappedKeyBytes as a secret key for wrappedKeyAlgorithm. Only algorithm, padding and
   * key errors are mapped; unchecked failures propagate unchanged.
   */
  @Override
  public Key unwrapPKCS1(byte[] wrappedKeyBytes, String instance,String wrappedKeyAlgorithm) {

    Key SessionKey=null;

    try{
      Cipher cipher = Cipher.getInstance(instance);								// use the cipher instance
      cipher.init(Cipher.UNWRAP_MODE, key);	//  use my private key

      SessionKey= cipher.unwrap(wrappedKeyBytes,wrappedKeyAlgorithm ,Cipher.SECRET_KEY);



    }catch (NoSuchAlgorithmException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_ALGORITH);
    }catch (NoSuchPaddingException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_WRONG_PADDING_NAME);
    }
    catch (InvalidKeyException ex)
    {
      throw new TokenException(TokenException.HiSecureError.P12_CIPHER_INVALID_KEY);
    }


    return SessionKey;
  }

}
