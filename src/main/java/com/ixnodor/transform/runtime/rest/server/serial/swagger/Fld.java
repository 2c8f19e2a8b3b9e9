/*
 * Read-only view of a message field that the Swagger schema export queries; nothing here changes
 * the field.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.DesignerType;

/**
 * A field of a message as the Swagger writer sees it: its type, and whether it is required,
 * repeating or composite.
 */
public interface Fld {

    DesignerType getType();

    boolean isRequired();

    boolean isRepeating();

    boolean isCompositeType();
}
