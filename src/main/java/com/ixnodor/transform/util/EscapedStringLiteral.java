package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.IllegalValueException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Static helpers converting between escaped literals and plain strings through CharConverter. The
 * parsing methods expect the surrounding delimiters already removed.
 */
public class EscapedStringLiteral {

    /**
     * Converts an escaped string literal to normal java string
     *
     * @param escapedString The string to convert. Note that the before passing
     * this string the delimiters (Eg double quotes) must be removed.
     * @return The converted string
     * @throws IllegalValueException If the string cannot be parsed
     */
    public static String toJavaString(String escapedString) throws IllegalValueException {
        return escapedStringToJavaString(escapedString);
    }

    /**
     * Converts an escaped string literal to normal java string. This methods
     * is similar to {@link #toJavaString} but will throw IllegalArgumentException
     * instead of the checked IllegalValueException
     *
     * @param escapedString The string to convert. Note that the before passing
     * this string the delimiters (Eg double quotes) must be removed.
     * @return The converted string
     * @throws IllegalArgumentException If the string cannot be parsed
     */
    public static String toJavaStringUnChecked(String escapedString) throws IllegalArgumentException {
        try {
            return escapedStringToJavaString(escapedString);
        } catch (IllegalValueException e) {
            // Only the message is carried over; the original exception is not attached as the
            // cause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Converts an escaped string literal to normal java string
     *
     * @param escapedString The string to convert. Note that the before passing
     * this string the delimiters (Eg double quotes) must be removed.
     * @return The converted string
     * @throws IllegalValueException If the string cannot be parsed
     */
    private static String escapedStringToJavaString(String escapedString) throws IllegalValueException {
        // Parsing here always uses the unicode-escape converter.
        return CharConverter.UNICODE_ESCAPE.parseLiteral(escapedString);
    }

    /**
     * Converts a normal java string to a literal java string.
     *
     * @param escapedString The string to convert. Note that the before passing
     * this string the delimiters (Eg double quotes) must not be added.
     * @param useUnicodeEscape If true, unicode escape will be considered during
     * converting to literal
     * @return The converted string suitable for printing
     * @throws IllegalArgumentException If the string cannot be parsed
     */
    public static String toStringLiteral(String escapedString, boolean useUnicodeEscape) throws IllegalArgumentException {
        // The flag only selects which CharConverter does the work.
        return toStringLiteral(escapedString,
                useUnicodeEscape ? CharConverter.UNICODE_ESCAPE : CharConverter.NO_UNICODE_ESCAPE);
    }

    public static String toStringLiteral(String escapedString, CharConverter charConverter) throws IllegalArgumentException {
        try {
            // Passes true as the second argument of parseLiteral; toString passes false. Both wrap
            // IllegalValueException in IllegalArgumentException.
            return charConverter.parseLiteral(escapedString, true);
        } catch (IllegalValueException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * Like toStringLiteral with unicode escapes, but passes false as the second argument of
     * parseLiteral.
     */
    public static String toString(String escapedString) throws IllegalArgumentException {
        try {
            CharConverter charConverter = CharConverter.UNICODE_ESCAPE;
            return charConverter.parseLiteral(escapedString, false);
        } catch (IllegalValueException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Goes the other way from the parsing methods: from a plain string to its literal form,
     * through CharConverter.toLiteral.
     */
    public static String javaStringtoStringLiteral(String javaString, boolean useUnicodeEscape) throws IllegalArgumentException {
        CharConverter charConverter = getCharConverter(useUnicodeEscape);
        return charConverter.toLiteral(javaString);
    }

    public static String convertToLiteral(char val, boolean useUnicodeEscape) {
        CharConverter charConverter = getCharConverter(useUnicodeEscape);
        return charConverter.toLiteral(val);
    }

    private static CharConverter getCharConverter(boolean useUnicodeEscape) {
        CharConverter charConverter = useUnicodeEscape ? CharConverter.UNICODE_ESCAPE
                : CharConverter.NO_UNICODE_ESCAPE;
        return charConverter;
    }

    // Main method
    public static void cmtmain(String[] args) throws Exception {
        char c = ']';
        System.out.println((int) c);
        System.out.println(c);

        System.out.println(toStringLiteral("\\#x3A", true));
    }

    // For testing
    private static void testIn() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line = null;
        while ((line = reader.readLine()) != null) {
            try {
                System.out.println("Literal:" + toStringLiteral(line, true));
                System.out.println("Java   :" + toJavaString(line));
            } catch (IllegalValueException e) {
                System.out.println(e.getMessage());
            }
        }
    }

}
