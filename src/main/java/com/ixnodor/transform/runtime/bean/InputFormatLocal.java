package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * Defines the methods on an InputFormatLocal object. An InputFormatLocal object may be a part of a
 * MessageFormat, which takes an external object such as XML, EDI, etc and maps it to the datalogic's
 * internal object using the specific rules. In this case, the InputFormatLocal object maps a business
 * event, or another application event to the Partner object of a datalogic.
 *
 * @see MessageFormat
 *
 */
public interface InputFormatLocal extends EJBLocalObject {
    /**
     * This method processes the raw input. It maps, verifies and executes
     * business processes on input. e.g. When we connect to a TIBCO system, it calls this inputRecieved(...)
     * method of the appender bean. When we connect to a business to business system, it calls the
     * inputReceived(...) method of the appender bean. If we are connected using a timer service,
     * the timer bean will call the inputReceived(...) method of the appender.
     *
     * @param input is the raw input converted to an object. Mostly this could be a DataObject
     *        (if this listener is part of a message format), or a RawMessage (based on as a part
     *        of a connector).
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message transaction
     *        execution context of this ExternalMessageTrigger object.
     *
     * @throws TransformException if an error occurs
     */
    void processInput(Object input, TransformContext cxt) throws TransformException;

    /**
     * This method processes the raw input. It maps, verifies and executes business
     * processes on input. e.g. When we connect to a TIBCO system, it calls this inputRecieved(...)
     * method of the appender bean. When we connect to a business to business system, it calls the
     * inputReceived(...) method of the appender bean. If we are connected using a timer service,
     * the timer bean will call the inputReceived(...) method of the appender.
     *
     * @param input is the raw input converted to an object. Mostly this could be a DataObject
     *        (if this listener is part of a message format), or a RawMessage (based on as a part
     *        of a connector).
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message
     *        transaction execution context of this ExternalMessageTrigger object.
     *
     * @throws TransformException if an error occurs
     */
    void processInput(ExternalObject input, TransformContext cxt) throws TransformException;

    /**
     * This method processes the raw inputs. Works similar to processInput(Object input, cxt cxt).
     * It leads the processing to appending or business event processing.
     *
     * @param input is the array of external objects.
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message transaction
     *        execution context of this ExternalMessageTrigger object.
     *
     * @throws TransformException if an error occurs
     */
    public void processInput(ExternalObject[] input, TransformContext cxt)
            throws TransformException;

    /**
     * This handles the inputs and returns NormalizedObjects. This is useful if the appending the
     * data (not sending it to a business processor), and instead sending it to another message
     * format.
     */
    public NormalizedObject[] handleInput(Object input, TransformContext cxt) throws TransformException;

    /**
     *
     * @param input is the external object.
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message transaction
     *        execution context of this ExternalMessageTrigger object.
     * @return
     * @throws TransformException if the NormalizedObject does not conform to the input types
     *         specified in the trigger bean's deployment objects.
     */
    public NormalizedObject handleInput(ExternalObject input, TransformContext cxt)
            throws TransformException;

    /**
     *
     * @param input is the array of external objects.
     * @param cxt is the context of the transaction, e.g. calendar or a multi-message transaction
     *        execution context of this ExternalMessageTrigger object.
     * @throws TransformException if the NormalizedObject does not conform to the input types
     *         specified in the trigger bean's deployment objects.
     */
    public NormalizedObject[] handleInput(ExternalObject[] input, TransformContext cxt)
            throws TransformException;

    /**
     * Nothing in this interface declares RemoteException, because calls go through an EJB local
     * interface in the same JVM. InputFormatProxy forwards onBatchStart and onBatchEnd here
     * unchanged.
     */
    public void onBatchStart(TransformContext cxt) throws TransformException;

    /**
     * Paired with onBatchStart by name. The interface itself cannot enforce their order or check
     * that a start came first.
     */
    public void onBatchEnd(TransformContext cxt) throws TransformException;

    /**
     * No checked exception is declared, so a failure can only arrive as an unchecked exception.
     */
    public InputParser getInputParser();

    /**
     * As with getInputParser, only an unchecked exception can report a failure. InputFormatProxy
     * asks the bean on every call and caches nothing.
     */
    public boolean isBatchMode();
}
