/*
 * Converts between bytes and base64 text with java.util.Base64.
 */
package com.ixnodor.transform.io;

import java.util.Base64;

/**
 * The base64Binary lexical form of binary data.
 */
public class Base64Binary {

    public static String fromBinary(byte[] data) {
        // Uses the standard alphabet with = padding, all on one line.
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and other white space in the text are ignored.
     */
    public static byte[] toBinary(String str) {
        return Base64.getMimeDecoder().decode(str);
    }
}
