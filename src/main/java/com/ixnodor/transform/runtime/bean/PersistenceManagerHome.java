/*
 * The container implements create, and remote callers must handle RemoteException besides
 * CreateException from a failed creation.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the persistence manager session bean: creates its remote object.
 */
public interface PersistenceManagerHome extends EJBHome
{
    public PersistenceManagerRemote create() throws RemoteException, CreateException;
}
