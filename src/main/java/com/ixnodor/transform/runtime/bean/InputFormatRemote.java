package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Defines an InputFormat's EJBRemote interface. An InputFormat bean
 * may be a part of a MessageFormat, which takes an external object such as XML,
 * EDI etc and maps it to a datalogic's internal object using the specific rules. In this
 * case, the InputFormat bean maps a business event, or another application event
 * to the Partner object of a datalogic.
 *
 * @see MessageFormat
 *
 */
public interface InputFormatRemote extends EJBObject, InputFormat {
	/**
     * This method processes the raw input. It maps, verifies and executes
     * business processes on input.
     * e.g. When we connect to a TIBCO system, it calls this inputRecieved(...)
     * method of the appender bean. When we connect to a business to business
     * system, it calls the inputReceived(...) method of the appender bean.
     * If we are connected using a timer service, the timer bean will call
     * the inputReceived(...) method of the appender.
     *
     * @param input is the raw input converted to an object. Mostly this could be
     *        a DataObject (if this listener is part of a message format), or
     *        a RawMessage (based on as a part of a connector).
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message transaction
     *        execution context of this ExternalMessageTrigger object.
     *
     * @throws TransformException if an error occurs
     */
    void processInput(Object input, TransformContext cxt)
    	throws TransformException, RemoteException;

	/**
	 * This handles the inputs and returns NormalizedObjects. This is useful if the
	 * appending the data (not sending it to a business processor), and instead sending
	 * it to another message format.
	 */
	NormalizedObject[] handleInput(Object input, TransformContext cxt)
    	throws TransformException, RemoteException;
}
