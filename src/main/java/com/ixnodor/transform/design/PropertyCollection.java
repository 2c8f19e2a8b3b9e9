package com.ixnodor.transform.design;

import java.util.Map;

/**
 * An object that is saved as a map of named properties and restored from one, such as the
 * code generation options of a cartridge.
 */
public interface PropertyCollection {
    /**
     * @return the properties, by name
     */
    public Map getAsProperties();

    /**
     * Sets the properties from the map that getAsProperties gave.
     */
    public void setAsProperties(Map properties);
}
