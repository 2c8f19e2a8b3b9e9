/*
 * Binary encoding type: it decides which designer types may be binary encoded and hands option
 * creation and checking to BinaryEncodingOption's static methods.
 */
package com.ixnodor.transform.design.universal.encoding.binary;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class BinaryEncodingType extends EncodingType {
	public BinaryEncodingType (String name) {
		super (name);
	}
	
	/**
	 * This constructor leaves the display name unset, so getDisplayName returns null; the
	 * one-argument form uses the name as display name.
	 */
	public BinaryEncodingType (String name, int ordinal) {
		super (name, ordinal);
	}

	public BinaryEncodingType (String name, String displayName) {
		super (name, displayName);
	}

    /**
     * Accepts int, float, double, long, binary, boolean and big integer types; any other type is
     * rejected, so Binary is left out of getEncodingOptions for it.
     */
    public boolean supportsType (DesignerType type) {
		if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE) ||
			type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE) ||
			type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE) ||
			type.equals(DataTypeConstants.DESIGNER_LONG_TYPE) ||
			type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE) || 
				type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE) ||
				type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
    	
			return true;
		}
		return false;
    }

    public EncodingOption createEncodingOption (DesignerType type) {
    	return BinaryEncodingOption.createEncodingOption (type);
    }

    public boolean isValidEncodingOption (DesignerType type, EncodingOption encodingOption) {
    	return BinaryEncodingOption.isValidEncoding (type, encodingOption);
    }	
}
