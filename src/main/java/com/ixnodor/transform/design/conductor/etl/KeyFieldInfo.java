/*
 * Holds one key field as a single mutable string; clone gives an independent copy and toString
 * shows the name itself.
 */
package com.ixnodor.transform.design.conductor.etl;

/**
 * A key field of an ETL flow element (group, deduplicate, aggregate, normalize): the name of an
 * input field, or a formula. SortFlowElement.SortByInfo adds a direction to it.
 */
public class KeyFieldInfo implements Cloneable {
    String fieldName;

    public KeyFieldInfo() {
    }

    public KeyFieldInfo(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * The shallow copy from Object.clone is enough because fieldName is an immutable string; the
     * catch cannot run, since the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public String toString() {
        // Null when the no-argument constructor was used and no name has been set since.
        return fieldName;
    }
}
