/*
 * Holds the default text-format encoding option for each designer data type, and checks and
 * compares those options. initializeSettings must run first. It builds one ASCIIEncodingOption per
 * type through ASCIIEncodingOption.createEncodingOption, applies type-specific defaults, and
 * stores each option in asciiEncodingOptionsMap keyed by its DataTypeConstants value. It then sets
 * justification, terminator and padding through the private static helpers.
 * getDefaultEncodingOption, diff and validate all read that map, so before initialization the
 * first returns null and validate fails on the missing boolean option.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingSettings;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextEncodingSettings extends EncodingSettings {
    /**
     * Shared by all instances; the only use shown is the log entry in initializeFieldOptionPadding
     * for an option class it does not recognize.
     */
    protected static Log log = LogFactory.getLog(TextEncodingSettings.class);

    /**
     * Raw map from a DataTypeConstants designer type to its ASCIIEncodingOption subclass. It is
     * empty until initializeSettings fills it with fourteen entries, and a second call replaces
     * every entry with a fresh option.
     */
    private Map asciiEncodingOptionsMap = new HashMap();

    public TextEncodingSettings() {
    }

    /**
     * Plain lookup by designer type: any type with no entry, including every type before
     * initializeSettings has run, yields null, and the cast lets that null through.
     */
    public EncodingOption getDefaultEncodingOption(DesignerType designerType) {
        EncodingOption encOption = (ASCIIEncodingOption) asciiEncodingOptionsMap.get(designerType);

        return encOption;
    }

    public void initializeSettings() {
        // Each cast assumes createEncodingOption returns the subclass matching the type constant;
        // any other class would throw ClassCastException at this point.
        ASCIIEncodingStringOption stringEncodingOption = (ASCIIEncodingStringOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_STRING_TYPE);

        ASCIIEncodingIntegerOption integerEncodingOption = (ASCIIEncodingIntegerOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_INT_TYPE);

        ASCIIEncodingFloatOption floatEncodingOption = (ASCIIEncodingFloatOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_FLOAT_TYPE);

        ASCIIEncodingDoubleOption doubleEncodingOption = (ASCIIEncodingDoubleOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE);

        ASCIIEncodingBooleanOption booleanEncodingOption = (ASCIIEncodingBooleanOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);

        ASCIIEncodingLongOption longEncodingOption = (ASCIIEncodingLongOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_LONG_TYPE);

        ASCIIEncodingDateOption dateEncodingOption = (ASCIIEncodingDateOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE);

        ASCIIEncodingCharacterOption characterEncodingOption = (ASCIIEncodingCharacterOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_CHAR_TYPE);

        ASCIIEncodingTimeOnlyOption timeOnlyEncodingOption = (ASCIIEncodingTimeOnlyOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE);

        ASCIIEncodingDateOnlyOption dateOnlyEncodingOption = (ASCIIEncodingDateOnlyOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE);

        ASCIIEncodingBinaryOption binaryEncodingOption = (ASCIIEncodingBinaryOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_BINARY_TYPE);

        ASCIIEncodingBigIntegerOption bigIntegerEncodingOption = (ASCIIEncodingBigIntegerOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_BIG_INT_TYPE);

        ASCIIEncodingBigDecimalOption bigDecimalEncodingOption = (ASCIIEncodingBigDecimalOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE);

        ASCIIEncodingScaledDecimalOption scaledDecimalEncodingOption = (ASCIIEncodingScaledDecimalOption)
                ASCIIEncodingOption.createEncodingOption(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE);

        // Only the string and character options get a trim setting here, both trimmed at each end.
        stringEncodingOption.setTrimOption(ASCIIEncodingStringOption.TRIM_BOTH_ENDS);

        characterEncodingOption.setTrimOption(ASCIIEncodingCharacterOption.TRIM_BOTH_ENDS);

        // The four fractional types (float, double, big decimal, scaled decimal) all get a dot as
        // the decimal point.
        floatEncodingOption.setDecimalPointOption(ASCIIEncodingDecimalOption.DOT_DECIMAL_POINT);
        doubleEncodingOption.setDecimalPointOption(ASCIIEncodingDecimalOption.DOT_DECIMAL_POINT);
        bigDecimalEncodingOption.setDecimalPointOption(ASCIIEncodingDecimalOption.DOT_DECIMAL_POINT);
        scaledDecimalEncodingOption.setDecimalPointOption(ASCIIEncodingDecimalOption.DOT_DECIMAL_POINT);

        // Every numeric type, whole and fractional, seven in all, gets an optional sign.
        floatEncodingOption.setSign(Sign.OPTIONAL);
        doubleEncodingOption.setSign(Sign.OPTIONAL);
        bigDecimalEncodingOption.setSign(Sign.OPTIONAL);
        scaledDecimalEncodingOption.setSign(Sign.OPTIONAL);
        integerEncodingOption.setSign(Sign.OPTIONAL);
        longEncodingOption.setSign(Sign.OPTIONAL);
        bigIntegerEncodingOption.setSign(Sign.OPTIONAL);

        // Defaults of "1" and "0" are non-empty, so a freshly initialized instance passes the
        // UNV140 and UNV141 checks in validate.
        booleanEncodingOption.setTrueValue("1");
        booleanEncodingOption.setFalseValue("0");

        binaryEncodingOption.setFormat(ASCIIEncodingBinaryOption.HEX_FORMAT);

        // The map holds the same option objects that the helper calls below change, so their
        // justification, terminator and padding are visible through the map even though they are
        // set after the puts.
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, stringEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_INT_TYPE, integerEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, longEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, floatEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, doubleEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, dateEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, booleanEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, characterEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, timeOnlyEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, dateOnlyEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, binaryEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, bigIntegerEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, bigDecimalEncodingOption);
        this.asciiEncodingOptionsMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, scaledDecimalEncodingOption);

        // All fourteen options get a justification; only ASCIIEncodingNumericOption instances
        // become right-justified.
        TextEncodingSettings.initializeFieldOptionJustification(integerEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(floatEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(doubleEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(longEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(dateEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(characterEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(stringEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(booleanEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(bigIntegerEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(bigDecimalEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(scaledDecimalEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(dateOnlyEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(timeOnlyEncodingOption);
        TextEncodingSettings.initializeFieldOptionJustification(binaryEncodingOption);

        // All fourteen options start with no field terminator.
        TextEncodingSettings.initializeFieldOptionTerminator(integerEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(floatEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(doubleEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(longEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(dateEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(characterEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(stringEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(booleanEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(bigIntegerEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(bigDecimalEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(scaledDecimalEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(dateOnlyEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(timeOnlyEncodingOption);
        TextEncodingSettings.initializeFieldOptionTerminator(binaryEncodingOption);

        // Padding is set for eleven options only; the date-only, time-only and binary options are
        // not passed, so they keep whatever padding createEncodingOption gave them.
        TextEncodingSettings.initializeFieldOptionPadding(integerEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(floatEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(doubleEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(longEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(dateEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(characterEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(stringEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(booleanEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(bigIntegerEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(bigDecimalEncodingOption);
        TextEncodingSettings.initializeFieldOptionPadding(scaledDecimalEncodingOption);
    }

    /**
     * Clears the terminator to null for whichever option is passed, with no type check.
     */
    private static void initializeFieldOptionTerminator(ASCIIEncodingOption fieldOption) {
        fieldOption.setFieldTerminator(null);
    }

    /**
     * Numeric options are right-justified, and every other option is left-justified, because the
     * string/boolean/date/character branch and the final else set the same value; for example, a
     * binary option that is not numeric ends up LEFT.
     */
    private static void initializeFieldOptionJustification(ASCIIEncodingOption fieldOption) {
        if (fieldOption instanceof ASCIIEncodingNumericOption) {
            fieldOption.setJustification(ASCIIEncodingOption.RIGHT_JUSTIFICATION);
        } else if ((fieldOption instanceof ASCIIEncodingStringOption) ||
                (fieldOption instanceof ASCIIEncodingBooleanOption) ||
                (fieldOption instanceof ASCIIEncodingDateOption) ||
                (fieldOption instanceof ASCIIEncodingCharacterOption)) {
            fieldOption.setJustification(ASCIIEncodingOption.LEFT_JUSTIFICATION);
        } else {
            fieldOption.setJustification(ASCIIEncodingOption.LEFT_JUSTIFICATION);
        }
    }

    /**
     * The seven integer and fractional option classes are padded with zeros, and the string,
     * boolean, date and character classes with spaces; any other class is logged at info level and
     * its padding is left untouched.
     */
    private static void initializeFieldOptionPadding(ASCIIEncodingOption fieldOption) {
        if ((fieldOption instanceof ASCIIEncodingIntegerOption) ||
                (fieldOption instanceof ASCIIEncodingLongOption) ||
                (fieldOption instanceof ASCIIEncodingBigIntegerOption) ||
                (fieldOption instanceof ASCIIEncodingFloatOption) ||
                (fieldOption instanceof ASCIIEncodingDoubleOption) ||
                (fieldOption instanceof ASCIIEncodingBigDecimalOption) ||
                (fieldOption instanceof ASCIIEncodingScaledDecimalOption)) {
            fieldOption.setPadding(ASCIIEncodingOption.ZEROS_PADDING);
        } else if ((fieldOption instanceof ASCIIEncodingStringOption) ||
                (fieldOption instanceof ASCIIEncodingBooleanOption) ||
                (fieldOption instanceof ASCIIEncodingDateOption) ||
                (fieldOption instanceof ASCIIEncodingCharacterOption)) {
            fieldOption.setPadding(ASCIIEncodingOption.SPACE_PADDING);
        } else {
            TextEncodingSettings.log.info("Unrecognized Text Encoding Option");
        }
    }

    /**
     * The argument must be a TextEncodingSettings, or the cast throws ClassCastException. Only
     * this instance's keys are walked, so a type present only in the other settings is never
     * compared.
     */
    public void diff(EncodingSettings otherEncodingSettings, DiffMessageListener diffListener) {
        TextEncodingSettings other = (TextEncodingSettings) otherEncodingSettings;

        // Copies the key set into a list so the loop can index it.
        List asciiEncodingOptionKeySet = new ArrayList(this.asciiEncodingOptionsMap.keySet());
        for (int i = 0; i < asciiEncodingOptionKeySet.size(); i++) {
            Object asciiEncodingOptionKey = asciiEncodingOptionKeySet.get(i);

            ASCIIEncodingOption asciiEncodingOption =
                    (ASCIIEncodingOption) asciiEncodingOptionsMap.get(asciiEncodingOptionKey);

            // Null when the other settings have no option for this key, for example if they were
            // never initialized; that null is passed straight to diff.
            ASCIIEncodingOption otherAsciiEncodingOption =
                    (ASCIIEncodingOption) other.asciiEncodingOptionsMap.get(asciiEncodingOptionKey);

            // The comparison itself is done by ASCIIEncodingOption.diff. Here it is labeled
            // "Format Option", with a suffix of " - " plus the option's own text to tell the types
            // apart in the messages.
            asciiEncodingOption.diff(otherAsciiEncodingOption, "Format Option", "Format Option",
                    " - " + ASCIIEncodingOption.getOptionText(asciiEncodingOption), diffListener);
        }
    }

    /**
     * Checks only the boolean option and requires initializeSettings to have run; otherwise the
     * lookup returns null and getTrueValue throws NullPointerException.
     */
    public void validate(ValidationMessageListener validationListener) {
        ASCIIEncodingBooleanOption booleanFieldOption = (ASCIIEncodingBooleanOption)
                this.asciiEncodingOptionsMap.get(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);

        String trueValue = booleanFieldOption.getTrueValue();
        String falseValue = booleanFieldOption.getFalseValue();

        // The two checks are independent, so one call can report both errors; for example, a true
        // value of "" and a false value of "0" reports only UNV140.
        if ((trueValue == null) || trueValue.equals("")) {
            validationListener.validationErrorFormatted("UNV140", "Format Option", "True Value");
        }

        if ((falseValue == null) || falseValue.equals("")) {
            validationListener.validationErrorFormatted("UNV141", "Format Option", "False Value");
        }
    }

}
