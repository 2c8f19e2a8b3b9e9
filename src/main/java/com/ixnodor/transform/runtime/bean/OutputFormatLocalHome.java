/*
 * create declares only CreateException, and same-JVM callers get an OutputFormatLocal without a
 * network stub.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the output format session bean: creates its local object in the caller's JVM.
 */
public interface OutputFormatLocalHome extends EJBLocalHome
{
    public OutputFormatLocal create() throws CreateException;
}
