package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Supports the ExternalMessageLocal object's EJB local home.
 */
public interface ExternalMessageLocalHome extends EJBLocalHome
{
    /**
     * Local home, so only CreateException is declared and no RemoteException.
     */
    public ExternalMessageLocal create() throws CreateException;
}
