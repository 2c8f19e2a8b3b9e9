package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.DesignerType;

/**
 * Interface to be implemented by a different implementations of Apis
 */
public interface Fld {

    DesignerType getType();

    boolean isRequired();

    boolean isRepeating();

    /**
     * True for section-typed fields, which hold nested fields.
     */
    boolean isCompositeType();

}
