/*
 * Describes one part of an ASCII delimited layout. Its fields are plain DataField objects typed
 * from the shared field type list. Named sections are refused, and the one section it can build is
 * the fixed record group, whose inner format is another instance of this class.
 */
package com.ixnodor.transform.design.ascii;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

@SuppressWarnings("serial")
public class ASCIIDelimitedDataFormat extends DataFormat {
    /**
     * Name of the record group section; ASCIIDelimitedFieldsFormat.enableRecordGroup also uses it
     * to find that section again.
     */
    static final String RECORD_GROUP_NAME = "Records";

    public ASCIIDelimitedDataFormat(String name) {
        super(name);
    }
    
    public DesignerType[] getTypes() {
        return DataTypeConstants.getFieldDataTypes();
    }

    public DataField createField(String name, DesignerType type) {
        return new DataField(name, type);
    }

	public DataFieldSection createSection(String name) {
		// Any named section is rejected, so nested structure comes only from
		// createRecordGroupSection.
		throw new IllegalArgumentException("Section creation is not supported in ASCII Delimited Format");
	}

	public DataFieldSection createRecordGroupSection() {
		return new DataFieldSection(RECORD_GROUP_NAME,
				new ASCIIDelimitedDataFormat(RECORD_GROUP_NAME));
	}
}
