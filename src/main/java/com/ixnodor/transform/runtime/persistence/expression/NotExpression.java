/*
 * Negates one expression and adds no placeholders of its own.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "not (expression)"; binds what the negated expression binds.
 */
public class NotExpression extends Expression {
    private final Expression expression;

    public NotExpression(Expression expression) {
        this.expression = expression;
    }

    public String toSqlString() {
        // The parentheses keep an inner and/or whole under the not.
        return "not (" + expression.toSqlString() + ')';
    }

    public String[] getColumns() {
        // Passed through unchanged, so the inner placeholders keep their columns and values in
        // order.
        return expression.getColumns();
    }

    public Object[] getValues() {
        return expression.getValues();
    }

    public String toString() {
        return "not " + expression;
    }
}
