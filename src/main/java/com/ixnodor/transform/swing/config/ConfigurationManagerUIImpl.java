/*
 * Maps configuration class names to editor class names and builds editors on demand. Both register
 * forms store plain names in configMap, and a later registration for the same class replaces the
 * earlier one. getConfigUI turns a configuration's runtime class name into a new editor loaded
 * through the given class loader.
 */
package com.ixnodor.transform.swing.config;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationManagerUIImpl implements ConfigurationManagerUI {
    protected static Log log = LogFactory.getLog(ConfigurationManagerUIImpl.class);
    private ClassLoader loader;

    public ConfigurationManagerUIImpl(ClassLoader loader) {
        this.loader=loader;
    }

    public void register(String elementClassName, String configUIClassName) {
        configMap.put(elementClassName, configUIClassName);
    }

    public void register(Class elmClass, Class configUIClass) {
        configMap.put(elmClass.getName(), configUIClass.getName());
    }

    /**
     * Only the exact class name matches, so a subclass of a registered class gets null. Each call
     * makes a new instance with the no-argument constructor. A missing class or failed
     * instantiation is logged and gives null.
     */
    public ConfigurationPanel getConfigUI(Class elementClass) {
        try {
            String elementClassName = elementClass.getName();
            String className = (String) configMap.get(elementClassName);
            if (className == null)
                return null;
            Class aClass = Class.forName(className, true, loader);
            return (ConfigurationPanel)aClass.newInstance();
        } catch (ClassNotFoundException e) {
            log.error(e.getMessage(), e);
        } catch (InstantiationException e) {
            log.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * The first call's loader is kept; later calls return that instance and ignore their loader.
     * getInstance returns null until create runs.
     */
    public static ConfigurationManagerUI create(ClassLoader loader) {
        if (instance==null)
            instance = new ConfigurationManagerUIImpl(loader);
        return instance;
    }

    public static ConfigurationManagerUI getInstance() {
        return instance;
    }

    Map configMap = new HashMap();


    static ConfigurationManagerUI instance;
}
