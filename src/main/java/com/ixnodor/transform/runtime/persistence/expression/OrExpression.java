/*
 * Reuses AndExpression with " or ", so columns and values still run left side first.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "(lhs or rhs)".
 */
public class OrExpression extends AndExpression {
    public OrExpression(Expression lhs, Expression rhs) {
        super(lhs, rhs);
    }

    String getOp() {
        return " or ";
    }
}
