/*
 * Local-view variant of PersistenceManagerBean whose initialize gives pm a PersistenceManagerProxy
 * around the bean's local EJB object instead of its remote one.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.AbstractPersistenceManager;

public class PersistenceManagerLocalBean extends PersistenceManagerBean {

	protected void initialize() {
		PersistenceManagerLocal pmLocal = (PersistenceManagerLocal)scxt.getEJBLocalObject();
	    ((AbstractPersistenceManager) pm).setPersistenceManager(new PersistenceManagerProxy(pmLocal));
	}

}
