/*
 * Holds parameter values as a read-write data format whose fields carry value formulas. It can be
 * built empty, mirrored from another DataFormat while keeping values from a previous parameter set
 * matched by field name, or copied from an existing parameter set; fields are ValueDataField or,
 * for sections, ValueDataFieldSection.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.ReadWriteEnum;

public class ParametersDataFormat extends DataFormat {

    public ParametersDataFormat() {
        super("Parameters");
        setReadWriteState(ReadWriteEnum.READ_WRITE);
    }

    public ParametersDataFormat(DataFormat df, ParametersDataFormat basedOn) {
        super(df.getName());

        for (int i = 0; i < df.getFieldCount(); i++) {
            DataField fld = df.getField(i);
            ValueField valueField = createFieldOrSectionFrom(fld);

            // Values carry over by name only: with df fields a and b and basedOn fields b and c,
            // the result has a without a value and b with b's old formula, while c is dropped. A
            // null basedOn leaves every value unset.
            if (basedOn != null) {
                ValueField existingField = (ValueField) basedOn.getField(fld.getName());
                if (existingField != null) {
                    valueField.setValue(existingField.getValueFormula());
                }
            }

            addField((DataField) valueField);
        }

        setReadWriteState(ReadWriteEnum.READ_WRITE);
    }

    public DesignerType[] getTypes() {
        return NestedDataFormat.getDataTypes();
    }

    /**
     * Sections become ValueDataFieldSection, other fields ValueDataField, each built with fld as
     * its source and keeping fld's optional flag.
     */
    public ValueField createFieldOrSectionFrom(DataField fld) {
        ValueField valueField;
        if (fld instanceof DataFieldSection) {
            valueField = new ValueDataFieldSection(fld.getName(), (DataFieldSection) fld);
            valueField.setOptional(fld.isOptional());
        } else {
            valueField = new ValueDataField(fld.getName(), fld.getType(), fld);
            valueField.setOptional(fld.isOptional());
        }
        return valueField;
    }

    public ParametersDataFormat(ParametersDataFormat basedOn) {
        super(basedOn.getName());
        setReadWriteState(ReadWriteEnum.READ_WRITE);

        for (int i = 0; i < basedOn.getFieldCount(); i++) {
            ValueField existingField = (ValueField) basedOn.getField(i);
            // Each existing value field serves as the source of its replacement, then its formula
            // is copied across.
            ValueField valueDataField = createFieldOrSectionFrom((DataField) existingField);
            valueDataField.setValue(existingField.getValueFormula());
            addField((DataField) valueDataField);
        }
    }

    public ValueField addField(String name, DesignerType type, Formula value) {
        ValueField valueDataField = (ValueField) createField(name, type);
        valueDataField.setValue(value);
        addField((DataField) valueDataField);
        return valueDataField;
    }

    /**
     * Section and data-object types both produce a section; a data object is additionally marked
     * non-repeating and a non-repeating message. Any other type yields a ValueDataField with no
     * source field.
     */
    public DataField createField(String name, DesignerType type) {
        if ((type == DataTypeConstants.DESIGNER_SECTION_TYPE) || (type == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE)) {
            DataFieldSection section = createSection(name);
            boolean dataObject = (type == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
            if (dataObject) {
                section.setRepeating(false);
                section.setNonRepeatingMessage(true);
            }

            return section;
        } else {
            ValueDataField valueDataField = new ValueDataField(name, type, null);
            return valueDataField;
        }
    }

    public DataFieldSection createSection(String name, DataFieldSection originalField) {
        return new ValueDataFieldSection(name, originalField);
    }

    public DataFieldSection createSection(String name) {
        return createSection(name, (DataFieldSection) null);
    }
}
