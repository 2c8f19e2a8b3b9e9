/*
 * Configures log4j through reflection, so this class loads and runs even when log4j is absent, and
 * reports whether log4j's root logger has any appenders. enableLogging first checks that log4j is
 * present. It then tries an XML configuration from the given file, then the classpath resource
 * /log.xml, then log.xml next to this class. If that XML step throws, it falls back to console
 * configuration and logs a warning. The public entry points return false instead of throwing when
 * the log4j classes cannot be loaded.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

public class LoggingUtil {

    public static boolean enableLogging(String fileName) {
        boolean logging = false;
        try {
            // log4j must be on the classpath
            Class.forName("org.apache.log4j.Category");
            // Reached only when the Category class loaded; an exception from either the XML or
            // console configuration lands in the catch and yields false.
            logging = enableLog4jLogging(fileName);
        } catch (Exception e) {
            return false;
        }
        return logging;

    }

    public static boolean isLoggingConfigured() {
        return isLog4JConfigured();
    }

    /**
     * Checks if the logging system has been configured.
     * @return true if configured
     * false if unable to determine.
     */
    public static boolean isLog4JConfigured() {
        try {
            Class.forName("org.apache.log4j.Category");
            return isLog4JConfigured0();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Calls the static getRoot with a null target, then asks the root for getAllAppenders; the
     * result is true only if at least one appender is attached to the root.
     */
    static boolean isLog4JConfigured0()
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class categoryClass = Class.forName("org.apache.log4j.Category");
        // get root category
        Method meth = categoryClass.getMethod("getRoot");
        Object root = meth.invoke(null, (Object[]) null);

        Method appendersMeth = categoryClass.getMethod("getAllAppenders");
        Enumeration appenders = (Enumeration) appendersMeth.invoke(root, (Object[]) null);
        return appenders.hasMoreElements();
    }

    private static boolean enableLog4jLogging(String fileName) throws Exception {
        boolean logging = false;
        File cfgFile = new File(fileName);
        URL url = null;
        try {
            // A file that exists on disk takes priority; otherwise the absolute classpath resource
            // /log.xml is looked up.
            if (cfgFile.exists()) {
                url = cfgFile.toURL();
            } else {
                url = LoggingUtil.class.getResource("/log.xml");
            }
            // try utilities jar
            if (url == null) {
                // A name without a leading slash resolves against this class's package directory
                // on the classpath.
                url = LoggingUtil.class.getResource("log.xml");
            }

            // configure log4j using xml configuration file
            Class domConfiguratorClass = Class.forName("org.apache.log4j.xml.DOMConfigurator");
            Method configMethod = domConfiguratorClass.getMethod("configure", new Class[]{URL.class});
            configMethod.invoke(null, new Object[]{url});
            // Set only after configure returns without throwing; any exception in this try block
            // leaves it false and triggers the console fallback below.
            logging = true;
        } catch (Exception e) {
            // Failed to find config file. Use default
        }

        // Unlike the XML path, reflection failures here are not caught and propagate to
        // enableLogging, which turns them into false.
        if(logging == false) {
			// Configure log4j to send logging to the console
            Class basicConfiguratorClass = Class.forName("org.apache.log4j.BasicConfigurator");
            Method configMethod = basicConfiguratorClass.getMethod("configure");
            configMethod.invoke(null);
    	
            Log log = LogFactory.getLog("com.ixnodor.transform.util");
            log.warn("Unable to locate config file for logging. Logging will be done to the console.");
            logging = true;
        }
        return logging;
    }


}
