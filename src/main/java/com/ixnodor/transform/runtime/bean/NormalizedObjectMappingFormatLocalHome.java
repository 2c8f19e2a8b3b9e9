package com.ixnodor.transform.runtime.bean;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Local Home interface  for Enterprise Bean: NormalizedObjectMappingFormat
 */
public interface NormalizedObjectMappingFormatLocalHome extends javax.ejb.EJBLocalHome 
{
	/**
	 * Creates a default instance of Session Bean: NormalizedObjectMappingFormat
	 */
	public NormalizedObjectMappingFormatLocal create() throws javax.ejb.CreateException;

}
