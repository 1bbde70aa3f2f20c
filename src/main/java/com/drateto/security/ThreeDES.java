/*
 * Encrypts and decrypts byte arrays with Triple DES, deriving a 24-byte key from a text key.
 * encrypt and decrypt build the same key with build3DesKey, so data round-trips only when both use
 * the same string, and both return null on any failure.
 */
package com.drateto.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ThreeDES {

	private static final String ALGORITHM = "DESede";

	/**
	 * 產生3DES金鑰
	 */
	public byte[] build3DesKey(String key) throws UnsupportedEncodingException {
		// DESede keys are 24 bytes long, so longer key strings are cut to their first 24 UTF-8
		// bytes; e.g. "abc" becomes 3 key bytes followed by zero bytes.
		byte[] key3des = new byte[24];
		byte[] temp = key.getBytes("UTF-8");
		if (key3des.length > temp.length) {
			// 如果temp不夠長，則後面補0x00
			System.arraycopy(temp, 0, key3des, 0, temp.length);
		} else {
			System.arraycopy(temp, 0, key3des, 0, key3des.length);
		}
		return key3des;
	}

	/**
	 * 3DES使用的加密部分
	 */
	public byte[] encrypt(String key, byte[] data) {
		// KEY
		SecretKey deskey;
		// 加密器
		Cipher cipher;

		try {
			deskey = new SecretKeySpec(build3DesKey(key), ALGORITHM); // 生成密鑰
			// The transformation names only the algorithm, so mode and padding come from the
			// provider defaults, and both directions must run on the same provider.
			cipher = Cipher.getInstance(ALGORITHM); // 例項化負責加密/解密的Cipher工具類

			// 初始化為加密模式
			cipher.init(Cipher.ENCRYPT_MODE, deskey);

			// 加密
			byte[] cipherByte = cipher.doFinal(data);
			return cipherByte;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after any exception, including a wrong key or corrupt input that makes doFinal
		// throw, so callers must check for null.
		return null;

	}

	/**
	 * 3DES使用的解密部分
	 */
	public byte[] decrypt(String key, byte[] data) {
		// KEY
		SecretKey deskey;
		// 加密器
		Cipher cipher;

		try {
			deskey = new SecretKeySpec(build3DesKey(key), ALGORITHM); // 生成密鑰
			cipher = Cipher.getInstance(ALGORITHM); // 例項化負責加密/解密的Cipher工具類

			// 初始化為解密模式
			cipher.init(Cipher.DECRYPT_MODE, deskey);

			// 解密
			byte[] clearByte = cipher.doFinal(data);
			return clearByte;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// As in encrypt, a failure is only printed and null is returned.
		return null;

	}

}
