/*
 * create declares only CreateException, and same-JVM callers get a MessageMappingLocal without a
 * network stub.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local home interface of the message mapping session bean: creates its local object in the caller's JVM.
 */
public interface MessageMappingLocalHome extends EJBLocalHome
{
    public MessageMappingLocal create() throws CreateException;
}
