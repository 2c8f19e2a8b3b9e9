package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.OutputProtocol;

import javax.ejb.EJBObject;

/**
 * Remote interface of the output protocol session bean: the runtime's OutputProtocol as an EJB object.
 */
public interface OutputProtocolRemote extends EJBObject, OutputProtocol
{
}
