/*
 * Loads classes by name through the class loader that loaded CPHelper, using a replaceable shared
 * instance that is created on first use when none was set.
 */
package com.ixnodor.transform.runtime.external;

public class CPHelper {
    static CPHelper instance;

    static Class cachedClass; // lazily resolved via Class.forName()

    public static void setInstance(CPHelper instance) {
        CPHelper.instance = instance;
    }

    public static CPHelper getInstance() {
        if (instance == null) {
            instance = new CPHelper();
        }
        return instance;
    }

    public Class loadClass(String className) throws ClassNotFoundException {
        // The CPHelper Class object is resolved once and kept in the static cachedClass for later
        // calls.
        Class c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.ixnodor.transform.runtime.external.CPHelper");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;
        }
        ClassLoader classLoader = c.getClassLoader();
        return classLoader.loadClass(className);
    }
}
