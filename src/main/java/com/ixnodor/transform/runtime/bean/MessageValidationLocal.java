/*
 * Local view of the validation bean with a single validate method. As an EJBLocalObject, it
 * declares only TransformException and no RemoteException.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

public interface MessageValidationLocal extends javax.ejb.EJBLocalObject
{
    public void validate(DataObject dataObject, ExceptionHandler exceptionHandler, TransformContext transformContext) throws TransformException ;
}
