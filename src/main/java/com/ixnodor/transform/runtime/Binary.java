/*
 * Wraps a byte array with an offset and a length, so parts of it can be passed around as separate
 * values. Reads, copies, streams and string decoding all go through startIndex and length, and sub
 * only shifts them.
 */
package com.ixnodor.transform.runtime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * A read-only window on a byte array: the bytes from startIndex, length of them. sub() gives a
 * narrower window on the same array without copying.
 */
public class Binary implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared, not copied: changes to the array, for example through getBytes() or a full-window
     * getAsBytes(), show in every Binary over it.
     */
    private final byte[] bytes;
    private final int startIndex;
    /** Number of bytes in the window. */
    public final int length;

    public Binary(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public Binary(byte[] bytes, int startIndex, int length) {
        this.bytes = bytes;
        this.startIndex = startIndex;
        this.length = length;
    }

    /** The byte of the array at index, as 0..255. */
    public static int getByteAt(byte[] bytes, int index) {
        // The mask turns a signed byte into its unsigned value: -1 becomes 255 and -128 becomes
        // 128.
        return bytes[index] & 0xff;
    }

    public int getLength() {
        return length;
    }

    /** The backing array; the window starts at getStartIndex(). */
    public byte[] getBytes() {
        return bytes;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /** The byte at position at of the window, as 0..255. */
    public int getByte(long at) {
        // The check is on the window, not the array: with startIndex 4 and length 10, getByte(9)
        // reads bytes[13] and getByte(10) throws.
        if (at < 0 || at >= length) {
            throw new ArrayIndexOutOfBoundsException((int) at);
        }
        return bytes[startIndex + (int) at] & 0xff;
    }

    /**
     * Copies up to num bytes from position start into toRet at destLocation and returns how many
     * were copied (0 past the end).
     */
    public int getBytes(long start, byte[] toRet, int destLocation, int num) {
        // start is clamped into 0..length, and count is the smaller of what remains and num; with
        // length 10, start 8 and num 5, two bytes are copied and 2 is returned.
        start = Math.min(Math.max(0, start), length);
        int count = (int) Math.min(length - start, num);
        System.arraycopy(bytes, startIndex + (int) start, toRet, destLocation, count);
        return count;
    }

    /** A copy of the window's bytes (the backing array itself when the window covers it). */
    public byte[] getAsBytes() {
        // Returning the backing array avoids a copy, but then writes to the result change this
        // Binary.
        if (startIndex == 0 && length == bytes.length) {
            return bytes;
        }
        byte[] toRet = new byte[length];
        System.arraycopy(bytes, startIndex, toRet, 0, length);
        return toRet;
    }

    public InputStream getAsStream() {
        // The stream reads the window of the shared array without copying it.
        return new ByteArrayInputStream(bytes, startIndex, length);
    }

    /** The window from begin to its end. */
    public Binary sub(int begin) {
        return sub(begin, length);
    }

    /** The window from begin (inclusive) to end (exclusive). */
    public Binary sub(int begin, int end) {
        // Positions are relative to the window: with startIndex 4 and length 10, sub(2, 5) gives
        // startIndex 6 and length 3 over the same array.
        if (begin < 0 || end > length || begin > end) {
            throw new ArrayIndexOutOfBoundsException("sub(" + begin + ", " + end + ") of " + length);
        }
        return new Binary(bytes, startIndex + begin, end - begin);
    }

    /** The bytes decoded with the given encoding (the platform's when null). */
    public String bytesToString(String encoding) throws TransformException {
        try {
            return encoding == null ? new String(bytes, startIndex, length)
                    : new String(bytes, startIndex, length, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TransformException("Unsupported encoding " + encoding, e);
        }
    }

    public String toString() {
        return HexBinary.fromBinary(getAsBytes());
    }
}
