/*
 * Parses text fields into boolean, integer, floating-point, BigDecimal and ScaledDecimal values,
 * handling a separate sign character before the digits are parsed. Each numeric path asks
 * Formatter whether a sign indicator applies, reads the sign with isNegative on the unmodified
 * text, strips it with removeSign, turns a custom decimal separator into a dot with fixDecimal,
 * and checks where the point sits against the declared integer and decimal digit counts. It then
 * hands the remaining text to Parsing and negates the result through the matching applySign
 * overload. When the separator is IMPLIED_DECIMAL the text holds only digits, and the
 * parseImplied* helpers insert the point from the digit counts. Format failures are thrown as
 * parse exceptions built by UniversalResource from a message key, with toFormat or
 * getDecimalFormat describing the expected layout.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.Formatter;
import com.ixnodor.transform.runtime.formula.TextFunctions;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * UniversalFieldParser is used to parse each of universal primitive types.
 * If a number has a separate sign, for example -231 or 344+, the separate
 * sign is removed first and then applied to the result of parsing.
 */
public class UniversalFieldParser {

    /**
     * Sentinel passed as decimalDigit meaning the text carries no separator character; the point
     * position is then derived from the digit counts by the parseImplied* helpers, and error texts
     * get the "(implied decimal)" suffix.
     */
    public final static char IMPLIED_DECIMAL = (char)0;


    /**
     * All methods are static and keep no state between calls, so an instance carries nothing.
     */
    public UniversalFieldParser() {
    }

