/*
 * Base class for handler configuration entries, named by a handler name and an implementing class
 * name. newInstance loads the class through the shared class-loading helper and creates an
 * instance with its no-argument constructor. Change detection compares only the name and the class
 * name.
 */
package com.ixnodor.transform.runtime.external;

public abstract class HandlerConfig extends ConfigItem {

    HandlerConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String name, String className) {
        super(commandProcessorConfig);
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public Class getHandlerClass() {
        return cls;
    }

    public String toString() {
        return name;
    }

    public Object newInstance() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Loads the class again on every call; the cls field is neither used nor filled here.
        Class cls = loadClass(className);
        return cls.newInstance();
    }

    public boolean isModified(ConfigItem other) {
        HandlerConfig otherConfig = (HandlerConfig)other;
        if (isModified(getName(), otherConfig.getName())) {
            return true;
        }
        if (isModified(getClassName(), otherConfig.getClassName())) {
            return true;
        }
        return false;
    }

    /**
     * No runtime state is carried over from the old entry.
     */
    public void copyEntityFrom(ConfigItem oldConfig) {
    }

    String name;
    String className;
    Class cls;
}
