/*
 * Encrypts and decrypts strings with DES through the JCA Cipher API, using the key string's bytes
 * directly as the key. The two-argument decryptDES undoes the three-argument encryptDES:
 * encryption turns UTF-8 text into cipher bytes, which the Base64 helper turns into text,
 * optionally URL-escaped, and decryption decodes that text back to bytes first. The IV overload
 * uses CBC with PKCS5 padding and returns hex, a form decryptDES does not read.
 */
package com.drateto.function.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加密工具類.
 * */
public class DESUtility {
	
	/**
	 * 解密. 
	 * @param encryptedString
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	static public String decryptDES(String encryptedString, String key) throws UnsupportedEncodingException,
		InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher;
		byte[] enCodeFormat = null;
		byte[] plainText = null;
		Base64 base64 = new Base64();

		enCodeFormat = base64.decode(encryptedString);
		// SecretKeySpec takes the bytes as given; DES needs at least 8 of them, so a key shorter
		// than 8 UTF-8 bytes makes init throw InvalidKeyException.
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF8"), "DES");
		cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		// Input must be the unescaped text; a value made with use_URL_encode true has to be
		// URL-decoded before it comes here, or the decoded bytes will not match what was
		// encrypted.
		plainText = cipher.doFinal(enCodeFormat);

		return new String(plainText);
	}

	/**
	 * 加密. 
	 * @param unencryptedString
	 * @param key
	 * @param use_URL_encode
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	static public String encryptDES(String unencryptedString, String key, boolean use_URL_encode)
		throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
		BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher;
		byte[] plainText;
		byte[] encryptedText = null;
		Base64 base64 = new Base64();
        String	encryptedString = "";
		
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF8"), "DES");
		cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		plainText = unencryptedString.getBytes("UTF8");
		encryptedText = cipher.doFinal(plainText);
		encryptedString = base64.encode(encryptedText);
		
		//封包內的特殊字元
		if (use_URL_encode) {
			// URLEncoder percent-escapes characters reserved in query strings, e.g. '+' becomes
			// %2B and '/' becomes %2F.
			encryptedString = URLEncoder.encode(encryptedString, "UTF-8");
		}
		return (encryptedString);
	}
	
	static public String encryptDES(String unencryptedString, String key,String iv)throws InvalidAlgorithmParameterException,
	InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException {
        String encryptedString = "";
        
        
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] plainText = unencryptedString.getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
        // DES in CBC mode needs an 8-byte IV, so iv must give exactly 8 bytes in the platform
        // default charset, which is also used here for the key and the text; otherwise init throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey,new IvParameterSpec(iv.getBytes()));
        // PKCS5 padding rounds the output up to the next multiple of 8 bytes, so 5 input bytes
        // give 8 cipher bytes (16 hex digits) and 8 input bytes give 16 (32 digits).
        byte[] encrypt = cipher.doFinal(plainText);

        for(int i = 0 ;i < encrypt.length;i++){
            // Adding 0x100 forces three hex digits and substring(1) drops the leading one, giving
            // two zero-padded lowercase digits per byte: byte 0x0A gives 266 = "10a", then "0a";
            // byte -1 gives 511 = "1ff", then "ff".
            encryptedString += Integer.toString((encrypt[i] & 0xff) + 0x100, 16).substring(1);
        }
        return encryptedString;
    }

}
