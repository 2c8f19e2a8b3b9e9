/*
 * Stores values under string names, with typed getters and setters layered on the untyped
 * getProperty and setProperty. Every typed getter takes a default to return when the name has no
 * value. Entry and PropertyNameFilter let callers list the stored names and filter them.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

import java.io.Serializable;
import java.util.Date;

/**
 * Named properties carried by messages, data objects and contexts. Names may be dotted;
 * getProperties(prefix) gives a view on the names under "prefix.".
 */
public interface PropertyMap extends Serializable, Cloneable {

    /** One name and value pair of a property map. */
    public static interface Entry {
        String getName();
        Object getValue();
    }

    /** Selects property names, for getPropertyNames(PropertyNameFilter). */
    public static interface PropertyNameFilter {
        boolean match(String name);
    }

    void setProperty(String key, Object value);

    PropertyMap getProperties(String name);

    void putProperties(PropertyMap properties);

    Object getProperty(String name, Object defaultValue);

    /**
     * Each typed read returns defaultValue when the name has no value.
     */
    int getIntProperty(String name, int defaultValue);

    long getLongProperty(String name, long defaultValue);

    double getDoubleProperty(String name, double defaultValue);

    boolean getBooleanProperty(String name, boolean defaultValue);

    String getStringProperty(String name, String defaultValue);

    Date getDateProperty(String name, Date defaultValue);

    void setBooleanProperty(String name, boolean value);

    void setIntProperty(String name, int value);

    void setLongProperty(String name, long value);

    void setDoubleProperty(String name, double value);

    void setStringProperty(String name, String value);

    void setDateProperty(String name, Date value);

    void clearProperties();

    void removeProperty(String key);

    boolean hasProperty(String key);

    Object getProperty(String key);

    StringList getPropertyNames();

    /**
     * Lists only the names for which filter.match returns true.
     */
    StringList getPropertyNames(PropertyNameFilter filter);

    int getPropertyCount();

    /**
     * Redeclared as public so that a PropertyMap reference can be cloned without a cast, since
     * Object.clone is protected.
     */
    Object clone();
}
