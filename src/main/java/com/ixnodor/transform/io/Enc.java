/*
 * Shared constants and helpers for the stream format that EncOutputStream writes: a four-byte
 * magic, a version byte, then an option byte whose bits mark processing, encryption, deflate, a
 * header and a user password. isEncrypted peeks at the first five bytes without consuming them.
 * createCipher builds the password-based cipher that wraps the stream body.
 */
package com.ixnodor.transform.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Enc
{
	/**
	 * First 2 bytes: V,O
	 */
	static final int STREAM_MAGIC1 = 86;
	static final int STREAM_MAGIC2 = 79;

	/**
	 * Second 2 bytes: L,@
	 */
	static final int STREAM_MAGIC3 = 76;
	static final int STREAM_MAGIC4 = 64;
	
	/**
	 * Next 1 byte. Something like 0x01.
	 */
	static final int STREAM_VERSION = 1;


	/**
	 * These bits are OR-ed into the single option byte. On writing, the other bits only take
	 * effect when VOLANTE is set.
	 */
	public static final int STREAM_OPTION_VOLANTE = 0x01;
	public static final int STREAM_OPTION_ENCRYPTED = 0x02;
	public static final int STREAM_OPTION_USER_PASSWORD = 0x10;
	public static final int STREAM_OPTION_ZIPPED = 0x04;

	/**
	 * Whether a header exists, after the magic bits, version and option are written.
	 */
	static final int STREAM_OPTION_HEADER = 0x08;

	/**
	 * Equals 0x01 | 0x02 | 0x04 = 0x07.
	 */
	static final int STREAM_OPTION_DEFAULT = STREAM_OPTION_VOLANTE | STREAM_OPTION_ENCRYPTED | STREAM_OPTION_ZIPPED;

	public static final char[] DEFAULT_PASSWORD = {'P', 'A', 'S', 'S', 'W', 'O', 'R', 'D'};
	
	public static boolean isEncrypted(InputStream is) throws IOException
	{
		// The stream must support mark and reset; the limit of 10 covers the at most five bytes
		// read.
		is.mark(10);
		try{

			if(checkStreamHeader(is)){
				return true;
			}
		}finally{
			// Resetting in finally leaves the caller reading from the first byte, whether the
			// check matched, failed or threw.
			is.reset();
		}
		return false;
	}
	
	protected static boolean checkStreamHeader(InputStream directIn) throws IOException, StreamCorruptedException
	{
		// read magic bits and version
		int firstByte = directIn.read();
		int secondByte = directIn.read();

		// On an empty or short stream, read returns -1, which never equals a magic value, so the
		// check returns false instead of throwing.
		if( (firstByte != STREAM_MAGIC1)
				|| (secondByte != STREAM_MAGIC2) ) {
			return false;
		} else {

			int thirdByte = directIn.read();
			int fourthByte = directIn.read();
			if( (thirdByte != STREAM_MAGIC3)
					|| (fourthByte != STREAM_MAGIC4) ) {
				return false;
			}
			// Only the version is checked; the option byte after it is not read here.
			int version = directIn.read();
			if (version != STREAM_VERSION) return false;
			return true;
		}
	}
	

	static final byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	static final int ITERATION_COUNT = 5;

	/**
	 * mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. Salt and iteration count are fixed, so
	 * the same password always produces the same key.
	 */
	static Cipher createCipher(int mode, char[] password) throws GeneralSecurityException
	{
		PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
		PBEKeySpec pbeKeySpec = new PBEKeySpec(password);
		SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
		Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
		pbeCipher.init(mode, pbeKey, pbeParamSpec);
		return pbeCipher;
	}

}
