/*
 * Forwards property reads and writes to commons-beanutils PropertyUtils, so that library's
 * exceptions and name syntax apply as they are.
 */
package com.ixnodor.transform.util.bean;

import java.lang.reflect.InvocationTargetException;

/**
 * Reads and writes a bean's property through its getter and setter. The property name may be
 * nested ("a.b"), indexed ("a[0]") or mapped ("a(key)"); the bean introspection is handed on to
 * commons-beanutils.
 */
public class PropertyUtils {

    /**
     * The value is set without type conversion, so a value that does not fit the setter's type
     * fails inside the library call.
     */
    public static void setProperty(Object bean, String name, Object value)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        org.apache.commons.beanutils.PropertyUtils.setProperty(bean, name, value);
    }

    public static Object getProperty(Object bean, String name)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return org.apache.commons.beanutils.PropertyUtils.getProperty(bean, name);
    }
}
