/*
 * Static checks shared by reading and writing. Each takes a SwiftFieldProcessingContext and
 * reports any fault through it with a message id and arguments, leaving the decision to stop to
 * the context. The caller works out beforehand whether the value has characters outside its set
 * and passes that in as a flag; the helper itself only measures length, commas and lines. Because
 * the context may return after reporting, later steps either sit behind else branches or keep
 * checking, so a multi-line value can produce several reports.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

/**
 * The format checks of one subfield value once the tokenizer has cut it out: character set,
 * length, empty values, the decimal comma, and the line rules of multi-line values. Each fault is
 * reported through the processing context, which decides whether parsing goes on.
 */
public class SwiftFieldValidationHelper {

    /**
     * This is the line separator for multi-line values; a bare LF does not split lines.
     */
    private static final String CRLF = "\r\n";

    /**
     * Only static methods; no instances.
     */
    private SwiftFieldValidationHelper() {
    }

    /**
     * Values of the letter, digit and text sets must hold at least one character. Space, sign,
     * literal and separator sets may be empty.
     */
    public static boolean shouldDisallowEmptyField(CharSet charSet) {
        // Example: a charSetSpace value may be empty, while any other set, such as charSetX, asks
        // the caller to refuse an empty value.
        return !(charSet == CharSet.charSetSpace || charSet == CharSet.charSetSign
                 || charSet == CharSet.charSetLiteral || charSet == CharSet.charSetSeparator);
    }

    /**
     * An empty value is reported only when empty values are refused; otherwise a value with
     * characters outside the set is reported, then one whose length breaks size: longer than size,
     * or, with exact, of any other length than size.
     */
    public static void checkFieldValue(SwiftFieldProcessingContext pcxt, CharSet charSet, int size, boolean exact,
                                       boolean charSetError, boolean firstCharError, DataObject fieldObject,
                                       String subFieldName, String subFieldValue, boolean disallowEmptyField)
    throws SwiftException {
        // The format text for messages is built once from the set, size and exact flag, before any
        // check.
        String format = charSet.getFormat(size, exact);
        int length = subFieldValue.length();
        // An empty value returns here whether or not it is reported, so it never reaches the
        // length check. Otherwise, with exact true and size 3, an empty value would also break the
        // length rule.
        if (length == 0) {
            if (disallowEmptyField) {
                pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT301",
                                             new Object[]{subFieldName, format});
            }
            return;
        }
        // A character set fault takes precedence and suppresses the length check, and
        // firstCharError selects SWT303A. Example: with size 3 and exact false, "ABCD" in the set
        // has length 4 > 3 and reports SWT304; with exact true, "AB" also reports SWT304.
        if (charSetError) {
            pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, firstCharError ? "SWT303A" : "SWT303",
                                         new Object[]{subFieldName, subFieldValue, format});
        } else if (length > size || (exact && length != size)) {
            pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT304",
                                         new Object[]{subFieldName, subFieldValue, format});
        }
    }

    /**
     * A decimal value holds a single comma.
     */
    public static void checkDoubleComma(SwiftFieldProcessingContext pcxt, CharSet charSet, int size, boolean exact,
                                        DataObject fieldObject, String subFieldName, String subFieldValue)
    throws SwiftException {
        // Only a second comma matters: "1,2,3" finds another comma after index 1 and reports
        // SWT305, while "12,5" and "125" pass. The set, size and exact flag only shape the
        // message.
        int comma = subFieldValue.indexOf(',');
        if (comma != -1 && subFieldValue.indexOf(',', comma + 1) != -1) {
            pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT305",
                                         new Object[]{subFieldName, subFieldValue, charSet.getFormat(size, exact)});
        }
    }

    /**
     * The value's lines are split at CRLF. It may hold at most nLines lines of at most maxSize
     * characters of the set; with disallowEmptyLines no line may be empty, and with verifyLineStart
     * no line after the first may begin with ':' or '-', which would read as a new field or the end
     * of the text block.
     */
    public static void checkMultiLineFieldValue(SwiftFieldProcessingContext pcxt, CharSet charSet, String subFieldValue,
                                                int nLines, int maxSize, boolean charSetError, DataObject fieldObject,
                                                String subFieldName, boolean disallowEmptyLines, boolean verifyLineStart)
    throws SwiftException {
        String format = charSet.getLinesFormat(nLines, maxSize);
        // Unlike checkFieldValue, a set fault here does not stop the checks. The line count and
        // per-line rules run as well, so one value can produce several reports.
        if (charSetError) {
            pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT303",
                                         new Object[]{subFieldName, subFieldValue, format});
        }
        // The -1 limit keeps trailing empty strings, so a value ending in CRLF counts one more,
        // empty, line; "A\r\nB\r\n" splits into "A", "B" and "", three lines.
        String[] lines = subFieldValue.split(CRLF, -1);
        // Too many lines is reported once, and each line is still checked afterwards.
        if (lines.length > nLines) {
            pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT302",
                                         new Object[]{subFieldName, format});
        }
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Line numbers in messages start at 1.
            Object[] args = new Object[]{subFieldName, new Integer(i + 1), format};
            // The per-line rules are exclusive in this order: empty, too long, bad start. An
            // overlong line starting with ':' therefore reports only SWT306.
            if (line.length() == 0) {
                if (disallowEmptyLines) {
                    pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT307", args);
                }
            } else if (line.length() > maxSize && maxSize > 0) {
                // A maxSize of zero or less turns the length check off.
                pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT306", args);
            } else if (verifyLineStart && i > 0 && (line.charAt(0) == ':' || line.charAt(0) == '-')) {
                // The line at index 0 is never checked for its start.
                pcxt.throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT308", args);
            }
        }
    }
}
