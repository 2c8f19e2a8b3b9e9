/*
 * Converts bytes to and from base64 text with the JDK codec; encoding adds no line breaks, while
 * decoding accepts MIME-style wrapped text.
 */
package com.ixnodor.transform.runtime;

import java.util.Base64;

/**
 * The XML Schema base64Binary encoding of bytes.
 */
public class Base64Binary {

    public static String fromBinary(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Decodes base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public static byte[] toBinary(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
