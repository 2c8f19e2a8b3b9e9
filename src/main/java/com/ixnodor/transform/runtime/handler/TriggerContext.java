/*
 * Extends LookupContext, so a trigger reaches runtime elements through the same lookups. It also
 * exposes the business transaction and the configured identity, and the property map is set and
 * read as a whole or one name at a time.
 */
package com.ixnodor.transform.runtime.handler;

import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.LookupContext;

import java.util.Map;

import javax.naming.NamingException;

/**
 * What a trigger sees of the runtime: the lookups of its business transaction, and the
 * properties and identity that the trigger was configured with.
 */
public interface TriggerContext extends LookupContext {
    public String getIdentity();

    public BusinessTransaction getBusinessTransaction();

    public void setProperties(Map properties);

    public Map getProperties();

    /**
     * The named property; a missing one raises NamingException.
     */
    public Object getProperty(String name) throws NamingException;
}
