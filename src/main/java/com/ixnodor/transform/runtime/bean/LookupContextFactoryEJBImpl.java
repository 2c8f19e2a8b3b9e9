/*
 * Picks the lookup context implementation from the environment table: no "server" entry yields
 * LookupContextEJBRemoteImpl, any other value yields LookupContextEJBLocalImpl, and env is never
 * passed into the new context.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.util.Hashtable;

public class LookupContextFactoryEJBImpl extends LookupContextFactory {

    private static final Log log = LogFactory.getRuntimeLog("transformbeans");

	static final boolean dumpInfo = false;

    public LookupContext createLookupContext(Hashtable env) {
        // Only whether the entry is present matters; its value is never used, though a non-String
        // value throws ClassCastException and a null env throws NullPointerException.
        String server = (String) env.get("server");
        if (server == null) {
            return createLookupContextRemote(env);
        } else {
            return createLookupContextLocal(env);
        }
    }

    public LookupContext createLookupContextRemote(Hashtable env) {
        return new LookupContextEJBRemoteImpl();
    }

    public LookupContext createLookupContextLocal(Hashtable env) {
        return new LookupContextEJBLocalImpl();
    }

}
