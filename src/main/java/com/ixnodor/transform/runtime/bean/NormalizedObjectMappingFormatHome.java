package com.ixnodor.transform.runtime.bean;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface  for Enterprise Bean: NormalizedObjectMappingFormat
 */
public interface NormalizedObjectMappingFormatHome extends javax.ejb.EJBHome
{
    /**
     * Creates a default instance of Session Bean: NormalizedObjectMappingFormat
     */
    public NormalizedObjectMappingFormatRemote create() throws javax.ejb.CreateException, RemoteException;
}
