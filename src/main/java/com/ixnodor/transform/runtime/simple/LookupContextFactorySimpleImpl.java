/*
 * Builds lookup contexts backed by the shared SimpleServer: createLookupContext starts that server
 * first, then passes a pooled flag read from the properties to the new context.
 */
package com.ixnodor.transform.runtime.simple;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.util.Hashtable;

import javax.naming.NamingException;

/**
 * The factory returning LookupContextSimpleImpl object.
 */
public class LookupContextFactorySimpleImpl extends LookupContextFactory {
    
    protected static Log log = LogFactory.getRuntimeLog("simplert");

    
    public LookupContext createLookupContext(Hashtable props) throws NamingException {
        initServer();
        Object pooledObject = props.get("pooled");
        // An absent "pooled" entry means true; any value other than the exact string "true", even
        // Boolean.TRUE, means false.
        boolean pooled = pooledObject == null || "true".equals(pooledObject); 
        return new LookupContextSimpleImpl(pooled);
    }
    
    private static synchronized void initServer() {
        // start the simple server
        SimpleServer.getInstance().start();
    }


    
}
