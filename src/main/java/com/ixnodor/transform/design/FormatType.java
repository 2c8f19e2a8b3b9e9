/*
 * An abstract Type with three constructors: a name with an ordinal, a name alone, or a name with
 * the FormatType it derives from; subclasses define the concrete types.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Type;

/**
 * A data type of a message format (such as an XML Schema type) that a field may have besides its
 * designer type. Types of one format may derive from a base type.
 */
public abstract class FormatType extends Type {

    protected FormatType(String name, int ordinal) {
        super(name, ordinal);
    }

    protected FormatType(String name) {
        super(name);
    }

    protected FormatType(String name, FormatType baseType) {
        super(name, baseType);
    }
}
