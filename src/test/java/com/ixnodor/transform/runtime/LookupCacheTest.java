/*
 * Checks that LookupCache.lookupGeneric returns exactly what the context's lookupComponent gives
 * for a name, here a plain object that is not a message.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;

import javax.naming.NamingException;

import org.junit.Test;

/** Components looked up by name through a flow's cache of its lookup context. */
public class LookupCacheTest {

    @Test
    public void theGenericLookupFindsAComponentThatIsNoMessage() throws Exception {
        Object counter = new Object();
        // The context is a dynamic proxy in which only lookupComponent returns a value; every
        // other method throws NamingException, so a lookup taking another route fails.
        LookupContext cxt = (LookupContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { LookupContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("lookupComponent")) {
                        return counter;
                    }
                    throw new NamingException(method.getName());
                });
        assertSame(counter, new LookupCache(null, cxt).lookupGeneric("Counter"));
    }
}
