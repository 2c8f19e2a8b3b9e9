/*
 * Decodes Base64 text with the JDK MIME decoder and reports malformed input as an IOException that
 * keeps the original exception as its cause.
 */
package com.ixnodor.util.misc;

import java.io.IOException;
import java.util.Base64;

/**
 * Bytes of Base64 text; line breaks and other characters outside the Base64 alphabet are skipped.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 text: " + e.getMessage(), e);
		}
	}
}
