/*
 * Text option holding the strings written for true and false, both empty until set. merge fills a
 * null or empty value from the other option after the superclass merge. diff compares both strings
 * after the superclass diff. validate requires a fixed-length field to be exactly as long as the
 * longer of the two strings.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;

import java.io.Serializable;

public class ASCIIEncodingBooleanOption extends ASCIIEncodingOption implements Cloneable, Serializable {

    public final static String TRUE_VALUE = "True Value";
    public final static String FALSE_VALUE = "False Value";
    public final static String DEFAULT_TRUE_VALUE = "1";
    public final static String DEFAULT_FALSE_VALUE = "0";

    public void setTrueValue(String trueValue) {
        this.trueValue = trueValue;
    }

    public String getTrueValue() {
        return trueValue;
    }

    public void setFalseValue(String falseValue) {
        this.falseValue = falseValue;
    }

    public String getFalseValue() {
        return this.falseValue;
    }

    /**
     * Null or empty counts as unset, so a value already present in the merge result wins. toMerge
     * must be an ASCIIEncodingBooleanOption, or the cast throws.
     */
    public EncodingOption merge(EncodingOption toMerge) {
        ASCIIEncodingBooleanOption toMergeWith = (ASCIIEncodingBooleanOption) toMerge;
        ASCIIEncodingBooleanOption toRet = (ASCIIEncodingBooleanOption) super.merge(toMergeWith);
        if (toRet.trueValue == null || toRet.trueValue.equals("")) {
            toRet.trueValue = toMergeWith.getTrueValue();
        }

        if (toRet.falseValue == null || toRet.falseValue.equals("")) {
            toRet.falseValue = toMergeWith.getFalseValue();
        }
        return toRet;
    }

    @Override
    public String toString() {
        StringBuffer toRetBuffer = new StringBuffer();
        toRetBuffer.append("Boolean Option True Value " + getTrueValue()).append("\n");
        toRetBuffer.append("Boolean Option False Value " + getFalseValue());

        return toRetBuffer.toString();
    }

    public void validate(UniversalDataField field, ValidationMessageListener listener) {

        // Check length.

        String trueValue = getTrueValue();
        String falseValue = getFalseValue();

        FieldTypeOption fieldTypeOption = field.getFieldTypeOption();
        if (fieldTypeOption.isFixedLength()) {
            int length = fieldTypeOption.getLength();

            // Uses the longer value: "Y" and "NO" give 2, so only a fixed length of 2 passes. A
            // null value stored through a setter throws NullPointerException here.
            int valueLength = Math.max(trueValue.length(), falseValue.length());
            if (valueLength != length) {
                listener.validationErrorFormatted("UNV131", new Object[] { field.getName(), new Integer(length), new Integer(valueLength) }, field, null);
            }
        }
    }


    public void diff(EncodingOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        // Superclass properties are compared first; the cast then requires other to be a boolean
        // option.
        super.diff(other, location1, location2, propertySuffix, listener);
        ASCIIEncodingBooleanOption otherOption = (ASCIIEncodingBooleanOption) other;
        DiffHelper.diffString(getTrueValue(), otherOption.getTrueValue(), location1, location2, TRUE_VALUE + propertySuffix, listener, false);
        DiffHelper.diffString(getFalseValue(), otherOption.getFalseValue(), location1, location2, FALSE_VALUE + propertySuffix, listener, false);
    }

    /**
     * Empty rather than null, so merge and validate work on a new option, though the setters may
     * still store null.
     */
    private String trueValue = "";                  //no i18n
    private String falseValue = "";                 //no i18n

    private static final long serialVersionUID = 3207445701663365777L;
}
