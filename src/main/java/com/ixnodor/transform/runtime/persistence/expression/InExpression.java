/*
 * Builds an in-list condition with one placeholder per value. Its columns and values line up with
 * those placeholders.
 */
package com.ixnodor.transform.runtime.persistence.expression;

import java.util.Arrays;

/**
 * "property in (?, ?, ...)" with one placeholder and one bound value per entry.
 */
public class InExpression extends Expression {
    private final String propertyName;
    private final Object[] values;

    public InExpression(String propertyName, Object[] values) {
        this.propertyName = propertyName;
        this.values = values;
    }

    public String toSqlString() {
        StringBuffer buf = new StringBuffer(propertyName).append(" in (");
        // A separator goes before every entry but the first, so three values give "id in (?, ?,
        // ?)". An empty array gives "id in ()".
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append('?');
        }
        return buf.append(')').toString();
    }

    public String[] getColumns() {
        // A new array on each call, holding the property once per value.
        String[] columns = new String[values.length];
        Arrays.fill(columns, propertyName);
        return columns;
    }

    public Object[] getValues() {
        // The array given to the constructor, not a copy.
        return values;
    }

    public String toString() {
        return propertyName + " in " + Arrays.asList(values);
    }
}
