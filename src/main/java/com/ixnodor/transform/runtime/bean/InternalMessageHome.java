/*
 * create declares RemoteException for remote call failures and CreateException when the container
 * cannot make the bean instance.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the internal message session bean: creates its remote object.
 */
public interface InternalMessageHome extends EJBHome
{
    public InternalMessageRemote create() throws RemoteException, CreateException;
}
