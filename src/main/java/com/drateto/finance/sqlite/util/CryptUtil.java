/*
 * Pairs native routines from RunMain into encode and decode helpers for bytes and strings. Byte
 * helpers Base64-encode and then XOR-encrypt, and decode in the reverse order, using the platform
 * codec on Froyo and later and the local Base64 class before that. String helpers turn text into
 * bytes, run the native CBC routine and hex-encode the result, and decryption hex-decodes first.
 * The enc/dec methods act only when StorageInfo's enableEncrypt flag is set and otherwise return
 * their input unchanged, while the encrypt/decrypt methods always transform.
 */
package com.drateto.finance.sqlite.util;

import android.os.Build;
import android.text.TextUtils;

import com.drateto.jni.RunMain;
import com.drateto.util.StorageInfo;

public class CryptUtil
{
  public static final byte[] decByte(byte[] data)
  {
    if (data == null || data.length == 0)
      return data;
    if (StorageInfo.getInstance().enableEncrypt)
    {
      // Steps run in the reverse order of encByte, XOR first and then Base64, or the decoded bytes
      // would not match the original.
      data = RunMain.XOR_Decrypt(data, data, 0);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
      {
        data = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
      }
      else
      {
        data = Base64.decode(data);
      }
    }
    return data;
  }

  /**
   * <p>
   * 不帶參數解密
   * </p>
   */
  public static final String decString(String data)
  {
    // Null or empty input gives "" here, while encString hands such input back unchanged.
    if (TextUtils.isEmpty(data))
      return "";
    if (StorageInfo.getInstance().enableEncrypt)
    {
      // The input is expected to be the hex text produced by encString.
      byte[] tmp = IOUtility.hex2Byte(data);
      data = IOUtility.readStringWithoutTrim(RunMain.Decrypt_cbc(tmp, tmp, 0));
    }
    return data;
  }

  /**
   * <p>
   * 不帶參數解密
   * </p>
   */
  public static final byte[] decryptByte(byte[] src)
  {
    if (src == null || src.length == 0)
      return src;
    // Same steps as decByte, but regardless of the enableEncrypt flag.
    src = RunMain.XOR_Decrypt(src, src, 0);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
    {
      src = android.util.Base64.decode(src, android.util.Base64.DEFAULT);
    }
    else
    {
      src = Base64.decode(src);
    }
    return src;
  }

  /**
   * <p>
   * 不帶參數解密
   * </p>
   */
  public static final String decryptString(String data)
  {
    if (TextUtils.isEmpty(data))
      return "";
    byte[] tmp = IOUtility.hex2Byte(data);
    // A null hex decode returns null, while empty input returns "".
    if (tmp == null)
      return null;
    return IOUtility.readStringWithoutTrim(RunMain.Decrypt_cbc(tmp, tmp, 0));
  }

  public static final byte[] encByte(byte[] data)
  {
    if (data == null || data.length == 0)
      return data;
    if (StorageInfo.getInstance().enableEncrypt)
    {
      // Base64 runs before XOR so that decByte can undo them in reverse order.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
      {
        data = android.util.Base64.encode(data, android.util.Base64.DEFAULT);
      }
      else
      {
        data = Base64.encode(data);
      }
      data = RunMain.XOR_Encrypt(data, data, 0);
    }
    return data;
  }

  public static final String encString(String data)
  {
    if (TextUtils.isEmpty(data))
      return data;
    if (StorageInfo.getInstance().enableEncrypt)
    {
      // The result is hex text, which decString and decryptString turn back into bytes first.
      byte[] tmp = IOUtility.readBytes(data);
      data = IOUtility.byte2Hex(RunMain.Encrypt_cbc(tmp, tmp));
    }
    return data;
  }

  /**
   * <p>
   * 不帶參數加密
   * </p>
   */
  public static final byte[] encryptByte(byte[] src)
  {
    if (src == null || src.length == 0)
      return src;
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
    {
      src = android.util.Base64.encode(src, android.util.Base64.DEFAULT);
    }
    else
    {
      src = Base64.encode(src);
    }
    // Always applied, matching decryptByte rather than the flag-gated decByte.
    src = RunMain.XOR_Encrypt(src, src, 0);
    return src;
  }

  /**
   * <p>
   * 不帶參數加密
   * </p>
   */
  public static final String encryptString(String src)
  {
    if (TextUtils.isEmpty(src))
      return src;
    byte[] tmp = IOUtility.readBytes(src);
    return IOUtility.byte2Hex(RunMain.Encrypt_cbc(tmp, tmp));
  }
}
