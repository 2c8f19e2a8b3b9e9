package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.metrics.MetricItem;
import com.ixnodor.transform.runtime.metrics.MetricType;
import com.ixnodor.transform.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Abstract implementation of the Message interface.
 */
public abstract class AbstractMessage extends BaseMessage implements Message
{
    /**
     * Every single-result method below (parse, validate, serialize, serializeMessage) runs its
     * abstract worker with this handler. The "2" variants instead let OperationExecutor supply the
     * handler and return a Result.
     */
    protected static final ExceptionHandler DRACONIAN_EXCEPTION_HANDLER
            = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    private String messageName;

    private String type;

    /**
     * Package-private and null until setMessageInfo is called; getMessageInfo returns it as it is.
     */
    MessageInfo messageInfo;

    /**
     * Metric item for the parse method.
     */
    public static final MetricItem PARSE_METRIC_ITEM =
            new MetricItem("parse", MetricType.ACTIVITY);

    /**
     * Metric item for the serialize method.
     */
    public static final MetricItem SERIALIZE_METRIC_ITEM =
            new MetricItem("serialize", MetricType.ACTIVITY);

    /**
     * The name and type are kept here as well as passed to the superclass. The logger is obtained
     * per instance from LogFactory, keyed by the message name.
     */
    protected AbstractMessage(String messageName, String type)
    {
        super(messageName, type);
        this.messageName = messageName;
        this.type = type;
        setLogger(LogFactory.getMessageLog(this, messageName));
    }

    protected void setMessageInfo(MessageInfo messageInfo)
    {
        this.messageInfo = messageInfo;
    }

    public MessageInfo getMessageInfo()
    {
        return this.messageInfo;
    }

    /**
     * Gets the name of this message.
     *
     * @return the name of this message.
     */
    public String getMessageName()
    {
        return messageName;
    }

