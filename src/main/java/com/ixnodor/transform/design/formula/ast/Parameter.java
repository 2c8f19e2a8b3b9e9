/*
 * Holds a parameter's name and declared type, both fixed at construction.
 */
package com.ixnodor.transform.design.formula.ast;

/**
 * A formal parameter of a function or closure: its name and, where declared, its formula type.
 */
public class Parameter extends Node {
    private final String name;
    /**
     * Typed Object, as the formula type constants are, so it is not limited to FormulaType.
     */
    private final Object type;

    /**
     * Passes a null type, which marks the parameter as declared without one.
     */
    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, Object type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the formula type, or null when the parameter was declared without one
     */
    public Object getType() {
        return type;
    }

    public String toString() {
        return name;
    }
}
