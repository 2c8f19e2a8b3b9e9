/*
 * Local home whose create returns a MessageValidationLocal and declares only CreateException.
 */
package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface MessageValidationLocalHome extends EJBLocalHome
{
    public MessageValidationLocal create() throws CreateException;
}
