/*
 * Adapts a FieldMetaInfo to the Fld view. It maps the field's type string to a DesignerType and
 * inverts the optional flag to give required.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;

public class FldImpl implements Fld{

    public static final DesignerType SECTION_TYPE = DesignerType.DESIGNER_SECTION_TYPE;

    private FieldMetaInfo field;

    public FldImpl(FieldMetaInfo field) {
       this.field = field;
    }

    @Override
    public DesignerType getType() {
        return DesignerType.valueOf(field.getType());
    }

    @Override
    public boolean isRequired() {
        return !field.isOptional();
    }

    @Override
    public boolean isRepeating() {
        return field.isRepeating();
    }

    @Override
    public boolean isCompositeType() {
        // A field counts as composite when its designer type is the section type; getType
        // re-derives that type on every call.
        return getType().equals(SECTION_TYPE);
    }


}
