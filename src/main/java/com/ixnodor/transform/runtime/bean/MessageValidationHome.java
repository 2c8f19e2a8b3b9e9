/*
 * Remote home interface; create returns a MessageValidationRemote and may fail with
 * RemoteException or CreateException.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MessageValidationHome extends javax.ejb.EJBHome
{

    public MessageValidationRemote create() throws RemoteException, CreateException;
}
