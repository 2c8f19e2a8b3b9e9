/*
 * Passes caller-given SQL text through as a condition, with the bindings also supplied by the
 * caller.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import java.util.Arrays;

/**
 * A condition given as SQL text, with the values for its placeholders and a column name for each.
 */
public class SQLExpression extends Expression {
    private final String sql;
    private final Object[] values;
    private final String[] columns;

    public SQLExpression(String sql, Object[] values, String[] columns) {
        // Each '?' in sql should have its value and its column at the same index, as the other
        // expressions keep. The arrays are stored and returned as given.
        this.sql = sql;
        this.values = values;
        this.columns = columns;
    }

    public String toSqlString() {
        return sql;
    }

    public String[] getColumns() {
        return columns;
    }

    public Object[] getValues() {
        return values;
    }

    public String toString() {
        // Appends the values only when there are some, e.g. "a=? [5]".
        return sql + (values.length > 0 ? " " + Arrays.asList(values) : "");
    }
}
