package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.Formatter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Turns the field values of a universal message into the text of its ASCII-encoded fields, as
 * the generated output writers call it: formatter.xxxToString(out, value, minLength, maxLength,
 * lpad, paddingChar, ...) gives the text that out.appendASCIIField or out.appendDelimitedField
 * then writes. A terminator set just before a field ends that field's text and is cleared by
 * the writer for each message. A value longer than its maximum length goes to the exception
 * handler and, if that lets the writer go on, is cut to the maximum.
 */
public class UniversalFieldFormatter extends Formatter {

    /** Quote every value of a delimited field. */
    public static final int QUOTE_ALWAYS = 1;
    /** Quote a value that holds the delimiter. */
    public static final int QUOTE_DELIMITER = 2;
    /** Quote a value that holds the delimiter, the quote, the release character or a line end. */
    public static final int QUOTE_SPECIAL_CHARACTERS = 3;

    private static final char NULL_CHAR = (char) 0;

    private ExceptionHandler exceptionHandler;
    private String terminator;

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /** The character that ends the next fields' text, for example (char)0. */
    public void setTerminator(char terminator) {
        this.terminator = String.valueOf(terminator);
    }

    public void clearTerminator() {
        terminator = null;
    }

    public String stringToString(UniversalOutputRecord out, Object value) throws TransformException {
        return stringToString(out, value, 0, -1, false, ' ');
    }

    public String stringToString(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar) throws TransformException {
        return pad(String.valueOf(value), minLength, maxLength, lpad, paddingChar);
    }

    public String charToString(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar) throws TransformException {
        return pad(String.valueOf(value), minLength, maxLength, lpad, paddingChar);
    }

    public String booleanToString(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar, String trueValue, String falseValue) throws TransformException {
        String text = ((Boolean) value).booleanValue() ? trueValue : falseValue;
        return pad(text, minLength, maxLength, lpad, paddingChar);
    }

    /** A date or time in the Java date pattern of the field. */
    public String dateToString(UniversalOutputRecord out, Object value, String format, int minLength,
            int maxLength, boolean lpad, char paddingChar) throws TransformException {
        String text = new SimpleDateFormat(format).format((Date) value);
        return pad(text, minLength, maxLength, lpad, paddingChar);
    }

    public String binaryToStringHex(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar) throws TransformException {
        byte[] bytes = toBytes(value);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return pad(sb.toString().toUpperCase(), minLength, maxLength, lpad, paddingChar);
    }

    public String binaryToStringBase64(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar) throws TransformException {
        return pad(Base64.getEncoder().encodeToString(toBytes(value)), minLength, maxLength, lpad, paddingChar);
    }

    /** An integral value with its sign written as the sign option asks. */
    public String numberToString(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar, int sign) throws TransformException {
        BigInteger number = value instanceof BigInteger ? (BigInteger) value : BigInteger.valueOf(((Number) value).longValue());
        return signed(number.signum() < 0, number.abs().toString(), minLength, maxLength, lpad, paddingChar, sign);
    }

    /**
     * A decimal value with its own digits; the point is the given character, or left out
     * (NO_DECIMAL_POINT) so that the decimals are implied.
     */
    public String decimalToString(UniversalOutputRecord out, Object value, int minLength, int maxLength,
            boolean lpad, char paddingChar, char decimalPoint, int sign) throws TransformException {
        BigDecimal decimal = toBigDecimal(value);
        String digits = decimal.abs().toPlainString();
        return signed(decimal.signum() < 0, withPoint(digits, decimalPoint), minLength, maxLength, lpad,
                paddingChar, sign);
    }

