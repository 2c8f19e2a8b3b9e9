/*
 * The container implements create, and callers in another JVM receive a stub, so they must handle
 * RemoteException as well as CreateException.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the message flow session bean: creates its remote object.
 */
public interface MessageFlowHome extends EJBHome
{
    public MessageFlowRemote create() throws RemoteException, CreateException;
}
