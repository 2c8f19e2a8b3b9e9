/*
 * create declares only CreateException, and same-JVM callers get a MessageFlowLocal without a
 * network stub.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the message flow session bean: creates its local object in the caller's JVM.
 */
public interface MessageFlowLocalHome extends EJBLocalHome
{
    public MessageFlowLocal create() throws CreateException;
}
