/*
 * Lets a MessageValidationLocal reference stand in wherever a MessageValidation is expected;
 * validate forwards all three arguments to obj unchanged.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.MessageValidation;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

public class MessageValidationProxy implements MessageValidation
{
    /**
     * Not checked for null, so a null reference fails when validate is first called.
     */
    MessageValidationLocal obj;
    
    public MessageValidationProxy(MessageValidationLocal obj)
    {
        this.obj = obj;
    }
    
    public void validate(DataObject dataObject, ExceptionHandler exceptionHandler, TransformContext transformContext) throws TransformException, RemoteException
    {
        obj.validate(dataObject, exceptionHandler, transformContext);
    }
}
