/*
 * The container implements create, and a failure reaches the caller only as CreateException, since
 * a local call never crosses the network.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the internal message session bean: creates its local object in the caller's JVM.
 */
public interface InternalMessageLocalHome extends EJBLocalHome
{
    public InternalMessageLocal create() throws CreateException;
}
