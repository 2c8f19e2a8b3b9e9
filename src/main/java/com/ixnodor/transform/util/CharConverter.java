/*
 * Turns Java strings and chars into escaped literal text and parses such text back into plain
 * chars. The three shared CharConverterImpl instances differ only in two flags. unicodeEscape
 * picks a backslash-u or an octal form for control characters. nonASCIIEscape decides whether
 * chars at or above 0x7F, and control chars with no named escape, get numeric escapes at all.
 * toLiteral(String) passes ASCII letters and digits through and sends every other char to
 * toLiteral(char). parseLiteral walks the text once, decoding named, backslash-u, \#x and octal
 * escapes, and can re-escape each decoded char through toLiteral(char).
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.IllegalValueException;

/**
 * {@code CharConverter} converts character sequences to displayable, printable Java escape
 * sequences.
 */
public interface CharConverter {

    /**
     * Control characters without a named escape become backslash-u escapes. nonASCIIEscape keeps
     * its field default of true, so chars from 0x7F up are escaped too.
     */
    public static final CharConverter UNICODE_ESCAPE = new CharConverterImpl(true);
    /**
     * Same as UNICODE_ESCAPE, except that control characters without a named escape become
     * three-digit octal escapes, e.g. char 1 gives \001.
     */
    public static final CharConverter NO_UNICODE_ESCAPE = new CharConverterImpl(false);
    /**
     * With both flags off, only the named escapes (backspace, tab, newline, form feed, carriage
     * return, both quotes, backslash) are produced; non-ASCII and other control chars are returned
     * as they are.
     */
    public static final CharConverter STANDARD_ESCAPE = new CharConverterImpl(false, 
                                                                                     false);

    static class CharConverterImpl implements CharConverter {
        /**
         * Leaves nonASCIIEscape at its initializer value true, because field initializers run
         * before the constructor body.
         */
        private CharConverterImpl(final boolean unicodeEscape) {
            this.unicodeEscape = unicodeEscape;
        }
        private CharConverterImpl(final boolean unicodeEscape, final boolean nonASCIIEscape) {
            this.unicodeEscape = unicodeEscape;
            this.nonASCIIEscape = nonASCIIEscape;
        }

        /**
         * Gives unicodeEscape false and nonASCIIEscape true, the same flags as NO_UNICODE_ESCAPE.
         */
        private CharConverterImpl() {
        }
        boolean unicodeEscape;
        boolean nonASCIIEscape = true;

        public boolean isUnicodeEscape() {
            return unicodeEscape;
        }

        /**
         * Changes the instance in place, so calling this on one of the shared constants alters the
         * output for every caller that uses that constant.
         */
        public void setUnicodeEscape(final boolean unicodeEscape) {
            this.unicodeEscape = unicodeEscape;
        }

        /**
         * Convert a java string to a string suitable for reconstructing the original java
         * string. For example newline characters are converted to escaped format so that
         * they can be represented in a single line (common in CSV format).
         * @param javaString
         * @return
         * @throws IllegalArgumentException if the specified string is <code>null</code>.
         */
        public String toLiteral(final String javaString)
            throws IllegalArgumentException {
            if (javaString == null) {
                throw new IllegalArgumentException("Null value not allowed");
            }
            // A string made only of ASCII letters and digits, including the empty string, is
            // returned as the same object without copying.
            if (hasNonLiteral(javaString)) {
                StringBuffer toRet = new StringBuffer();
                for (int i = 0; i < javaString.length(); i++) {
                    char c = javaString.charAt(i);
                    // Only ASCII letters and digits are copied directly; every other char goes
                    // through toLiteral(char), which leaves spaces and punctuation other than
                    // quotes and backslash unchanged, so "a b\n" becomes a b followed by a
                    // backslash and n.
                    if (!isLetterOrDigit(c)) {
                        toRet.append(toLiteral(c));
                    } else {
                        toRet.append(c);
                    }
                }
                return toRet.toString();
            } else {
                return javaString;
            }
        }

