/*
 * Describes a fixed-width ASCII record layout. It creates ASCIIFixedDataField instances, refuses
 * plain sections, and can build a repeating record-group section backed by a nested format of the
 * same kind. Record length is the sum of the fixed fields' widths, and duplicate field names are
 * reported except for FILLER. Per-type default field options come from the parent, which must be
 * an ASCIIFixedFieldsFormat.
 */
package com.ixnodor.transform.design.asciifixed;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.HashSet;

public class ASCIIFixedDataFormat extends DataFormat {

	/**
	 * The repeating group's section name for ascii fixed.
	 */
	static final String RECORD_GROUP_NAME = "Records";

    public ASCIIFixedDataFormat(String name) {
        super(name);
    }

	public DataField createField(String name, DesignerType type) {
		DataField nf = new ASCIIFixedDataField(name, type);
		return nf;
	}

	public DataFieldSection createSection(String name) {
		throw new IllegalArgumentException("Section creation is not supported in ASCII Fixed Format");
	}

    public DataFieldSection createRecordGroupSection() {
        // The nested format shares the section's name and holds the fields of one repeated record.
        DataFieldSection nf = new DataFieldSection(RECORD_GROUP_NAME, new ASCIIFixedDataFormat(RECORD_GROUP_NAME));
        return nf;
    }

	@Override
	public DesignerType[] getTypes() {
		return DataTypeConstants.getFieldDataTypes();
	}

	/**
	 * Reports ASF109 for each field whose name was already seen, once per repeat. Example: the
	 * names A, B, A, A give two errors. FILLER names are never added to the set, so repeated
	 * fillers pass. Other names are compared exactly, so A and a do not clash.
	 */
	public void checkDuplicateFields(ValidationMessageListener listener) {
		int count = getFieldCount();
		HashSet nameSet = new HashSet();
		for (int i = 0; i < count; i++) {
			DataField fld = getField(i);
            if (nameSet.contains(fld.getName())) {
				listener.validationErrorFormatted("ASF109", fld.getName(), fld, null);
			}
            if(!ASCIIFixedDataField.FILLER_FIELD_NAME.equalsIgnoreCase(fld.getName())) {
			nameSet.add(fld.getName());
		}
	}	
	}
	
	/**
	 * The cast in getASCIIFixedFieldsFormat fails when the parent is not an
	 * ASCIIFixedFieldsFormat.
	 */
	public FieldOption getDefaultFieldOption(DesignerType type) {
		return getASCIIFixedFieldsFormat().getDefaultFieldOption(type);
	}

	ASCIIFixedFieldsFormat getASCIIFixedFieldsFormat() {
		// if this is the highest level format then our parent is the fixed
		// fields format
		return (ASCIIFixedFieldsFormat) getParent();
	}

	/**
	 * Example: widths 10, 4 and 6 give 20, and a format with no fixed fields gives 0.
	 */
	public int getLength() {
        int length = 0;
        int count = getFieldCount();
        for (int i = 0; i < count; i++) {
            DataField fld = getField(i);
            // Various items are part of this format, but only ASCIIFixedDataFields have lengths
            if (fld instanceof ASCIIFixedDataField) {
                ASCIIFixedDataField asciiField = (ASCIIFixedDataField) fld;
                length += asciiField.getWidth();
            }
        }
        return length;
    }
    
}
