/*
 * Defines the zoned decimal encoding type, which accepts the int, long, float, double, big
 * decimal, scaled decimal and big int designer types and passes option creation and checking to
 * ZonedDecimalEncodingOption.
 */
package com.ixnodor.transform.design.universal.encoding.zoneddecimal;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class ZonedDecimalEncodingType extends EncodingType {

	
	public ZonedDecimalEncodingType(String name, int ordinal) {
		super(name, ordinal);
	}
	
	public ZonedDecimalEncodingType(String name) {
		super(name);
	}
	
	public ZonedDecimalEncodingType(String name, String displayName) {
		super(name, displayName);
	}

	@Override
	public boolean supportsType(DesignerType type) {
		// A type fails only when it matches none of the seven.
		if (!type.equals(DataTypeConstants.DESIGNER_INT_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)
				&& !type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE)) {
			return false;
		}
		return true;
	}

	@Override
	public EncodingOption createEncodingOption(DesignerType type) {
		// The returned option has a null decimal format and charset and is signed.
		return ZonedDecimalEncodingOption.createEncodingOption(type);
	}

	@Override
	public boolean isValidEncodingOption(DesignerType type,EncodingOption encodingOption) {
		// Checks the same seven types, then requires the option's runtime class to be exactly
		// ZonedDecimalEncodingOption, so a subclass instance is rejected.
		return ZonedDecimalEncodingOption.isValidEncoding(type,encodingOption);
	}

}