    /**
     * Maps the text to true or false by exact, case-sensitive comparison with the two configured
     * spellings. The true spelling is checked first, so if both spellings are equal the result is
     * true.
     */
    public static boolean parseBoolean(String fieldValue, String trueValue, String falseValue)
                                       throws TransformException {
        if (fieldValue.length() > 0) {
            if (fieldValue.equals(trueValue)) {
                return true;
            }
            if (fieldValue.equals(falseValue)) {
                return false;
            }
            // Non-empty text that matches neither spelling, e.g. "Y " against "Y" and "N", is
            // rejected with UNV111, and the exception carries the rejected value.
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV111",
                                                                                    new Object[] { fieldValue }
                                                                                    ,
                                                                                    fieldValue);
        } else {
            // Empty text is rejected with UNV112 before any comparison is made.
            throw UniversalResource.createUniversalParseExceptionFormatted("UNV112");
        }

    }

    /**
     * Parse big integer
     *
     * @param fieldValue
     * @param sign value of sign indicator, one of the sign constants of Formatter
     */
    public static BigInteger parseBigInteger(String fieldValue, int sign) throws TransformException {
        boolean isNegative = false;
        // The sign is read from the text before removeSign strips it; reversing the two calls
        // would test a digit instead of the sign character. With a separate trailing sign, "231-"
        // gives isNegative true and the digits "231", which applySign turns into -231.
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        // For the separate sign kinds Parsing sees only unsigned digits. With SIGN_MANDATORY the
        // sign stays in the text and isNegative is false, so the text reaches Parsing with its
        // sign and applySign changes nothing.
        return applySign(Parsing.parseBigInteger(fieldValue), isNegative);
    }

    /**
     * Same sign steps as parseBigInteger, with a long result from Parsing.parseLong.
     */
    public static long parseLong(String fieldValue, int sign) throws TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        return applySign(Parsing.parseLong(fieldValue), isNegative);
    }

    /**
     * Same sign steps as parseBigInteger, with an int result from Parsing.parseInt.
     */
    public static int parseInteger(String fieldValue, int sign) throws TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        return applySign(Parsing.parseInt(fieldValue), isNegative);
    }

    /**
     * Converts value to fix version of decimal abbreviation - dot.
     */
    private static String fixDecimal(String fieldValue, char decimalDigit) throws TransformException {
        // With a non-dot separator, a literal dot in the text is refused with UNV113 so that it
        // cannot be taken for the point once the separator is replaced. With ',', "12,50" becomes
        // "12.50", while "1.234,50" is rejected.
        if (decimalDigit != '.') {
            if (fieldValue.indexOf('.') != -1) {
                throw UniversalResource.createUniversalParseExceptionFormatted("UNV113");
            }
            fieldValue = fieldValue.replace(decimalDigit, '.');
        }
        // A dot separator leaves the text unchanged.
        return fieldValue;
    }

    /**
     * Free-format parse: strips a separate sign, normalizes the separator and parses, with no
     * check on where the point sits or how many digits surround it.
     */
    public static float parseFloat(String fieldValue, char decimalDigit, int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        fieldValue = fixDecimal(fieldValue, decimalDigit);
        return applySign(Parsing.parseFloat(fieldValue), isNegative);
    }

    /**
     * Same steps as the free-format float parser, at double precision; e.g. "3,25" with ',' and no
     * sign required gives 3.25.
     */
    public static double parseDouble(String fieldValue, char decimalDigit, int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        fieldValue = fixDecimal(fieldValue, decimalDigit);
        return applySign(Parsing.parseDouble(fieldValue), isNegative);
    }

    /**
     * Exact-decimal form of the free-format parser; negation goes through BigDecimal.negate, which
     * keeps the scale produced by Parsing.
     */
    public static BigDecimal parseBigDecimal(String fieldValue, char decimalDigit, int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        fieldValue = fixDecimal(fieldValue, decimalDigit);
        return applySign(Parsing.parseBigDecimal(fieldValue), isNegative);
    }

    /**
     * ScaledDecimal form of the free-format parser; negation is delegated to ScaledDecimal.negate.
     */
    public static ScaledDecimal parseScaledDecimal(String fieldValue, char decimalDigit, int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        fieldValue = fixDecimal(fieldValue, decimalDigit);
        return applySign(Parsing.parseScaledDecimal(fieldValue), isNegative);
    }

    /**
     * Fixed-layout float. With IMPLIED_DECIMAL the text is all digits, and the double from
     * parseImpliedDouble is narrowed to float. Otherwise the point must sit exactly numberDigit
     * characters from the start of the sign-stripped text.
     */
    public static float parseFloat(String fieldValue,
                                   int numberDigit,
                                   int decimalDigits,
                                   char decimalDigit,
                                   int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return (float)parseImpliedDouble(fieldValue, numberDigit, decimalDigits, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        // Position of the point after normalization, or -1 when there is none, which fails the
        // check below for any non-negative numberDigit. With numberDigit 3, "123.45" passes (index
        // 3) and "12.345" fails (index 2).
        int indxDecimal = fixedValue.indexOf('.');
        // Only the integer width is enforced here; decimalDigits appears only in the error text.
        // The message shows the value before separator normalization, e.g. "12,345" with ','.
        if (indxDecimal != numberDigit) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseFloat(fixedValue), isNegative);
    }

    /**
     * Range-layout float: the integer width may lie anywhere from numberDigitMin to numberDigitMax
     * inclusive, where a max of -1 means no upper bound. With IMPLIED_DECIMAL the work goes to the
     * range form of parseImpliedDouble, and the result is narrowed to float.
     */
    public static float parseFloat(String fieldValue,
                                   int numberDigitMin,
                                   int numberDigitMax,
                                   int decimalDigitsMin,
                                   int decimalDigitsMax,
                                   char decimalDigit,
                                   int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return (float)parseImpliedDouble(fieldValue,
                                             numberDigitMin,
                                             numberDigitMax,
                                             decimalDigitsMin,
                                             decimalDigitsMax,
                                             sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        // Accepted when min <= index and, unless max is -1, index <= max. With min 1 and max 3,
        // "12.5" (index 2) passes and "1234.5" (index 4) fails. A text without a point has index
        // -1 and is rejected whenever min is 0 or more.
        if (indxDecimal < numberDigitMin || (numberDigitMax != -1 && indxDecimal > numberDigitMax)) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
        // Leading spaces were counted in the index check above, so " 12.5" places its point at
        // index 3 before trim removes the padding.
        return applySign(Parsing.parseFloat(fixedValue.trim()), isNegative);
    }

    /**
     * Double form of the fixed-layout parser, with the same rule that the point must sit exactly
     * at index numberDigit.
     */
    public static double parseDouble(String fieldValue,
                                     int numberDigit,
                                     int decimalDigits,
                                     char decimalDigit,
                                     int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedDouble(fieldValue, numberDigit, decimalDigits, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        if (indxDecimal != numberDigit) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                decimalDigit) }
                                                                                    , fieldValue);
        }
        // trim runs only after the position check, so any padding still counts toward the integer
        // width.
        return applySign(Parsing.parseDouble(fixedValue.trim()), isNegative);
    }

    /**
     * Double form of the range-layout parser, sharing its inclusive integer-width test and its -1
     * meaning no maximum.
     */
    public static double parseDouble(String fieldValue,
                                     int numberDigitMin,
                                     int numberDigitMax,
                                     int decimalDigitsMin,
                                     int decimalDigitsMax,
                                     char decimalDigit,
                                     int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedDouble(fieldValue, numberDigitMin, numberDigitMax, decimalDigitsMin,
                                      decimalDigitsMax, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        // With min 2 and max -1, any point at index 2 or later passes, e.g. "12345.6".
        if (indxDecimal < numberDigitMin || (numberDigitMax != -1 && indxDecimal > numberDigitMax)) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseDouble(fixedValue.trim()), isNegative);
    }

    /**
     * Inserts the implied point into an all-digit text. After an optional separate sign is
     * removed, the text must be exactly numberDigit + decimalDigits long; e.g. "12345" with 3 and
     * 2 becomes "123.45".
     */
    private static double parseImpliedDouble(String fieldValue,
                                             int numberDigit,
                                             int decimalDigits,
                                             int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        // A length mismatch fails with UNV114, and the expected layout is written with a dot and
        // the implied-decimal suffix.
        if (fieldValue.length() != numberDigit + decimalDigits) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                IMPLIED_DECIMAL) }
                                                                                    , fieldValue);
        }
        int len = fieldValue.length();
        // After the length check, len - decimalDigits equals numberDigit, so the value is
        // unchanged here.
        numberDigit = Math.min(numberDigit, len - decimalDigits);
        // One extra slot holds the inserted point: 5 digits with 2 decimals fill 6 chars as
        // '1','2','3','.','4','5'.
        char[] destArr = new char[len + 1];
        fieldValue.getChars(0, numberDigit, destArr, 0);
        // With decimalDigits 0 the whole text is the integer part and no point is written. The
        // last array slot then keeps its default NUL char, which trim strips below along with any
        // surrounding spaces.
        if (numberDigit < len) {
            destArr[numberDigit] = '.';
            fieldValue.getChars(numberDigit, numberDigit + decimalDigits, destArr, numberDigit + 1);
        }
        return applySign(Parsing.parseDouble(new String(destArr).trim()), isNegative);
    }

    /**
     * Resolves a range-layout implied-decimal field by fixing one of the two counts. If the
     * integer width is fixed, the decimal count is whatever remains of the length; otherwise, if
     * the decimal count is fixed, the integer width is what remains. The derived count is checked
     * against its range before the fixed-count helper inserts the point.
     */
    private static double parseImpliedDouble(String fieldValue,
                                             int numberDigitMin,
                                             int numberDigitMax,
                                             int decimalDigitsMin,
                                             int decimalDigitsMax,
                                             int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        int len = fieldValue.length();
        // the sign is already removed, so the inner call is made with sign indicator 4
        if (numberDigitMin == numberDigitMax) {
            // When both counts are fixed this branch is taken, and the decimal range check then
            // also enforces the total length. Example: integer width 3, decimals 1 to 4, text
            // "1234567" of length 7 gives 4 decimals, which is accepted, so the value is 123.4567.
            int numberDigit = numberDigitMin;
            // A text shorter than the integer width gives a negative count, which fails the
            // minimum check whenever decimalDigitsMin is 0 or more.
            int decimalDigits = len - numberDigit;
            checkDecimalDigits(decimalDigits, fieldValue, numberDigitMin, numberDigitMax,
                               decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedDouble(fieldValue, numberDigit, decimalDigits,
                                                4),
                             isNegative);
        } else if (decimalDigitsMin == decimalDigitsMax) {
            // Example: decimals fixed at 2 and integer width 1 to 5; "98765" gives numberDigit 3
            // and 987.65, and "9876543" gives 5 and 98765.43.
            int decimalDigits = decimalDigitsMin;
            int numberDigit = len - decimalDigits;
            checkNumberDigits(numberDigit, fieldValue, numberDigitMin, numberDigitMax,
                              decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedDouble(fieldValue, numberDigit, decimalDigits,
                                                4),
                             isNegative);
        }
        // With neither count fixed the point position is ambiguous, so UNV115 reports the layout.
        // throwImpliedFormatError always throws, and the return only satisfies the compiler.
        throwImpliedFormatError(numberDigitMin, numberDigitMax, decimalDigitsMin, decimalDigitsMax);
        return 0;
    }

    /**
     * Throws UNV114 unless decimalDigitsMin <= decimalDigits and, when decimalDigitsMax is not -1,
     * decimalDigits <= decimalDigitsMax. The message shows the full range layout from toFormat.
     */
    private static void checkDecimalDigits(int decimalDigits, String fieldValue, int numberDigitMin,
                                           int numberDigitMax, int decimalDigitsMin,
                                           int decimalDigitsMax, char decimalDigit) throws
        UniversalParseException {
        if (!(decimalDigitsMin <= decimalDigits
              && (decimalDigitsMax == -1 || decimalDigits <= decimalDigitsMax))) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
    }

    /**
     * Same inclusive range test applied to the integer width, with -1 again meaning no upper
     * bound.
     */
    private static void checkNumberDigits(int numberDigits, String fieldValue, int numberDigitMin,
                                          int numberDigitMax, int decimalDigitsMin,
                                          int decimalDigitsMax, char decimalDigit) throws
        UniversalParseException {
        if (!(numberDigitMin <= numberDigits
              && (numberDigitMax == -1 || numberDigits <= numberDigitMax))) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
    }


    /**
     * Fixed-layout BigDecimal, with the same exact point-position rule as the fixed-layout double
     * parser. The implied case yields an exact decimal through parseImpliedBigDecimal.
     */
    public static BigDecimal parseBigDecimal(String fieldValue, int numberDigit, int decimalDigits,
                                             char decimalDigit, int sign) throws TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedBigDecimal(fieldValue, numberDigit, decimalDigits, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        if (indxDecimal != numberDigit) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseBigDecimal(fixedValue.trim()), isNegative);
    }

    /**
     * This is used for error messages.
     */
    private static String getDecimalFormat(int numberDigit, int decimalDigits, char decimalDigit) {
        // Implied layouts are written with a dot, since the data has no separator character of its
        // own.
        char df = (decimalDigit == IMPLIED_DECIMAL) ? '.' : decimalDigit;
        // Joins the integer count as rendered by Wrapper.toString, the separator, the decimal
        // count and a literal XXXX marker; e.g. decimalDigits 2 with ',' contributes ",2XXXX".
        String s = Wrapper.toString(numberDigit) + df + decimalDigits + "XXXX";
        s = getDecimalFormat(s, decimalDigit);
        return s;
    }

    /**
     * Appends the "(implied decimal)" suffix only for IMPLIED_DECIMAL; both getDecimalFormat and
     * toFormat end with this step.
     */
    private static String getDecimalFormat(String s, char decimalDigit) {
        if (decimalDigit == IMPLIED_DECIMAL) {
            s = s + "(implied decimal)";
        }
        return s;
    }

    /**
     * Range-layout BigDecimal, with the same inclusive integer-width test as the range-layout
     * double parser.
     */
    public static BigDecimal parseBigDecimal(String fieldValue,
                                             int numberDigitMin,
                                             int numberDigitMax,
                                             int decimalDigitsMin,
                                             int decimalDigitsMax,
                                             char decimalDigit,
                                             int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedBigDecimal(fieldValue, numberDigitMin, numberDigitMax,
                                          decimalDigitsMin, decimalDigitsMax, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        if (indxDecimal < numberDigitMin || (numberDigitMax != -1 && indxDecimal > numberDigitMax)) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseBigDecimal(fixedValue.trim()), isNegative);
    }

    /**
     * BigDecimal form of the range-layout implied parser: one of the two counts must be fixed so
     * that the point position follows from the length.
     */
    private static BigDecimal parseImpliedBigDecimal(String fieldValue,
                                                     int numberDigitMin,
                                                     int numberDigitMax,
                                                     int decimalDigitsMin,
                                                     int decimalDigitsMax,
                                                     int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        int len = fieldValue.length();

        // the sign is already removed, so the inner call is made with sign indicator 4
        if (numberDigitMin == numberDigitMax) {
            // Example: integer width fixed at 2 with decimals from 0 to -1 (no maximum); "12"
            // gives 0 decimals and 12, and "123456" gives 4 decimals and 12.3456.
            int numberDigit = numberDigitMin;
            int decimalDigits = len - numberDigit;
            checkDecimalDigits(decimalDigits, fieldValue, numberDigitMin, numberDigitMax,
                               decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedBigDecimal(fieldValue, numberDigit, decimalDigits,
                                                    4),
                             isNegative);
        } else if (decimalDigitsMin == decimalDigitsMax) {
            // The integer width is derived from the length and must fall within its own range.
            int decimalDigits = decimalDigitsMin;
            int numberDigit = len - decimalDigits;
            checkNumberDigits(numberDigit, fieldValue, numberDigitMin, numberDigitMax,
                              decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedBigDecimal(fieldValue, numberDigit, decimalDigits,
                                                    4),
                             isNegative);
        }
        // throwImpliedFormatError always throws; the return exists only for the compiler.
        throwImpliedFormatError(numberDigitMin, numberDigitMax, decimalDigitsMin, decimalDigitsMax);
        return null;
    }

    /**
     * Same point insertion as the fixed form of parseImpliedDouble, yielding an exact BigDecimal
     * without going through binary floating point.
     */
    private static BigDecimal parseImpliedBigDecimal(String fieldValue,
                                                     int numberDigit,
                                                     int decimalDigits,
                                                     int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        if (fieldValue.length() != numberDigit + decimalDigits) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                IMPLIED_DECIMAL) }
                                                                                    , fieldValue);
        }
        int len = fieldValue.length();
        numberDigit = Math.min(numberDigit, len - decimalDigits);
        // Digits before the point, then '.', then the decimals. With zero decimals, the unused
        // final slot holds NUL and trim removes it.
        char[] destArr = new char[len + 1];
        fieldValue.getChars(0, numberDigit, destArr, 0);
        if (numberDigit < len) {
            destArr[numberDigit] = '.';
            fieldValue.getChars(numberDigit, numberDigit + decimalDigits, destArr, numberDigit + 1);
        }
        return applySign(Parsing.parseBigDecimal(new String(destArr).trim()), isNegative);
    }

    /**
     * Fixed-layout ScaledDecimal, applying the exact point-position rule of the other fixed-layout
     * parsers.
     */
    public static ScaledDecimal parseScaledDecimal(String fieldValue,
                                                   int numberDigit,
                                                   int decimalDigits,
                                                   char decimalDigit,
                                                   int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedScaledDecimal(fieldValue, numberDigit, decimalDigits, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        if (indxDecimal != numberDigit) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseScaledDecimal(fixedValue.trim()), isNegative);
    }

    /**
     * Range-layout ScaledDecimal, with the inclusive integer-width test and -1 meaning no maximum.
     */
    public static ScaledDecimal parseScaledDecimal(String fieldValue,
                                                   int numberDigitMin,
                                                   int numberDigitMax,
                                                   int decimalDigitsMin,
                                                   int decimalDigitsMax,
                                                   char decimalDigit,
                                                   int sign) throws
        TransformException {
        if (decimalDigit == IMPLIED_DECIMAL) {
            return parseImpliedScaledDecimal(fieldValue, numberDigitMin, numberDigitMax,
                                             decimalDigitsMin, decimalDigitsMax, sign);
        }
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        String fixedValue = fixDecimal(fieldValue, decimalDigit);
        int indxDecimal = fixedValue.indexOf('.');
        if (indxDecimal < numberDigitMin || (numberDigitMax != -1 && indxDecimal > numberDigitMax)) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    toFormat(numberDigitMin,
                                                                                             numberDigitMax,
                                                                                             decimalDigitsMin,
                                                                                             decimalDigitsMax,
                                                                                             decimalDigit) }
                                                                                    , fieldValue);
        }
        return applySign(Parsing.parseScaledDecimal(fixedValue.trim()), isNegative);
    }

    /**
     * Same point insertion as the other fixed implied helpers, parsed into a ScaledDecimal; e.g.
     * "00150" with 3 integer digits and 2 decimals becomes "001.50".
     */
    private static ScaledDecimal parseImpliedScaledDecimal(String fieldValue,
                                                           int numberDigit,
                                                           int decimalDigits,
                                                           int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        if (fieldValue.length() != numberDigit + decimalDigits) {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV114",
                                                                                    new Object[] {
                                                                                    fieldValue,
                                                                                    getDecimalFormat(numberDigit,
                decimalDigits,
                IMPLIED_DECIMAL) }
                                                                                    , fieldValue);
        }
        int len = fieldValue.length();
        numberDigit = Math.min(numberDigit, len - decimalDigits);
        // Same layout as the other implied helpers; with zero decimals the trailing NUL slot is
        // removed by trim.
        char[] destArr = new char[len + 1];
        fieldValue.getChars(0, numberDigit, destArr, 0);
        if (numberDigit < len) {
            destArr[numberDigit] = '.';
            fieldValue.getChars(numberDigit, numberDigit + decimalDigits, destArr, numberDigit + 1);
        }
        return applySign(Parsing.parseScaledDecimal(new String(destArr).trim()), isNegative);
    }

    /**
     * ScaledDecimal form of the range-layout implied parser: the fixed count decides how the
     * length splits into integer and decimal digits.
     */
    private static ScaledDecimal parseImpliedScaledDecimal(String fieldValue,
                                                           int numberDigitMin,
                                                           int numberDigitMax,
                                                           int decimalDigitsMin,
                                                           int decimalDigitsMax,
                                                           int sign) throws
        TransformException {
        boolean isNegative = false;
        if (Formatter.isSignRequired(sign)) {
            isNegative = isNegative(fieldValue, sign);
            fieldValue = removeSign(fieldValue, sign);
        }
        int len = fieldValue.length();
        // the sign is already removed, so the inner call is made with sign indicator 4
        if (numberDigitMin == numberDigitMax) {
            int numberDigit = numberDigitMin;
            int decimalDigits = len - numberDigit;
            checkDecimalDigits(decimalDigits, fieldValue, numberDigitMin, numberDigitMax,
                               decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedScaledDecimal(fieldValue, numberDigit, decimalDigits,
                                                       4),
                             isNegative);
        } else if (decimalDigitsMin == decimalDigitsMax) {
            int decimalDigits = decimalDigitsMin;
            int numberDigit = len - decimalDigits;
            checkNumberDigits(numberDigit, fieldValue, numberDigitMin, numberDigitMax,
                              decimalDigitsMin, decimalDigitsMax, IMPLIED_DECIMAL);
            return applySign(parseImpliedScaledDecimal(fieldValue, numberDigit, decimalDigits,
                                                       4),
                             isNegative);
        }
        // Reached only when neither count is fixed; the null return after the call is never
        // delivered, because the call throws.
        throwImpliedFormatError(numberDigitMin, numberDigitMax, decimalDigitsMin, decimalDigitsMax);
        return null;
    }

    /**
     * Always throws UNV115, with the range layout and the implied-decimal suffix as its argument.
     */
    private static void throwImpliedFormatError(int numberDigitMin, int numberDigitMax,
                                                int decimalDigitsMin,
                                                int decimalDigitsMax) throws
        UniversalParseException {
        throw UniversalResource.createUniversalParseExceptionFormatted("UNV115",
                                                                       toFormat(numberDigitMin,
                numberDigitMax,
                decimalDigitsMin,
                decimalDigitsMax, IMPLIED_DECIMAL));
    }

    /**
     * Inverse of parseBoolean: returns the configured spelling, so parsing the result gives the
     * value back when the two spellings differ and are non-empty.
     */
    public static String formatBoolean(boolean value, String trueValue, String falseValue) throws
        TransformException {
        return (value) ? trueValue : falseValue;
    }

    /**
     * Final step shared by every parser: negates only when the stripped separate sign was '-'. The
     * overloads below do the same for each result type.
     */
    private static BigDecimal applySign(BigDecimal value, boolean isNegative) {
        if (isNegative) {
            return value.negate();
        }
        return value;
    }

    /**
     * Plain negation, so a zero read with a '-' sign becomes -0.0.
     */
    private static double applySign(double value, boolean isNegative) {
        if (isNegative) {
            return -value;
        }
        return value;
    }

    private static float applySign(float value, boolean isNegative) {
        if (isNegative) {
            return -value;
        }
        return value;
    }

    private static int applySign(int value, boolean isNegative) {
        if (isNegative) {
            return -value;
        }
        return value;
    }

    private static long applySign(long value, boolean isNegative) {
        if (isNegative) {
            return -value;
        }
        return value;
    }

    private static ScaledDecimal applySign(ScaledDecimal value, boolean isNegative) {
        if (isNegative) {
            return value.negate();
        }
        return value;
    }

    private static BigInteger applySign(BigInteger value, boolean isNegative) {
        if (isNegative) {
            return value.negate();
        }
        return value;
    }

    /**
     * Reads the sign according to the sign kind: the first character for a separate leading sign,
     * the last for a separate trailing one. Empty text fails with UNV140B. Sign kinds other than
     * the three tested return false without any check.
     */
    private static boolean isNegative(String fieldValue, int sign) throws TransformException {
        boolean isNegative = false;
        if (sign == Formatter.SIGN_SEPARATE_LEADING) {
            if (fieldValue.length() == 0) {
                throw UniversalResource.createUniversalParseExceptionFormatted("UNV140B");
            }
            // The check runs on the raw text, so " -5" with a leading sign fails with UNV140A on
            // the space.
            isNegative = parseSign(fieldValue, 0);
        } else if (sign == Formatter.SIGN_SEPARATE_TRAILING) {
            if (fieldValue.length() == 0) {
                throw UniversalResource.createUniversalParseExceptionFormatted("UNV140B");
            }
            // "344+" reads index 3, which is '+', so the value is positive.
            int indx = fieldValue.length() - 1;
            isNegative = parseSign(fieldValue, indx);
        } else if (sign == Formatter.SIGN_MANDATORY) {
            // Leading spaces are skipped only for this check; the text later returned by
            // removeSign keeps them.
            fieldValue = TextFunctions.trimLeft(fieldValue);
            if (fieldValue.length() == 0) {
                throw UniversalResource.createUniversalParseExceptionFormatted("UNV140B");
            }
            // the sign stays in the value and is parsed with the number; here it is only validated
            parseSign(fieldValue, 0);
        }
        // For SIGN_MANDATORY this is false even for '-', because that sign stays in the text and
        // is not applied again by applySign.
        return isNegative;
    }

    /**
     * Maps '-' to true and '+' to false. Any other character fails with UNV140A naming it,
     * including a digit where a sign was expected, such as '1' in "231" with a trailing sign. The
     * index must be valid, which isNegative ensures by rejecting empty text first.
     */
    private static boolean parseSign(String fieldValue, int indx) throws TransformException {
        boolean isNegative = false;
        char signChar = fieldValue.charAt(indx);
        if (signChar == '-') {
            isNegative = true;
        } else if (signChar == '+') {
            isNegative = false;
        } else {
            throw UniversalResource.createUniversalParseExceptionFormattedWithValue("UNV140A",
                                                                                    new Object[] {
                                                                                    Wrapper.box(signChar) }
                                                                                    ,
                                                                                    fieldValue);
        }
        return isNegative;
    }

    /**
     * Drops the character that isNegative has already checked as a sign on the same text, so
     * isNegative must run first: "-231" becomes "231", and "344+" becomes "344". For
     * SIGN_MANDATORY and any other kind, the text comes back as is.
     */
    private static String removeSign(String fieldValue, int sign) {
        if (sign == Formatter.SIGN_SEPARATE_LEADING) {
            return fieldValue.substring(1);
        }
        if (sign == Formatter.SIGN_SEPARATE_TRAILING) {
            return fieldValue.substring(0, fieldValue.length() - 1);
        }
        if (sign == Formatter.SIGN_MANDATORY) {
            // the sign stays part of the value
        }
        return fieldValue;
    }

    /**
     * Describes a range layout as the integer range, a dot and the decimal range, plus the implied
     * suffix when that applies. Integer width 1 to 5 with decimals fixed at 2 gives "1-5.2". A dot
     * is written whatever the actual separator is.
     */
    private static String toFormat(int numberDigitMin, int numberDigitMax, int decimalDigitsMin,
                                   int decimalDigitsMax, char decimalDigit) {
        StringBuffer toRet = new StringBuffer();
        prepareRange(numberDigitMin, numberDigitMax, toRet);
        toRet.append('.');
        prepareRange(decimalDigitsMin, decimalDigitsMax, toRet);
        String s = toRet.toString();
        s = getDecimalFormat(s, decimalDigit);
        return s;
    }

    /**
     * Writes one range: the minimum, or * when it is 0 or less, then a dash and the maximum only
     * if the maximum differs, with * standing for -1. So (3,3) gives "3", (0,-1) gives "*-*" and
     * (2,-1) gives "2-*". Despite the parameter names, it is also called for the integer range.
     */
    private static void prepareRange(int decimalDigitsMin, int decimalDigitsMax,
                                     StringBuffer toRet) {
        if (decimalDigitsMin > 0) {
            toRet.append(decimalDigitsMin);
        } else {
            toRet.append("*");
        }
        if (decimalDigitsMax != decimalDigitsMin) {
            toRet.append('-');
            if (decimalDigitsMax != -1) {
                toRet.append(decimalDigitsMax);
            } else {
                toRet.append("*");
            }
        }
    }

    /**
     * this table contains the powers of 10
     */
    public static long[] PowersOf10 = {
            1L, 10L, 100L, 1000L, 10000L, 100000L,
            1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L,
            1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L,
            10000000000000000L, 100000000000000000L, 1000000000000000000L};

    /**
     * Command-line harness that prints the int obtained by parseInteger from a fixed sample under
     * UniversalFieldFormatter.SIGN_OPTIONAL.
     */
    public static void cmtmain(String[] args) throws TransformException {
        System.out.println(parseInteger("123\0", UniversalFieldFormatter.SIGN_OPTIONAL));
    }
}
