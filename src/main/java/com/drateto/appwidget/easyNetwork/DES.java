/*
 * Paired DES helpers: encryptDES turns a UTF-8 string into Base64 text, optionally URL-encoded,
 * and decryptDES undoes the Base64 and cipher steps. Both build the key from the UTF-8 bytes of a
 * key string and use the provider's default mode and padding for "DES", so the same key string on
 * both sides round-trips.
 */
package com.drateto.appwidget.easyNetwork;

import com.drateto.loginflow.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DES {
    private static final String UNICODE_FORMAT = "UTF8";
    private static final String DES = "DES";

    /**
     * The input must be plain Base64; a URL-encoded result of encryptDES must be URL-decoded
     * first. The plain bytes are turned into a String with the platform default charset, not
     * UTF-8.
     */
    public static String decryptDES(String encryptedString, String encykey) throws UnsupportedEncodingException,
                                                                    InvalidKeyException,
                                                                    NoSuchAlgorithmException,
                                                                    BadPaddingException,
                                                                    IllegalBlockSizeException,
                                                                    NoSuchPaddingException {

        Base64 base64 = new Base64();

        byte[] encryptedWithoutB64 = base64.decode(encryptedString);

        // The key string must yield at least eight bytes, or init throws InvalidKeyException.
        SecretKeySpec myKeySpec = new SecretKeySpec(encykey.getBytes(UNICODE_FORMAT), DES);

        Cipher desCipher = Cipher.getInstance(DES);

        // Initialize the cipher for decryption

        desCipher.init(Cipher.DECRYPT_MODE, myKeySpec);

        // Input length must be a whole number of eight-byte blocks, otherwise this throws
        // IllegalBlockSizeException.
        byte[] plainText = desCipher.doFinal(encryptedWithoutB64);

        return new String(plainText);
    }

    /**
     * 使用 DES 加密演算法
     *
     * @param stringToEncrypt
     *            要加密的字串資料
     * @param encryKey
     *            加密key
     * @param urlEncode
     *            是否URL Encode
     * @return Base64編碼後的加密資料
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptDES(String stringToEncrypt, String encryKey, boolean urlEncode)
                                                                    throws UnsupportedEncodingException,
                                                                    InvalidKeyException,
                                                                    NoSuchAlgorithmException,
                                                                    BadPaddingException,
                                                                    IllegalBlockSizeException,
                                                                    NoSuchPaddingException {
        // Same key derivation as decryptDES, so the same key string decrypts the result.
        SecretKeySpec myKeySpec = new SecretKeySpec(encryKey.getBytes(UNICODE_FORMAT), DES);

        Cipher desCipher = Cipher.getInstance(DES);

        // Initialize the cipher for plain text to encrypted text conversion.
        desCipher.init(Cipher.ENCRYPT_MODE, myKeySpec);
        byte[] stringToEncryptBin = stringToEncrypt.getBytes(UNICODE_FORMAT);
        byte[] textEncrypted = desCipher.doFinal(stringToEncryptBin);

        Base64 base64 = new Base64();
        String encryptedWithB64 = base64.encode(textEncrypted);
        String encodedURLEncrypt;

        // When set, the Base64 text is percent-encoded as UTF-8 so it survives in a query string;
        // decryptDES then needs URL-decoded input.
        if (urlEncode) {
        	encodedURLEncrypt = URLEncoder.encode(encryptedWithB64, "UTF-8");
        } else {
        	encodedURLEncrypt = encryptedWithB64;
        }
	
        return encodedURLEncrypt;
    }
}
