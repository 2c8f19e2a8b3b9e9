/*
 * Reuses EqExpression with ">=": age with 18 gives "age>=?", binding 18.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property>=?": a greater than or equal constraint with one bound value.
 */
public class GeExpression extends EqExpression {
    public GeExpression(String propertyName, Object value) {
        super(propertyName, value);
    }

    String getOp() {
        return ">=";
    }
}
