package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;

/**
 * This class provides utility functions for converting between Binary Coded
 * Decimal (BCD) and hex-encoded string representations.
 * 
 */
public class BCDConverter {
	/**
	 * Converts from hex-encoded string to BCD.
	 * @param s a string consisting of hex digits.
	 * @return byte[] an array containing BCD bytes.
	 * @throws FieldParsingException if s is not a proper hex-encoded string
	 */
	public static byte[] toBCD( String s ) throws FieldParsingException {
		return hexStringToBCD( s, false, false );
	}
	
	/**
	 * Converts from hex-encoded string to Unpacked BCD.
	 * @param s a string consisting of hex digits.
	 * @param checkParity if true and if the input data is not valid unpacked
	 * 			BCD then throw a FieldParsingException.
	 * @return byte[] a byte array containing Unpacked BCD.
	 * @throws FieldParsingException if s is not a proper hex-encoded string
	 * or not a valid Unpacked BCD string, and checkParity is true.
	 */
	public static byte[] toUnpackedBCD( String s, boolean checkParity ) 
	throws FieldParsingException {
		return hexStringToBCD( s, true, checkParity );
	}
	
	/**
	 * Converts Binary Coded Decimal data into its hex-encoded equivalent.
	 * @param bytes an array of bytes containing packed BCD.
	 * @return String a hex-encoded String.
	 */
	public static String fromBCD( byte[] bytes ) {
		return BCDToHexString( bytes, 0, bytes.length, false );
	}
	
	/**
	 * Converts Unpacked BCD data into its hex-encoded equivalent.
	 * @param bytes an array of bytes containing Unpacked BCD.
	 * @return String a hex-encoded String.
	 */
	public static String fromUnpackedBCD( byte[] bytes ) {
		return BCDToHexString( bytes, 0, bytes.length, true );
	}
	
	/**
	 * Two hex characters make one byte, so an odd length throws SRT191. For example, "1234" gives
	 * {0x12, 0x34}, and unpacked "0102" gives {0x01, 0x02}.
	 */
	private static byte[] hexStringToBCD( String s, 
			boolean unpacked, boolean checkParity) 
	throws FieldParsingException {
		int h, l;
		int len = s.length();		
		if( len % 2 != 0 ) {
			throw FieldParsingException.createFieldParsingExceptionFormattedWithValue
				("SRT191", new Object[]{s, len}, s);
		}
		
		byte[] bval = new byte[ len/2 ];

		for( int i = 0; i < len; i += 2 ) {
			h = hexToBin(s.charAt(i));
			l = hexToBin(s.charAt(i+1));
			if( unpacked ) {
				// In unpacked mode the high digit is discarded. With checkParity, a nonzero high
				// digit throws SRT597 instead of being dropped.
				if( checkParity && h != 0 )
					throw FieldParsingException.createFieldParsingExceptionFormattedWithValue
					("SRT597", new Object []{s.charAt(i), s}, s);
				h = 0;
			}
			// -1 marks a non-hex character and throws SRT190 with the offending pair. In unpacked
			// mode h was already forced to 0, so only the low character is checked here.
			if( h == -1 || l == -1 ) {
				throw FieldParsingException.createFieldParsingExceptionFormattedWithValue
				("SRT190", new Object [] {s, s.substring(i, i+2) }, s);
			}
			bval[i / 2] = (byte) (h * 16 + l);
		}

		return bval;
	}

	/**
	 * Accepts both upper and lower case and returns -1 for any other character.
	 */
	private static int hexToBin(char ch) {
		if ('0' <= ch && ch <= '9') {
			return ch - '0';
		}
		if ('A' <= ch && ch <= 'F') {
			return ch - 'A' + 10;
		}
		if ('a' <= ch && ch <= 'f') {
			return ch - 'a' + 10;
		}
		return -1;
	}

	private static final char hexCode[] = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Always emits two uppercase characters per byte. Packed 0x35 gives "35"; unpacked writes '0'
	 * then the low nibble, so 0x35 gives "05".
	 */
	private static String BCDToHexString( byte []data, 
			int offset, int length, boolean unpacked ) {
		FastStringBuffer r = new FastStringBuffer(2*length);
		byte b;
		for (int i=offset, endOffset=offset+length; i<endOffset; i++){
			b = data[i];
			if( unpacked ) {
				r.append('0');
			} else {
				// The mask undoes sign extension. For (byte) 0x9A, the shift alone is negative,
				// and masking yields 9.
				r.append(hexCode[((b) >> 4) & 0xF]);
			}
			r.append(hexCode[(b) & 0xF]);
		}
		return r.toString();
	}
}
