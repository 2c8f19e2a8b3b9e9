/*
 * Reuses EqExpression with " like ", spaces included: name with "A%" gives "name like ?".
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property like ?": a SQL like pattern constraint with one bound value.
 */
public class LikeExpression extends EqExpression {
    public LikeExpression(String propertyName, Object value) {
        super(propertyName, value);
    }

    String getOp() {
        return " like ";
    }
}
