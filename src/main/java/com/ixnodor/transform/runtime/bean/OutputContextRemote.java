package com.ixnodor.transform.runtime.bean;

import javax.ejb.EJBObject;

/**
 * Remote interface  for Enterprise Bean: OutputContext
 */
public interface OutputContextRemote extends javax.ejb.EJBObject,com.ixnodor.transform.runtime.io.OutputContextRemote, com.ixnodor.transform.runtime.OutputContext
{

}
