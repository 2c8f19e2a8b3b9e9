/*
 * Local EJB home; create returns an InputFormatLocal and declares no RemoteException.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Defines an InputFormat's EJBLocalHome interface.
 *
 */
public interface InputFormatLocalHome extends EJBLocalHome {
    public InputFormatLocal create() throws CreateException;
}
