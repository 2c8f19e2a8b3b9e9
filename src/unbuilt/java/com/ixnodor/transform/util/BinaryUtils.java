/*
 * Searches byte arrays for a single character or a multi-byte pattern, and copies out sub-ranges.
 * The public findFirst overloads return -1 for a null input and otherwise hand off to private
 * indexOf scans. Those scans call isSequenceMatch to confirm a pattern once its first byte
 * matches. mid copies a clipped range into a new array.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.CharBinaryBuffer;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BinaryUtils {

    public static int findFirst(byte[] input, char charToFind) {
        return findFirst(input, charToFind, 0);
    }

    public static int findFirst(byte[] input, char charToFind, int start_index) {
        if (input == null) {
            return -1;
        }

        return indexOf(input, charToFind, start_index);
    }

    public static int findFirst(byte[] input, String toFind) {
        return findFirst(input, toFind, 0);
    }

    public static int findFirst(byte[] input, String toFind, int start_index) {
        if (input == null) {
            return -1;
        }

        // Encoded with the platform default charset, so the byte pattern for non-ASCII text
        // depends on the JVM's settings.
        byte[] sequence = toFind.getBytes();

        return indexOf(input, sequence, start_index);
    }

    private static byte[][] prepareByteSequences(List toFind, String encoding) throws UnsupportedEncodingException {
        byte[][] sequences = new byte[toFind.size()][];
        for (int i = 0; i < toFind.size(); i++) {
            String s = (String) toFind.get(i);
            byte[] sequence = CharBinaryBuffer.stringToBytes(s, encoding);
            sequences[i] = sequence;
        }
        return sequences;
    }

    /**
     * Each byte is sign-extended to int before it is compared with the character code; start_index
     * must be non-negative here, since only the sequence search clamps it.
     */
    private static int indexOf(byte[] input, int charToFind, int start_index) {
        int length = getLength(input);
        for (int i = start_index; i < length; i++) {
            byte b = input[i];
            if (b == charToFind) {
                return i;
            }
        }
        return -1;
    }

    private static int getLength(byte[] input) {
        return (input == null) ? 0 : input.length;
    }

    private static int indexOf(byte[] input, byte[] sequence, int start_index) {
        // An empty pattern is never found and yields -1.
        if (sequence.length > 0) {
            start_index = Math.max(start_index, 0);
            for (int i = start_index; i < input.length; i++) {
                byte b = input[i];
                if (b == sequence[0] && isSequenceMatch(input, i, sequence)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int indexOf(byte[] input, byte[][] sequences, int start_index) {
        int length = input.length;
        start_index = Math.max(start_index, 0);
        for (int i = start_index; i < length; i++) {
            int b = input[i];
            for (byte[] sequence : sequences) {
                if (sequence.length > 0 && b == sequence[0] && isSequenceMatch(input, i, sequence)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean isSequenceMatch(byte[] input, int index, byte[] sequence) {
        int length = input.length;
        // A match that runs past the end fails: for input {1,2,3} and pattern {3,4} at index 2,
        // the 3 matches, then index 3 is out of range, so the result is false.
        for (int i = index; i < index + sequence.length; i++) {
            if (i >= length) {
                return false;
            }
            if (input[i] != sequence[i - index]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] mid(byte[] input, int start_index) {
        // A negative start_index makes this count exceed the length, and the clipping in the
        // three-argument mid trims it back.
        return mid(input, start_index, input.length - start_index);
    }

    public static byte[] mid(byte[] input, int start_index, int num_chars) {
        if (start_index < 0) {
            start_index = 0;
        }

        if (num_chars < 0) {
            return ZERO_BYTES;
        }

        int strLength = input.length;

        if (start_index >= strLength) {
            return ZERO_BYTES;
        }

        // E.g. length 5, start 3 and count 10: the count is clipped to 2, so bytes 3 and 4 are
        // copied.
        num_chars = Math.min(num_chars, strLength - start_index);
        byte[] toRet = new byte[num_chars];
        System.arraycopy(input, start_index, toRet, 0, num_chars);
        return toRet;
    }

    /**
     * Shared empty result; with length zero, callers cannot change its contents.
     */
    private final static byte[] ZERO_BYTES = new byte[] {};
}
