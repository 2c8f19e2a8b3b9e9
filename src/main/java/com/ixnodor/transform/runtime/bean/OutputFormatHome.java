/*
 * The container implements create, and remote callers must handle RemoteException as well as
 * CreateException.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the output format session bean: creates its remote object.
 */
public interface OutputFormatHome extends EJBHome
{
    public OutputFormatRemote create() throws RemoteException, CreateException;
}
