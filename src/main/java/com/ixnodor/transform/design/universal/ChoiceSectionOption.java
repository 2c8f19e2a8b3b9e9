/*
 * Holds one setting for a choice section: whether its options are padded to equal length. validate
 * reports UNV186 only when the flag is set on a delimited or unbounded section. clone copies the
 * flag, and diff hands both flags to DiffHelper under the same label that validation messages use.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

public class ChoiceSectionOption implements Cloneable {

    /**
     * Also used as the property label in validation and diff messages.
     */
    public  static String PAD_TO_EQUAL_LENGTH = "Pad to equal length";

    /**
     * Defaults to false, so a new option neither pads nor triggers the UNV186 check.
     */
    boolean equalLengthPadding;

    public boolean isEqualLengthPadding() {
        return equalLengthPadding;
    }

    public void setEqualLengthPadding(boolean equalLengthPadding) {
        this.equalLengthPadding = equalLengthPadding;
    }

    /**
     * Padding to equal length needs a bounded, non-delimited length, so it is rejected for
     * delimited or unbounded sections.
     */
    public void validate(UniversalDataSection universalDataSection, ValidationMessageListener listener) {
        if (isEqualLengthPadding()) {
            FieldLengthInfo lengthInfo = universalDataSection.getLengthInfo();
            if (lengthInfo.isDelimitedFields() || lengthInfo.isUnbounded()) {
                listener.validationErrorFormatted("UNV186", universalDataSection, PAD_TO_EQUAL_LENGTH);
            }
        }
    }

    public Object clone() {
        try {
            // The only instance state is a boolean, so the field-by-field copy from Object.clone
            // gives a fully independent option.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public void diff(ChoiceSectionOption other, Object location1, Object location2, DiffMessageListener listener) {
        DiffHelper.diffBoolean(isEqualLengthPadding(), other.isEqualLengthPadding(), location1, location2, PAD_TO_EQUAL_LENGTH, listener);
    }

}
