package com.l2fprod.common.beans;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/*
 * Stand-in for the l2fprod-common property sheet's descriptor (the served l2fprod-common jars lack
 * it): a bean property descriptor that also names the category the sheet groups it under.
 */
public class ExtendedPropertyDescriptor extends PropertyDescriptor {

    private String category;

    public ExtendedPropertyDescriptor(String propertyName, Class beanClass) throws IntrospectionException {
        super(propertyName, beanClass);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
