/*
 * A read-only view of one field: its designer type, its value and its variant.
 */
package com.ixnodor.transform.runtime;

/**
 * One field of a data object, seen as a typed value.
 */
public interface DataNode {

    DesignerType getType();

    Object getValue();

    Variant getVariant();
}
