/*
 * Converts between bytes and standard Base64 text using the A–Z, a–z, 0–9, '+', '/' alphabet with
 * '=' padding. encode(byte[]) delegates to the offset/length variant, which turns each 3-byte
 * group into four characters and pads a final one or two bytes. decode(String) collects the output
 * of the stream variant, which maps four characters at a time through decode(char) into a 24-bit
 * value and writes up to three bytes.
 */
package com.drateto.function.util;

import java.io.ByteArrayOutputStream;

public class Base64 {
	static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	/**
	 * Maps one character to its 6-bit value by its offset from the start of its range, e.g. 'c'
	 * gives 99 - 97 + 26 = 28; '=' maps to 0 so padding adds no bits, and any other character
	 * throws.
	 */
	public int decode ( char c ) {
	        if ( c >= 'A' && c <= 'Z' ) return c - 65;
	        else if ( c >= 'a' && c <= 'z' ) return c - 97 + 26;
	        else if ( c >= '0' && c <= '9' ) return c - 48 + 26 + 26;
	        else switch ( c ) {
		        case '+':	return 62;
		        case '/':	return 63;
		        case '=':	return 0;
		        default:	throw new RuntimeException ( "unexpected code: " + c );
	        }
	}
	
	/**
	 * Encodes a byte array into Base 64 format. No blanks or line breaks are inserted.
	 *
	 * @param in
	 *            an array containing the data bytes to be encoded.
	 * @return A String with the Base64 encoded data.
	 */
	public String encode ( byte[] in ) {
		return encode ( in , 0 , in.length , null ).toString ();
	}
			
	public byte[] decode ( String s ) {
			
			ByteArrayOutputStream o = new ByteArrayOutputStream ();
			decode ( s , o );
			return o.toByteArray ();
	}
		
	public StringBuffer encode ( byte[] in , int iOff , int iLen , StringBuffer ob ) {
			// The capacity in.length * 3 / 2 is only a sizing hint for output about 4/3 the input
			// length; passing a buffer in lets callers append to existing text.
			if ( ob == null ) ob = new StringBuffer ( in.length * 3 / 2 );
			int ip = iOff;
			int iEnd = iOff + iLen;
			// Runs while at least three bytes remain: bytes 0x4D 0x61 0x6E split into 19, 22, 5,
			// 46, which gives "TWFu".
			while ( ip < iEnd - 2 ) {
				// Masking with 0xff undoes sign extension, so a byte above 127 does not set high
				// bits in the shifts below.
				int i0 = in[ip++] & 0xff;
				int i1 = in[ip++] & 0xff;
				int i2 = in[ip++] & 0xff;
				int o0 = i0 >> 2;
				int o1 = ( i0 & 3 ) << 4 | i1 >> 4;
				int o2 = ( i1 & 0xf ) << 2 | i2 >> 6;
				int o3 = i2 & 0x3f;
				
				char[] alphabet = Base64.alphabet;
				ob.append ( alphabet[o0] );
				ob.append (alphabet[o1]);
				ob.append (alphabet[o2]);
				ob.append (alphabet[o3]);
			}
			
			// Two leftover bytes fill 16 of 18 bits and produce three characters plus one '='; a
			// single leftover byte produces two characters plus "==".
			if ( ip == iEnd - 2 ) {
				int i0 = in[ip++] & 0xff;
				int i1 = in[ip++] & 0xff;
				int o0 = i0 >> 2;
				int o1 = ( i0 & 3 ) << 4 | i1 >> 4;
				int o2 = ( i1 & 0xf ) << 2;
				char[] alphabet = Base64.alphabet;
				ob.append (alphabet[o0]);
				ob.append (alphabet[o1]);
				ob.append (alphabet[o2]);
				ob.append ("=");
			}
			else if ( ip == iEnd - 1 ) {
				int i0 = in[ip++] & 0xff;
				int o0 = i0 >> 2;
				int o1 = ( i0 & 3 ) << 4;
				char[] alphabet = Base64.alphabet;
				ob.append (alphabet[o0]);
				ob.append (alphabet[o1]);
				ob.append ("==");
			}
			return ob;
	}
			
	public void decode ( String str , ByteArrayOutputStream o ) {
			
			int i = 0;
			int len = str.length ();
			while ( true ) {
				
				while ( i < len && str.charAt ( i ) <= ' ' ) i++;
				// The skip just before this moves past any character at or below space between
				// four-character groups, and reaching the end of the string stops decoding.
				if ( i == len ) break;
				int tri = ( decode ( str.charAt ( i ) ) << 18 )
					+ ( decode ( str.charAt ( i + 1 ) ) << 12 )
					+ ( decode ( str.charAt ( i + 2 ) ) << 6 )
					+ ( decode ( str.charAt ( i + 3 ) ) );
					
					o.write ( tri >> 16 & 255 );
					// Padding ends decoding: '=' third means only one byte was encoded, '=' fourth
					// means two, so "TQ==" yields only 0x4D.
					if ( str.charAt ( i + 2 ) == '=' ) break;
					o.write ( tri >> 8 & 255 );
					if ( str.charAt ( i + 3 ) == '=' ) break;
					o.write ( tri & 255 );
					i += 4;
			}
	}
			
}
