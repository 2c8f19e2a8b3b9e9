/*
 * Compares two columns using the operator from getOp; subclasses change only the operator.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property = otherProperty": compares two columns and binds no value. The other two-property
 * comparisons extend this and change only the operator.
 */
public class EqPropertyExpression extends Expression {
    protected final String propertyName;
    protected final String otherPropertyName;

    public EqPropertyExpression(String propertyName, String otherPropertyName) {
        this.propertyName = propertyName;
        this.otherPropertyName = otherPropertyName;
    }

    String getOp() {
        return "=";
    }

    public String toSqlString() {
        return propertyName + getOp() + otherPropertyName;
    }

    public String[] getColumns() {
        // No placeholder appears in the SQL, so nothing is bound. An AndExpression of this and a
        // value expression binds only the other side's value.
        return NO_COLUMNS;
    }

    public Object[] getValues() {
        return NO_OBJECTS;
    }

    public String toString() {
        // Matches the SQL, e.g. "start=end", since there is no value to show.
        return toSqlString();
    }
}