    /**
     * A decimal value with between minNumberDigits and maxNumberDigits integer digits and between
     * minDecimalDigits and maxDecimalDigits decimals, the integer part filled with the padding
     * character; more integer digits than the maximum are an error.
     */
    public String decimalToStringFormatted(UniversalOutputRecord out, Object value, int minNumberDigits,
            int maxNumberDigits, int minDecimalDigits, int maxDecimalDigits, char paddingChar, char decimalPoint,
            int sign) throws TransformException {
        BigDecimal decimal = toBigDecimal(value).stripTrailingZeros();
        int scale = Math.max(decimal.scale(), Math.max(minDecimalDigits, 0));
        if (maxDecimalDigits >= 0 && scale > maxDecimalDigits) {
            scale = maxDecimalDigits;
        }
        decimal = decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
        String digits = decimal.abs().toPlainString();
        int point = digits.indexOf('.');
        String integer = point < 0 ? digits : digits.substring(0, point);
        String decimals = point < 0 ? "" : digits.substring(point + 1);
        if (maxNumberDigits > 0 && integer.length() > maxNumberDigits) {
            onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV118",
                    new Object[] {digits, String.valueOf(maxNumberDigits)}));
            integer = integer.substring(integer.length() - maxNumberDigits);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = integer.length(); i < minNumberDigits; i++) {
            sb.append(paddingChar);
        }
        sb.append(integer);
        if (decimals.length() > 0 || minDecimalDigits > 0) {
            sb.append('.').append(decimals);
        }
        return signed(decimal.signum() < 0, withPoint(sb.toString(), decimalPoint), 0, -1, true, paddingChar, sign);
    }

    /**
     * Quotes the text of a delimited field as the quote option asks, a quote or release character
     * in it preceded by the release character (or doubled without one).
     */
    public String quoteReleaseDelimiter(String value, String delimiter, char quote, char release, int quoteOption) {
        return quoteReleaseDelimiter(value, new String[] {delimiter}, quote, release, quoteOption);
    }

    public String quoteReleaseDelimiter(String value, String[] delimiters, char quote, char release, int quoteOption) {
        boolean special = false;
        boolean hasDelimiter = false;
        for (int i = 0; i < delimiters.length; i++) {
            if (delimiters[i] != null && delimiters[i].length() > 0 && value.indexOf(delimiters[i]) >= 0) {
                hasDelimiter = true;
            }
        }
        if ((quote != NULL_CHAR && value.indexOf(quote) >= 0) || (release != NULL_CHAR && value.indexOf(release) >= 0)
                || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            special = true;
        }
        boolean quoted = quote != NULL_CHAR && (quoteOption == QUOTE_ALWAYS || hasDelimiter
                || (quoteOption == QUOTE_SPECIAL_CHARACTERS && special));
        StringBuilder sb = new StringBuilder(value.length() + 2);
        if (quoted) {
            sb.append(quote);
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (release != NULL_CHAR && (c == release || (quoted && c == quote))) {
                sb.append(release);
            } else if (release == NULL_CHAR && quoted && c == quote) {
                sb.append(quote);
            } else if (!quoted && release != NULL_CHAR && startsDelimiter(value, i, delimiters)) {
                sb.append(release);
            }
            sb.append(c);
        }
        if (quoted) {
            sb.append(quote);
        }
        return sb.toString();
    }

    private static boolean startsDelimiter(String value, int index, String[] delimiters) {
        for (int i = 0; i < delimiters.length; i++) {
            if (delimiters[i] != null && delimiters[i].length() > 0 && value.startsWith(delimiters[i], index)) {
                return true;
            }
        }
        return false;
    }

    private String signed(boolean negative, String digits, int minLength, int maxLength, boolean lpad,
            char paddingChar, int sign) throws TransformException {
        String text;
        switch (sign) {
        case SIGN_NEVER:
            text = digits;
            break;
        case SIGN_MANDATORY:
        case SIGN_SEPARATE_LEADING:
            // the sign goes in front of any zero padding
            text = (negative ? '-' : '+') + padNumber(digits, minLength - 1, lpad, paddingChar);
            break;
        case SIGN_SEPARATE_TRAILING:
            text = padNumber(digits, minLength - 1, lpad, paddingChar) + (negative ? '-' : '+');
            break;
        default:
            text = negative ? '-' + padNumber(digits, minLength - 1, lpad, paddingChar) : digits;
            break;
        }
        return pad(text, minLength, maxLength, lpad, paddingChar);
    }

    /** Zero padding stands between the sign and the digits, so it is put in here. */
    private static String padNumber(String digits, int length, boolean lpad, char paddingChar) {
        if (paddingChar != '0' || !lpad) {
            return digits;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = digits.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    private static String withPoint(String digits, char decimalPoint) {
        if (decimalPoint == UniversalRecord.NO_DECIMAL_POINT) {
            return digits.replace(".", "");
        }
        return digits.replace('.', decimalPoint);
    }

    /**
     * Adds the terminator and fills the text up to minLength with the padding character, on the
     * left when lpad is set. A maxLength of -1 means no limit.
     */
    private String pad(String text, int minLength, int maxLength, boolean lpad, char paddingChar)
            throws TransformException {
        if (terminator != null) {
            text = text + terminator;
        }
        if (maxLength >= 0 && text.length() > maxLength) {
            onError(UniversalResource.createUniversalWriteExceptionFormatted("UNV118",
                    new Object[] {text, String.valueOf(maxLength)}));
            text = text.substring(0, maxLength);
        }
        if (text.length() >= minLength) {
            return text;
        }
        StringBuilder sb = new StringBuilder(minLength);
        if (!lpad) {
            sb.append(text);
        }
        for (int i = text.length(); i < minLength; i++) {
            sb.append(paddingChar);
        }
        if (lpad) {
            sb.append(text);
        }
        return sb.toString();
    }

    private void onError(TransformException e) throws TransformException {
        if (exceptionHandler == null) {
            throw e;
        }
        exceptionHandler.onException(e);
    }

    private static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof BigInteger) {
            return new BigDecimal((BigInteger) value);
        }
        if (value instanceof ScaledDecimal) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        return BigDecimal.valueOf(((Number) value).longValue());
    }

    private static byte[] toBytes(Object value) {
        if (value instanceof Binary) {
            Binary binary = (Binary) value;
            byte[] bytes = new byte[binary.getLength()];
            System.arraycopy(binary.getBytes(), binary.getStartIndex(), bytes, 0, bytes.length);
            return bytes;
        }
        return (byte[]) value;
    }
}
