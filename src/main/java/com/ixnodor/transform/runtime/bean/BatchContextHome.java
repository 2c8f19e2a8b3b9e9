/*
 * create is the single factory; it declares RemoteException for call failures and CreateException
 * when the container cannot make the bean.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the batch context session bean: creates its remote object.
 */
public interface BatchContextHome extends EJBHome
{
    public BatchContextRemote create() throws RemoteException, CreateException;
}
