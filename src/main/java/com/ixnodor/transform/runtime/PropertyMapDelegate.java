/*
 * Gives any subclass a full PropertyMap by forwarding every call to a PropertyMapImpl that is
 * created on first access, so objects that never touch properties allocate no map. Typed
 * conversion, ordering and prefix handling all come from that backing map, and clone gives the
 * copy its own map.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

import java.util.Date;
import java.util.Map;

public class PropertyMapDelegate implements PropertyMap {

    /**
     * Null until first use; getProperties casts it to PropertyMapImpl, so only that type may be
     * stored here.
     */
    protected PropertyMap _properties;
    private static final long serialVersionUID = 1;

    public void setProperty(String key, Object value) {
        getProperties().setProperty(key,value);
    }

    public void setProperties(Map properties) {
        getProperties().setProperties(properties);
    }

    /**
     * Returns the backing map's view of the keys that start with name followed by a dot.
     */
    public PropertyMap getProperties(String name) {
        return getProperties().getProperties(name);
    }

    public void putProperties(PropertyMap properties) {
        getProperties().putProperties(properties);
    }

    public Object getProperty(String name, Object defaultValue) {
        return getProperties().getProperty(name,defaultValue);
    }

    /**
     * Typed getters fall back to defaultValue when the backing map finds no convertible value
     * under the name.
     */
    public int getIntProperty(String name, int defaultValue) {
        return getProperties().getIntProperty(name, defaultValue);
    }

    public long getLongProperty(String name, long defaultValue) {
        return getProperties().getLongProperty(name, defaultValue);
    }

    public double getDoubleProperty(String name, double defaultValue) {
        return getProperties().getDoubleProperty(name, defaultValue);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return getProperties().getBooleanProperty(name, defaultValue);
    }

    public String getStringProperty(String name, String defaultValue) {
        return getProperties().getStringProperty(name, defaultValue);
    }

    public Date getDateProperty(String name, Date defaultValue) {
        return getProperties().getDateProperty(name, defaultValue);
    }

    public void setBooleanProperty(String name, boolean value) {
        getProperties().setBooleanProperty(name, value);
    }
    
    public void setIntProperty(String name, int value) {
        getProperties().setIntProperty(name, value);
    }
    
    public void setLongProperty(String name, long value) {
        getProperties().setLongProperty(name, value);
    }

    public void setDoubleProperty(String name, double value) {
        getProperties().setDoubleProperty(name, value);
    }
    
    public void setStringProperty(String name, String value) {
        getProperties().setStringProperty(name, value);
    }
    
    public void setDateProperty(String name, Date value) {
        getProperties().setDateProperty(name, value);
    }
    
    /**
     * Like every forwarder, this creates an empty backing map when none exists yet, so even
     * clearing or reading allocates it.
     */
    public void clearProperties() {
        getProperties().clearProperties();
    }
    
    public void removeProperty(String key) {
        getProperties().removeProperty(key);
    }

    public boolean hasProperty(String key) {
        return getProperties().hasProperty(key);
    }
    
    public Object getProperty(String key) {
        return getProperties().getProperty(key);
    }
    
    public StringList getPropertyNames() {
        return getProperties().getPropertyNames();
    }

    public StringList getPropertyNames(PropertyNameFilter filter) {
        return getProperties().getPropertyNames(filter);
    }
    
    /**
     * Counts entries in the backing map; a fresh delegate reports 0.
     */
    public int getPropertyCount() {
        return getProperties().getPropertyCount();
    }
    
    private PropertyMapImpl getProperties() {
        if (_properties ==null) {
            _properties = new PropertyMapImpl();
        }
        return (PropertyMapImpl)_properties;
    }
    
    /**
     * super.clone copies the field reference, so the map is replaced by its own clone to keep the
     * copy's later changes apart from the original; a null map stays null.
     */
    public Object clone() {
        try {
            PropertyMapDelegate propertyMapDelegate = (PropertyMapDelegate) super.clone();
            if (_properties != null) {
                propertyMapDelegate._properties = (PropertyMap) _properties.clone();
            }
            return propertyMapDelegate;
        } catch (CloneNotSupportedException e) { 
            // Clone failure is reported as InternalError rather than as a checked exception.
            throw new InternalError();
        }
    }

}
