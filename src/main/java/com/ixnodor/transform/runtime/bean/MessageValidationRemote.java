/*
 * Remote interface that also extends MessageValidation, so the container's remote reference can be
 * used as a MessageValidation. validate is redeclared with RemoteException, which every EJB remote
 * method must declare.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.MessageValidation;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface MessageValidationRemote extends javax.ejb.EJBObject, MessageValidation
{
    public void validate(DataObject dataObject, ExceptionHandler exceptionHandler, TransformContext transformContext) throws TransformException, RemoteException ;
}
