/*
 * Describes one trigger: the class to instantiate, its unique name and its string properties. Once
 * the trigger object exists it is attached here, so later runs can reuse it.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.ITrigger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A trigger defined on an internal message: the class that implements it, its unique name
 * (message.trigger), its properties, and once created, the trigger object itself.
 */
public class TriggerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String triggerClassName;
    private final String identity;
    private final Map properties = new HashMap();
    /**
     * Transient, so it is not serialized and reads back as null until setTriggerObject is called
     * again.
     */
    private transient ITrigger triggerObject;

    public TriggerInfo(String triggerClassName, String identity) {
        this.triggerClassName = triggerClassName;
        this.identity = identity;
    }

    public String getTriggerClassName() {
        return triggerClassName;
    }

    public String getIdentity() {
        return identity;
    }

    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public Map getProperties() {
        // The live map is returned, so a caller's changes alter this trigger's properties.
        return properties;
    }

    public ITrigger getTriggerObject() {
        return triggerObject;
    }

    public void setTriggerObject(ITrigger triggerObject) {
        this.triggerObject = triggerObject;
    }
}
