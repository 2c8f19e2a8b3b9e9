package com.l2fprod.common.propertysheet;

/*
 * Stand-in for the l2fprod-common property sheet (the served l2fprod-common jars lack the
 * propertysheet package): one row of a property sheet, a named value that is read from and written
 * to a bean.
 */
public interface Property {

    String getName();

    String getDisplayName();

    String getShortDescription();

    String getCategory();

    Class getType();

    boolean isEditable();

    Object getValue();

    void setValue(Object value);

    void readFromObject(Object object);

    void writeToObject(Object object);
}
