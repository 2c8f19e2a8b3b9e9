package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home interface  for Enterprise Bean: OutputContext
 */
public interface OutputContextLocalHome extends javax.ejb.EJBLocalHome
{
    /**
     * Local creation stays in the caller's JVM, so only CreateException can be thrown.
     */
    public OutputContextLocal create() throws CreateException;
}
