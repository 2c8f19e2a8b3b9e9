/*
 * Registers editor classes per configuration class and hands out an editor for a class.
 */
package com.ixnodor.transform.swing.config;

public interface ConfigurationManagerUI {
    void register(String elementClassName, String configUIClassName);

    void register(Class elmClass, Class configUIClass);

    ConfigurationPanel getConfigUI(Class elementClass);
}
