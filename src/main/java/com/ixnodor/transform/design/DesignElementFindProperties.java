/*
 * Holds search/replace options in a Hashtable keyed by names such as Search.Text, plus a stop flag
 * and an optional Observer for progress. Values may be Strings or Booleans; getBooleanProperty
 * accepts either through toBooleanValue.
 */
package com.ixnodor.transform.design;

import java.util.Hashtable;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

/**
 * This class specifies the properties that will be used for search/replace operations.
 */
public class DesignElementFindProperties extends Hashtable {
    /**
     * Set by the client through setStop and read back through isStop; it lives outside the table
     * entries.
     */
    boolean stop;

    public boolean isStop() {
        return stop;
    }

    // called by the client to indicate search operation should stop
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    Observer observer;

    /**
     * Casts the stored value to String, so use it only for keys stored as strings, not for those
     * written by setBooleanProperty.
     */
    public String getProperty(String name) {
        return (String)super.get(name);
    }

    public void setProperty(String name, String value) {
        super.put(name, value);
    }

    public void setProperty(String name, Object value) {
        super.put(name, value);
    }

    public boolean getBooleanProperty(String name) {
        return toBooleanValue(super.get(name), false);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return toBooleanValue(super.get(name), defaultValue);
    }

    public void setBooleanProperty(String name, boolean value) {
        super.put(name, value);
    }

    public Observer getObserver() {
        return observer;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    /**
     * Forwards arg to the observer with a null Observable; does nothing when no observer is set.
     */
    public void onPartComplete(Object arg) {
        if (observer != null) {
            observer.update(null, arg);
        }
    }

    /**
     * Only keys already present are overwritten, and keys new to this table are skipped. Hashtable
     * rejects null values, so a null value for a present key throws NullPointerException.
     */
    public void updateFindProperties(Map updatedPropertiesMap) {
        Set newPropertiesSet = updatedPropertiesMap.keySet();

        for (Object key : newPropertiesSet) {
            Object value = updatedPropertiesMap.get(key);
            if (super.get(key) != null) {
                super.put(key, value);
            }
        }
    }

    /**
     * A Boolean maps directly. A String is true only if it is exactly "true", so "TRUE" gives
     * false. Null or any other type gives defaultValue.
     */
    public static boolean toBooleanValue(Object componentValue, boolean defaultValue) {
        if (componentValue instanceof Boolean) {
            return ((Boolean)componentValue).booleanValue();
        } else if (componentValue instanceof String) {
            return componentValue.equals("true");
        }
        return defaultValue;
    }
}
