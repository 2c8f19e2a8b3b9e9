/*
 * Adapts a field's metadata to the Fld view used for Swagger generation. The type string is
 * converted to a DesignerType, required is the inverse of optional, and a field counts as
 * composite when its type equals the section type.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;

public class FldImpl implements Fld {
    public static final DesignerType SECTION_TYPE = DesignerType.DESIGNER_SECTION_TYPE;
    private FieldMetaInfo field;

    public FldImpl(FieldMetaInfo field) {
        this.field = field;
    }

    public DesignerType getType() {
        return DesignerType.valueOf(field.getType());
    }

    public boolean isRequired() {
        return !field.isOptional();
    }

    public boolean isRepeating() {
        return field.isRepeating();
    }

    public boolean isCompositeType() {
        return getType().equals(SECTION_TYPE);
    }

}
