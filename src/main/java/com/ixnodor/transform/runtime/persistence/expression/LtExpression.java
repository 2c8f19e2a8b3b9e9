/*
 * Reuses EqExpression with "<": age with 65 gives "age<?", binding 65.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property<?": a less than constraint with one bound value.
 */
public class LtExpression extends EqExpression {
    public LtExpression(String propertyName, Object value) {
        super(propertyName, value);
    }

    String getOp() {
        return "<";
    }
}
