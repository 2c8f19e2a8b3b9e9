/*
 * Session bean that forwards write, batch start and end, map and getMappingInfo calls to the
 * OutputFormat in its outputFormat field. A RemoteException from that delegate becomes the
 * exception built by BeanResource.createEJBExceptionFormatted with key SRT721, while a
 * TransformException passes through unchanged. The lifecycle callbacks are empty, so the container
 * hooks prepare and release nothing.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;

import java.rmi.RemoteException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class OutputFormatBean implements SessionBean {
	/**
	 * Delegate used by every business method; it must be non-null before the first call, since
	 * nothing in this class assigns it.
	 */
	protected OutputFormat outputFormat;
	
	public void ejbCreate() {
	}

	public void write(NormalizedObject message, TransformContext context)
			   throws TransformException {

	    try {
			outputFormat.write(message, context);
	    } catch (RemoteException e) {
	        LogFactory.log.remotingError(e);
	        throw BeanResource.createEJBExceptionFormatted("SRT721", e);
	    }
	}

	public void writeBatchStart(TransformContext context)
			   throws TransformException {

	    try {
			outputFormat.writeBatchStart(context);
	    } catch (RemoteException e) {
	        LogFactory.log.remotingError(e);
	        throw BeanResource.createEJBExceptionFormatted("SRT721", e);
	    }
	}

	public void writeBatchEnd(TransformContext context)
			   throws TransformException {

	    try {
			outputFormat.writeBatchEnd(context);
	    } catch (RemoteException e) {
	        LogFactory.log.remotingError(e);
	        throw BeanResource.createEJBExceptionFormatted("SRT721", e);
	    }
	}
	
	public Object map(NormalizedObject message, TransformContext context)
			   throws TransformException {

	    try {
			return outputFormat.map(message, context);
	    } catch (RemoteException e) {
	        LogFactory.log.remotingError(e);
	        throw BeanResource.createEJBExceptionFormatted("SRT721", e);
	    }
	}
	
	/**
	 * Unlike the other forwards it does not call remotingError first, and it declares no checked
	 * exceptions, so the value thrown from createEJBExceptionFormatted must be unchecked.
	 */
	public MappingInfo getMappingInfo() {
	    try {
			return outputFormat.getMappingInfo();
	    } catch (RemoteException e) {
	        throw BeanResource.createEJBExceptionFormatted("SRT721", e);
	    }
	}
	
	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void setSessionContext(SessionContext sc) {
	}
}
