/*
 * Remote EJB home whose create returns a new InputFormatRemote reference.
 */
package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface InputFormatHome extends EJBHome {
    InputFormatRemote create() throws RemoteException, CreateException;
}
