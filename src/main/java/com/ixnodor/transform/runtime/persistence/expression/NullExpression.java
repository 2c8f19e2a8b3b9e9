/*
 * Builds an is-null test, which has no placeholder and so binds nothing.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property is null"; binds no value.
 */
public class NullExpression extends Expression {
    protected final String propertyName;

    public NullExpression(String propertyName) {
        this.propertyName = propertyName;
    }

    public String toSqlString() {
        return propertyName + " is null";
    }

    public String[] getColumns() {
        return NO_COLUMNS;
    }

    public Object[] getValues() {
        return NO_OBJECTS;
    }

    public String toString() {
        // Goes through toSqlString, so a subclass that changes the SQL changes this text too.
        return toSqlString();
    }
}
