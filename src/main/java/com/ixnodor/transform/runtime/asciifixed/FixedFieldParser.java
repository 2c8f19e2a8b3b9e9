/*
 * Static helpers convert fixed-width field text into booleans and numbers, and booleans back into
 * text. Numeric fields are either handed to Parsing as written or, when the decimal point is
 * implied, length-checked, given a '.' between the integer and decimal digits, and then parsed.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;

import java.math.BigDecimal;

public class FixedFieldParser {
    /**
     * Values are compared exactly, with no trimming or case folding. An empty value raises
     * ASCFIX102; any other non-matching value raises ASCFIX101.
     */
    public static boolean parseBoolean(String value, String trueValue, String falseValue) throws TransformException {
        if ( value.length() > 0 ) {
            if ( value.equals(trueValue) ) {
                return true;
            }
            else if ( value.equals(falseValue) ) {
                return false;
            }
            else {
                throw ASCIIFixedResource.createASCIIFixedParseExceptionFormatted("ASCFIX101",value);
            }
        }
        else {
            throw ASCIIFixedResource.createASCIIFixedParseExceptionFormatted("ASCFIX102");
        }
    }


    /**
     * The width argument is not used.
     */
    public static float parseFloat(String value, int width) throws TransformException {
        return Parsing.parseFloat(value);
    }

    public static double parseDouble(String value, int width) throws TransformException {
        return Parsing.parseDouble(value);
    }

    public static BigDecimal parseBigDecimal(String value, int width) throws TransformException {
        return Parsing.parseBigDecimal(value);
    }

    /**
     * When decimalImplied is false the text must carry its own point, and both digit counts are
     * ignored.
     */
    public static float parseFloat(String value, int numberDigits, int decimalDigits, boolean decimalImplied) throws TransformException {
        if ( !decimalImplied )
            return Parsing.parseFloat(value);
        else
            return (float) parseImpliedDouble(value, numberDigits, decimalDigits);
    }

    public static double parseDouble(String value, int numberDigits, int decimalDigits, boolean decimalImplied) throws TransformException {
        if ( !decimalImplied )
            return Parsing.parseDouble(value);
        else
            return parseImpliedDouble(value, numberDigits, decimalDigits);
    }

    /**
     * Float and double share this path; the float overload narrows its result.
     */
    public static double parseImpliedDouble(String value, int numberDigits, int decimalDigits) throws TransformException {
        // The check runs first because a value shorter than decimalDigits would make the integer
        // count negative below and fail inside getChars rather than with SRT127.
        checkImpliedLength(value, decimalDigits, DesignerType.DESIGNER_DOUBLE_TYPE);
        return Parsing.parseDouble(parseImpliedDecimal(value, numberDigits, decimalDigits));
    }

    /**
     * A value shorter than its implied decimals has no place for the point and raises SRT127, as
     * any other malformed number does.
     */
    private static void checkImpliedLength(String value, int decimalDigits, DesignerType type) throws TransformException {
        if ( value.length() < decimalDigits ) {
            throw FieldParsingException.createFieldParsingExceptionFormattedWithValue("SRT127", new Object[] { value, type }, value);
        }
    }

    /**
     * Example: "12345" with 3 integer and 2 decimal digits gives "123.45".
     */
    private static String parseImpliedDecimal(String value, int numberDigits, int decimalDigits) {
        int totalLength = value.length();
        // Clamping keeps the integer and decimal digits within the value: 5 integer digits on
        // "12345" with 2 decimals becomes 3, still giving "123.45".
        numberDigits = Math.min(numberDigits, totalLength - decimalDigits);
        char[] data = new char[totalLength + 1];
        value.getChars(0, numberDigits, data, 0);
        // With zero decimal digits the count equals the length, so no point is written and the
        // text is copied unchanged.
        if ( numberDigits < totalLength ) {
            data[numberDigits] = '.';
            value.getChars(numberDigits, numberDigits + decimalDigits, data, numberDigits + 1);
        }
        // The array has room for the value plus a point; slots left unfilled hold '\0', which trim
        // removes along with any spaces at the edges.
        return new String(data).trim();
    }

    /**
     * Same implied-decimal path as parseImpliedDouble, with SRT127 reporting the BigDecimal type
     * instead.
     */
    public static BigDecimal parseBigDecimal(String value, int numberDigits, int decimalDigits, boolean decimalImplied) throws TransformException {
        if ( !decimalImplied ) {
            return Parsing.parseBigDecimal(value);
        }
        else {
            checkImpliedLength(value, decimalDigits, DesignerType.DESIGNER_BIG_DECIMAL_TYPE);
            return Parsing.parseBigDecimal(parseImpliedDecimal(value, numberDigits, decimalDigits));
        }
    }

    /**
     * Inverse of parseBoolean, returning the configured text for each value.
     */
    public static String formatBoolean(boolean value, String trueValue, String falseValue) throws TransformException {
        return value ? trueValue : falseValue;
    }

    /**
     * Entry n holds 10^n for n from 0 to 18, the largest power of ten that fits in a long.
     */
    public static long[] PowersOf10 = new long[] {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L,
            100000000000000L, 1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L};
}
