package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.BatchMessage;

import javax.ejb.EJBObject;

/**
 * The remote interface for the BatchMessage bean.
 */
public interface BatchMessageRemote extends EJBObject, BatchMessage {
}
