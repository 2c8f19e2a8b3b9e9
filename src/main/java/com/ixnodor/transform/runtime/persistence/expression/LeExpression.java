/*
 * Reuses EqExpression with "<=": age with 65 gives "age<=?", binding 65.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property<=?": a less than or equal constraint with one bound value.
 */
public class LeExpression extends EqExpression {
    public LeExpression(String propertyName, Object value) {
        super(propertyName, value);
    }

    String getOp() {
        return "<=";
    }
}
