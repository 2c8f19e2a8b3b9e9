package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.ExternalMessage;

import javax.ejb.EJBObject;

/**
 * Defines the EJBRemote object of an ExternalMessage.
 *
 */
public interface ExternalMessageRemote extends EJBObject, ExternalMessage
{
}
