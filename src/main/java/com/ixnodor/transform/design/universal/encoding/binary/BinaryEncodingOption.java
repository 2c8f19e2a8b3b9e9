/*
 * Pairs designer types with binary option classes: the designer binary type gets a raw option,
 * every other type a number option, and validation accepts only that exact pairing.
 */
package com.ixnodor.transform.design.universal.encoding.binary;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public abstract class BinaryEncodingOption extends EncodingOption {

	public EncodingType getType() {
		return BINARY_ENCODING;
	}

	public static EncodingOption createEncodingOption(DesignerType type) {
		if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
			return new BinaryRawEncodingOption();
		} else {
			return new BinaryNumberEncodingOption();
		}
	}

	public static boolean isValidEncoding (DesignerType type,
					EncodingOption encodingOption) {

		if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
			// Uses exact class equality, so subclasses fail; a binary-type field holding a number
			// option returns false.
			if (encodingOption.getClass() == BinaryRawEncodingOption.class) {
				return true;
			}
		}
		else if (encodingOption.getClass() == BinaryNumberEncodingOption.class) {
			return true;
		}
		return false;
	}
}
