package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface  for Enterprise Bean: OutputContext
 */
public interface OutputContextHome extends javax.ejb.EJBHome
{
    /**
     * Creates a default instance of Session Bean: OutputContext
     */
    public OutputContextRemote create() throws javax.ejb.CreateException, RemoteException;
}
