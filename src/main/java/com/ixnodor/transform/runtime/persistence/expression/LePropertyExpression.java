/*
 * Reuses EqPropertyExpression with "<=": start and end give "start<=end", binding nothing.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property<=otherProperty": a less than or equal comparison of two columns.
 */
public class LePropertyExpression extends EqPropertyExpression {
    public LePropertyExpression(String propertyName, String otherPropertyName) {
        super(propertyName, otherPropertyName);
    }

    String getOp() {
        return "<=";
    }
}
