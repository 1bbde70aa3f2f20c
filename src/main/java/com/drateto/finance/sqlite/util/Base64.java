/*
 * Converts bytes to and from Base64 text using the standard 64-character alphabet with '='
 * padding. encode packs each three input bytes into a 24-bit value and emits four 6-bit alphabet
 * characters, padding a final one or two leftover bytes. decode reverses this four characters at a
 * time, skipping whitespace between groups and stopping at padding. The byte-array decode reads
 * its input as a string first, and the string decode writes into a stream supplied by the caller.
 */
package com.drateto.finance.sqlite.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class Base64
{
  static final char[] alphabet =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
          .toCharArray();

  private Base64()
  {
  }

  /**
   * Maps one Base64 character to its 6-bit value, e.g. 'a' gives 26 and '5' gives 57; '=' maps to
   * 0 so a padded group can still be combined, and any other character throws.
   */
  public static int decode(char c)
  {
    if ((c >= 'A') && (c <= 'Z'))
      return c - 'A';
    if ((c >= 'a') && (c <= 'z'))
      return c - 'a' + 26;
    if ((c >= '0') && (c <= '9'))
      return c - '0' + 26 + 26;

    switch (c)
    {
    case '+':
      return 62;
    case '/':
      return 63;
    case '=':
      return 0;
    }
    throw new RuntimeException("unexpected code: " + c);
  }

  public static byte[] decode(byte[] inData)
  {
    if (inData == null)
      return null;

    return decode(IOUtility.readString(inData));
  }

  public static byte[] encode(byte[] data)
  {
    return encode(data, 0, data.length, null);
  }

  public static byte[] encode(byte[] data, int offset,
      int length, StringBuffer buffer)
  {
    if (buffer == null)
      buffer = new StringBuffer(data.length * 3 / 2);
    // i is the last index at which a full three-byte group can start; e.g. offset 0 and length 7
    // give 4, so groups start at 0 and 3 and one byte is left over.
    int i = offset + length - 3;

    int j = offset;
    while (j <= i)
    {
      // E.g. bytes 0x4D 0x61 0x6E give 0x4D616E, whose 6-bit pieces 19, 22, 5, 46 become "TWFu".
      int k = (0xFF & data[j]) << 16 | (0xFF & data[(j + 1)]) << 8 | 0xFF & data[(j + 2)];

      buffer.append(alphabet[(0x3F & k >> 18)]);
      buffer.append(alphabet[(0x3F & k >> 12)]);
      buffer.append(alphabet[(0x3F & k >> 6)]);
      buffer.append(alphabet[(k & 0x3F)]);

      j += 3;
    }

    int k = offset + length;
    // Two leftover bytes give three characters and one '=', one leftover byte gives two characters
    // and "=="; k is decremented inside the else test so it is compared with the last index.
    if (j == k - 2)
    {
      int m = (0xFF & data[j]) << 16 | (0xFF & data[(j + 1)]) << 8;

      buffer.append(alphabet[(0x3F & m >> 18)]);
      buffer.append(alphabet[(0x3F & m >> 12)]);
      buffer.append(alphabet[(0x3F & m >> 6)]);
      buffer.append("=");
    }
    else if (j == --k)
    {
      int n = (0xFF & data[j]) << 16;

      buffer.append(alphabet[(0x3F & n >> 18)]);
      buffer.append(alphabet[(0x3F & n >> 12)]);
      buffer.append("==");
    }

    return buffer.toString().getBytes();
  }

  public static byte[] decode(String s)
  {
    if (TextUtils.isEmpty(s))
      return null;
    ByteArrayOutputStream byteaos = new ByteArrayOutputStream();
    decode(s, byteaos);
    return byteaos.toByteArray();
  }

  public static void decode(String s, ByteArrayOutputStream byteaos)
  {
    if (TextUtils.isEmpty(s))
    {
      return;
    }
    int k = 0;
    int length = s.length();
    while ((true))
    {
      // Characters at or below space, such as newlines and tabs, are skipped before each group.
      while ((k < length) && (s.charAt(k) <= ' '))
        k++;

      if (k == length)
        break;
      // Combines the four characters from k into 24 bits, so the text must hold whole
      // four-character groups once whitespace is skipped.
      int code = (decode(s.charAt(k)) << 18)
          + (decode(s.charAt(k + 1)) << 12)
          + (decode(s.charAt(k + 2)) << 6) + decode(s.charAt(k + 3));
      int b = code >> 16 & 255;
      byteaos.write(b);
      // '=' in the third slot means the group held one byte, and '=' in the fourth means two, so
      // decoding stops after writing that many.
      if (s.charAt(k + 2) == '=')
        break;
      b = code >> 8 & 255;
      byteaos.write(b);
      if (s.charAt(k + 3) == '=')
        break;
      b = code & 255;
      byteaos.write(b);

      k += 4;
    }

  }
}
