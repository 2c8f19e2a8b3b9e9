package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Defines the EJB home of an ExternalMessage.
 *
 */
public interface ExternalMessageHome extends EJBHome
{
    /**
     * Remote creation: RemoteException on communication failure, CreateException when the
     * container cannot create the bean.
     */
    public ExternalMessageRemote create() throws RemoteException, CreateException;
}
