package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.MessageFlow;

import javax.ejb.EJBObject;

/**
 * Remote interface of the message flow session bean: the runtime's MessageFlow as an EJB object.
 */
public interface MessageFlowRemote extends EJBObject, MessageFlow
{
}
