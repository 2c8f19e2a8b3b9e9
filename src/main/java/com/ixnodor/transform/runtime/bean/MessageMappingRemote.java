package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.MessageMapping;

import javax.ejb.EJBObject;

/**
 * Remote interface of the message mapping session bean: the runtime's MessageMapping as an EJB object.
 */
public interface MessageMappingRemote extends EJBObject, MessageMapping
{
}
