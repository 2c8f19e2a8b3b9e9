/*
 * Hands out a LookupContext; getting it may fail with a NamingException.
 */
package com.ixnodor.transform.runtime;

import javax.naming.NamingException;

/**
 * Gives the generated code and the formula functions the lookup context of the runtime they
 * run in.
 */
public interface Lookup {

    LookupContext getLookupContext() throws NamingException;
}
