/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using an IV and a key
 * read from string resources as UTF-8 bytes. encrypt and decrypt wrap the byte-level encryptAES
 * and decryptAES with UTF-8 and Base64 conversion, so decrypt reverses encrypt only when both read
 * the same resources.
 */
package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.securities.R;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String encrypt(Context context, String pure) {
        try {
            byte iv[] = context.getResources().getString(R.string.IvAES).getBytes("UTF-8");
            byte key[] = context.getResources().getString(R.string.KeyAES).getBytes("UTF-8");
            // The IV must come to 16 bytes and the key to 16, 24 or 32 bytes. Any other length
            // makes cipher init fail, which encryptAES turns into null.
            byte cipher[] = encryptAES(iv,key, pure.getBytes("UTF-8"));
            if(null == cipher)
                return null;
            else
                return android.util.Base64.encodeToString(cipher, android.util.Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptAES(byte[] iv, byte[] key, byte[] pure) {
        byte[] cipher;
        try {
            IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cp.init(Cipher.ENCRYPT_MODE, keySpec, ivParamSpec);
            cipher = cp.doFinal(pure);
        } catch (Exception e1) {
            // Any failure here, such as a bad key or IV length, gives null instead of an
            // exception.
            cipher = null;
        }
        return cipher;
    }


    public static String decrypt(Context context, String cipher) {
        try {
            byte iv[] = context.getResources().getString(R.string.IvAES).getBytes("UTF-8");
            byte key[] = context.getResources().getString(R.string.KeyAES).getBytes("UTF-8");
            byte data[] = android.util.Base64.decode(cipher.getBytes("UTF-8"), android.util.Base64.DEFAULT);
            byte pure[] = decryptAES(iv, key, data);
            if(null == pure)
                return null;
            else
                return new String(pure, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptAES(byte[] iv, byte[] key, byte[] cipher) {
        byte[] pure;
        try {
            IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cp = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cp.init(Cipher.DECRYPT_MODE, keySpec, ivParamSpec);
            pure = cp.doFinal(cipher);
        } catch (Exception e1) {
            // Bad padding, a cipher length that isn't a multiple of 16, or a wrong key all end
            // here as null.
            pure = null;
        }
        return pure;
    }
}
