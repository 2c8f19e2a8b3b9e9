/*
 * Holds one record both as a decoded String and as raw bytes, so parsers can search for delimiters
 * on characters and copy raw bytes from the same region. Every constructor ends in init, which
 * sets startIndex and endIndex as absolute positions into the shared string and byte array.
 * subBuffer makes a view over the same data without copying it. All index arguments (currentIndex,
 * from, start) are absolute positions, not offsets from startIndex. Character methods read
 * recordStr and byte methods read bytes; bytes is null when text is given with binary false.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.CharBinaryInputBuffer;
import com.ixnodor.transform.runtime.FindDelimiterResult;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.UnsupportedEncodingException;

/**
 * Holds the buffer both in byte form and as a String.
 *
 */
public class CharBinaryInputBufferImpl implements CharBinaryInputBuffer {
    /**
     * Used only to report encoding failures, in the text constructor and in getRest.
     */
    private static Log log =
        LogFactory.getRuntimeLog(CharBinaryInputBufferImpl.class,
            "CharBinaryInputBufferImpl");
    /**
     * Absolute position of this view's first element in the shared string or bytes.
     */
    int startIndex;
    /*
      * endIndex is number of elements from the beginning of buffer, not from
      * startIndex - then the length of buffer is endIndex - startIndex
      */
    int endIndex;
    /**
     * Charset used to decode or encode the record; the methods that take a charsetName compare it
     * against this value.
     */
    private String encoding;
    /**
     * Decoded record text, shared with every sub-buffer made from this buffer.
     */
    String recordStr;
    byte[] bytes;
    /**
     * Decodes the Binary with the encoding; the length counts characters when a string results and
     * bytes otherwise, and the start comes from the Binary's own start index.
     */
    CharBinaryInputBufferImpl(Binary bytes, boolean binary, String encoding)
            throws TransformException {
        this.encoding = encoding;
        String stringFromBytes = null;
        stringFromBytes = bytes.bytesToString(encoding);
        int length = stringFromBytes != null ?
            stringFromBytes.length() : bytes.getLength();
        init(stringFromBytes, bytes.getBytes(), bytes.getStartIndex(), length);
    }
    /**
     * Same as the Binary constructor, but for a plain array starting at 0.
     */
    CharBinaryInputBufferImpl(byte[] bytes, boolean binary, String encoding) {
        this.encoding = encoding;
        String stringFromBytes = null;
        stringFromBytes = AbstractInputParser.createString(bytes, encoding);
        int length = stringFromBytes != null ?
            stringFromBytes.length() : bytes.length;
        init(stringFromBytes, bytes, 0, length);
    }
    /**
     * Bytes are produced only when binary is true; an unsupported encoding is logged and leaves
     * bytes null, so the byte methods then see no data.
     */
    CharBinaryInputBufferImpl(String text,
            boolean binary, String encoding) {
        this.encoding = encoding;
        String stringFromBytes = text;
        byte[] bytes = null;
        if (binary) {
            try {
                bytes = stringFromBytes.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
        }
        int length = stringFromBytes.length();
        init(stringFromBytes, bytes, 0, length);
    }
    /**
     * Create a new buffer over a region of an already existing one, sharing its data.
     *
     * @param charBinaryInputBuffer
     *            The buffer that we are obtaining the subBuffer on. Cannot be null!
     * @param startIndex The beginning index of the sub-buffer
     * @param length The length of the sub-buffer
     */
    public CharBinaryInputBufferImpl(CharBinaryInputBufferImpl charBinaryInputBuffer,
            int startIndex, int length) {
        // The parent's string and bytes are shared, not copied, and startIndex passes through
        // unchanged because indices are absolute in that shared data.
        init(charBinaryInputBuffer.recordStr, charBinaryInputBuffer.bytes,
            startIndex, length);
        this.encoding = charBinaryInputBuffer.encoding;
    }
    private void init(String recordStr, byte[] bytes,
            int startIndex, int length) {
        this.recordStr = recordStr;
        this.bytes = bytes;
        this.startIndex = startIndex;
        this.endIndex = startIndex + length;
    }
    @Override
    public int getLength() {
        return this.endIndex - this.startIndex;
    }
    @Override
    public boolean checkRemaining(int currentIndex, int size) {
        // Example: with endIndex 10 and currentIndex 7, size 3 gives true and size 4 gives false.
        return (this.endIndex - currentIndex) >= size;
    }
    @Override
    public Binary getRemaining(int currentIndex) {
        // Returns the span from currentIndex up to endIndex over the same byte array.
        int length = this.endIndex - currentIndex;
        return new Binary(bytes, currentIndex, length);
    }
    @Override
    public byte getByteAt(int i) {
        return this.bytes[i];
    }

    @Override
    public byte[] getBytes(int start, int length) {
        byte[] toRet = new byte[length];
        System.arraycopy(this.bytes, start, toRet, 0, length);
        return toRet;
    }

    /**
     * Copies up to length bytes and clamps the count to what remains before endIndex. Example:
     * endIndex 10, startIndex 8, length 5 copies 2 bytes and returns 2. Returns 0 when there are
     * no bytes or nothing remains.
     */
    public int getBytes(int startIndex, byte[] toRetBytes, int destLocation, int length) {
        if (this.bytes == null) {
            return 0;
        }
        if (!this.checkRemaining(startIndex, length)) {
            length = this.endIndex - startIndex;
            if (length == 0) {
                return 0;
            }
        }
        System.arraycopy(this.bytes, startIndex, toRetBytes, destLocation, length);
        return length;
    }
    @Override
    public int indexOf(String delimiter, int currentIndex) {
        // Searches the whole shared string, which is not bounded by endIndex, so a match can lie
        // past this view's end.
        return this.recordStr.indexOf(delimiter, currentIndex);
    }
    @Override
    public String getString(int from, int end) {
        return this.recordStr.substring(from, end);
    }

    @Override
    public String getString(int from, int end, String charsetName) throws TransformException {
        // Only the already decoded string is held, so a charset other than the buffer's own cannot
        // be served; null means use that string.
        if (charsetName != null && !this.encoding.equals(charsetName)) {
            throw new TransformException("Unsupported Operation");
        }
        return this.recordStr.substring(from, end);
    }


    @Override
    public int getStartIndex() {
        return this.startIndex;
    }

    @Override
    public CharBinaryInputBuffer subBuffer(int previousIndex, int length) {
        return new CharBinaryInputBufferImpl(this, previousIndex, length);
    }

    @Override
    public int[] getLineOffsetAt(int index) {
        int line = 0;
        int lineStart = 0;
        if (this.recordStr != null) {
            for (int i = 0; i < index; i++) {
                char b = this.recordStr.charAt(i);
                if (b == '\r') {
                    line++;
                    lineStart = i + 1;
                    // The \n look-ahead applies only while it is still before index, so a \r just
                    // before index is counted on its own.
                    if (i < index - 1) {
                        if (this.recordStr.charAt(i + 1) == '\n') {
                            i++;
                            lineStart++; //skip \n after \r
                        }
                    }
                } else if (b == '\n') {
                    line++;
                    lineStart = i + 1;
                }
            }
        } else {
            for (int i = 0; i < index; i++) {
                byte b = getByteAt(i);
                if (b == '\r') {
                    line++;
                    lineStart = i + 1;
                    if (i < index - 1) {
                        if (getByteAt(i + 1) == '\n') {
                            i++;
                            lineStart++; //skip (0x0A) after (0x0D)
                        }
                    }
                }
                // After a \r\n skip, b still holds \r, so this check does not count the pair
                // twice.
                if (b == '\n') {
                    line++;
                    lineStart = i + 1;
                }
            }
        }
        int offset = index - lineStart;
        return new int[] {line, offset};
    }

    public char charAt(int index) {
        return this.recordStr.charAt(index);
    }
    public FindDelimiterResult findDelimiter(String delimiter,
            char quoteChar, char releaseChar, int fromIndex, int endIndex) {
        return findDelimiter(this.recordStr, delimiter,
            quoteChar, releaseChar, fromIndex, endIndex);
    }
    @Override
    public FindDelimiterResult findDelimiter(String delimiter,
            char quoteChar, char releaseChar, int fromIndex, int endIndex,
            String charsetName) throws TransformException {
        if (charsetName != null && !this.encoding.equals(charsetName)) {
            throw new TransformException("Unsupported Operation");
        }
        return findDelimiter(this.recordStr, delimiter,
            quoteChar, releaseChar, fromIndex, endIndex);
    }
    public static FindDelimiterResult findDelimiter(String recordStr,
            String delimiter, char quoteChar, char releaseChar,
            int fromIndex, int endIndex) {
        boolean hasQuote = false;
        int i = fromIndex;
        // '\0' turns quoting off. When the field opens with quoteChar, i jumps to the closing
        // quote, or to endIndex if there is none, so delimiters inside the quotes are ignored; the
        // search then resumes at the closing quote itself.
        if (quoteChar != '\0') {
            if (i < endIndex) {
                char cstart = recordStr.charAt(fromIndex);
                if (cstart == quoteChar) {
                    hasQuote = true;
                    for (i = fromIndex + 1; i < endIndex; i++) {
                        char cnext = recordStr.charAt(i);
                        if (cnext == quoteChar) {
                            // stop at the closing quote
                            break;
                        }
                    }
                }
            }
        }
        // The delimiter must be non-empty; only its first character is compared in the fast path.
        char firstDelimChar = delimiter.charAt(0);
        nextChar:
        for (; i < endIndex; i++) {
            char c = recordStr.charAt(i);
            // A release character escapes the character after it, so a delimiter directly after it
            // is not matched.
            if (c == releaseChar && releaseChar != '\0') {
                // skip next character
                i++;
            } else if (c == firstDelimChar) {
                // we can find the delimiter here
                // first verify the rest of the delimiter
                int delimiterLength = delimiter.length();
                if (delimiterLength > 1) {
                    // The whole delimiter must fit before endIndex; for example, "::" starting at
                    // endIndex-1 is passed over.
                    if (delimiterLength > endIndex - i) {
                        // delimiter too long for text
                        continue;
                    }
                    // Example: for delimiter "::" in "a:b::c" from 0 to 6, i=1 fails on 'b', and
                    // i=3 matches and is returned.
                    for (int j = 1; j < delimiterLength; j++) {
                        if (delimiter.charAt(j) != recordStr.charAt(i + j)) {
                            continue nextChar;
                        }
                    }
                }
                // if we are here, we have the delimiter at this index
                return new FindDelimiterResult(i, delimiter, delimiterLength);
            }
        }
        // if we are here the delimiter wasn't found
        return null;
    }
    public FindDelimiterResult findDelimiter(String[] delimiters,
            char quoteChar, char releaseChar, int fromIndex, int endIndex) {
        return findDelimiter(this.recordStr, delimiters, quoteChar, releaseChar,
            fromIndex, endIndex);
    }
    @Override
    public FindDelimiterResult findDelimiter(String[] delimiters,
            char quoteChar, char releaseChar, int fromIndex, int endIndex,
            String charsetName) throws TransformException {
        if (charsetName != null && !this.encoding.equals(charsetName)) {
            throw new TransformException("Unsupported Operation");
        }
        return findDelimiter(this.recordStr, delimiters, quoteChar, releaseChar,
            fromIndex, endIndex);
    }
    /**
     * Works like the single-delimiter search, but at each position it tries the delimiters in
     * array order and returns the first full match. At the same position earlier entries win, so
     * with {":", "::"} the input "::" yields ":".
     */
    public static FindDelimiterResult findDelimiter(String recordStr,
            String[] delimiters, char quoteChar, char releaseChar, int fromIndex,
            int endIndex) {
        boolean hasQuote = false;
        int i = fromIndex;
        if (quoteChar != '\0')  {
            if (i < endIndex)  {
                char cstart = recordStr.charAt(fromIndex);
                if (cstart == quoteChar) {
                    hasQuote = true;
                    for (i = fromIndex + 1; i < endIndex; i++)  {
                        char cnext = recordStr.charAt(i);
                        if (cnext == quoteChar)  {
                            // stop at the closing quote
                            break;
                        }
                    }
                }
            }
        }
        nextChar:
        for (; i < endIndex; i++)  {
            char c = recordStr.charAt(i);
            // Skips the escaped character and tries no delimiter at the release character itself.
            if (c == releaseChar && releaseChar != '\0')  {
                // skip next character
                i++;
                continue nextChar;
            } else  {
                nextDelimiter:
                for (int j = 0; j < delimiters.length; j++)  {
                    String delimiter = delimiters[j];
                    if (c == delimiter.charAt(0))  {
                        // we can find the delimiter here
                        // first verify the rest of the delimiter
                        int delimiterLength = delimiter.length();
                        if (delimiterLength > 1)  {
                            // A delimiter that does not fit or does not match moves on to the next
                            // delimiter at the same position, not the next position.
                            if (delimiterLength > endIndex - i)  {
                                // delimiter too long for text
                                continue nextDelimiter;
                            }
                            for (int k = 1; k < delimiterLength; k++)  {
                                if (delimiter.charAt(k) != recordStr.charAt(i + k))  {
                                    continue nextDelimiter;
                                }
                            }
                        }
                        // if we are here, we have the delimiter at this index
                        return new FindDelimiterResult(i, delimiter, delimiterLength);
                    }
                }
            }
        }
        // if we are here the delimiter wasn't found
        return null;
    }


    @Override
    public String getRest(int currentIndex) {
        // The string path uses substring, so currentIndex must lie between 0 and endIndex.
        if (this.recordStr != null) {
            return this.recordStr.substring(currentIndex, this.endIndex);
        } else {
            try {
                // Without a string, the bytes from currentIndex to endIndex are decoded; an
                // unsupported encoding is logged and an empty string is returned.
                return CharBinaryBuffer.bytesToString(bytes, currentIndex,
                    endIndex - currentIndex, this.encoding);
            } catch (UnsupportedEncodingException e) {
                log.error(e.getMessage(), e);
            }
            return "";
        }
    }
    @Override
    public boolean isNext(String str, int currentIndex) throws TransformException {
        // regionMatches returns false, rather than throwing, when the region runs past the
        // string's end.
        return this.recordStr.regionMatches(currentIndex, str, 0, str.length());
    }
    /**
     * Small demo that prints the line and offset for index 12 of a two-line text; by the trace
     * given for getLineOffsetAt it prints "1,0".
     */
    public static void cmtmain(String[] args) {
        CharBinaryInputBuffer ascii = new CharBinaryInputBufferImpl(
                ":TFH9:OG01\r\nX:TFH1:511", false, "ascii");
        int[] lineOffsetAt = ascii.getLineOffsetAt(12);
        System.out.println(lineOffsetAt[0] + "," + lineOffsetAt[1]);
    }
}
