/*
 * Builds a between condition with two placeholders.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property between ? and ?", binding the low then the high value.
 */
public class BetweenExpression extends Expression {
    private final String propertyName;
    private final Object lo;
    private final Object hi;

    public BetweenExpression(String propertyName, Object lo, Object hi) {
        this.propertyName = propertyName;
        this.lo = lo;
        this.hi = hi;
    }

    public String toSqlString() {
        return propertyName + " between ? and ?";
    }

    public String[] getColumns() {
        // The column is listed once per placeholder. Between on age with 18 and 65 gives columns
        // [age, age] and values [18, 65].
        return new String[] {propertyName, propertyName};
    }

    public Object[] getValues() {
        return new Object[] {lo, hi};
    }

    public String toString() {
        return propertyName + " between " + lo + " and " + hi;
    }
}
