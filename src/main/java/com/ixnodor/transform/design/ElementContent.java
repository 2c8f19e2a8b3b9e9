/*
 * An immutable wrapper of code text; the no-argument constructor gives empty code, and toString
 * returns the same text as getCode.
 */
package com.ixnodor.transform.design;

/**
 * The code (formula, rule or condition text) that a location inside a design element holds, as
 * shown when that location is stepped into.
 */
public class ElementContent {
    private final String code;

    public ElementContent() {
        this("");
    }

    public ElementContent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return code;
    }
}
