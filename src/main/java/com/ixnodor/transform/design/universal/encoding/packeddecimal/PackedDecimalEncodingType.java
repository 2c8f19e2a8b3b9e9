/*
 * Encoding type that limits packed decimal to seven numeric designer types. It hands option
 * creation and option checks to the static methods of PackedDecimalEncodingOption. The
 * constructors only pass the name, ordinal or display name on to EncodingType.
 */
package com.ixnodor.transform.design.universal.encoding.packeddecimal;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class PackedDecimalEncodingType extends EncodingType {

    public PackedDecimalEncodingType(String name, int ordinal) {
        super(name, ordinal);
    }

    public PackedDecimalEncodingType(String name) {
        super(name);
    }

    public PackedDecimalEncodingType(String name, String displayName) {
        super(name, displayName);
    }

    /**
     * Same type list as PackedDecimalEncodingOption.isValidEncoding, so a type added here must
     * also be added there to be accepted by both.
     */
    public boolean supportsType(DesignerType type) {
        if (!(type.equals(DataTypeConstants.DESIGNER_INT_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE)
                || type.equals(DataTypeConstants.DESIGNER_BIG_INT_TYPE))) {
            return false;
        }
        return true;
    }

    /**
     * The type is passed on but not used there; each call gives a new option with no format.
     */
    public EncodingOption createEncodingOption(DesignerType type) {
        return PackedDecimalEncodingOption.createEncodingOption(type);
    }

    /**
     * Besides the type, this also requires the option's class to be exactly
     * PackedDecimalEncodingOption.
     */
    public boolean isValidEncodingOption(DesignerType type, EncodingOption encodingOption) {
        return PackedDecimalEncodingOption.isValidEncoding(type, encodingOption);
    }
}
