/*
 * Resolves a possibly dotted property path against an object by reflection, one segment at a time
 * through getSimpleValue. Each segment is looked up as a Map key or through findGetter. findGetter
 * tries get before is and looks for the getter on a public class or interface, so the call is
 * allowed even when the runtime class is not public.
 */
package com.volante.util.html;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Reads a bean property through its public getter, get<i>Name</i> or is<i>Name</i>. A dotted
 * property such as "parentFormat.parentSection" is read step by step; a null on the way gives
 * null. A Map gives the entry under the name.
 */
public class PropertyValueProvider implements ValueProvider {

    public Object getValue(Object bean, String property)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object value = bean;
        int start = 0;
        // Trace for "a.b" on x: end is 1, name is "a", and value becomes x.getA(). Then end is -1,
        // name is "b", and getB() on that value is returned. A null partway through exits the loop
        // with null.
        while (value != null) {
            int end = property.indexOf('.', start);
            String name = end == -1 ? property.substring(start) : property.substring(start, end);
            value = getSimpleValue(value, name);
            if (end == -1) {
                return value;
            }
            start = end + 1;
        }
        return null;
    }

    /**
     * @return true when the object has a getter for the property, or is a Map
     */
    public static boolean hasProperty(Object bean, String name) {
        return bean instanceof Map || findGetter(bean.getClass(), name) != null;
    }

    static Object getSimpleValue(Object bean, String name)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (bean instanceof Map) {
            return ((Map) bean).get(name);
        }
        // A missing getter throws rather than returning null; callers can check hasProperty first.
        Method getter = findGetter(bean.getClass(), name);
        if (getter == null) {
            throw new NoSuchMethodException("No property '" + name + "' in " + bean.getClass().getName());
        }
        return getter.invoke(bean);
    }

    /**
     * Looks for a public getter that a public class or interface declares, so that it can be
     * called even on an instance of a class that is not public.
     */
    static Method findGetter(Class cls, String name) {
        if (name.length() == 0) {
            return null;
        }
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        String[] names = { "get" + suffix, "is" + suffix };
        for (int i = 0; i < names.length; i++) {
            Method method = findPublicMethod(cls, names[i]);
            // get is tried before is, and a method returning void is skipped.
            if (method != null && method.getReturnType() != void.class) {
                return method;
            }
        }
        return null;
    }

    private static Method findPublicMethod(Class cls, String name) {
        // The first public class up the chain answers alone, since getMethod also finds inherited
        // public methods. A non-public class has its interfaces searched first, recursively,
        // before the search moves to its superclass.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            if (Modifier.isPublic(c.getModifiers())) {
                try {
                    return c.getMethod(name);
                } catch (NoSuchMethodException e) {
                    return null;
                }
            }
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                Method method = findPublicMethod(interfaces[i], name);
                if (method != null) {
                    return method;
                }
            }
        }
        return null;
    }
}
