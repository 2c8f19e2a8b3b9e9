package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The local home interface for a BatchMessage bean.
 */
public interface BatchMessageLocalHome extends EJBLocalHome {

    /**
     * Each call yields a BatchMessageLocal, or fails with CreateException.
     */
    public BatchMessageLocal create() throws CreateException;

}
