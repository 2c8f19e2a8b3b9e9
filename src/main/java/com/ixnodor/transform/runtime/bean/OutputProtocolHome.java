/*
 * The container implements create, and remote callers must handle RemoteException besides
 * CreateException from a failed creation.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the output protocol session bean: creates its remote object.
 */
public interface OutputProtocolHome extends EJBHome
{
    public OutputProtocolRemote create() throws RemoteException, CreateException;
}
