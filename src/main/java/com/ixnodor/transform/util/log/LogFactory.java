/*
 * Every call returns a new Log object. Only getLog(Class, String) checks for OSGi, while
 * getLog(String) always returns a log4j-backed one.
 */
package com.ixnodor.transform.util.log;

import com.ixnodor.transform.util.log.osgi.OSGIServiceLogger;
import com.ixnodor.transform.util.log.osgi.OSGiLogger;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Hands out Log objects by category name. Outside OSGi they write through log4j; a class that was
 * loaded by an OSGi bundle logs through that bundle's LogService.
 */
public abstract class LogFactory {

    /**
     * The log of the given category.
     */
    public static Log getLog(String name) {
        return new Log4jLogger(name);
    }

    /**
     * The log named after the class.
     */
    public static Log getLog(Class clazz) {
        return getLog(clazz, clazz.getName());
    }

    /**
     * The log of the given category, for code of the given class.
     */
    public static Log getLog(Class clazz, String name) {
        Bundle bundle = null;
        try {
            // Gives null for a class that was not loaded by a bundle; the catch also covers the
            // OSGi classes being absent from the class path.
            bundle = FrameworkUtil.getBundle(clazz);
        } catch (Throwable t) {
            // no OSGi framework on the class path
        }
        // A bundle that is not starting, active or stopping has no context, and then the log4j
        // logger is used.
        if (bundle != null && bundle.getBundleContext() != null) {
            return new OSGiLogger(name, new OSGIServiceLogger(bundle.getBundleContext()));
        }
        return getLog(name);
    }
}
