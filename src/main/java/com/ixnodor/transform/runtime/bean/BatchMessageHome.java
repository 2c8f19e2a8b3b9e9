package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * An interface describing the factory for creating BatchMessageRemote
 * instances
 */
public interface BatchMessageHome extends EJBHome {

    /**
     * Creates a BatchMessageRemote.
     *
     * @return the created BatchMessageRemote instance.
     * @exception RemoteException if a communication-related exception occurs
     */
    public BatchMessageRemote create() throws
            RemoteException, CreateException;

}
