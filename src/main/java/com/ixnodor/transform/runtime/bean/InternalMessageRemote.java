package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BusinessTransaction;

import javax.ejb.EJBObject;

/**
 * Remote interface of the internal message session bean: the runtime's BusinessTransaction as an EJB object.
 */
public interface InternalMessageRemote extends EJBObject, BusinessTransaction
{
}
