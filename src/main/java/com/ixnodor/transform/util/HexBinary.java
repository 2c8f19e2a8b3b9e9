package com.ixnodor.transform.util;

/**
 * Converts bytes to and from hexadecimal text, two digits a byte, as in XML Schema's hexBinary.
 */
public class HexBinary {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The bytes as upper-case hexadecimal text.
     */
    public static String fromBinary(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
            text[2 * i + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(text);
    }

    /**
     * The bytes of hexadecimal text, digits in either case.
     * @throws IllegalArgumentException for an odd length or a character that is no hex digit
     */
    public static byte[] toBinary(String text) {
        int len = text.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Hex binary text has an odd length: " + text);
        }
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex binary value: " + text);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
