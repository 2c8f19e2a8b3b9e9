package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.PersistenceManager;

import javax.ejb.EJBObject;

/**
 * Remote interface of the persistence manager session bean: the runtime's PersistenceManager as an EJB object.
 */
public interface PersistenceManagerRemote extends EJBObject, PersistenceManager
{
}