    /**
     * Parses data from the InputSource into the message object. The operation
     * is draconian.
     *
     * @param source
     *            an InputSource that contains tokenized message data.
     * @param cxt
     *            the TransformContext
     * @return the message object which is a DataObject
     * @throws TransformException
     *             if any error occurred while running
     */
    public final DataObject parse(InputSource source, TransformContext cxt)
            throws TransformException
    {
        // Every public entry point follows this order: start, trace and enter before the work,
        // then exit plus the metric event in finally. The metric is therefore counted whether
        // parsing succeeds or throws. The output is not known on entry, so "messageObj" is passed
        // as null.
        onStartOperation();
        trace("parse");
        onOperationEnter(
                parseOperationInfo,
                "input", source,
                "messageObj", null,
                cxt);
        try {
            return parse(source, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            // Any Throwable, including unchecked errors, is routed through
            // handleTransformException.
            handleTransformException(e);
        } finally {
            onOperationExit(parseOperationInfo);
            onParse();
        }
        // Reached only if handleTransformException returns without throwing; the caller then gets
        // null instead of a message object.
        return null;
    }

    /**
     * Parses data from the byte[] source into the message object.
     *
     * @param source the tokenized input data in bytes[].
     * @return the message object which is a DataObject.
     */
    public final DataObject parse(byte[] source, TransformContext cxt)
            throws TransformException
    {
        onStartOperation();
        trace("parse");
        onOperationEnter(
                parseOperationInfo,
                "input", source,
                "messageObj", null,
                cxt);
        try {
            // Wrapping the bytes lets both overloads share the single abstract parse(InputSource,
            // ...).
            return parse(new ByteArrayInputSource(source),
                    DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(parseOperationInfo);
            onParse();
        }
        return null;
    }

    /**
     * Notifies of a parse operation.
     */
    public static void onParse()
    {
        PARSE_METRIC_ITEM.notifyMetricEvent();
    }

    /**
     * Notifies of a serialize operation.
     */
    public static void onSerialize()
    {
        SERIALIZE_METRIC_ITEM.notifyMetricEvent();
    }

    /**
     * Validates the message object.
     *
     * @param obj
     *            the message object.
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if there is a validation error.
     */
    public final void validate(DataObject obj, TransformContext cxt)
            throws TransformException
    {
        // Unlike parse and serialize, validation fires no metric event; only enter and exit are
        // recorded.
        onStartOperation();
        trace("validate");
        onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
        try {
            validate(obj, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(validateOperationInfo);
        }
    }

    /**
     * Validates a message object, given the expected name of the DataObject,
     * with all the rules of this message, rules of the TDS message element.
     *
     * @param name
     *            expected name of the message object.
     * @param obj
     *            the message object.
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if there is a validation error.
     */
    public final void validate(String name, DataObject obj, TransformContext cxt)
            throws TransformException
    {
        onStartOperation();
        // The expected name goes to the trace only; onOperationEnter records the object, not the
        // name.
        trace("validate", "", name);
        onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
        try {
            validate(name, obj, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(validateOperationInfo);
        }
    }

    /**
     * Serializes the message object to the byte[] fashion.
     *
     * @param obj
     *            the message object.
     * @param cxt
     *            the TransformContext
     * @return the serialized result in bytes[].
     * @throws TransformException
     *             if there is a serialize error.
     */
    public final byte[] serialize(DataObject obj, TransformContext cxt)
            throws TransformException
    {
        onStartOperation();
        trace("serialize");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            return serialize(obj, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
        return null;
    }

    /**
     * Serializes a Data Object into a RawMessage.
     *
     * @param obj
     *            the message object.
     * @param cxt
     *            the TransformContext.
     * @return the RawMessage representation of the Message Object.
     * @throws TransformException
     *             if there is an error occurred
     */
    public RawMessage serializeMessage(DataObject obj, TransformContext cxt)
            throws TransformException
    {
        onStartOperation();
        trace("serialize");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            return serializeMessage(obj, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
        return null;
    }

    /**
     * Serializes a Data Object into a RawMessage.
     *
     * @param obj
     *            the message object.
     * @param output
     *            The RawMessage where the serialized message is to be stored.
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if there is an error occurred
     * @throws RemoteException
     *             if there is an error occurred
     */
    public void serializeMessage(DataObject obj, RawMessage output, TransformContext cxt)
            throws TransformException,
            RemoteException
    {
        onStartOperation();
        trace("serialize");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            serializeMessage(obj, output, DRACONIAN_EXCEPTION_HANDLER, cxt);
        } catch (Throwable e) {
            handleTransformException(e);
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
    }

    /**
     * Inner, non-static class, so run can call this message's protected parse. Each run wraps the
     * byte array in a new ByteArrayInputSource, so every run starts reading at the first byte.
     */
    private class ParseOperation implements CascadedOperation<DataObject>
    {
        private final byte[] source;

        private final TransformContext cxt;

        public ParseOperation(byte[] source, TransformContext cxt)
        {
            this.source = source;
            this.cxt = cxt;
        }

        public DataObject run(ExceptionHandler exceptionHandler)
                throws TransformException, RemoteException
        {
            return parse(new ByteArrayInputSource(source),
                    exceptionHandler, cxt);
        }
    }

    /**
     * Implements the parse method with cascading exception handling and a
     * result.
     *
     * @param source
     *            the byte[] to parse into the message object.
     * @param cxt
     *            the TransformContext
     * @return a result object that contains the DataObject message object (if
     *         any) and a list of the exceptions (if any) encountered during
     *         processing.
     * @throws RemoteException
     *             if a network exception occurs during processing.
     */
    public final Result<DataObject> parse2(byte[] source, TransformContext cxt)
            throws RemoteException
    {
        // There is no catch here, since errors are meant to come back inside the Result. The only
        // checked exception that can leave is RemoteException. The finally still records exit and
        // the parse metric.
        onStartOperation();
        trace("parse", "2");
        onOperationEnter(
                parseOperationInfo,
                "input", source,
                "messageObj", null,
                cxt);
        try {
            return OperationExecutor.execute(this,
                    new ParseOperation(source, cxt));
        } finally {
            onOperationExit(parseOperationInfo);
            onParse();
        }
    }

    /**
     * Similar to parse2 but takes an InputSource instead of byte data. See
     * parse2 for details.
     */
    public final Result<DataObject> parse2(final InputSource source, final TransformContext cxt)
            throws RemoteException
    {
        onStartOperation();
        trace("parse", "2");
        onOperationEnter(
                parseOperationInfo,
                "input", source,
                "messageObj", null,
                cxt);
        try {
            // Unlike the byte[] overload, the same InputSource instance is handed to every run.
            return OperationExecutor.execute(this,
                    new CascadedOperation<DataObject>()
                    {
                        public DataObject run(ExceptionHandler exceptionHandler)
                                throws TransformException, RemoteException
                        {
                            return parse(source, exceptionHandler, cxt);
                        }
                    });
        } finally {
            onOperationExit(parseOperationInfo);
            onParse();
        }
    }

    /**
     * This is for use by runtime services. Parse the input source using the
     * given exceptionHandler.
     *
     * @param source
     *            the raw message to be parsed
     * @param exceptionHandler
     *            an exception handle, whether draconian or cascading
     * @return the parsed DataObject
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected abstract DataObject parse(InputSource source,
                                        ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException, RemoteException;

    /**
     * This is for use by runtime services. Validates the DataObject with the
     * da ruleset, using the given cascading exception handler.
     *
     * @param obj
     *            the DataObect to be validated
     * @param exceptionHandler
     *            the exception handler to use
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected abstract void validate(DataObject obj,
                                     ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException, RemoteException;

    /**
     * This is for use by runtime services. Validates the message object with a
     * given name, using the given cascading exception handler.
     *
     * @param name
     *            the expected name of the DataObject
     * @param obj
     *            the DataObect to be validated
     * @param exceptionHandler
     *            the exception handler to use.
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected abstract void validate(String name, DataObject obj,
                                     ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException, RemoteException;

    /**
     * This is for use by runtime services. Serializes the message object to
     * bytes[], using the given cascading exception handler.
     *
     * @param obj
     *            the message object
     * @param exceptionHandler
     *            the exception handler to use
     * @param cxt
     *            the TransformContext
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected byte[] serialize(DataObject obj,
                               ExceptionHandler exceptionHandler, TransformContext cxt)
            throws RemoteException, TransformException
    {
        // Default serialization goes through serializeMessage and takes its bytes, so a subclass
        // only has to implement serializeMessage. Overriding this is needed only to produce the
        // bytes some other way.
        return serializeMessage(obj, exceptionHandler, cxt).getAsBytes();
    }

    /**
     * This is for use by runtime services. Serializes the message object,
     * using the given cascading exception handler. This method is similar to
     * {@link #parse2(byte[], TransformContext)}.
     */
    public Result serializeMessage2(DataObject obj, TransformContext cxt)
            throws RemoteException
    {
        onStartOperation();
        trace("serialize", "2");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            // Raw CascadedOperation: the value placed in the returned Result is the RawMessage
            // from serializeMessage.
            return OperationExecutor.execute(this,
                    new CascadedOperation()
                    {
                        public Object run(ExceptionHandler exceptionHandler)
                                throws TransformException, RemoteException
                        {
                            return serializeMessage(obj, exceptionHandler, cxt);
                        }
                    });
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
    }

    /**
     * Serializes a Data Object into a RawMessage and returns a Result.
     *
     * @param obj
     *            the message object.
     * @return A Result object is returned containing the message serialized or
     *         a list of exceptions (if any)encountered during serialization.
     * @throws RemoteException
     *             if a network exception occurs during processing.
     */
    public Result<DataObject> serializeMessage2(final DataObject obj,
                                                final RawMessage output, final TransformContext cxt)
            throws RemoteException
    {
        onStartOperation();
        trace("serialize", "2");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            // run returns null, so the Result carries no serialized value. The serialized form
            // ends up in the output RawMessage passed in.
            return OperationExecutor.execute(
                    this, new CascadedOperation<DataObject>()
            {
                public DataObject run(ExceptionHandler exceptionHandler)
                        throws TransformException, RemoteException
                {
                    serializeMessage(obj, output, exceptionHandler, cxt);
                    return null;
                }
            });
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
    }

    /**
     * Validates the message object and returns a Result. See {@link #parse2(byte[], TransformContext)}
     * for similar details.
     *
     * @param obj
     *            the message object.
     * @param cxt
     *            the TransformContext
     * @return A Result object is returned containing the dataObject (if any) or
     *         a list of exceptions (if any)encountered during validation
     * @throws RemoteException
     *             if a network exception occurs during processing.
     */
    public final Result<DataObject> validate2(final DataObject obj,
            final TransformContext cxt) throws RemoteException
    {
        onStartOperation();
        trace("validate", "2");
        onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
        try {
            // run returns null, so validation itself puts no value in the Result; the outcome is
            // read from the Result's exceptions.
            return OperationExecutor.execute(this,
                    new CascadedOperation<DataObject>()
                    {
                        public DataObject run(ExceptionHandler exceptionHandler)
                                throws TransformException, RemoteException
                        {
                            validate(obj, exceptionHandler, cxt);
                            return null;
                        }
                    });
        } finally {
            onOperationExit(validateOperationInfo);
        }
    }

    /**
     * Validates the message object and returns a Result. See {@link #parse2(byte[], TransformContext)}
     * for similar details.
     *
     * @param name
     *            expected name of the message object
     * @param obj
     *            the message object.
     * @return A Result object is returned containing the dataObject (if any) or
     *         a list of exceptions (if any)encountered during validation
     * @throws RemoteException
     *             if a network exception occurs during processing.
     */
    public final Result<DataObject> validate2(final String name, final DataObject obj,
            final TransformContext cxt) throws RemoteException
    {
        onStartOperation();
        trace("validate", "2", name);
        onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
        try {
            // As in the one-argument form, run returns null, and the expected name is used only
            // inside the abstract validate.
            return OperationExecutor.execute(this,
                    new CascadedOperation<DataObject>()
                    {
                        public DataObject run(ExceptionHandler exceptionHandler)
                                throws TransformException, RemoteException
                        {
                            validate(name, obj, exceptionHandler, cxt);
                            return null;
                        }
                    });
        } finally {
            onOperationExit(validateOperationInfo);
        }
    }


    /**
     * Serializes the message object and returns a Result. See {@link #parse2(byte[], TransformContext)}
     * for similar details.
     *
     * @param obj
     *            the message object.
     * @return A Result object is returned containing the byte[]
     *         serialized or a list of exceptions (if any)encountered during
     *         serialization
     * @throws RemoteException
     *             if a network exception occurs during processing.
     */
    public final Result serialize2(final DataObject obj, TransformContext cxt)
            throws RemoteException
    {
        onStartOperation();
        trace("serialize", "2");
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            // The Result value here is the byte[] from serialize(obj, handler, cxt), which by
            // default comes from serializeMessage.
            return OperationExecutor.execute(this,
                    new CascadedOperation()
                    {
                        public Object run(ExceptionHandler exceptionHandler)
                                throws TransformException, RemoteException
                        {
                            return serialize(obj, exceptionHandler, cxt);
                        }
                    });
        } finally {
            onOperationExit(serializeOperationInfo);
            onSerialize();
        }
    }

    /**
     * Returns a Resource as a byte array.
     *
     * @param name The path of the resource.
     * @return A byte[] containing the resource data read from the stream.
     * @throws TransformException if an error occurs reading the resource.
     * @throws RemoteException if a network exception occurs reading the resource
     */
    public byte[] getResource(String name) throws TransformException, RemoteException
    {
        // this.getClass() is the concrete subclass, so a relative name resolves against that
        // subclass's package, not this one.
        return getResource(this.getClass(), name);
    }

    /**
     * Returns a Resource as a byte array.
     *
     * @param name The path of the resource.
     * @return A byte[] containing the resource data read from the stream.
     * @throws TransformException if an error occurs reading the resource.
     * @throws RemoteException if a network exception occurs reading the resource
     */
    public static byte[] getResource(Class cls, String name)
            throws TransformException, RemoteException
    {
        // read it in as a stream and return it as a byte array.  Do not
        // attempt to convert the byte array into a string as the byte array
        // may be or contain 'binary' data.
        InputStream is = cls.getResourceAsStream(name);
        // getResourceAsStream returns null when nothing matches; that case is reported as "No
        // resource by name" rather than as a read error.
        if (is != null) {
            try {
                return IOUtil.readStream(is);
            } catch (IOException e) {
                // Read failures keep the IOException as cause so the underlying reason is not
                // lost.
                throw new TransformException("Error reading resource " + name, e);
            }
        }
        throw new TransformException("No resource by name " + name);
    }

    /**
     * This is for use by runtime services. Serializes the message object
     * into a RawMessage using the given cascading exception handler.
     *
     * @param obj
     *            The message object
     * @param exceptionHandler
     *            The exception handler to use
     * @param cxt
     *            The TransformContext
     * @return the raw message
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected abstract RawMessage serializeMessage(DataObject obj,
                                                   ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException,
            RemoteException;

    /**
     * This is for use by runtime services. Serializes the message object into
     * a RawMessage using the given cascading exception handler.
     *
     * @param obj
     *            The message object
     * @param output
     *            The RawMessage where the serialized message is to be stored.
     * @param exceptionHandler
     *            The exception handler to use
     * @param cxt
     *            The TransformContext
     * @throws TransformException
     *             if any error occurred
     * @throws RemoteException
     *             if any error occurred
     */
    protected abstract void serializeMessage(DataObject obj, RawMessage output,
            ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException,
            RemoteException;

    protected boolean isVolanteFormat(String messageFormat)
    {
        // The match is case-insensitive, and a null format gives false.
        return "volante".equalsIgnoreCase(messageFormat);
    }

    protected static void addMessageInfoAttribute(MessageInfo messageInfo, String name,
                                                  String value)
    {
        DataObjectSection attributes = messageInfo.getAttributes();
        // The cast assumes the attributes section creates MessageInfo.Attributes elements;
        // anything else fails with ClassCastException.
        MessageInfo.Attributes element = (MessageInfo.Attributes) attributes.createElement();
        element.setName(name);
        element.setValue(value);
        // Appended without looking for an existing attribute of the same name, so repeated calls
        // add repeated entries here.
        attributes.addElement(element);
    }

}
