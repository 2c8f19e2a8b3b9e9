package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.CharBinaryBuffer;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class BinaryUtils {
    
    /**
     * Shared empty result from mid. It has no elements, so callers cannot change it.
     */
    private static final byte[] ZERO_BYTES = new byte[0];

    /**
     * Searches {@code data} for the byte value of {@code charToFind}.
     * 
     * @return The index of the first matching byte; or -1 if no matches were
     *         found or {@code data} is null.
     */
    public static int findFirst(byte[] data, char charToFind) {
        return findFirst(data, charToFind, 0);
    }

    /**
     * Searches {@code data} (starting at {@code start_index} position) for the
     * byte value of {@code charToFind}.
     * 
     * @return The index of the first matching byte; or -1 if no matches were
     *         found or {@code data} is null.
     */
    public static int findFirst(byte[] data, char charToFind, int start_index) {
        if (data == null) {
            return -1;
        }
        // The char is compared with signed bytes, so only chars up to 0x7F can ever match.
        return indexOf(data, charToFind, start_index);
    }

    /**
     * Searches {@code data} for the bytes of {@code toFind} in the platform default
     * encoding.
     * 
     * @return The index of the first match; or -1 if no match was found or
     *         {@code data} is null.
     */
    public static int findFirst(byte[] data, String toFind) {
        return findFirst(data, toFind, 0);
    }

    /**
     * Searches {@code data} (starting at {@code start_index} position) for the bytes of
     * {@code toFind} in the platform default encoding.
     * 
     * @return The index of the first match; or -1 if no match was found or
     *         {@code data} is null.
     */
    public static int findFirst(byte[] data, String toFind, int start_index) {
        if (data == null) {
            return -1;
        }
        // getBytes() uses the platform default charset, so the bytes searched for depend on that
        // setting.
        byte[] sequence = toFind.getBytes();
        return indexOf(data, sequence, start_index);
    }

    private static byte[][] prepareByteSequences(List toFind, String encoding)
        throws UnsupportedEncodingException {
        byte[][] sequences = new byte[toFind.size()][];
        for (int i = 0; i < toFind.size(); i++) {
            Object object = toFind.get(i);
            // Every list entry must be a String, or the cast throws ClassCastException.
            String s = (String) object;
            byte[] sequence = CharBinaryBuffer.stringToBytes(s, encoding);
            sequences[i] = sequence;
        }
        return sequences;
    }

    /**
     * Returns the index within {@code data} of the first byte equal to
     * {@code charToFind}, starting at {@code start_index}; or -1 if none.
     */
    private static int indexOf(byte[] data, int charToFind, int start_index) {
        int length = getLength(data);
        // start_index must not be negative here. The sequence searches clamp it to 0 instead.
        for (int i = start_index; i < length; i++) {
            byte b = data[i];
            if (b == charToFind) {
                return i;
            }
        }
        return -1;
    }

    private static int getLength(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /**
     * Returns the position within {@code data} where {@code sequence} first appears,
     * starting at {@code start_index}. If the sequence is empty or not found, -1 is
     * returned.
     */
    private static int indexOf(byte[] data, byte[] sequence, int start_index) {
        if (sequence.length > 0) {
            start_index = Math.max(start_index, 0);
            for (int i = start_index; i < data.length; i++) {
                byte b = data[i];
                // Checking the first byte before the full comparison avoids calling
                // isSequenceMatch at most positions.
                if (b == sequence[0]) {
                    if (isSequenceMatch(data, i, sequence)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * At each position the sequences are tried in order, so the earliest position wins. At the
     * same position the first listed match wins, and empty sequences are ignored.
     */
    private static int indexOf(byte[] data, byte[][] sequences, int start_index) {
        int length = data.length;
        start_index = Math.max(start_index, 0);
        for (int i = start_index; i < length; i++) {
            int b = data[i];
            for (int j = 0; j < sequences.length; j++) {
                byte[] sequence = sequences[j];
                if (sequence.length > 0) {
                    if (b == sequence[0]) {
                        if (isSequenceMatch(data, i, sequence)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private static boolean isSequenceMatch(byte[] data, int index, byte[] sequence) {
        int length = data.length;
        for (int i = index; i < index + sequence.length; i++) {
            // A sequence that would run past the end of data is not matched, even if its first
            // bytes agree.
            if (i >= length) {
                return false;
            }
            if (data[i] != sequence[i - index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the bytes of {@code data} from {@code start_index} to the end.
     */
    public static byte[] mid(byte[] data, int start_index) {
        // data must not be null.
        return mid(data, start_index, data.length - start_index);
    }

    /**
     * Returns at most {@code num_chars} bytes of {@code data} from {@code start_index}.
     * A negative start is treated as 0; an empty array is returned when nothing remains.
     */
    public static byte[] mid(byte[] data, int start_index, int num_chars) {
        if (start_index < 0) {
            start_index = 0;
        }
        if (num_chars < 0) {
            return ZERO_BYTES;
        }
        int strLength = data.length;
        if (start_index >= strLength) {
            return ZERO_BYTES;
        }
        // Example: 10 bytes, start 7, num_chars 5 is clamped to 3 bytes (indexes 7 to 9).
        num_chars = Math.min(num_chars, strLength - start_index);
        byte[] toRet = new byte[num_chars];
        System.arraycopy(data, start_index, toRet, 0, num_chars);
        return toRet;
    }

}
