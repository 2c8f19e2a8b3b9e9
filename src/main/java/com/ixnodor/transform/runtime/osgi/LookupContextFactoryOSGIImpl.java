/*
 * Supplies the OSGi lookup context: createLookupContext ignores the environment table and returns
 * a new LookupContextOSGIImpl with pooling turned on, so lookupProxy on that context asks
 * factories for pooled instances.
 */
package com.ixnodor.transform.runtime.osgi;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.util.Hashtable;

import javax.naming.NamingException;

public class LookupContextFactoryOSGIImpl extends LookupContextFactory
{
    protected static Log log = LogFactory.getRuntimeLog("osgirt");

    public LookupContext createLookupContext(Hashtable env) throws javax.naming.NamingException
    {
        return new LookupContextOSGIImpl(true);
    }
}
