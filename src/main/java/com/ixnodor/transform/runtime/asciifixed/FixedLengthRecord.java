/*
 * Cursor over a window [startIndex, endIndex) of a shared string that reads fixed-width fields in
 * order. It also cuts out terminator-delimited sub-records, which share the same string and keep
 * absolute indices. Width shortfalls and leftover characters are reported through the exception
 * handler. If the handler returns, reads are clamped to the window.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

public class FixedLengthRecord {
    /**
     * currentIndex is the next unread character and previousIndex is the start of the last piece
     * read, which is used for error positions. All of them are absolute indices into recordStr.
     */
    int currentIndex = 0;
    int previousIndex = 0;
    int startIndex = 0;
    int endIndex;
    /**
     * Index of the last field read, or -1 before any field.
     */
    int currentFieldIndex = -1;
    String recordStr;
    /**
     * When set, getString at the end of the window returns an empty string instead of reporting a
     * shortfall, so delimited records may omit their final fields.
     */
    boolean isTrailingFieldsSupported;

    private ExceptionHandler exceptionHandler;

    public FixedLengthRecord(String recordStr, ExceptionHandler exceptionHandler) {
        this(recordStr, 0, recordStr.length(),exceptionHandler);
    }

    public FixedLengthRecord(String recordStr, int startIndex, int length, ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        this.recordStr = recordStr;
        this.startIndex = startIndex;
        currentIndex = startIndex;
        previousIndex = startIndex;
        endIndex = startIndex + length;
    }

    /**
     * For example, "AB|CD" at index 0 with "|" returns a record over "AB" and moves the cursor to
     * 3. If the delimiter is absent or runs past the window end, the rest of the window is
     * returned and the cursor moves to the end.
     */
    public FixedLengthRecord getDelimitedRecord(String delimiter) throws TransformException {
        this.previousIndex = this.currentIndex;
        boolean foundMatch = true;
        int matchIndex = recordStr.indexOf(delimiter, currentIndex);
        if ( matchIndex == -1 || matchIndex + delimiter.length() > endIndex ) {
            foundMatch = false;
            matchIndex = endIndex;
        }
        int length = matchIndex - currentIndex;
        FixedLengthRecord toRet = new FixedLengthRecord(recordStr, previousIndex, length, exceptionHandler);
        currentIndex += length + (foundMatch ? delimiter.length() : 0);
        return toRet;
    }

    void resetFields() {
        currentFieldIndex = -1;
    }

    public boolean isEmpty() {
        return currentIndex == endIndex;
    }

    public int getCurrentFieldIndex() {
        return currentFieldIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }

    public void setTrailingField(boolean isTrailingFieldsSupported) {
        this.isTrailingFieldsSupported = isTrailingFieldsSupported;
    }

    public boolean isTrailingField() {
        return isTrailingFieldsSupported;
    }

    /**
     * If the handler returns after a shortfall, the read is clamped: asking for 5 characters with
     * 3 left yields those 3.
     */
    public String getString(int length) throws TransformException {
        currentFieldIndex++;
        if ( isTrailingField() && currentIndex == endIndex )
            return "";
        assertRemaining(length);
        previousIndex = currentIndex;
        currentIndex = Math.min(endIndex, currentIndex + length);
        return recordStr.substring(previousIndex, currentIndex);
    }

    public String getTrimmedString(int length) throws TransformException {
        return trimSpaces(getString(length));
    }

    /**
     * Unlike getString, a skip does not advance the field counter.
     */
    public void skip(int length) throws TransformException {
        assertRemaining(length);
        previousIndex = currentIndex;
        currentIndex += length;
        currentIndex = Math.min(endIndex, currentIndex);
    }
    /**
     * Strips only space characters, not tabs, and returns the same instance when nothing is
     * trimmed. For example, "  ab " gives "ab".
     */
    public static String trimSpaces(String value) {
        int len = value.length();
        int st = 0;
        while ((st < len) && (value.charAt(st) == ' ')) {
            st++;
        }
        while ((st < len) && (value.charAt(len - 1) == ' ')) {
            len--;
        }
        return ( (st > 0) || (len < value.length()) ) ? value.substring(st, len) : value;
    }

    public int getRemaining() {
        return endIndex - currentIndex;
    }

    private void assertRemaining(int size) throws TransformException {
        if ( endIndex - currentIndex < size ) {
            onError(ASCIIFixedResource.createASCIIFixedParseExceptionFormatted("ASCFIX103", size, endIndex - currentIndex));
        }

    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
    private void onError(ASCIIFixedParseException ex) throws TransformException {
        getExceptionHandler().onException(ex);
    }

    public void assertCompleted() throws TransformException {
        if ( currentIndex < endIndex ) {
            onError(ASCIIFixedResource.createASCIIFixedParseExceptionFormatted("ASCFIX104"));
        }
    }

    /**
     * used for error messages.
     */
    public int[] getLineOffsetAt(int index) {
        // Scans from the start of the whole string and counts "\r\n" as one break. Both line and
        // offset start at zero.
        int line = 0;
        int lineStart = 0;
        char b;
        for (int i = 0; i < index; i++) {
            b = recordStr.charAt(i);
            if ( b == '\r' ) {
                line++;
                lineStart = i;
                if ( i < index - 1 && recordStr.charAt(i + 1) == '\n' ) {
                    i++;
                    lineStart++;
                }
            }
            if ( b == '\n' ) {
                line++;
                lineStart = i;
            }
        }
        int offset = index - lineStart;
        return new int[] { line, offset };
    }

}
