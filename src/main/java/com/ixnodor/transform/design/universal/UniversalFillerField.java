/*
 * Defines a padding field: a string-typed, ASCII-encoded field whose length comes from its field
 * type option and whose default value, when non-empty, acts as a fixed fill value. Each
 * constructor disables it and validation disables it again. It is excluded from the dictionary.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;

public class UniversalFillerField extends UniversalDataField {

    public static final String FIXED_VALUE = "Fixed Value";

    public UniversalFillerField() {
        super(FILLER_FIELD_NAME, DataTypeConstants.DESIGNER_STRING_TYPE, EncodingOption.ASCII_ENCODING);
        setEnabled(false);
    }

    public UniversalFillerField(String name) {
        super(name, DataTypeConstants.DESIGNER_STRING_TYPE, EncodingOption.ASCII_ENCODING);
        setEnabled(false);
    }

    public int getLength() {
        return getFieldTypeOption().getLength();
    }

    public boolean hasFixedValue() {
        // An empty string counts as no fixed value, the same as null.
        if (getDefaultValue() != null && getDefaultValue().length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void validate(ValidationMessageListener vml) {
        // Filler fields are always kept disabled.
        this.setEnabled(false);
        // A length-preceded filler is rejected with UNV130, and the field type option is then not
        // validated further.
        if (getFieldTypeOption().isLengthPreceded()) {
            vml.validationErrorFormatted("UNV130", this, FIELD_TYPE);
        }
        else {
            getActualFieldTypeOption().validate(this, vml);
        }
    }

    @Override
    public void diff(DataField withElement, DiffMessageListener diffMessageListener) {
        // Calls the shared field comparison directly rather than the parent diff. It then compares
        // lengths as decimal strings, for example "5" against "8".
        super.diffField(withElement, diffMessageListener);
        UniversalFillerField withField = (UniversalFillerField)withElement;
        DiffHelper.diffString(Integer.toString(this.getLength()), Integer.toString(withField.getLength()),
                this, withElement, "Length", diffMessageListener, false);

        // The fixed value is compared only when at least one side has one, so two fillers without
        // values report nothing here.
        if (this.hasFixedValue() || withField.hasFixedValue())
            DiffHelper.diffString(this.getDefaultValue(), withField.getDefaultValue(),
                    this, withElement, FIXED_VALUE, diffMessageListener, false);
    }

    @Override
    public boolean isDictionaryField() {
        return false;
    }

}
