package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BatchContext;

import javax.ejb.EJBObject;

/**
 * Remote interface of the batch context session bean: the runtime's BatchContext as an EJB object.
 */
public interface BatchContextRemote extends EJBObject, BatchContext
{
}
