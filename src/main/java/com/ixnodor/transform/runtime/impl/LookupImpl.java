/*
 * Resolves the lookup context from LookupContextFactory on the first request and returns that same
 * context on every later call.
 */
package com.ixnodor.transform.runtime.impl;

import com.ixnodor.transform.runtime.Lookup;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;

import javax.naming.NamingException;

public class LookupImpl implements Lookup {
	/**
	 * Static, so all instances share one cached context.
	 */
	static LookupContext cxt;
	public LookupContext getLookupContext() throws NamingException {
		if (cxt == null)
			cxt = LookupContextFactory.getLookupContext();
		return cxt;
	}
}
