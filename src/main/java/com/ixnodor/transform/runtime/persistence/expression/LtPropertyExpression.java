/*
 * Reuses EqPropertyExpression with "<": start and end give "start<end", binding nothing.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property<otherProperty": a less than comparison of two columns.
 */
public class LtPropertyExpression extends EqPropertyExpression {
    public LtPropertyExpression(String propertyName, String otherPropertyName) {
        super(propertyName, otherPropertyName);
    }

    String getOp() {
        return "<";
    }
}