        private boolean hasNonLiteral(String javaString) {
            for (int i = 0; i < javaString.length(); i++) {
                char c = javaString.charAt(i);
                if (!isASCIILetterOrDigit(c)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isASCIILetterOrDigit(final char c) {
            return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || (c >= '0' && c <= '9');
        }

        /**
         * True as soon as any char is below 0x20 (space) or above 0x7F; an empty string gives
         * false. Unlike toLiteral(char), this test does not count 0x7F itself.
         */
        public boolean hasNonASCII(String javaString)
            throws IllegalArgumentException {
            for (int i = 0; i < javaString.length(); i++) {
                char c = javaString.charAt(i);
                if (c < 0x20 || c > 0x7F) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Converts a char into it's Java escape sequence. Non-ASCII and control
         * characters are converted to unicode or octal escapes.
         * @param val
         * @return A escape sequence. e.g. A newline character (&#92;n) is converted to
         *         the two character sequence &#92;n.
         */
        public String toLiteral(final char val) {
            String s = String.valueOf(val);
            // Escape non-ASCII characters
            if (val >= 0x7F && nonASCIIEscape) {
                return "\\u" + padZero(Integer.toString(val, 16), 4) + "";
            }
            switch (val) {
                case '\b': {
                    s = "\\b";
                    break;
                }
                case '\t': {
                    s = "\\t";
                    break;
                }
                case '\n': {
                    s = "\\n";
                    break;
                }
                case '\f': {
                    s = "\\f";
                    break;
                }
                case '\r': {
                    s = "\\r";
                    break;
                }
                case '\"': {
                    s = "\\\"";
                    break;
                }
                case '\'': {
                    s = "\\\'";
                    break;
                }
                case '\\': {
                    s = "\\\\";
                    break;
                }
                default:
                    // Only control chars without a named escape reach here, and with
                    // nonASCIIEscape off they stay raw. Example: 0x1B is 27 decimal, so it gives
                    // backslash-u 001b in unicode mode or \033 in octal mode.
                    if (val < 0x20 && nonASCIIEscape) {
                        if (unicodeEscape) {
                            return "\\u" + padZero(Integer.toString(val, 16), 4) + "";
                        } else {
                            return "\\" + padZero(Integer.toString(val, 8), 3);
                        }
                    }
            }
            // s is still the one-char string for anything the switch did not rewrite.
            return s;
        }

        /**
         * Parse a literal string into a java string. Reverse of
         * {@link #toLiteral(String)}.
         * @param escapedString
         * @return
         * @throws IllegalValueException
         */
        public String parseLiteral(String escapedString)
            throws IllegalValueException {
            return parseLiteral(escapedString, false);
        }

        public String parseLiteral(String escapedString, boolean toLiteral)
            throws IllegalValueException {
            // Null yields an empty string rather than an exception.
            if (escapedString == null) {
                return "";
            }
            StringBuffer toRet = new StringBuffer();
            // Escape cases advance i so that it ends on the last char they consumed; the loop's
            // own i++ then moves past the escape.
            for (int i = 0; i < escapedString.length(); i++) {
                char c = escapedString.charAt(i);
                if (c == '\\') {
                    // A backslash as the final char has nothing left to escape.
                    if (i == escapedString.length() - 1) {
                        throw new IllegalValueException(
                            "Incomplete escape sequence (\\) in literal " + escapedString);
                    }
                    i++;
                    char firstChar = escapedString.charAt(i);
                    switch (firstChar) {
                        case 'b': {
                            c = '\b';
                            break;
                        }
                        case 'f': {
                            c = '\f';
                            break;
                        }
                        case 'n': {
                            c = '\n';
                            break;
                        }
                        case 'r': {
                            c = '\r';
                            break;
                        }
                        case 't': {
                            c = '\t';
                            break;
                        }
                        case '\"': {
                            c = '\"';
                            break;
                        }
                        case '\'': {
                            c = '\'';
                            break;
                        }
                        case '\\': {
                            c = '\\';
                            break;
                        }
                        // Accepts #, x and then one or two hex digits. For example, \#x41 gives
                        // char 0x41, while \#x4g gives char 4 followed by a plain g.
                        case '#': {
                            try {
                                // i indexes the #, so i <= length - 3 guarantees that an x and at
                                // least one digit follow it.
                                if (i > escapedString.length() - 3) {
                                    throw new IllegalValueException(
                                        "Illegal escape sequence (\\x) in "
                                            + escapedString);
                                }
                                // If this is a #x sequence, we have up to two hex digits
                                // after that.
                                i++;
                                char hexChar = escapedString.charAt(i);
                                if (hexChar != 'x') {
                                    throw new IllegalValueException(
                                        "Illegal escape sequence for delimiter "
                                            + escapedString);
                                }
                                int value = 0;
                                i++;
                                char hexDigit = escapedString.charAt(i);
                                // A zero char stands for the end of input; zero is not a hex
                                // digit, so a final digit is read on its own.
                                char laterHexDigit = (i == escapedString.length() - 1) ? 0
                                    : escapedString.charAt(i + 1);
                                // Use two hex digits if available, otherwise one
                                if (isHexDigit(laterHexDigit)) {
                                    i++;
                                    value = getHexValue(hexDigit) * 16
                                        + getHexValue(laterHexDigit);
                                } else {
                                    value = getHexValue(hexDigit);
                                }
                                c = (char) value;
                            } catch (IllegalValueException e) {
                                throw new IllegalValueException(
                                    "Unrecognized escape sequence (\\#x) in "
                                        + escapedString);
                            }
                            break;
                        }
                        case 'u': {
                            // i indexes the u, so i + 4 must be a valid index for four hex digits
                            // to follow.
                            if ((i + 4) >= escapedString.length()) {
                                throw new IllegalValueException(
                                    "Illegal unicode escape sequence in " + escapedString);
                            }
                            char c1 = escapedString.charAt(++i);
                            char c2 = escapedString.charAt(++i);
                            char c3 = escapedString.charAt(++i);
                            char c4 = escapedString.charAt(++i);
                            if (!isHexDigit(c1) | !isHexDigit(c2) | !isHexDigit(c3)
                                | !isHexDigit(c4)) {
                                throw new IllegalValueException(
                                    "Illegal unicode escape sequence in " + escapedString);
                            }
                            // Weights the four digits from the most significant down. For example,
                            // 00e9 gives 0*4096 + 0*256 + 14*16 + 9 = 233.
                            c = (char) (getHexValue(c1) * 0x1000 + getHexValue(c2)
                                * 0x0100 + getHexValue(c3) * 0x010 + getHexValue(c4)
                                * 0x001);
                            break;
                        }
                        default:
                            // The scan starts at firstChar itself, so it counts toward the three
                            // digits, and a following non-octal char ends the sequence early.
                            if (firstChar >= '0' && firstChar <= '7') {
                                // Octal character
                                // Collect up to 3 following octal digits. Shorter
                                // sequences
                                // are also allowed
                                int j = i;
                                while (j < i + 3 && j < escapedString.length()) {
                                    char nChar = escapedString.charAt(j);
                                    if (nChar < '0' || nChar > '7') {
                                        // break out of here
                                        break;
                                    }
                                    j++;
                                }
                                // Example: in \101x the digits 101 give 65, and i is set to j - 1
                                // so the loop resumes at x. Three digits can reach 0777 = 511,
                                // which still fits a char.
                                String octalSequence = escapedString.substring(i, j);
                                c = (char) Integer.parseInt(octalSequence, 8);
                                i = j - 1;
                                break;
                            } else {
                                throw new IllegalValueException(
                                    "Unrecognized escape sequence '\\" + firstChar
                                        + "' in " + escapedString);
                            }
                    }
                }
                // With toLiteral set, both decoded and plain chars are re-escaped through this
                // converter's toLiteral(char), so different input forms come out in one style. For
                // example, octal 101 and backslash-u 0041 both end as A.
                if (toLiteral) {
                    toRet.append(toLiteral(c));
                } else {
                    toRet.append(c);
                }
            }
            return toRet.toString();
        }

        /**
         * Left-pads with zeros up to maxLength and returns longer strings unchanged. Callers stay
         * within the width, because a char fits in four hex digits and values below 0x20 fit in
         * two octal digits.
         */
        private static String padZero(String str, final int maxLength) {
            while (str.length() < maxLength) {
                str = "0" + str;
            }
            return str;
        }

        /**
         * The range check limits Character.isLetterOrDigit to ASCII, so toLiteral(String) still
         * escapes non-ASCII letters such as accented ones.
         */
        private static boolean isLetterOrDigit(final char c) {
            if (c >= 0x20 && c <= 0x7F && (Character.isLetterOrDigit(c))) {
                return true;
            }
            return false;
        }

        private static boolean isHexDigit(final char c) {
            if ((c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')
                || (c >= '0' && c <= '9')) {
                return true;
            }
            return false;
        }

        /**
         * Throws for any non-hex char. The \#x path relies on this to reject a bad first digit,
         * while the unicode path checks isHexDigit beforehand.
         */
        private static int getHexValue(final char c)
            throws IllegalValueException {
            if (c >= 'A' && c <= 'F') {
                return c - 'A' + 10;
            }
            if (c >= 'a' && c <= 'f') {
                return c - 'a' + 10;
            }
            if (c >= '0' && c <= '9') {
                return c - '0';
            }
            throw new IllegalValueException("Unexpected hex char " + (int) c);
        }
    }

    /**
     * Convert a java string to a string suitable for reconstructing the original java
     * string. For example newline characters are converted to escaped format so that they
     * can be represented in a single line (common in CSV format).
     * @param javaString
     * @return
     * @throws IllegalArgumentException if the specified string is <code>null</code>.
     */
    public String toLiteral(final String javaString)
        throws IllegalArgumentException;

    /**
     * Escapes one char according to the converter's flags; a char needing no escape comes back as
     * a one-char string.
     */
    public abstract String toLiteral(final char val);

    /**
     * Equivalent to parseLiteral(escapedString, false), which decodes escapes to plain chars.
     */
    public abstract String parseLiteral(String escapedString)
        throws IllegalValueException;

    /**
     * When toLiteral is true, the decoded result is re-escaped char by char. Throws
     * IllegalValueException for a trailing backslash or an unknown or malformed escape.
     */
    public abstract String parseLiteral(String escapedString, boolean toLiteral)
        throws IllegalValueException;
}
