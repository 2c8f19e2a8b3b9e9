/*
 * Stores an element's settings as string entries in a Properties object, with the private and
 * excluded flags kept only while true. Setting a flag to true stores "true", and setting it to
 * false removes the key. Flag reads accept only the exact string "true", and getProperties
 * normalizes the flags before handing out the live object.
 */
package com.ixnodor.transform.design;

import java.util.Properties;

public class StandAloneElementProperties {
    public static final String PRIVATE = "private";
    public static final String EXCLUDED = "excluded";
    /**
     * Package-visible, so code in this package can reach the map without going through
     * getProperties and its normalization.
     */
    Properties properties = new Properties();

    public Properties getProperties() {
        fix();
        return properties;
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public void setProperty(String name, boolean value) {
        properties.put(name, Boolean.toString(value));
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    public boolean getBooleanProperty(String name) {
        // A missing key, "TRUE" or any other text all read as false.
        return "true".equals(properties.getProperty(name));
    }

    public void setExcluded(boolean shouldExclude) {
        setPropertyOnTrue(EXCLUDED, shouldExclude);
    }

    public void setPrivate(boolean isPrivate) {
        setPropertyOnTrue(PRIVATE, isPrivate);
    }

    private void setPropertyOnTrue(String name, boolean value) {
        if (value) {
            setProperty(name, Boolean.toString(value));
        } else {
            removeProperty(name);
        }
    }

    public boolean isPrivate() {
        return "true".equals(getProperty(PRIVATE));
    }

    public boolean isExcluded() {
        return "true".equals(getProperty(EXCLUDED));
    }

    // Drops private/excluded entries whose value is not "true"
    void fix() {
        if (!isPrivate()) {
            setPrivate(false);
        }
        if (!isExcluded()) {
            setExcluded(false);
        }
    }

}
