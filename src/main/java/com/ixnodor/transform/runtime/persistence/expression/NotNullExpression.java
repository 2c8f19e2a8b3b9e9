/*
 * Changes only the SQL text. Columns, values and toString come from NullExpression, so toString
 * also reads "is not null".
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property is not null"; binds no value.
 */
public class NotNullExpression extends NullExpression {
    public NotNullExpression(String propertyName) {
        super(propertyName);
    }

    public String toSqlString() {
        return propertyName + " is not null";
    }
}
