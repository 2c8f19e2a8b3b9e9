/*
 * Converts between bytes and hexBinary text: fromBinary writes two upper-case digits per byte, and
 * toBinary reads the pairs back and rejects malformed input.
 */
package com.ixnodor.transform.runtime;

/**
 * The XML Schema hexBinary encoding of bytes: two hex digits a byte, upper case when written.
 */
public class HexBinary {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String fromBinary(byte[] data) {
        char[] toRet = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The shift keeps the sign bit, so the mask is needed: byte 0xA5 is -91, shifts to -6
            // and masks to 10, giving 'A', and the low nibble then gives '5'.
            toRet[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            toRet[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(toRet);
    }

    /**
     * Decodes hex text (either case); an odd length or a non-hex digit raises
     * IllegalArgumentException.
     */
    public static byte[] toBinary(String text) {
        if (text.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + text);
        }
        byte[] toRet = new byte[text.length() / 2];
        for (int i = 0; i < toRet.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("Invalid hex digit in " + text);
            }
            // The int result is cast back to a byte, so "a5" gives 165, stored as -91.
            toRet[i] = (byte) ((hi << 4) | lo);
        }
        return toRet;
    }
}
