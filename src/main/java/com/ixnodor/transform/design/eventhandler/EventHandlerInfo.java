/*
 * Describes one event handler: its name, the properties it accepts and the platforms it binds to.
 * Properties and platforms are each kept in a SequencedHashMap keyed by name. Entries can be
 * fetched either by name or by position, and the position form is what toString uses to print them
 * in order.
 */
package com.ixnodor.transform.design.eventhandler;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;

import java.util.Set;

public class EventHandlerInfo {
    public static final String lineSeparator = IOUtil.LINE_SEPARATOR;

    private String name;
    private SequencedHashMap properties = new SequencedHashMap();
    private SequencedHashMap platforms = new SequencedHashMap();

    public EventHandlerInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }


    /**
     * Putting the same property name again replaces the earlier PropertyInfo.
     */
    public void putPropertyInfo(String propertyName, PropertyInfo propertyInfo) {
        this.properties.put(propertyName, propertyInfo);
    }

    public PropertyInfo getPropertyInfo(String propertyName) {
        return (PropertyInfo) this.properties.get(propertyName);
    }

    public Set getPropertyNames() {
        return this.properties.keySet();
    }

    public int getPropertyInfoCount() {
        return this.properties.size();
    }

    /**
     * The int overload of get yields the name stored at that position, and that name is then
     * looked up in the same map to return the PropertyInfo.
     */
    public PropertyInfo getPropertyInfo(int propertyIndex) {
        String propertyName = (String) this.properties.get(propertyIndex);
        return (PropertyInfo) this.properties.get(propertyName);
    }

    public PropertyInfo removePropertyInfo(String propertyName) {
        return (PropertyInfo) this.properties.remove(propertyName);
    }

    public void putPlatformInfo(String platformName, PlatformInfo platformInfo) {
        this.platforms.put(platformName, platformInfo);
    }

    public PlatformInfo getPlatformInfo(String platformName) {
        return (PlatformInfo) this.platforms.get(platformName);
    }

    public Set getPlatformNames() {
        return this.platforms.keySet();
    }

    public int getPlatformInfoCount() {
        return this.platforms.size();
    }

    /**
     * Looks up by position in two steps, first the platform name at that index and then the
     * PlatformInfo stored under it.
     */
    public PlatformInfo getPlatformInfo(int platformIndex) {
        String platformName = (String) this.platforms.get(platformIndex);
        return (PlatformInfo) this.platforms.get(platformName);
    }

    public PlatformInfo removePlatformInfo(String platformName) {
        return (PlatformInfo) this.platforms.remove(platformName);
    }
    /**
     * Prints a name line and a blank line, then each property's block and each platform's line.
     * Every block gets an extra separator after it, so properties appear as multi-line blocks
     * separated by blank lines.
     */
    public String toString() {
        StringBuffer retVal = new StringBuffer();
        retVal.append("Event Handler: ").append("name = " +  getName()).append(lineSeparator);
        retVal.append(lineSeparator);
        for (int i = 0; i < getPropertyInfoCount(); i++) {
            PropertyInfo propertyInfo = getPropertyInfo(i);
            retVal.append(propertyInfo.toString()).append(lineSeparator);
        }
        for (int i = 0; i < getPlatformInfoCount(); i++) {
            PlatformInfo platformInfo = getPlatformInfo(i);
            retVal.append(platformInfo.toString()).append(lineSeparator);
        }
        return retVal.toString();
    }
    /**
     * Describes one handler property by its name, description and whether it may be omitted.
     */
    public static class PropertyInfo {
        private String name;
        private String description;
        private boolean optional;

        public PropertyInfo() {
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public void setOptional(boolean optional) {
            this.optional = optional;
        }

        public boolean isOptional() {
            return this.optional;
        }


        /**
         * Produces a "Property:" header followed by three indented lines: name, description and
         * optional.
         */
        public String toString() {
            StringBuffer retVal = new StringBuffer();
            retVal.append("Property: ").append(lineSeparator);
            retVal.append(" name = " +  getName()).append(lineSeparator);
            retVal.append(" description = " +  getDescription()).append(lineSeparator);
            retVal.append(" optional = " +  isOptional()).append(lineSeparator);
            return retVal.toString();
        }
    }

    /**
     * Describes one target platform by its name and the binding string for it.
     */
    public static class PlatformInfo {
        private String name;
        private String binding;

        public PlatformInfo() {
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setBinding(String referenceBinding) {
            this.binding = referenceBinding;
        }

        public String getBinding() {
            return this.binding;
        }


        public String toString() {
            StringBuffer retVal = new StringBuffer();
            // Produces a single line of the form "Platform: name = X binding = Y".
            retVal.append("Platform: ").append("name = " +  getName());
            retVal.append(" binding = " +  getBinding()).append(lineSeparator);
            return retVal.toString();
        }
    }

}
