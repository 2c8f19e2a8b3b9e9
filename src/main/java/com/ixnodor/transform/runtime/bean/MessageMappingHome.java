/*
 * The container implements create, and remote callers must handle RemoteException besides
 * CreateException from a failed creation.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface of the message mapping session bean: creates its remote object.
 */
public interface MessageMappingHome extends EJBHome
{
    public MessageMappingRemote create() throws RemoteException, CreateException;
}
