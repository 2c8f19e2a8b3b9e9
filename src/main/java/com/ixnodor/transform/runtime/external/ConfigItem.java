/*
 * Base class for configuration entries that belong to a command-processor configuration. Each
 * entry holds a reference back to that owner and gets a shallow clone, plus helpers for change
 * detection and copying. Subclasses supply a name and type, and implement isModified using the
 * string and property-list comparisons defined here. copyEntityFrom carries runtime state from an
 * old entry to its replacement. The static cloneConfig copies a list of entries and rebinds each
 * copy to a new owner, so the copies resolve properties against that owner instead of the
 * original.
 */
package com.ixnodor.transform.runtime.external;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class ConfigItem implements Config {

    /**
     * Class loading is delegated to the CPHelper singleton rather than done by this class's own
     * loader.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        return CPHelper.getInstance().loadClass(className);
    }

    /**
     * Returns the name of this config.
     */
    public abstract String getName();

    public abstract boolean isModified(ConfigItem other);

    public abstract String getConfigType();

    /**
     * Shallow copy: all fields, including the owner reference and any lists, are shared with the
     * original until a subclass replaces them. The InternalError is thrown only if the concrete
     * class is not Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError("");
        }
    }

    public ConfigItem(CommandProcessorConfigurationImpl commandProcessorConfig) {
        this.commandProcessorConfig = commandProcessorConfig;
    }

    public CommandProcessorConfigurationImpl getCommandProcessorConfig() {
        return commandProcessorConfig;
    }

    public void setCommandProcessorConfig(CommandProcessorConfigurationImpl commandProcessorConfig) {
        this.commandProcessorConfig = commandProcessorConfig;
    }

    /**
     * Requires the owner reference to be set, because the owning configuration does the actual
     * resolution.
     */
    public Properties resolveProperties(List props) {
        return commandProcessorConfig.resolveProperties(props);
    }

    /**
     * Compares two lists of PropertyConfig by position, on name and value, so the same entries in
     * a different order count as modified. For example, [a=1, b=2] against [b=2, a=1] differs at
     * index 0. The same reference, including both null, counts as unmodified, and exactly one null
     * counts as modified.
     */
    protected boolean isPropertiesModified(List properties1, List properties2) {
        if (properties1 == properties2) {
            return false;
        }

        // One is null
        if (properties1 == null || properties2 == null) {
            return true;
        }

        if (properties1.size() != properties2.size()) {
            return true;
        }
        for (int i = 0; i < properties1.size(); i++) {
            PropertyConfig propertyConfig1 = (PropertyConfig)properties1.get(i);
            PropertyConfig propertyConfig2 = (PropertyConfig)properties2.get(i);
            if (!propertyConfig1.getName().equals(propertyConfig2.getName())) {
                return true;
            }
            if (!propertyConfig1.getValue().equals(propertyConfig2.getValue())) {
                return true;
            }
        }
        return false;
    }

    private boolean isModified(Properties properties1, Properties properties2) {
        if (properties1 == properties2) {
            return false;
        }

        // One is null
        if (properties1 == null || properties2 == null) {
            return false;
        }

        if (properties1.size() != properties2.size()) {
            return true;
        }

        Iterator iterator = properties1.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value1 = (String)entry.getValue();
            String value2 = (String)properties2.get(key);
            if (isModified(value1, value2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-aware string comparison: both null or the same reference is unmodified, exactly one
     * null is modified, and otherwise equals decides.
     */
    protected boolean isModified(String name1, String name2) {
        if (name1 == name2) {
            return false;
        }

        // One is null
        if (name1 == null || name2 == null) {
            return true;
        }

        return !name1.equals(name2);
    }

    public abstract void copyEntityFrom(ConfigItem oldConfig);

    /**
     * Every element must implement Cloneable2, otherwise a ClassCastException is thrown. The
     * result is a new list holding the clones in the original order.
     */
    public static List clone(List configs) {
        List toRet = new ArrayList();
        for (int i = 0; i < configs.size(); i++) {
            Cloneable2 config = (Cloneable2)configs.get(i);
            toRet.add(config.clone());
        }
        return toRet;
    }

    /**
     * Rebinding each copy to clonedCommandProcessorConfig is needed because clone() keeps the
     * original owner reference.
     */
    public static List cloneConfig(List configs, CommandProcessorConfigurationImpl clonedCommandProcessorConfig) {
        List toRet = new ArrayList();
        for (int i = 0; i < configs.size(); i++) {
            ConfigItem config = (ConfigItem)configs.get(i);
            ConfigItem cloned = (ConfigItem)config.clone();
            cloned.setCommandProcessorConfig(clonedCommandProcessorConfig);
            toRet.add(cloned);
        }
        return toRet;
    }

    /**
     * Copies the entries into a fresh Properties, so the result can be changed without affecting
     * the input. putAll copies only the entries held directly, not any defaults of the source. A
     * null input returns null.
     */
    public static Properties clone(Properties configs) {
        if (configs == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.putAll(configs);
        return properties;
    }

    CommandProcessorConfigurationImpl commandProcessorConfig;
}
