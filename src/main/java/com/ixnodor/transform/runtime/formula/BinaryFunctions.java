package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.runtime.BCDConverter;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;

import java.io.UnsupportedEncodingException;

/**
 * Provides the binary related functions for formula expressions.
 * <p>
 * All methods work with bytes.
 *
 * @exclude
 */
public class BinaryFunctions {

    /**
     * mid returns this one instance for several empty results.
     */
    static final byte[] ZERO_BYTES = new byte[0];

    public static boolean byteEquals(byte[] bytes1, byte[] bytes2) {
        // Two nulls count as equal. A null against any array, even an empty one, does not.
        if (bytes1 == null || bytes2 == null) {
            return (bytes1 == bytes2);
        }
        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean notEqual(byte[] val1, byte[] val2) {
        return !byteEquals(val1, val2);
    }


    public static byte[] plus(byte[] v1, byte[] v2) {
        // Neither argument may be null. The result is a new array holding v1's bytes followed by
        // v2's.
        byte[] toRet = new byte[v1.length + v2.length];
        System.arraycopy(v1, 0, toRet, 0, v1.length);
        System.arraycopy(v2, 0, toRet, v1.length, v2.length);
        return toRet;
    }

    public static byte[] sub(byte[] v1, int offset, int size) {
        return mid(v1, offset, size);
    }

    public static int length(byte[] v1) {
        return v1.length;
    }

    public static int byteAt(byte[] v1, int index) {
        if (index < v1.length) {
            // The signed byte value is returned, so 0xFF comes back as -1. An index at or past the
            // end raises SRT591 with the index and the length.
            return (int) v1[index];
        } else {
            throw TransformRuntimeException.createFormatted("SRT591",
                    new Object[]{String.valueOf(index), String.valueOf(v1.length)});
        }
    }

    /**
     * Returns the first n bytes from left.
     *
     * @param str        The subject string from which to extract the substring.
     * @param num_chars A number that indicates how many characters to extract
     *                   beginning with the first character of the string.
     * @return A subset of chars.
     */
    public static byte[] left(byte[] str, int num_chars) {
        return mid(str, 0, num_chars);
    }

    /**
     * Returns the last n bytes.
     *
     * @param str        The subject string from which to extract the substring.
     * @param num_chars A number that indicates how many characters from the
     *                   end of the string to extract.
     * @return A subset of chars.
     */
    public static byte[] right(byte[] str, int num_chars) {
        // A count larger than the array makes the start negative, which mid clamps to zero, so the
        // whole array comes back. right(v, 2) on 5 bytes starts at index 3, and right(v, 5) on 3
        // bytes returns all 3.
        return mid(str, str.length - num_chars, num_chars);
    }

    /**
     * Returns a substring starting at position "start_index" of length "num_chars".
     * Zero based.
     *
     * @param v1         The subject string from which to extract the substring.
     * @param start_index A number that indicates the position of the first
     *                     character to extract. Zero based. Negative values are treated as zero.
     * @param num_chars   A number that indicates the number of characters to
     *                     extract. If it's negative a zero string is returned.
     * @return If beyond the string a zero length string is returned.  If
     *  more then the number of characters left after start, it returns the
     *  rest of the bytes.
     */
    public static byte[] mid(byte[] v1, int start_index, int num_chars) {
        byte[] toRet;

        // The start is clamped to zero before the emptiness tests, so mid(v, -3, 2) returns the
        // first two bytes.
        if (start_index < 0) {
            start_index = 0;
        }

        if (num_chars < 0) {
            // The shared ZERO_BYTES instance is returned, so callers must not count on getting a
            // distinct array.
            return ZERO_BYTES;
        }

        int strLength = v1.length;

        // If you specify a start_index beyond the string a zero length string is returned.
        if (start_index >= strLength) {
            return ZERO_BYTES;
        }

        // If you specify a num_chars that is more than what
        // is left after the start_index, the available number of bytes
        // FROM start position onwards is returned.
        num_chars = Math.min(num_chars, strLength - start_index);

        // For example, with 5 bytes, mid(v, 3, 10) copies 2 bytes. A count of 0 reaches here and
        // gives a new empty array, not ZERO_BYTES.
        toRet = new byte[num_chars];
        System.arraycopy(v1, start_index, toRet, 0, num_chars);


        return toRet;
    }


    //==================================================
    // Find first methods
    //==================================================

    /** Finds the first occurrence of a character.
     *
     * @param str1 String to be searched.
     * @param charToFind Character to search for.
     * @return The first position of where the character was found
     *         in the string.  If not found, it returns -1.
     */
    public static int findFirst(byte[] str1, char charToFind) {
        return findFirst(str1, charToFind, 0);
    }

    /** Find the first occurrence beginning at the specified start position.
     *
     * @param str1 String to be searched.
     * @param charToFind Character to search for.
     * @param start_index is zero based.
     * @return The first position of where the character was found.  If not found
     *         it returns -1.
     */
    public static int findFirst(byte[] str1, char charToFind, int start_index) {
        // A null target returns -1 rather than throwing.
        if (str1 == null) {
            return -1;
        }

        return indexOf(str1, charToFind, start_index);
    }

    /**
     * Finds the first occurrence of a string
     *
     * @param str1 String to be searched.
     * @param toFind String to find in the target.
     * @return the index of the first occurrence of the specified
     *                substring, or -1 if there is no such occurrence.
     * @throws TransformException If the target does not support binary
     */
    public static int findFirst(byte[] str1, String toFind) throws TransformException {
        return findFirst(str1, toFind, 0);
    }

    /** Find the first occurrence beginning at the specified start position.
     *
     * @param str1 String to be searched.
     * @param toFind String to find in the target.
     * @param start_index is zero based.
     * @return the index of the first occurrence of the specified
     *                substring, or -1 if there is no such occurrence.
     * @throws TransformException If the target does not support binary
     */
    public static int findFirst(byte[] str1, String toFind, int start_index) throws TransformException {
        if (str1 == null) {
            return -1;
        }

        // String.getBytes() with no argument uses the platform default charset, so the bytes
        // searched for can differ between platforms for non-ASCII text.
        byte[] sequence = toFind.getBytes();
        return indexOf(str1, sequence, start_index);
    }

    /**
     * Finds the first occurrence of a a number of strings contained in a StringList.
     *
     * @param str1 String to be searched.
     * @param toFind String substrings to find in the target.
     * @return the index of the first occurrence of the specified
     *                substring, or -1 if there is no such occurrence.
     * @throws TransformException If the target does not support binary
     */
    public static int findFirst(byte[] str1, StringList toFind) throws TransformException {
        return findFirst(str1, toFind, 0);
    }

    /** Find the first occurrence beginning at the specified start position.
     *
     * @param str1 String to be searched.
     * @param toFind String substrings to find in the target.
     * @param start_index is zero based.
     * @return the index of the first occurrence of the specified
     *                substring, or -1 if there is no such occurrence.
     * @throws TransformException If the target does not support binary
     */
    public static int findFirst(byte[] str1, StringList toFind, int start_index) throws TransformException	{
        if (str1 == null) {
            return -1;
        }
        try {
            // An UnsupportedEncodingException from the conversion becomes SRT593, with the
            // original exception kept as detail.
            byte[][] sequences = prepareByteSequences(toFind, null);
            return indexOf(str1, sequences, start_index);
        } catch (UnsupportedEncodingException e) {
            TransformException tre = TransformException.createFormatted("SRT593", (String)null);
            tre.setDetail(e);
            throw tre;
        }
    }

    private static byte[][] prepareByteSequences(StringList toFind, String encoding) throws UnsupportedEncodingException {
        byte[][] sequences = new byte[toFind.size()][];
        for (int i = 0; i < toFind.size(); i++) {
            String s = toFind.getValue(i);
            byte[] sequence = CharBinaryBuffer.stringToBytes(s, encoding);
            sequences[i] = sequence;
        }
        return sequences;
    }

    private static int indexOf(byte[] str1, byte[] sequence, int start_index) {
        // An empty sequence never matches, so searching for "" returns -1 rather than the start
        // index.
        if (sequence.length > 0) {
            start_index = Math.max(start_index, 0);

            for (int i = start_index; i < str1.length; i++) {
                byte b = str1[i];
                if (b == sequence[0] && isSequenceMatch(str1, i, sequence)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int indexOf(byte[] str1, byte[][] sequences, int start_index) throws TransformException {
        int length = str1.length;
        start_index = Math.max(start_index, 0);
        for (int i = start_index; i < length; i++) {
            int b = str1[i];
            for (byte[] sequence : sequences) {
                // Each position is tried against every sequence in list order, so the earliest
                // position wins and a tie goes to the sequence listed first. Empty sequences are
                // skipped. For example, searching "xab" for ("b", "ab") returns 1.
                if (sequence.length > 0 && b == sequence[0] && isSequenceMatch(str1, i, sequence)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Is a particular byte sequence found beginning at index.
     * @param str1 Binary target
     * @param index Index into target
     * @param sequence Sequence to find in target.
     * @return Whether the sequence was found.
     */
    private static boolean isSequenceMatch(byte[] str1, int index, byte[] sequence) {
        int length = str1.length;
        // Returns false once the sequence would run past the end of the target, so a partial match
        // at the tail does not count.
        for (int i = index; i < index + sequence.length; i++) {
            if (i >= length) {
                return false;
            }
            if (str1[i] != sequence[i - index])
            return false;
        }
        return true;
    }

    //============================================================
    // Find last methods
    //============================================================

    /** Finds the first occurrence of a character starting from the right.
     *
     * @param str1 String to be searched.
     * @param charToFind Character to search for.
     * @return The first position of where the character was found
     *         in the string.  If not found, it returns -1.
     */
    public static int findLast(byte[] str1, char charToFind) {
        if (str1 == null) {
            return -1;
        }
        return lastIndexOf(str1, charToFind, str1.length);
    }

    /** Find the last occurrence searching backwards from the specified start position.
     *
     * @param str1 String to be searched.
     * @param charToFind Character to search for.
     * @param start_index is zero based.
     * @return The first position of where the character was found.  If not found
     *         it returns -1.
     */
    public static int findLast(byte[] str1, char charToFind, int start_index) {
        if (str1 == null) {
            return -1;
        }
        return lastIndexOf(str1, charToFind, start_index);
    }

    private static int getLength(byte[] str1) {
        return str1 == null ? 0 : str1.length;
    }

    private static int indexOf(byte[] str1, int charToFind, int start_index) {
        int length = getLength(str1);
        // Unlike the sequence searches, this one does not clamp the start. A null target has
        // length 0 and yields -1.
        for (int i = start_index; i < length; i++) {
            byte b = str1[i];
            // The byte is sign-extended before the comparison, so only chars 0 to 127 can equal a
            // byte value.
            if (b == charToFind) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOf(byte[] str1, int charToFind, int start_index) {
        // A start at or past the end is pulled back to the last byte. An empty array or a negative
        // start leaves the loop unrun and returns -1. The byte at the start index itself is
        // included in the search.
        start_index = Math.min(start_index, str1.length - 1);
        for (int i = start_index; i >= 0; i--) {
            byte b = str1[i];
            if (b == charToFind) {
                return i;
            }
        }
        return -1;
    }


    //==========================================
    // Conversion functions from native types to the base encodings
    //==========================================

    /**
     * Converts an int to 4 byte, signed (big endian) binary.
     * @param value The value being converted.
     * @return The 4 byte binary image of the value.
     * @throws TransformException For any internal errors.
     */
    public static byte[] toBinary(int value) throws TransformException {
        // For example, 10 becomes 00 00 00 0A.
        return toBinary(value,4,true,true);
    }

    /**
     * Converts a long to 8 byte, signed (big endian) binary.
     * @param value The value being converted.
     * @return The 8 byte binary image of the value.
     * @throws TransformException For any internal errors.
     */
    public static byte[] toBinary(long value) throws TransformException {
        return toBinary(value,8,true,true);
    }

    /**
     * Converts a float to 4 byte, big endian binary.
     * @param value The value being converted.
     * @return The 4 byte binary image of the value.
     * @throws TransformException For any internal errors.
     */
    public byte[] toBinary(float value) throws TransformException {
        return toBinary(value,true);
    }

    /**
     * Converts a float to 4 byte binary.
     * @param value The value being converted.
     * @param bigEndian Whether the image is big endian.
     * @return The 4 byte binary image of the value.
     * @throws TransformException For any internal errors.
     */
    public byte[] toBinary(float value, boolean bigEndian) throws TransformException {
        // The IEEE 754 bit pattern is written, not the numeric value, so 1.0f becomes 3F 80 00 00
        // in big-endian order.
        return toBinary(Float.floatToIntBits(value),4,true,bigEndian);
    }

    /**
     * Converts a double to 8 byte, big endian binary.
     * @param value The value being converted.
     * @return The 8 byte image of the value.
     * @throws TransformException For any internal errors.
     */
    public byte[] toBinary(double value) throws TransformException {
        return toBinary(value,true);
    }

    /**
     * Converts the double to 8 byte binary.
     * @param value The value being converted.
     * @param bigEndian True if it is big endian false if it is little endian.
     * @return The 8 byte image of the value.
     * @throws TransformException For any internal errors.
     */
    public byte[] toBinary(double value, boolean bigEndian) throws TransformException {
        // For example, 1.0 becomes 3F F0 followed by six zero bytes in big-endian order.
        return toBinary(Double.doubleToLongBits(value),8,true,bigEndian);
    }

    /**
     * Converts an integer to binary based on the length passed in.
     * The length size must be 1, 2, 4 or 8 bytes.
     *
     * @param value The value to convert to a binary object.
     * @param length The length of the binary object.  Values that do
     * not fit within the specified length are truncated.
     * @param signed if it is signed (Two's complement) or unsigned
     * @param bigEndian Whether the image is big endian.
     * @return The image of the value based on the length passed in.
     * @throws TransformException For internal errors
     */
    public static byte[] toBinary(int value, int length, boolean signed, boolean bigEndian)
            throws TransformException {

        // Any length other than 1, 2, 4 or 8 ends in SRT592 instead of a returned array.
        byte[] toRet = new byte[length];
        setBinaryInt(toRet,value,0,length,signed,bigEndian);

        return toRet;
    }

    /**
     * Converts a long to binary based on the length passed in.
     * The length size must be 1, 2, 4 or 8 bytes.
     *
     * @param value The value to convert to a binary object.
     * @param length The length of the binary object.  Values that do
     * not fit within the specified length are truncated.
     * @param signed if it is signed (Two's complement) or unsigned
     * @param bigEndian Whether the image is big endian.
     * @return The image of the value based on the length passed in.
     * @throws TransformException For internal errors
     */
    public static byte[] toBinary(long value, int length, boolean signed, boolean bigEndian)
            throws TransformException {

        byte[] toRet = new byte[length];
        setBinaryLong(toRet,value,0,length,signed,bigEndian);

        return toRet;
    }


    /**
     * Sets the int into the byte array using the whole array length.
     * Integer value is truncated if it is greater than max value
     * that can be held in <code>length</code> bytes.
     * The length size must be 1, 2, 4 or 8 bytes.
     *
     * @param bytes  byte array used to hold the binary image.
     * @param value  value to convert to binary
     * @param signed if it is signed (Two's complement) or unsigned
     * @param bigEndian Whether the image is big endian.
     * @throws TransformException if the length is not supported.
     */
    public static void setBinaryInt(byte[] bytes, int value, boolean signed, boolean bigEndian)
            throws TransformException {
        setBinaryInt(bytes,value,0,bytes.length,signed,bigEndian);
    }


    /**
     * Sets the int into the byte array using the specified length.
     * Integer value is truncated if it is greater than max value
     * that can be held in <code>length</code> bytes.
     * The length size must be 1, 2, 4 or 8 bytes.
     *
     * @param bytes  byte array used to hold the binary image.
     * @param offset offset to use for setting the value
     * @param length length of the buffer to use for converting to binary
     * @param value  value to convert to binary
     * @param signed if it is signed (Two's complement) or unsigned
     * @param bigEndian Whether the image is big endian.
     * @throws TransformException if the bytes array does not have capacity (offset + length).
     */
    public static void setBinaryInt(byte[] bytes, int value, int offset,
                                    int length, boolean signed, boolean bigEndian)
            throws TransformException {
        // The bounds check runs before the length switch, so an unsupported length that also
        // overruns the array reports this message rather than SRT592.
        if(offset < 0 || offset + length > bytes.length) {
            throw new TransformException("Illegal offset/length in setBinaryInt");
        }

        switch(length) {
            case 1: {
                setBinaryInt1(bytes,value,offset,bigEndian,signed);
                break;
            }
            case 2: {
                setBinaryInt2(bytes,value,offset,bigEndian,signed);
                break;
            }
            case 4: {
                // Either branch writes only the low 32 bits, so the bytes are the same for any int
                // value; -1 gives FF FF FF FF both ways.
                if(signed) {
                    setBinaryInt4(bytes,value,offset,bigEndian);
                } else {
                    setBinaryInt4Unsigned(bytes,value,offset,bigEndian);
                }
                break;
            }
            case 8: {
                // The int widens to long with sign extension. So -1 written in 8 bytes becomes
                // eight FF bytes, and 10 becomes seven zero bytes followed by 0A.
                setBinaryInt8(bytes,value,offset,bigEndian);
                break;
            }
            default: {
                throw TransformException.createFormatted("SRT592",
                        String.valueOf(length));
            }
        }
    }

    /**
     * Sets the long into byte array using the specified length.
     * Long value is truncated if it is greater than max value
     * that can be held in <code>length</code> bytes.
     * The length size must be 1, 2, 4 or 8 bytes.
     *
     * @param bytes  byte array used to hold the binary image.
     * @param offset offset to use for setting the value
     * @param length length of the buffer to use for converting to binary
     * @param value  value to convert to binary.
     * @param signed if it is signed  (Two's complement) or unsigned
     * @param bigEndian Whether the image is big endian.
     * @throws TransformException if the bytes array does not have capacity (offset + length).
     */
    public static void setBinaryLong(byte[] bytes, long value, int offset, int length,
                                     boolean signed, boolean bigEndian)
            throws TransformException {
        // As in setBinaryInt, the bounds message takes precedence over SRT592 for an unsupported
        // length.
        if(offset < 0 || offset + length > bytes.length) {
            throw new TransformException("Illegal offset/length in setBinaryLong");
        }

        switch(length) {
            case 1: {
                // Casting to int drops the upper 32 bits before the further cut to 8 or 16 bits.
                setBinaryInt1(bytes,(int)value,offset,bigEndian,signed);
                break;
            }
            case 2: {
                setBinaryInt2(bytes,(int)value,offset,bigEndian,signed);
                break;
            }
            case 4: {
                // Both branches keep only the low 32 bits, the signed one through the int cast and
                // the unsigned one through the byte masks. So 4294967295L and -1L both give FF FF
                // FF FF.
                if(signed) {
                    setBinaryInt4(bytes,(int)value,offset,bigEndian);
                } else {
                    setBinaryInt4Unsigned(bytes,value,offset,bigEndian);
                }
                break;
            }
            case 8: {
                setBinaryInt8(bytes,value,offset,bigEndian);
                break;
            }
            default: {
                throw TransformException.createFormatted("SRT592",
                        String.valueOf(length));
            }
        }
    }

    private static void setBinaryInt1(byte[] bytes, int value, int offset, boolean bigEndian,
                                      boolean signed)
            throws TransformException {
        // Only the low 8 bits are kept, and endianness and sign make no difference to a single
        // byte. 300 becomes 0x2C and -1 becomes 0xFF.
        bytes[offset] = (byte)value;
    }

    private static void setBinaryInt2(byte[] bytes, int value, int offset, boolean bigEndian,
                                      boolean signed)
            throws TransformException {
        // Only the low 16 bits are kept: 0x1234 becomes 12 34 big endian and 34 12 little endian.
        // The signed flag does not change the written bits.
        if(bigEndian) {
            bytes[offset + 0] = (byte)((value >> 8) & 0xFF);
            bytes[offset + 1] = (byte)((value >> 0) & 0xFF);
        } else {
            bytes[offset + 0] = (byte)((value >> 0) & 0xFF);
            bytes[offset + 1] = (byte)((value >> 8) & 0xFF);
        }
    }

    private static void setBinaryInt4(byte[] bytes, int value, int offset, boolean bigEndian) throws TransformException {
        setBinaryInt4Private(bytes, value, offset, bigEndian);
    }

    private static void setBinaryInt4Unsigned(byte[] bytes, long value, int offset,
                                              boolean bigEndian) throws TransformException {
        // To support unsigned values we need a long.
        setBinaryLong4Private(bytes, value, offset, bigEndian);
    }


    private static void setBinaryInt4Private(byte[] bytes, int value, int offset,
                                             boolean bigEndian) throws TransformException {

        // ch1 is the most significant byte, so 0x12345678 becomes 12 34 56 78 big endian and 78 56
        // 34 12 little endian.
        int ch1 = (value >> 24) & 0xff;
        int ch2 = (value >> 16) & 0xff;
        int ch3 = (value >>  8) & 0xff;
        int ch4 = (value >>  0) & 0xff;

        if(bigEndian) {
            bytes[offset] = (byte)ch1;
            bytes[offset+1] = (byte)ch2;
            bytes[offset+2] = (byte)ch3;
            bytes[offset+3] = (byte)ch4;
        } else {
            bytes[offset+3] = (byte)ch1;
            bytes[offset+2] = (byte)ch2;
            bytes[offset+1] = (byte)ch3;
            bytes[offset] = (byte)ch4;
        }
    }

    private static void setBinaryLong4Private(byte[] bytes, long value, int offset,
                                              boolean bigEndian) throws TransformException {

        long ch1 = (value >> 24) & 0xff;
        long ch2 = (value >> 16) & 0xff;
        long ch3 = (value >>  8) & 0xff;
        long ch4 = (value >>  0) & 0xff;

        if(bigEndian) {
            bytes[offset] = (byte)ch1;
            bytes[offset+1] = (byte)ch2;
            bytes[offset+2] = (byte)ch3;
            bytes[offset+3] = (byte)ch4;
        } else {
            bytes[offset+3] = (byte)ch1;
            bytes[offset+2] = (byte)ch2;
            bytes[offset+1] = (byte)ch3;
            bytes[offset] = (byte)ch4;
        }
    }

    /**
     * Big endian writes the high word first. Little endian writes the low word first, and each
     * half is itself little endian, so 0x0102030405060708 becomes 08 07 06 05 04 03 02 01.
     */
    private static void setBinaryInt8(byte[] bytes, long value, int offset, boolean bigEndian)
            throws TransformException {
        long l1,l2;
        if(bigEndian) {
            l1 = (value >> 32) & 0xFFFFFFFFL;
            l2 = (value >>  0) & 0xFFFFFFFFL;
        } else {
            l1 = (value >> 0) & 0xFFFFFFFFL;
            l2 = (value >> 32) & 0xFFFFFFFFL;
        }
        setBinaryLong4Private(bytes,l1,offset, bigEndian);
        setBinaryLong4Private(bytes,l2,offset+4, bigEndian);
    }


    //=================================================
    // Generic Conversions from bytes to the native types
    //=================================================

    /**
     * Constructs an int from the bytes using the encoding
     * specified in signed and bigEndian parameters.
     * @param bytes Bytes representing the int.
     * @param signed  Whether it is a signed (Two's complement) or unsigned image
     * @param bigEndian Whether the image is big endian.
     * @return The integer representing this image.
     * @throws TransformException If the length is invalid.
     */
    public static int getBinaryInt(byte[] bytes, boolean signed, boolean bigEndian)
            throws TransformException {
        return getBinaryInt(bytes,0,bytes.length, signed, bigEndian);
    }

    /**
     * Constructs an int from the bytes passed in using the offset and length that are passed in.
     *
     * @param bytes The bytes to convert
     * @param offset The offset into the bytes array
     * @param length The length of the bytes array to use in the conversion
     * @param signed  Whether it is a signed (Two's complement) or unsigned image
     * @param bigEndian Whether the image is big endian.
     * @return The bytes represented as an integer.
     * @throws TransformException If the length is invalid.
     */
    public static int getBinaryInt(byte[] bytes, int offset, int length, boolean signed, boolean bigEndian)
            throws TransformException {
        // Offset and length are not checked against the array here. The caller must keep offset +
        // length within bounds or an ArrayIndexOutOfBoundsException follows. Any length other than
        // 1, 2, 4 or 8 raises SRT592.
        switch(length) {
            case 1: {
                return getBinaryInt1(bytes,offset, bigEndian, signed);
            }
            case 2: {
                return getBinaryInt2(bytes,offset, bigEndian, signed);
            }
            case 4: {
                if(signed) {
                    return getBinaryInt4(bytes,offset, bigEndian);
                } else {
                    // The unsigned value is cast back to int, so images above 7F FF FF FF come out
                    // negative (FF FF FF FF gives -1). getBinaryLong keeps the full 0 to
                    // 4294967295 range.
                    return (int)getBinaryInt4Unsigned(bytes,offset, bigEndian);
                }
            }
            case 8: {
                // Only the low 32 bits of the 8-byte value survive the cast, and the signed flag
                // is not consulted for this length.
                return (int)getBinaryInt8(bytes,offset,bigEndian);
            }
            default: {
                throw TransformException.createFormatted("SRT592",
                        String.valueOf(length));
            }
        }
    }

    /**
     * Constructs a long from the bytes passed in.
     *
     * @param bytes The bytes to convert to a long.
     * @param signed  Whether it is a signed (Two's complement) or unsigned image
     * @param bigEndian Whether the image is big endian.
     * @return The long represented by the bytes.
     *
     * @throws TransformException If the length is invalid.
     */
    public static long getBinaryLong(byte[] bytes, boolean signed, boolean bigEndian) throws TransformException {
        return getBinaryLong(bytes,0,bytes.length,signed,bigEndian);
    }

    /**
     * Constructs a long from the bytes passed in using the offset and length that are passed in.
     *
     * @param bytes The bytes to convert
     * @param offset The offset into the bytes array
     * @param length The length of the bytes array to use in the conversion
     * @param signed  Whether it is a signed (Two's complement) or unsigned image
     * @param bigEndian Whether the image is big endian.
     * @return The bytes represented as a long.
     * @throws TransformException If the length is invalid.
     */
    public static long getBinaryLong(byte[] bytes, int offset, int length,
                                     boolean signed, boolean bigEndian)
            throws TransformException {
        // Lengths 1 and 2 return the int result widened. An unsigned 4-byte image keeps its full
        // range here, so FF FF FF FF gives 4294967295.
        switch(length) {
            case 1: {
                return getBinaryInt1(bytes,offset, bigEndian, signed);
            }
            case 2: {
                return getBinaryInt2(bytes,offset, bigEndian, signed);
            }
            case 4: {
                if(signed) {
                    return getBinaryInt4(bytes,offset, bigEndian);
                } else {
                    return getBinaryInt4Unsigned(bytes,offset, bigEndian);
                }
            }
            case 8: {
                // The signed flag is not consulted for 8 bytes, and the image is always read as
                // two's complement.
                return getBinaryInt8(bytes,offset,bigEndian);
            }
            default: {
                throw TransformException.createFormatted("SRT592",
                        String.valueOf(length));
            }
        }
    }

    private static int getBinaryInt1(byte[] bytes, int offset, boolean bigEndian, boolean signed)
            throws TransformException {
        int value = (bytes[offset + 0] & 0xFF);
        // Reinterpreting as a byte restores the sign: 0xFF gives -1 when signed and 255 when
        // unsigned.
        return signed ? (int)((byte)value) : value;
    }

    private static int getBinaryInt2(byte[] bytes, int offset, boolean bigEndian, boolean signed)
            throws TransformException {
        int ch1 = (bytes[offset + 0] & 0xFF);
        int ch2 = (bytes[offset + 1] & 0xFF);

        int value;
        if(bigEndian) {
            value = ((ch1 << 8) + (ch2 << 0));
        } else {
            value = ((ch2 << 8) + (ch1 << 0));
        }
        // Casting to short keeps the sign bit of the 16-bit image: FF FE reads as -2 signed and
        // 65534 unsigned.
        return signed ? (int)((short)value) : value;
    }

    private static int getBinaryInt4(byte[] bytes, int offset, boolean bigEndian)
            throws TransformException {
        return getBinaryInt4Private(bytes, offset, bigEndian);
    }

    private static long getBinaryInt4Unsigned(byte[] bytes, int offset, boolean bigEndian)
            throws TransformException {
        // A long is returned to hold the unsigned value.
        return getBinaryLong4Private(bytes, offset, bigEndian);
    }

    private static int getBinaryInt4Private(byte[] bytes, int offset, boolean bigEndian)
            throws TransformException {
        int ch1 = (bytes[offset + 0] & 0xFF);
        int ch2 = (bytes[offset + 1] & 0xFF);
        int ch3 = (bytes[offset + 2] & 0xFF);
        int ch4 = (bytes[offset + 3] & 0xFF);

        if(bigEndian) {
            // With int arithmetic the top byte lands in the sign bit, which gives two's complement
            // directly: FF FF FF FE reads as -2.
            return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
        } else {
            return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
        }
    }

    private static long getBinaryLong4Private(byte[] bytes, int offset, boolean bigEndian)
            throws TransformException {
        long ch1 = (bytes[offset] & 0xFF);
        long ch2 = (bytes[offset+1] & 0xFF);
        long ch3 = (bytes[offset+2] & 0xFF);
        long ch4 = (bytes[offset+3] & 0xFF);

        if(bigEndian) {
            // With long arithmetic the result stays non-negative: FF FF FF FE reads as 4294967294.
            return ((ch1<<24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
        } else {
            return ((ch4<<24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0));
        }
    }

    private static long getBinaryInt8(byte[] bytes, int offset, boolean bigEndian)
            throws TransformException {
        // In little-endian order the first four bytes hold the low word, so i1 and i2 swap roles
        // in the two branches below.
        int i1 = getBinaryInt4Private(bytes,offset, bigEndian);
        int i2 = getBinaryInt4Private(bytes,offset+4, bigEndian);
        if(bigEndian) {
            // The low word is masked so its sign bit is not spread into the high word. For
            // example, 00 00 00 01 FF FF FF FF gives 8589934591, while adding an unmasked -1 would
            // give 4294967295.
            return ((long)i1 << 32) + ((long)i2 & 0xFFFFFFFFL);
        } else {
            return ((long)i2 << 32) + ((long)i1 & 0xFFFFFFFFL);
        }
    }

    //==============
    // Encoding/Decoding functions
    // =============

    /**Converts any binary expression to hex
     *
     * @param val binary value to convert to hex
     * @return A hex representation of the passed in expression
     */
    public static String toHexString(byte[] val) {
        return Parsing.binaryToHexString(val);
    }

    /**Converts hex text to binary
     *
     * @param val hex text to convert to binary
     * @return binary
     * @throws  FieldParsingException If the string is not in hex format.
     * @see #toHexString
     */
    public static byte[] toHexBinary(String val) throws FieldParsingException {
        return Parsing.hexStringToBinary(val);
    }

    /**Converts any binary expression to base 64
     *
     * @param val binary value to convert to base 64
     * @return base 64 representation of the binary object
     * @see #toHexString
     */
    public static String toBase64String(byte[] val) {
        return Parsing.binaryToBase64String(val);
    }

    /**Converts any base 64 expression into binary
     *
     * @param val base 64 text to convert to binary
     * @return binary
     * @throws  FieldParsingException If the string is not in base 64 format.
     * @see #toBase64String
     */
    public static byte[] toBase64Binary(String val) throws FieldParsingException {
        return Parsing.base64StringToBinary(val);
    }

    /**Converts this binary to string, each byte becoming one character
     * with a zero high byte.
     *
     * @param val to convert to ascii
     * @return A String representing the binary.
     */
    public static String toASCIIString(byte[] val) {
        // The hibyte constructor maps each byte to the char with the same low 8 bits and a zero
        // high byte, so 0xE9 becomes U+00E9 with no charset decoding.
        return new String(val, 0);
    }

    /**Converts a String to binary using standard ascii.
     *
     * @param str String to convert to binary
     * @return binary object representing the string.
     */
    public static byte[] toASCIIBinary(String str) {
        try {
            return CharBinaryBuffer.stringToBytes(str,"ascii");
        } catch (UnsupportedEncodingException e) {
            // not possible
            return new byte[0];
        }
    }


    /**
     * Converts binary to a string using the platform default encoding.
     *
     * @param val parse the binary into a string
     * @return A String representing the binary.
     * @throws TransformRuntimeException If the encoding is not supported on this platform
     */
    public static String binaryToString(byte[] val) throws TransformRuntimeException {
        return binaryToString(val,null);
    }

    /**
     * Converts binary to a string using the specified encoding.
     *
     * @param val parse the binary into a string
     * @param encoding The name of the Java encoding to use.  If this is null it assumes
     * the platform default encoding.
     * @return A String representing the binary.
     * @throws TransformRuntimeException If the encoding is not supported on this platform
     */
    public static String binaryToString(byte[] val, String encoding) throws TransformRuntimeException {
        try {
            // Without an encoding the platform default is used, which
            // never raises an UnsupportedEncodingException.
            if(encoding != null)
                return new String(val, 0, val.length,encoding);
            else
                return new String(val, 0, val.length);
        } catch (UnsupportedEncodingException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT593",
                    encoding);
            tre.setDetail(e);
            throw tre;
        }
    }


    /**Converts the string to binary using the default encoding.
     *
     * @param str The string to convert to binary
     * @return A binary object representing the java string
     * @throws TransformRuntimeException If the encoding is not supported on this
     * platform.
     */
    public static byte[] stringToBinary(String str) throws TransformRuntimeException {
        return stringToBinary(str,null);
    }

    /**Converts the string to binary using the given encoding.
     *
     * @param str The string to convert to binary
     * @param encoding The java encoding to use
     * @return A binary object representing the java string
     * @throws TransformRuntimeException If the encoding is not supported on this
     * platform.
     */
    public static byte[] stringToBinary(String str, String encoding) throws TransformRuntimeException {

        try {
            return CharBinaryBuffer.stringToBytes(str, encoding);
        } catch (UnsupportedEncodingException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT593",
                    encoding);
            tre.setDetail(e);
            throw tre;
        }
    }

    /**
     * Does the inverse of {@link #toBCDBinary(String)} - converts to the string representation of the BCD binary object.
     *
     * @param binary The binary object to convert to BCD
     * @return The string representation of the given BCD binary object
     *
     * @throws TransformException If the given binary object is not formatted properly.
     */
    public static String toBCDString(byte[] binary) throws TransformException {
        // The decoded text must pass TextFunctions.isNum; otherwise SRT596 carries the decoded
        // text.
        String bcdString = BCDConverter.fromBCD(binary);
        if (TextFunctions.isNum(bcdString)) {
            return bcdString;
        } else {
            throw TransformException.createFormatted("SRT596", new Object[] {bcdString});
        }
    }

    /**
     * Does the inverse of {@link #toUnpackedBCDBinary(String)} - converts to the string representation
     * of the unpacked BCD binary object.
     *
     * @param binary The binary object to convert to string
     * @return The string representation of the given unpacked BCD binary object
     *
     * @throws TransformException If the given binary object is not formatted properly.
     */
    public static String toUnpackedBCDString(byte[] binary) throws TransformException {
        String bcdString = BCDConverter.fromUnpackedBCD(binary);
        if (TextFunctions.isNum(bcdString)) {
            return bcdString;
        } else {
            throw TransformException.createFormatted("SRT596", new Object[] {bcdString});
        }
    }

    /**
     * Converts the given string to BCD and returns the binary image of the given string.
     *
     * @param bcdString The string to convert to BCD
     * @return The Byte array containing BCD data.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toBCDBinary(String bcdString) throws TransformException {
        // The field length defaults to the string length, so an odd number of digits gains one
        // leading '0': "123" becomes "0123".
        return toBCDBinary(bcdString, bcdString.length());
    }

    /**
     * Converts the given string to BCD and returns the binary image of the given string.
     *
     * @param bcdString The string to convert to BCD
     * @param fieldLength The expected BCD length
     * @return The Byte array containing BCD data.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toBCDBinary(String bcdString, int fieldLength) throws TransformException {
        // Length is checked before padding and before digit validation. So "12345" with a field
        // length of 4 fails even though 4 would not be rounded up.
        if (bcdString.length() > fieldLength) {
            throw new TransformException("The given BCD string length '" + bcdString.length() + "' must be less than or equal to the expected BCD length '" + fieldLength + "'.");
        }
        if (fieldLength % 2 != 0) {
            // If BCD string length is not even, then increment the field length
            // to prepend one extra '0' to the BCD string.
            fieldLength = fieldLength + 1;
        }
        // For example, "123" with a field length of 5 has the length raised to 6 and is padded to
        // "000123".
        if (TextFunctions.isNum(bcdString)) {
            return BCDConverter.toBCD(TextFunctions.lpad(bcdString, '0', fieldLength));
        } else {
            throw TransformException.createFormatted("SRT596", new Object[] {bcdString});
        }
    }

    /**
     * Converts the given string to UNPACKED BCD and returns the binary image of the given string.
     * Calls <code>toUnpackedBCDBinary(bcdString, true)</code>.
     *
     * @param bcdString The string to convert to BCD
     * @return The Byte array containing BCD data.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toUnpackedBCDBinary(String bcdString) throws TransformException {
        return toUnpackedBCDBinary(bcdString, true);
    }

    /**
     * Converts the given string to UNPACKED BCD and returns the binary image of the given string.
     *
     * @param bcdString The string to convert to BCD
     * @param fieldLength The expected BCD length
     * @return The Byte array containing BCD data.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toUnpackedBCDBinary(String bcdString, int fieldLength) throws TransformException {
        return toUnpackedBCDBinary(bcdString, fieldLength,true);
    }

    /**
     * Converts the given string to UNPACKED BCD and returns the binary image of the given string.
     *
     * @param bcdString The string representation of the BCD
     * @param validateUpperNibble Whether to validate the upper nibble while converting
     * @return Binary image of the given string.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toUnpackedBCDBinary(String bcdString, boolean validateUpperNibble) throws TransformException {
        return toUnpackedBCDBinary(bcdString, bcdString.length(), validateUpperNibble);
    }

    /**
     * Converts the given string to UNPACKED BCD and returns the binary image of the given string.
     *
     * @param bcdString The string representation of the BCD
     * @param fieldLength The expected BCD length
     * @param validateUpperNibble Whether to validate the upper nibble while converting
     * @return Binary image of the given string.
     *
     * @throws TransformException If illegal data is found in the given string
     */
    public static byte[] toUnpackedBCDBinary(String bcdString, int fieldLength, boolean validateUpperNibble)
        throws TransformException {
        // The same length, padding and digit rules as toBCDBinary apply before the unpacked
        // conversion.
        if (bcdString.length() > fieldLength) {
            throw new TransformException("The given BCD string length '" + bcdString.length() + "' must be less than or equal to the expected BCD length '" + fieldLength + "'.");
        }
        if (fieldLength % 2 != 0) {
            // If BCD string length is not even, then increment the field length
            // to prepend one extra '0' to the BCD string.
            fieldLength = fieldLength + 1;
        }
        if (TextFunctions.isNum(bcdString)) {
            return BCDConverter.toUnpackedBCD(TextFunctions.lpad(bcdString, '0', fieldLength), validateUpperNibble);
        } else {
            throw TransformException.createFormatted("SRT596", new Object[] {bcdString});
        }
    }

    /**
     * A quick test of binary conversion
     * @param args String[] for args
     * @throws TransformException For any internal errors
     */
    public static void cmtmain(String[] args) throws TransformException {
        toBinary(10);
    }
}
