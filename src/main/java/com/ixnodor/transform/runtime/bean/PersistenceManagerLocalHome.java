/*
 * create declares only CreateException, and same-JVM callers get a PersistenceManagerLocal without
 * going through a network stub.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the persistence manager session bean: creates its local object in the caller's JVM.
 */
public interface PersistenceManagerLocalHome extends EJBLocalHome
{
    public PersistenceManagerLocal create() throws CreateException;
}
