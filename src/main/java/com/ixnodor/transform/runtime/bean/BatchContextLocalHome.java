/*
 * create declares only CreateException, for when the container cannot make the bean; it declares
 * no RemoteException, because calls stay local.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the batch context session bean: creates its local object in the caller's JVM.
 */
public interface BatchContextLocalHome extends EJBLocalHome
{
    public BatchContextLocal create() throws CreateException;
}
