/*
 * Holds what a trigger needs from its environment: a business transaction fixed at construction,
 * an identity set only from within the package, and a property map. getProperty treats any missing
 * value as an error.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.util.Map;

import javax.naming.NamingException;

public abstract class AbstractTriggerContext implements TriggerContext {
    private Map properties;
    BusinessTransaction businessTransaction;
    String identity;

    protected AbstractTriggerContext(BusinessTransaction businessTransaction) {
        this.businessTransaction = businessTransaction;
    }

    void setIdentity(String identity) {
        this.identity = identity;
    }
    public String getIdentity() {
        return identity;
    }

    public BusinessTransaction getBusinessTransaction() {
        return businessTransaction;
    }
    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public Map getProperties() {
        return properties;
    }
    
    /**
     * A missing map, a missing key and a key mapped to null all throw the same NamingException, so
     * a stored null cannot be told apart from absence.
     */
    public Object getProperty(String name) throws NamingException {
        Object value = null;
        if (properties != null) {
            value = properties.get(name);
        }
        if (value != null)
            return value;
        throw new NamingException ("Property " + name + " not found");
    }    
}
