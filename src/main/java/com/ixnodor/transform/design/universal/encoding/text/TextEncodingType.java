/*
 * Text encoding type that accepts every designer type and hands option creation and validity
 * checks to ASCIIEncodingOption's static createEncodingOption and isValidEncoding.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class TextEncodingType extends EncodingType {

    public TextEncodingType(String name, int id) {
        super(name, id);
    }

    public TextEncodingType(String name) {
        super(name);
    }

    public TextEncodingType(String name, String displayName) {
        super(name, displayName);
    }

    /**
     * Returns true for every argument, including null, so no designer type is ever rejected by
     * this encoding.
     */
    public boolean supportsType(DesignerType designerType) {
        return true;
    }

    public EncodingOption createEncodingOption(DesignerType designerType) {
        // Returns the same per-type option class that TextEncodingSettings casts to.
        return ASCIIEncodingOption.createEncodingOption(designerType);
    }

    public boolean isValidEncodingOption(DesignerType fieldType, EncodingOption encodingOption) {
        return ASCIIEncodingOption.isValidEncoding(fieldType, encodingOption);
    }
}
