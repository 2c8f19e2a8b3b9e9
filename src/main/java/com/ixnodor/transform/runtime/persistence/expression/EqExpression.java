/*
 * Builds a single-placeholder comparison of a property with a value. Subclasses replace only
 * getOp, so the SQL, columns and values keep one shape.
 */
package com.ixnodor.transform.runtime.persistence.expression;

/**
 * "property = ?" with one bound value. The comparison expressions on one property and one value
 * extend this and change only the operator.
 */
public class EqExpression extends Expression {
    protected final String propertyName;
    protected final Object value;

    public EqExpression(String propertyName, Object value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    String getOp() {
        return "=";
    }

    public String toSqlString() {
        // Gives e.g. "age=?" with no spaces. An operator that needs spaces, as LikeExpression's
        // does, carries them itself.
        return propertyName + getOp() + "?";
    }

    public String[] getColumns() {
        return new String[] {propertyName};
    }

    public Object[] getValues() {
        return new Object[] {value};
    }

    public String toString() {
        // Shows the value in place of the placeholder, e.g. "age=18", so this text is not usable
        // as SQL.
        return propertyName + getOp() + value;
    }
}
