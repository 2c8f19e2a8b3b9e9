/*
 * Holds static option tables for field-format combo boxes, along with converters between option
 * objects and their string forms. Format-level lists drop the default entry. Field-level lists
 * keep every value or put the default first, so a field can defer to its format. Static
 * initializers run in textual order, so the base padding arrays must stay declared above the lists
 * built from them.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBinaryOption;
import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class FieldOptionHelper {
    /**
     * Format-level list: every TrimOption except DEFAULT_TRIM_OPTION, while trimOptionsForField
     * keeps all values.
     */
    public static TrimOption [] trimOptions = (TrimOption [])ArrayUtils.remove(TrimOption.values(), TrimOption.DEFAULT_TRIM_OPTION);

    public static JustificationOption [] justificationOptions= new JustificationOption [] {JustificationOption.LEFT_JUSTIFICATION, JustificationOption.RIGHT_JUSTIFICATION};

    /**
     * The string and numeral lists currently hold the same three choices but are separate arrays,
     * so either can change without affecting the other.
     */
    public static final PaddingOption[] stringPaddingOptions =new PaddingOption[] {PaddingOption.SPACE_PADDING, PaddingOption.ZEROS_PADDING, PaddingOption.ZEROS_PADDING_WITH_NULL};

    public static final PaddingOption[] numeralPaddingOptions = new PaddingOption[] {PaddingOption.SPACE_PADDING, PaddingOption.ZEROS_PADDING, PaddingOption.ZEROS_PADDING_WITH_NULL};

    /**
     * Like trimOptions, this leaves out DEFAULT_DECIMAL_POINT_OPTION; decimalPointOptionsForField
     * keeps it.
     */
    public static DecimalPointOption [] decimalPointOptions = (DecimalPointOption[])ArrayUtils.remove(DecimalPointOption.values(), DecimalPointOption.DEFAULT_DECIMAL_POINT_OPTION);

    /**
     * Field-level terminator choices offer "Default", while the format-level list offers only the
     * explicit NULL character.
     */
    public static final String[] fieldTerminatorOptions = new String [] {"Default", "NULL Character"};

    public static final String[] formatLevelFieldTerminatorOptions = new String[] {"NULL Character"};

    public static final ASCIIEncodingBinaryOption.BinaryEnumObject[] binaryFormatOptions = new ASCIIEncodingBinaryOption.BinaryEnumObject[] {ASCIIEncodingBinaryOption.HEX_FORMAT, ASCIIEncodingBinaryOption.BASE64_FORMAT};
    /**
     * The field variant adds DEFAULT_FORMAT to the two explicit binary formats used at format
     * level.
     */
    public static final ASCIIEncodingBinaryOption.BinaryEnumObject[] binaryFormatOptionsForField = new ASCIIEncodingBinaryOption.BinaryEnumObject[] {ASCIIEncodingBinaryOption.DEFAULT_FORMAT, ASCIIEncodingBinaryOption.HEX_FORMAT, ASCIIEncodingBinaryOption.BASE64_FORMAT};

    public static final TrimOption[] trimOptionsForField = TrimOption.values();
    public static final JustificationOption[] justificationOptionsForField = JustificationOption.values();
    public static final DecimalPointOption[] decimalPointOptionsForField = DecimalPointOption.values();

    /**
     * Field-level padding lists combine DEFAULT_PADDING with the base list declared above, which
     * must already be initialized at this point.
     */
    public static final PaddingOption[] paddingOptionsForStringField = (PaddingOption[])ArrayUtils.addObjectAndArray(PaddingOption.DEFAULT_PADDING, stringPaddingOptions);
    public static final PaddingOption[] paddingOptionsForNumeralField = (PaddingOption[])ArrayUtils.addObjectAndArray(PaddingOption.DEFAULT_PADDING, numeralPaddingOptions);

    /**
     * Format-level delimiter, quote and release choices are the field lists with "Default" taken
     * out, using remove below.
     */
    public static final String[] formatLevelDelimiterOptions = remove("Default", FieldDelimiterOption.delimiterOptions);
    public static final String[] formatLevelQuoteOptions = remove("Default", FieldDelimiterOption.quoteOptions);
    public static final String[] formatLevelReleaseOptions = remove("Default", FieldDelimiterOption.releaseOptions);

    /**
     * Converters use the option class's valueOf for parsing and getName for display.
     */
    public static DecimalPointOption getDecimalPointOption(String decimalPointOptionStr) {
        return DecimalPointOption.valueOf(decimalPointOptionStr);
    }

    public static String getDecimalPointOptionString(DecimalPointOption decimalPointOption) {
        return decimalPointOption.getName();
    }

    public static TrimOption getTrimOption(String trimOptionStr) {
        return TrimOption.valueOf(trimOptionStr);
    }

    public static String getTrimOptionString(TrimOption trimOption) {
        return trimOption.getName();
    }


    public static JustificationOption getJustification(String justificationStr) {
        return JustificationOption.valueOf(justificationStr);
    }

    public static String getJustificationString(JustificationOption justification) {
        return justification.getName();
    }

    public static PaddingOption getPadding(String paddingStr) {
        return PaddingOption.valueOf(paddingStr);
    }

    public static String getPaddingStr(PaddingOption padding) {
        return padding.getName();
    }

    /**
     * Copies the array and drops only the first element equal to str, so {"Default", "X",
     * "Default"} becomes {"X", "Default"}; with no match, the result is an unchanged copy.
     */
    static String[] remove(String str, String[] array) {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(array));
        arrayList.remove(str);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Returns a new array with str placed before every element of the input array.
     */
    static String[] add(String str, String[] array) {
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        arrayList.addAll(Arrays.asList(array));
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

}
