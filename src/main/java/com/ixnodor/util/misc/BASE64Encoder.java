/*
 * Encodes bytes to Base64 with the JDK MIME encoder, which separates lines with CRLF.
 */
package com.ixnodor.util.misc;

import java.util.Base64;

/**
 * Base64 text of bytes, in lines of at most 76 characters.
 */
public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.getMimeEncoder().encodeToString(bytes);
	}
}
