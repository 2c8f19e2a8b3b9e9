/*
 * Holds the packed-decimal settings for a numeric field: a digit format string such as "7.2"
 * (integral digits, a dot, decimal digits) or "9", and an unsigned flag. The static helpers split
 * the format at its dot and parse each side as an int. getLength turns the digit total into a byte
 * count. validate picks a check by designer type, and for fixed-length fields that check compares
 * this count with the field's declared length. Problems are reported to the listener, and each
 * check stops at the first format error it finds.
 */
package com.ixnodor.transform.design.universal.encoding.packeddecimal;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class PackedDecimalEncodingOption extends EncodingOption {

    /**
     * Digit format, "I" or "I.D" with each part parsed as an int; null until set, and validate
     * reports null or empty as UNV150 before any parsing.
     */
    private String decimalFormat;
    /**
     * Only stored and compared in diff; no check in this class reads it.
     */
    private boolean unsigned;

    /**
     * Property label passed with each digit-format message and used as the diff property name.
     */
    public static final String DIGITS_FORMAT = "Digits/Format";

    public PackedDecimalEncodingOption() {
    }

    public EncodingType getType() {
        return PACKED_DECIMAL_ENCODING;
    }

    /**
     * Returns this unchanged, so no value of the argument is taken over.
     */
    public EncodingOption merge(EncodingOption toMergeWith) {
        return this;
    }

    public String getDecimalFormat() {
        return decimalFormat;
    }

    public void setDecimalFormat(String decimalFormat) {
        this.decimalFormat = decimalFormat;
    }

    public int getIntegralDigits() {
        return getIntegralDigits(decimalFormat);
    }

    public int getDecimalDigits() {
        return getDecimalDigits(decimalFormat);
    }

    public boolean isUnsigned() {
        return unsigned;
    }

    public void setUnsigned(boolean unsigned) {
        this.unsigned = unsigned;
    }

    /**
     * Parses the text before the dot, or the whole string when there is no dot: "7.2" gives 7 and
     * "9" gives 9. Throws NumberFormatException on non-digit text and NullPointerException on a
     * null format.
     */
    private static int getIntegralDigits(String decimalFormat) {
        int integralPart = 0;
        int dotIndex = decimalFormat.indexOf(".");
        if (dotIndex != -1) {
            String intPartStr = decimalFormat.substring(0, dotIndex);
            String decimalPartStr = decimalFormat.substring(dotIndex + 1);
            integralPart = Integer.parseInt(intPartStr);
        } else {
            integralPart = Integer.parseInt(decimalFormat);
        }
        return integralPart;
    }

    /**
     * Parses the text after the dot, or returns 0 when there is no dot: "7.2" gives 2 and "9"
     * gives 0.
     */
    private static int getDecimalDigits(String decimalFormat) {
        int decimalPart = 0;
        int dotIndex = decimalFormat.indexOf(".");
        if (dotIndex != -1) {
            String intPartStr = decimalFormat.substring(0, dotIndex);
            String decimalPartStr = decimalFormat.substring(dotIndex + 1);
            decimalPart = Integer.parseInt(decimalPartStr);
        }
        return decimalPart;
    }

    /**
     * Byte length of the packed value: one nibble per digit plus the sign nibble of packed
     * decimal, two nibbles per byte and rounded up, which is (digits + 2) / 2 in integer division.
     * "7.2" gives (7 + 2 + 2) / 2 = 5, "8" gives 10 / 2 = 5 and "4" gives 6 / 2 = 3.
     */
    private int getLength() {
        int dotIndex = decimalFormat.indexOf(".");
        if (dotIndex == -1) {
            return  ((getIntegralDigits() + 2) / 2);
        } else {
            return ((getIntegralDigits()+getDecimalDigits()+2)/2);
        }

    }

    /**
     * Ignores type; the new option has a null format and unsigned set to false.
     */
    public static PackedDecimalEncodingOption createEncodingOption(DesignerType type) {
        return new PackedDecimalEncodingOption();
    }

    /**
     * True only for the seven numeric designer types and only when the option's class is exactly
     * this one, so an instance of a subclass is rejected.
     */
    public static boolean isValidEncoding(DesignerType type, EncodingOption encodingOption) {
        if (!(type.equals(DataTypeConstants.DESIGNER_INT_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE) ||
                type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE))) {
            return false;
        }
        if (encodingOption.getClass() != PackedDecimalEncodingOption.class) {
            return false;
        } else {
            return true;
        }
    }


    public void validate(UniversalDataField field, ValidationMessageListener listener) {
        FieldTypeOption fieldTypeOption = field.getFieldTypeOption();

        if ((decimalFormat == null) || (decimalFormat.equals(""))) {
            listener.validationErrorFormatted("UNV150", field.getName(), field, DIGITS_FORMAT);

        } else {
            // Variable-length fields pass with any non-empty format, because every further check
            // compares getLength with a declared fixed length.
            if (fieldTypeOption.isFixedLength()) {
                int length = fieldTypeOption.getLength();
                DesignerType type = field.getType();
                // The third argument caps the total digit count: 7 for float, 15 for double, 18
                // for scaled decimal, and Integer.MAX_VALUE for big decimal.
                if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
                    validateDecimalFormat(field, length, 7, listener);
                } else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                    validateDecimalFormat(field, length, 15, listener);
                } else if (type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)) {
                    validateDecimalFormat(field, length, Integer.MAX_VALUE, listener);
                } else if (type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)) {
                    validateDecimalFormat(field, length, 18, listener);
                } else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE) || type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) || type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
                    validateIntegerLongFormat(field, length, listener);
                }
            }
        }
    }

    /**
     * Integer types need a format without a dot, since "7.2" fails parseInt and gives UNV152. An
     * int allows up to 10 digits and a long up to 19; going over is reported and returns before
     * the length check. Big int has no digit cap.
     */
    private void validateIntegerLongFormat(UniversalDataField field, int length, ValidationMessageListener listener) {
        int formatLen = 0;
        try {
            formatLen = Integer.parseInt(decimalFormat);
        } catch (NumberFormatException ne) {
            listener.validationErrorFormatted("UNV152", decimalFormat, field.getName(), field, DIGITS_FORMAT);
            return;
        }
        DesignerType type = field.getType();

        // Cannot throw here, because the parse above proved the format is a plain int with no dot.
        int formatLength = getLength();
        if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)) {
            if (formatLen > 10) {
                listener.validationErrorFormatted("UNV151.1", decimalFormat, field.getName(), field, DIGITS_FORMAT);
                return;
            }
        } else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
            if (formatLen > 19) {
                listener.validationErrorFormatted("UNV151.2", decimalFormat, field.getName(), field, DIGITS_FORMAT);
                return;
            }
        }
        // Example: "9" needs (9 + 2) / 2 = 5 bytes, so a fixed length of 4 reports UNV153.
        if (length != formatLength) {
            listener.validationErrorFormatted("UNV153", new Object[] { new Integer(length), field.getName(), field.getType() }, field, "Length");  //no i18n
        }
    }


    private void validateDecimalFormat(UniversalDataField field, int length, int maxDigits, ValidationMessageListener listener) {
        try {
            // Only a coarse numeric check: parseFloat also accepts ".2", "7." and "7.2f", so the
            // steps below catch those cases.
            Float.parseFloat(decimalFormat);
        } catch (NumberFormatException ne) {
            listener.validationErrorFormatted("UNV152", field.getName(), decimalFormat, field, DIGITS_FORMAT);
            return;
        }

        int dotIndex = decimalFormat.indexOf(".");
        if (dotIndex == -1) {
            listener.validationErrorFormatted("UNV154.1", field.getName(), decimalFormat, field, DIGITS_FORMAT);
            return;
        }

        String intPart = decimalFormat.substring(0, dotIndex);
        String decimalPart = decimalFormat.substring(dotIndex + 1);

        // ".2" stops here, while "7." is caught by the next check.
        if ((intPart == null) || (intPart.equals(""))) {
            listener.validationErrorFormatted("UNV154.2", field.getName(), decimalFormat, field, DIGITS_FORMAT);
            return;
        }

        if ((decimalPart == null) || (decimalPart.equals(""))) {
            listener.validationErrorFormatted("UNV154.1", field.getName(), decimalFormat, field, DIGITS_FORMAT);
            return;
        }

        // Still needed after the float check, because "7.2f" passes parseFloat but its "2f" fails
        // parseInt inside getLength.
        int formatLength;
        try {
            formatLength = getLength();
        } catch (NumberFormatException ne) {
            listener.validationErrorFormatted("UNV152", field.getName(), decimalFormat, field, DIGITS_FORMAT);
            return;
        }
        // A length mismatch does not return, so the digit cap below is still checked.
        if (length != formatLength) {
            listener.validationErrorFormatted("UNV153", new Object[] { new Integer(length), field.getName(), field.getType() }, field, "Length");  //no i18n
        }

        // Reported through validationMessageFormatted rather than as an error; for example, a
        // double with "10.6" gives 16 digits against a cap of 15.
        int totalDigits = getIntegralDigits() + getDecimalDigits();
        if (totalDigits > maxDigits) {
            listener.validationMessageFormatted("UNV153.2", new Object[] { new Integer(totalDigits), field.getName(), field.getType(), new Integer(maxDigits) }, field, "Length");  //no i18n
        }
    }

    /**
     * Casts with to this class, so any other option type throws ClassCastException. Both the
     * format and the unsigned flag are reported under DIGITS_FORMAT plus propertySuffix.
     */
    public void diff(EncodingOption with, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        PackedDecimalEncodingOption other = (PackedDecimalEncodingOption) with;
        DiffHelper.diffString(getDecimalFormat(), other.getDecimalFormat(), location1, location2, DIGITS_FORMAT + propertySuffix, listener, false);
        DiffHelper.diffString(isUnsigned(), other.isUnsigned(), location1, location2, DIGITS_FORMAT + propertySuffix, listener, false);
    }

}
