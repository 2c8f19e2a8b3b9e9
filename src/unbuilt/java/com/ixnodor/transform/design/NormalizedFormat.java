/*
 * Defines the internal data format: it supports sections, makes NormalizedField fields, and gives
 * each section a new NormalizedFormat. Its allowed types are the standard field types plus the raw
 * message type, built on first use and kept in a static array.
 */
package com.ixnodor.transform.design;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NormalizedFormat extends DataFormat {
 
	
	public static final String PLATFORM_SPECIFIC_INFO = "Platform Specific Info"; 

	
	static DesignerType[] normalizedTypes;

    private static final long serialVersionUID = -8087809532704668764L;

	public NormalizedFormat(String name) {
		super(name);
		setSectionSupported(true);
	}


    public String getDisplayName() {
        return "Internal Format";
    }

	public DesignerType[] getTypes() {
		return getDataTypes();
	}

	public static DesignerType[] getDataTypes() {
		if (normalizedTypes == null) {
			synchronized(NormalizedFormat.class) {
				// The list is copied into an ArrayList because the list from Arrays.asList has a
				// fixed size and cannot take the extra type.
				List paramTypeList = new ArrayList(Arrays.asList(DataTypeConstants.getFieldDataTypes()));
            	paramTypeList.add(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE);
            	DesignerType[] dataTypes = (DesignerType[])paramTypeList.toArray(new DesignerType[paramTypeList.size()]);
                normalizedTypes = dataTypes;
			}
		}
		
		return normalizedTypes;
	}
	
    /**
     * The constructor does not run when a serializable object is read back, so section support is
     * switched on again here.
     */
    private void readObject(ObjectInputStream oos) throws IOException, ClassNotFoundException {
        oos.defaultReadObject();
        setSectionSupported(true);
    }	
    
    public void validate(ValidationMessageListener listener) {
        super.validate(listener);
        int count = getFieldCountAvailable();
        for (int i = 0; i < count; i++) {
            DataField fld = getField(i);
            if(!DataTypeConstants.isSectionType(fld.getType())) {
                String defValue = fld.getDefaultValue();
                if(defValue != null) {
                    defValue = defValue.trim();
                    if(defValue.length() > 0) {
                        fld.getType();
                        fld.getFormat();
                    }
                }
            }
        }            
    }


	public DataField createField(String name, DesignerType type) {
		return new NormalizedField(name, type);
	}

	public DataFieldSection createSection(String name) {
		// Each section gets its own NormalizedFormat with the section's name, so nested levels
		// follow the same rules.
		DataFieldSection nf = new DataFieldSection(name, new NormalizedFormat(name));
		return nf;
	}
	
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
        super.find(findProperties, listener);
	}

}
