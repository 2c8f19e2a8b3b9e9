/*
 * An immutable name-value pair whose fields are fixed at construction. toString joins them with
 * '=', so name "mode" and value "fast" print as mode=fast.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;

/**
 * A name and value handed to the entity under test as a context property.
 */
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
