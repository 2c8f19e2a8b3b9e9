/*
 * Immutable, serializable name and value pair for one variable, printed as name=value.
 */
package com.ixnodor.transform.runtime.vm;

import java.io.Serializable;

/**
 * A variable's name and value as a frame holds it.
 */
public class VariableInfo implements Serializable {
    private final String name;
    /**
     * Kept as given, so the pair serializes only if the value itself is serializable.
     */
    private final Object value;

    public VariableInfo(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
