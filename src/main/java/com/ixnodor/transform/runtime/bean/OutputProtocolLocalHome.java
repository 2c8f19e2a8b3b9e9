/*
 * create declares only CreateException, and same-JVM callers get an OutputProtocolLocal without a
 * network stub.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the output protocol session bean: creates its local object in the caller's JVM.
 */
public interface OutputProtocolLocalHome extends EJBLocalHome
{
    public OutputProtocolLocal create() throws CreateException;
}
