/*
 * Serves remote requests that parse, validate, process, persist and serialize messages, run
 * mappings and message flows, and drive input formats over raw input. Each result comes back as a
 * map from a channel or field name to String or byte content. Each entry point looks up its
 * artifact through getLookupContext and builds fresh TransformContexts through newContext.
 * Failures during the work are mostly turned into an "error" entry by fillExceptions and
 * handleException instead of being thrown. The overloads that take a properties map install it in
 * a thread-local for the length of the call, so every context created during that call starts with
 * those properties. The process path binds output devices by name before running, unbinds them
 * afterwards, and then gathers each device's output into the map.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.Binary;
import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.InvocationObject;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputContext;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformExceptionHelper;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.test.TestEngineImpl;
import com.ixnodor.transform.runtime.test.TestExecutorImpl;
import com.ixnodor.transform.runtime.formula.MessageFunctions;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;
import com.ixnodor.transform.runtime.io.ContextOutputDeviceFactory;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactory;
import com.ixnodor.transform.runtime.vm.StopError;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.runtime.vm.debugger.impl.RemoteDebugger;
import com.ixnodor.transform.runtime.xml.DataObjectXMLWriter;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.test.TestExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * RMI implementation of Transform client interface.
 */
public class TransformRMIClientImpl implements TransformRMIClient {

    /** Name of Error channel output. */
    static final String ERROR_CHANNEL = "error";

    /**
     * Validation name used when a caller passes validate=true, and used by the mapping entry
     * points for both source and destination objects; it has the same text as DEFAULT_CHANNEL but
     * names a validation, not a map key.
     */
    private static final String DEFAULT_VALIDATION = "Default";

    /** Name of Default channel output. */
    static final String DEFAULT_CHANNEL = "Default";

    /** Current Remote Designer debugger for simulating the project. */
    RemoteDebugger debugger;

  /**
   * Does no setup; main binds an instance in the lookup context under the name given on its
   * command line.
   */
  public TransformRMIClientImpl() throws RemoteException {
  }

     /**
      * Writes a description of e into result under ERROR_CHANNEL, replacing any value already
      * there: "Simulator Stopped" for a StopError, XML for the two transform exception types, and
      * a stack trace for other exceptions and errors. ThreadDeath is tested before the general
      * Error branch so it is rethrown instead of recorded; a Throwable that is neither an
      * Exception nor an Error leaves result unchanged.
      */
     void handleException(Throwable e, Map result) {
        if (e instanceof StopError) {
            String str = "Simulator Stopped";
            result.put(ERROR_CHANNEL, str);
        } else if (e instanceof TransformException ) {
            TransformException transformException = (TransformException)e;
            result.put(ERROR_CHANNEL, transformException.toXMLString(true, true));
        } else if (e instanceof TransformRuntimeException) {
            TransformRuntimeException tre = (TransformRuntimeException)e;
            String str = TransformExceptionHelper.toXMLString(tre, false, true);
            result.put(ERROR_CHANNEL, str);
        } else if (e instanceof Exception) {
            String str = TransformExceptionHelper.getStackTrace(e);
            result.put(ERROR_CHANNEL, str);
        } else if (e instanceof ThreadDeath) {
            throw (ThreadDeath)e; //rethrow this
        } else if (e instanceof Error) {
            String str = TransformExceptionHelper.getStackTrace(e);
            result.put(ERROR_CHANNEL, str);
        }
    }

    /**
     * The batch or single-message path is chosen by the runtime type of the looked-up message.
     * Lookup failures reach the caller as NamingException, while anything raised inside the chosen
     * overload is caught there and returned in the map.
     */
    public Map parseMessage(String messageName, boolean validate,
            boolean write, Object input, boolean performance, boolean cascade)
            throws NamingException {
        LookupContext lcxt = getLookupContext();
        try {
            Message message = lcxt.lookupMessage(messageName);
            if (message instanceof BatchMessage) {
                return parseMessage((BatchMessage)message, validate, write, input, cascade);
            } else {
                return parseMessage(message, validate, write, input, cascade);
            }
        } catch (javax.naming.NamingException e) {
            throw e;
        }

    }

  /**
   * For a batch message only validations, write, input and cascade are passed on, so processings
   * and persist take effect for single messages only.
   */
  public Map parseMessage(String messageName, String[] validations,
                          String[] processings, boolean persist, boolean write,
                          Object input, boolean performance, boolean cascade)
                          throws NamingException {
    LookupContext lcxt = getLookupContext();
    try {
      Message message = lcxt.lookupMessage(messageName);
      if (message instanceof BatchMessage) {
        return parseMessage( (BatchMessage) message,
           validations, write, input, cascade);
      }
      else {
        return parseMessage(message, validations,
           processings, persist, write, input, cascade);
      }
    }
    catch (NamingException e) {
          throw e;
      }
  }

  /**
   * validate=true becomes the single validation "Default" and false becomes none, so the array
   * overload receives exactly zero or one validation.
   */
  public Map parseMessage(BatchMessage message,
                          boolean validate,
                          boolean write,
                          Object input,
                          boolean cascade) {
    String[] validations;
    if (validate) {
      validations = new String[] {DEFAULT_VALIDATION};
    }
    else {
      validations = new String[0];
    }
    return parseMessage(message, validations, write, input, cascade);
  }

  /**
   * Parses the input into all records of the batch, runs each validation on each record, then
   * either writes the records with the batch writer or concatenates their XML. Example: two
   * validations and three records give six validateMessage calls, grouped by validation. The map
   * gets DEFAULT_CHANNEL and, when problems were collected, ERROR_CHANNEL; a Throwable instead
   * goes through handleException, and then DEFAULT_CHANNEL may be missing.
   */
  public Map parseMessage(BatchMessage message, String[] validations,
                          boolean write, Object input,
                          boolean cascade) {
    Map outputMap = new HashMap();
    try {
      List exceptions = new ArrayList();
      Object toRet = null;

      DataObject[] messageObjects = parseMessage(message, input, cascade, exceptions);

      if (messageObjects != null) {

      //Perform validations
      if (validations.length > 0) {
        for (int i = 0; i < validations.length; i++) {
          String validation = validations[i];
          for (int j = 0; j < messageObjects.length; j++) {
            DataObject messageObject = messageObjects[j];
            // With five arguments this call resolves to the Message overload, so each validation
            // is run by its name; the four-argument BatchMessage overload is not the one used
            // here.
            validateMessage(message, validation, messageObject, cascade,
                            exceptions);
          }
        }
      }

      //Write the object to the destination
      if (write) {
        // Passing the whole array selects the BatchMessage writer, which frames all records
        // between one startBatch and one endBatch.
        toRet = writeMessage(message, messageObjects, cascade, exceptions);
      }
      else {
        // CharBinaryBuffer lets the result be a String or a byte array, depending on what
        // getStringOrBytes yields from the appended content; the XML of each record is appended in
        // input order.
        CharBinaryBuffer byteBuffer = new CharBinaryBuffer();
        if (toRet != null)
          byteBuffer.appendStringOrBytes(toRet);
        for (int i = 0; i < messageObjects.length; i++) {
          DataObject messageObject = messageObjects[i];
          byteBuffer.append(messageObject.toXMLString());
        }
        toRet = byteBuffer.getStringOrBytes();
      }
    }
      //Fill the exceptions
      fillExceptions(exceptions, outputMap);
      //Fill the output buffer
      outputMap.put(DEFAULT_CHANNEL, toRet);

    }
    catch (Throwable e) {
      // Any failure, including a ClassCastException from an input of an unexpected type, is
      // reported in the map instead of reaching the remote caller.
      handleException(e, outputMap);

    }
    return outputMap;
  }

  /**
   * Runs no processing step and does not persist; only parsing, the optional default validation,
   * and writing or XML output happen.
   */
  public Map parseMessage(Message message, boolean validate,
                          boolean write, Object input,
                          boolean cascade) {
    String[] validations;
    if (validate) {
      validations = new String[] {DEFAULT_VALIDATION};
    }
    else {
      validations = new String[0];
    }
    return parseMessage(message, validations, new String[0], false, write, input, cascade);
  }
  /**
   * Order matters: processings run first, each replacing the object with its output, then
   * validations run on the processed object, then persistence, whose result is what gets written.
   * Example: processings {"A","B"} apply B to the output of A. Processing and persistence cast
   * message to InternalMessage, so any other Message type fails there and is reported through
   * handleException.
   */
  public Map parseMessage(Message message,
                          String[] validations, String[] processings,
                          boolean persist, boolean write, Object input,
                          boolean cascade) {

    Map outputMap = new HashMap();
    try {
      List exceptions = new ArrayList();
      Object toRet = null;

      DataObject messageObject = parseMessageImpl(message, input, cascade, exceptions);

      // A null parsed object skips every later step; the map then carries a null DEFAULT_CHANNEL
      // plus whatever exceptions were collected.
      if (messageObject != null) {

      //Perform the processing
        for (int i = 0; i < processings.length; i++) {
          String processing = processings[i];
          messageObject = processMessage(
              (InternalMessage) message, processing, messageObject, cascade, exceptions);
        }

      //Perform validations
        if (validations.length > 0) {
          for (int i = 0; i < validations.length; i++) {
            String validation = validations[i];
            validateMessage(message, validation, messageObject, cascade,
                            exceptions);
          }
        }

        //Persist the object
        if (persist) {
          messageObject = persistMessage(
              (InternalMessage) message, messageObject, cascade, exceptions);
        }

      //Write the object to the destination
        if (write) {
          toRet = writeMessage(message, messageObject, cascade, exceptions);
        }
        else {
          // Without write, the object is serialized in XML form whatever the message's own format
          // is.
          toRet = toXMLString(message, messageObject);
        }

      }
      //Fill the exceptions
      fillExceptions(exceptions, outputMap);
      //Fill the output buffer
      outputMap.put(DEFAULT_CHANNEL, toRet);

    }
    catch (Throwable e) {
      handleException(e, outputMap);

    }
    return outputMap;
  }

    /**
     * Uses a fresh context with message.format forced to "xml". The property is set after
     * newContext copies the call properties, so it overrides a message.format supplied by the
     * caller.
     */
    private String toXMLString(Message message, DataObject messageObject)
            throws TransformException, RemoteException {
        TransformContext cxt = newContext();
        cxt.setProperty("message.format", "xml");
        RawMessage rawMessage = message.serializeMessage(messageObject, cxt);
        return rawMessage.getAsString();
    }

    /**
     * Produces the DataObject from any input form that toRawMessage accepts; the message name
     * comes from a freshly created object and feeds the XML check. With cascade, parse2 returns a
     * Result whose exceptions are appended to the shared list and whose output is taken as the
     * object. Without cascade, parse is called and any TransformException it throws propagates to
     * the caller's catch.
     */
    private DataObject parseMessageImpl(Message message, Object input,
            boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        TransformContext tcxt = newContext();
        //Enable line information.
        tcxt.setProperty("locationInfo", "true");

        String messageName = message.createObject().getMessageName();
        RawMessage source = toRawMessage(input);
        // When the input looks like the XML form of this message, message.format is set to xml for
        // this parse.
        checkAndUpdateXMLInput(source, messageName, tcxt);

        DataObject messageObject;
        //Parse the object from the input
        if (cascade) {
            Result result;
            result = message.parse2(source, tcxt);
            messageObject = (DataObject)result.getOutput();
            result.addExceptionsToList(exceptions);
        } else {
            messageObject = message.parse(source, tcxt);
        }
        return messageObject;
    }

    /**
     * byte[] and RawMessage inputs are used as they are; anything else is cast to String, so a
     * value of another type throws ClassCastException and null becomes a StringInputSource over
     * null.
     */
    private RawMessage toRawMessage(Object input) {
        RawMessage source;
        if (input instanceof byte[]) {
            source = new ByteArrayInputSource((byte[])input);
        } else if (input instanceof RawMessage) {
            source = (RawMessage)input;
        } else {
            source = new StringInputSource((String)input);
        }
        return source;
    }

    private void checkAndUpdateXMLInput(RawMessage input, String messageName, TransformContext tcxt)
            throws TransformException {
        if (isExternalMessageXML(input, messageName)) {
            tcxt.setProperty("message.format", "xml");
        }
    }

    /**
     * Check if the input is XML representation of the object
     */
    private boolean isExternalMessageXML(RawMessage input, String messageName) throws TransformException {
        // Only input whose first byte is '<' is examined. It counts as XML if "<ExternalObject>"
        // occurs anywhere, or if both "<" plus the message name and "<Data>" occur, in any order.
        // Example: messageName "Order" with input "<Order><Data>…" returns true, while "<Order>…"
        // without "<Data>" returns false. The name match is a prefix, so "<OrderLine" also
        // satisfies it.
        if (input.getLength() > 0 && input.getByte(0) == '<') {
            int pos = MessageFunctions.findFirst(input, "<ExternalObject>");
            if (pos != -1) {
                //This is external object output. so it is xml
                return true;
            }
            pos = MessageFunctions.findFirst(input, "<"+messageName+"");
            if (pos != -1) {
                pos = MessageFunctions.findFirst(input, "<Data>");
                if (pos != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the cascade branch passes validationName; the plain validate call takes just the object
     * and the context.
     */
    private void validateMessage(Message message, String validationName,
            DataObject messageObject, boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        //Validate the message
        TransformContext tcxt = newContext();
        if (cascade) {
            Result result = message.validate2(validationName, messageObject, tcxt);
            result.addExceptionsToList(exceptions);
        } else {
            message.validate(messageObject, tcxt);
        }
    }

    /**
     * The returned object replaces the caller's, so chained processings each see the previous
     * one's output.
     */
    private DataObject processMessage(InternalMessage message,
            String processingName, DataObject messageObject, boolean cascade,
            List exceptions) throws RemoteException, TransformException {
        TransformContext tcxt = newContext();
        if (cascade) {
            Result result = message.process2(processingName, messageObject, tcxt);
            result.addExceptionsToList(exceptions);
            messageObject = (DataObject)result.getOutput();
        } else {
            messageObject = message.process(processingName, messageObject, tcxt);
        }

        return messageObject;
    }

    /**
     * The object is cast to NormalizedObject, so only normalized objects can be persisted; the
     * persistence manager's return value replaces the object that is written afterwards.
     */
    private DataObject persistMessage(InternalMessage message, DataObject messageObject,
            boolean cascade, List exceptions) throws RemoteException, TransformException {
        TransformContext tcxt = newContext();

        messageObject = message.getPersistenceManager().persist((NormalizedObject)messageObject, tcxt);

        return messageObject;
    }

    /**
     * Both paths turn the RawMessage into a String or byte[] through toStringOrBytes, so the type
     * of the map value follows what the serializer produced.
     */
    private Object writeMessage(Message message, DataObject messageObject,
            boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        Object toRet;
        TransformContext tcxt = newContext();
        if (cascade) {
            Result result = message.serializeMessage2(messageObject, tcxt);
            result.addExceptionsToList(exceptions);
            RawMessage rawMessage = (RawMessage)result.getOutput();
            toRet = toStringOrBytes(rawMessage);
        } else {
            RawMessage rawMessage = message.serializeMessage(messageObject, tcxt);
            toRet = toStringOrBytes(rawMessage);
        }
        return toRet;
    }

    /**
     * The handler is called once per record and returns true so parsing continues to the end of
     * the batch; records are kept in the order they are delivered. The result is an array,
     * possibly empty, and never null.
     */
    private DataObject[] parseMessage(BatchMessage message, Object input,
            boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        TransformContext tcxt = newContext();

        RawMessage source = toRawMessage(input);
        final List objects = new ArrayList();
        message.parse(source, new MessageHandler() {
            public boolean handleMessage(DataObject obj, TransformContext cxt) {
                objects.add(obj);
                return true; //Return true to indicate that further batch should be parsed.
            }
        } ,tcxt);
        return (DataObject[])objects.toArray(new DataObject[objects.size()]);
    }

    /**
     * Uses the batch's own validation, which takes no validation name; with cascade the Result's
     * exceptions are collected, otherwise validate may throw.
     */
    private void validateMessage(BatchMessage message,
            DataObject messageObject, boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        //Validate the message
        TransformContext tcxt = newContext();
        if (cascade) {
            Result result = message.validate2(messageObject, tcxt);
            result.addExceptionsToList(exceptions);
        } else {
            message.validate(messageObject, tcxt);
        }
    }

    /**
     * The device has empty identifiers and collects its output in memory; each record is cast to
     * ExternalObject. The calls run in the order startBatch, one writeMessage per record,
     * endBatch, then close, so whatever the start and end emit surrounds the records and the
     * device is closed before getOutput reads it.
     */
    private Object writeMessage(BatchMessage message, DataObject[] messageObject,
            boolean cascade, List exceptions) throws RemoteException,
            TransformException {
        TransformContext tcxt = newContext();
        //We will write to bytes
        OutputMessageDevice device = new OutputMessageDevice(new DeviceInfo("", "", "", null));
        BatchWriter writer = message.getBatchWriter();
        writer.startBatch(device, tcxt);
        for (int i = 0; i < messageObject.length; i++) {
            DataObject dataObject = messageObject[i];
            writer.writeMessage((ExternalObject)dataObject, device, tcxt);
        }
        writer.endBatch(device, tcxt);
        device.close();
        return device.getOutput();
    }

    /**
     * Concatenates the XML of each collected ExceptionObject, in collection order, and stores it
     * under ERROR_CHANNEL, replacing any earlier value. Entries of other types are skipped, so a
     * non-empty list holding only such entries still stores an empty string; an empty list leaves
     * the map untouched. If converting an entry fails, the failure is printed and that entry is
     * left out.
     */
    private void fillExceptions(List exceptions, Map outputMap) {
      if (exceptions.size() > 0) {
        //We will return the exceptions also.
        StringBuffer errors = new StringBuffer();
        for (int i = 0; i < exceptions.size(); i++) {
            Object e = exceptions.get(i);
            if (e instanceof ExceptionObject) {
                ExceptionObject exceptionObject = (ExceptionObject)e;
                DataObjectXMLWriter writer = new DataObjectXMLWriter();
                try {
                  TransformContext cxt = newContext();
                  String str = exceptionObject.toXMLString();
                  errors.append(str);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        outputMap.put(ERROR_CHANNEL, errors.toString());
    }
  }


    /**
     * Parses the input as the mapping's source message, validates it with "Default", maps it into
     * a fresh destination object, validates that with "Default", and writes it to DEFAULT_CHANNEL.
     * On failure the Throwable joins the collected list: an ExceptionObject is serialized along
     * with the others, while any other Throwable makes handleException replace the error text with
     * its own description.
     */
    public Map mapData(String mappingName, Object input,
            boolean performance, boolean cascade) throws RemoteException,
            javax.naming.NamingException, TransformException {
        Map outputMap = new HashMap();
        List exceptions = new ArrayList();
        try {
            LookupContext lcxt = getLookupContext();
            MessageMapping messageMapping = lcxt.lookupMessageMapping(
                    mappingName);
            String srcMessageName = messageMapping.getSourceMessageName();
            String destMessageName = messageMapping.getDestinationMessageName();
            Message srcMessage = lcxt.lookupMessage(srcMessageName);
            Message destMessage = lcxt.lookupMessage(destMessageName);

            DataObject inObj = parseMessageImpl(srcMessage, input, cascade, exceptions);

            // A null parsed object skips mapping and writing, so DEFAULT_CHANNEL is absent from
            // the map.
            if (inObj != null) {
              //Validate incoming object
              validateMessage(srcMessage, DEFAULT_VALIDATION, inObj, cascade, exceptions);

              // The destination starts as a new object created by the destination message, and the
              // mapping fills it in place.
              DataObject outObj = destMessage.createObject();
              messageMapping.map(inObj, outObj, newContext());


              //Validate before writing
              validateMessage(destMessage, DEFAULT_VALIDATION, outObj, cascade, exceptions);
              Object toRet = writeMessage(destMessage, outObj, cascade, exceptions);
              outputMap.put(DEFAULT_CHANNEL, toRet);
            }
            fillExceptions(exceptions, outputMap);
        } catch (Throwable e) {
            exceptions.add(e);
            fillExceptions(exceptions, outputMap);
            if (!(e instanceof ExceptionObject)) {
                handleException(e, outputMap);
            }
        }
        return outputMap;
    }

    /**
     * Builds one composite source object with one field per input. When destTypeNames is given,
     * the mapping fills a composite destination and each of its fields is returned under its own
     * name. When destTypeNames is empty, the mapping's destination message is created, validated
     * and written to DEFAULT_CHANNEL.
     */
    public Map mapDataMultiple(String mappingName, Object[] inputs,
            String[] srcTypeNames, String[] destTypeNames, boolean performance, boolean cascade)
            throws RemoteException, javax.naming.NamingException,
            TransformException {
        Map result = new com.ixnodor.transform.util.SequencedHashMap();
        List exceptions = new ArrayList();
        try {
            LookupContext lcxt = getLookupContext();
            MessageMapping messageMapping = lcxt.lookupMessageMapping(
                    mappingName);
            String destMessageName = messageMapping.getDestinationMessageName();
            SimpleGenericDataObject2 srcObject = prepareSourceObject(inputs, srcTypeNames, exceptions, cascade);

            if (srcObject != null) {
                Message destMessage = null;
                DataObject outObj;
                // destMessage stays null on the composite path, and that null is what selects the
                // per-field output below.
                if (destTypeNames.length > 0) {
                    outObj = prepareDestinationObject(destTypeNames, exceptions, cascade);
                } else {
                    destMessage = lcxt.lookupMessage(destMessageName);
                    outObj = destMessage.createObject();
                }
                messageMapping.map(srcObject, outObj, newContext());
                if (destMessage != null) {
                    validateMessage(destMessage, DEFAULT_VALIDATION, outObj, cascade, exceptions);
                    Object toRet = writeMessage(destMessage, outObj, cascade, exceptions);
                    result.put(DEFAULT_CHANNEL, toRet);
                } else {
                    // Field names come from the composite metadata, so two destination types give
                    // the keys "fld0" and "fld1"; non-null values are converted with toString and
                    // null stays null.
                    for (int i = 0; i < outObj.getFieldCount(); i++) {
                        Object value = outObj.getField(i);
                        if (value != null) {
                            value = value.toString();
                        }
                        result.put(outObj.getFieldName(i), value);
                    }
                }
            }

            fillExceptions(exceptions, result);
        } catch (Throwable e) {
            handleException(e, result);
        }
        return result;
    }

    /**
     * Each type name is first tried as a DesignerType: the input is converted with toString and
     * parsed into field "fld"+i. If the name is not a type, the name is looked up as a message and
     * the input is parsed from bytes. A parsed object that is not null is then validated with
     * "Default". srcTypeNames needs at least inputs.length entries; for example, two inputs give
     * fields "fld0" and "fld1".
     */
    private SimpleGenericDataObject2 prepareSourceObject(Object[] inputs, String[] srcTypeNames, List exceptions, boolean cascade)
            throws javax.naming.NamingException, RemoteException,
            TransformException {
        LookupContext lcxt = getLookupContext();
        Object[] mapInput = new Object[inputs.length];
        FieldMetaInfo[] fields = new FieldMetaInfo[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            Object in = inputs[i];
            String typeName = srcTypeNames[i];
            try {
                //Try for data types
                DesignerType type = DesignerType.valueOf(typeName);
                // A value that a valid type cannot parse also lands in the catch below, so that
                // type name is then looked up as a message.
                Object value = type.parse(toString(in));
                fields[i] = new FieldMetaInfoImpl("fld" + i, type, false);
                mapInput[i] = value;
            } catch (Exception e) {
                //not a type. So it should be a message.
                Message srcMessage = lcxt.lookupMessage(typeName);
                DataObject value = parseMessageImpl(srcMessage, toBytes(in), cascade, exceptions);
                fields[i] = new SectionMetaInfoImpl(null, DesignerTypes.DATAOBJECT_TYPE, "fld" + i, 0, 1, false);
                if (value != null) {
                  validateMessage(srcMessage, DEFAULT_VALIDATION, value, cascade, exceptions);
                }
                mapInput[i] = value;
            }
        }
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl("mappingName", fields);
        SimpleGenericDataObject2 object = new SimpleGenericDataObject2(info);
        for (int i = 0; i < mapInput.length; i++) {
            Object o = mapInput[i];
            object.setField(i, o);
        }
        return object;
    }

    /**
     * Type fields start as null for the mapping to fill. Message fields start as an empty object
     * created by the message, just as mapData hands the mapping a created destination object.
     */
    private SimpleGenericDataObject2 prepareDestinationObject(
            String[] destTypeNames, List exceptions, boolean cascade)
            throws javax.naming.NamingException, RemoteException,
            TransformException {
        LookupContext lcxt = getLookupContext();
        Object[] mapInput = new Object[destTypeNames.length];
        FieldMetaInfo[] fields = new FieldMetaInfo[destTypeNames.length];
        for (int i = 0; i < destTypeNames.length; i++) {
            String typeName = destTypeNames[i];
            try {
                //Try for data types
                DesignerType type = DesignerType.valueOf(typeName);
                fields[i] = new FieldMetaInfoImpl("fld" + i, type, false);
            } catch (Exception e) {
                //not a type. So it should be a message.
                Message srcMessage = lcxt.lookupMessage(typeName);
                mapInput[i] = srcMessage.createObject();
                fields[i] = new SectionMetaInfoImpl(null, DesignerTypes.DATAOBJECT_TYPE, "fld" + i, 0, 1, false);
            }
        }
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl("mappingName", fields);
        SimpleGenericDataObject2 object = new SimpleGenericDataObject2(info);
        for (int i = 0; i < mapInput.length; i++) {
            Object o = mapInput[i];
            object.setField(i, o);
        }
        return object;
    }

    /**
     * Adds no behavior to SimpleGenericDataObject; it gives the composite objects built above the
     * NormalizedObject and InvocationObject types as well.
     */
    static class SimpleGenericDataObject2 extends SimpleGenericDataObject implements NormalizedObject, InvocationObject {
        public SimpleGenericDataObject2(DataObjectMetaInfo info) {
            super(info);
        }
    }

    /**
     * Start the debugger
     */
    public Debugger createDebugger() throws RemoteException {
        // Replaces the shared debugger field, so detachDebugger acts on whichever debugger was
        // created last.
        debugger = new RemoteDebugger();
        return debugger;
    }

    /**
     * Stop the debugger
     */
    public void detachDebugger() throws RemoteException {
        // A second call finds the field already null and does nothing.
        if (debugger != null) {
            debugger.detach();
            debugger = null;
        }
    }

    /**
     * True when the field's "scope" property contains "out" in any letter case, so "out" and
     * "InOut" qualify and "in" does not.
     */
    private boolean isInOut(FieldMetaInfo fieldMetaInfo) {
        String scope = fieldMetaInfo.getStringProperty("scope");
        boolean inout =  scope.toLowerCase().indexOf("out") != -1;
        return inout;
    }

    /**
     * Runs a message flow after converting each input to the type of its flow input parameter, and
     * returns each output field under its name plus an "error" entry. The flow lookup and device
     * preparation run before the try, so their failures propagate. Failures after that point go
     * through handleException, and the devices are still finished and their output is added to the
     * map.
     */
    public Map processFlow(String messageFlowName, String[] devices,
            Object[] input, boolean performance, boolean cascade)
            throws javax.naming.NamingException, TransformException,
            RemoteException {
        Map result = new com.ixnodor.transform.util.SequencedHashMap();
        LookupContext lcxt = getLookupContext();
        MessageFlow messageFlow = lcxt.lookupMessageFlow(messageFlowName);
        StaticContextOutputDeviceFactory outputDeviceFactory = DeviceHelper.prepareDevices(messageFlow);
        try {
            // "error" starts as an empty byte array and is replaced by an XML string only if the
            // flow reports exceptions.
            result.put("error", new byte[0]);

            DataObject inputParameters = messageFlow.createInputDataObject();
            Object[] parameters = new Object[inputParameters.getFieldCount()];

            DataObjectMetaInfo info = inputParameters.getMetaInfo();
            // Example: a flow with three input fields called with two inputs fails here, before
            // anything runs.
            if (info.getFieldCount() != input.length) {
                throw new TransformException("Argument count mismatch; expected " + info.getFieldCount() +
                    ", available " + input.length);
            }
            for (int j = 0; j < info.getFieldCount(); j++) {
              FieldMetaInfo fldMetaInfo = info.getFieldMetaInfo(j);
              boolean inOut = isInOut(fldMetaInfo);
              Object value = input[j];
              DesignerType fieldType = fldMetaInfo.getDesignerType();
              // Binary fields get bytes. Raw-message fields whose scope includes out get an output
              // message pre-filled with the value; other raw-message fields get an input source.
              // Primitive and list fields are parsed from a String, and null or "" leaves the
              // parameter null. Any other type fails with code CLNT160.
              if (fieldType == DesignerTypes.BINARY_TYPE) {
                    byte[] bytes = toBytes(value);
                    parameters[j] = bytes;
              } else if (fieldType == DesignerTypes.RAW_MESSAGE_TYPE) {
                    Object bytes = toStringOrBytes(value);
                    if (inOut) {
                        //Create a raw message and put it on output
                        MemoryRawOutputMessage rawOutputMessage = new MemoryRawOutputMessage(null);
                        if (bytes instanceof String) {
                            rawOutputMessage.append((String)bytes);
                        } else {
                            rawOutputMessage.append((byte[])bytes);
                        }
                        parameters[j] = rawOutputMessage;
                    } else {
                      if (bytes instanceof String) {
                          parameters[j] = new StringInputSource((String)bytes);
                      } else {
                          parameters[j] = new ByteArrayInputSource((byte[])bytes);
                      }
                    }
              } else if (fieldType.isPrimitiveType()) {
                // The value must be a String here; any other type throws ClassCastException, which
                // handleException records.
                String val = (String) value;
                if (val != null && val.length() > 0)
                    parameters[j] = fieldType.parse(val);
              }
              else if (fieldType.isListType()) {
                String val = (String) value;
                if (val != null && val.length() > 0)
                    parameters[j] = fieldType.parse(val);
              }
              else {
                throw ClientResource.createFormatted(
                    TransformException.class,
                    "CLNT160",
                    fieldType.toString());
              }
            }

            TransformContext cxt = newContext();
            // The Result's output is the array of flow outputs, and printOutput matches them to
            // the output object's fields by position.
            Result flowResult = messageFlow.run2(parameters,cxt);
            Object[] outputs = (Object[])flowResult.getOutput();
            printOutput(outputs, result, messageFlow.createOutputDataObject());

            if (flowResult.hasException()) {
                List exceptions = flowResult.getExceptions();
                //We will return the exceptions also.
                StringBuffer errors = new StringBuffer();
                for (int i = 0; i < exceptions.size(); i++) {
                    // Each collected exception is cast to ExceptionObject; TransformExceptions are
                    // written in the helper's XML form and the others in their own.
                    ExceptionObject ex = (ExceptionObject)exceptions.get(i);
                    if (ex instanceof TransformException) {
                        TransformException te = (TransformException)ex;
                        errors.append(TransformExceptionHelper.toXMLString(te, false, true));
                    } else {
                        errors.append(ex.toXMLString());
                    }
                }
                result.put("error", errors.toString());
            }
        }
        catch (Throwable e) {
          handleException(e, result);
        }
        // Runs even after a caught failure, so device output produced before the failure is still
        // returned.
        DeviceHelper.finishDevices(messageFlow);
        DeviceHelper.populateResult(outputDeviceFactory, result);
        return result;
    }

    /**
     * @return byte[]
     */
    private byte[] toBytes(Object value) {
        // Strings are converted with String.getBytes(int, int, byte[], int), which keeps only the
        // low eight bits of each char: "é" (U+00E9) becomes the single byte 0xE9, and a char above
        // U+00FF loses its high byte. A RawMessage that cannot give bytes falls back to its
        // toString in the platform charset. Null gives an empty array, and any other type throws
        // ClassCastException.
        byte[] bytes;
        if (value instanceof RawMessage) {
            try {
                bytes = ((RawMessage)value).getAsBytes();
            } catch (TransformException e) {
                bytes = value.toString().getBytes();
            }
        } else if (value instanceof byte[]) {
            bytes = (byte[])value;
        } else if (value != null) {
            String str = (String)value;
            bytes = new byte[str.length()];
            str.getBytes(0, str.length(), bytes, 0);
        } else {
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * @return String or byte[]
     */
    private Object toStringOrBytes(Object value) {
        // A RawMessage yields its own object form, with a Binary unwrapped to bytes, and one that
        // fails falls back to the bytes of its toString. byte[] and String values pass through
        // unchanged, and null becomes an empty byte array.
        Object toRet;
        if (value instanceof RawMessage) {
            try {
                toRet = ((RawMessage)value).getAsObject();
                if (toRet instanceof Binary) {
                    Binary binary = (Binary)toRet;
                    toRet = binary.getAsBytes();
                }
            } catch (TransformException e) {
                toRet = value.toString().getBytes();
            }
        } else if (value instanceof byte[]) {
            toRet = (byte[])value;
        } else if (value != null) {
            toRet = (String)value;
        } else {
            toRet = new byte[0];
        }
        return toRet;
    }

    /**
     * byte[] is decoded with the platform default charset, null becomes "", and a RawMessage that
     * fails falls back to its toString.
     */
    private String toString(Object value) {
        String bytes;
        if (value instanceof RawMessage) {
            try {
                bytes = ((RawMessage)value).getAsString();
            } catch (TransformException e) {
                bytes = value.toString();
            }
        } else if (value instanceof byte[]) {
            bytes = new String((byte[])value);
        } else if (value != null) {
            bytes = (String)value;
        } else {
            bytes = "";
        }
        return bytes;
    }

    /**
     * Output i is stored under field i of outputObject, so the outputs must follow the output
     * object's field order. RawMessages are stored as bytes, and one that fails is printed and
     * left out of the map. Byte arrays go in unchanged. Other values are formatted by Parsing for
     * the field's type, and null is stored as null.
     */
    static void printOutput(Object[] outputs, Map result, DataObject outputObject)
            throws FieldNotFoundException {
        if (outputs != null) {
            for (int i = 0; i < outputs.length; i++) {
                Object output = outputs[i];
                String fieldName = outputObject.getFieldName(i);
                DesignerType type = outputObject.getFieldDesignerType(i);
                if (output instanceof RawMessage) {
                    try {
                        result.put(fieldName, ((RawMessage)output).getAsBytes());
                    } catch (TransformException e) {
                        e.printStackTrace();
                    }
                } else if (output instanceof byte[]) {
                    result.put(fieldName, (byte[])output);
                } else {
                    String outStr = ((output == null) ? null : Parsing.runtimeObjectToString(output, type));
                    result.put(fieldName, outStr);
                }
            }
        }
    }

    /**
     * Feeds the input through the named input format or business transaction, with the named
     * output format sent to devices[0]. Each device name is bound to a ContextOutputDeviceFactory
     * for the run, given an empty byte[] entry, and unbound afterwards on both success and
     * failure. The map holds the error handler's bytes under "error" and each device's bytes
     * collected from the context. In Parse mode the parsed XML arrives as a ValueException and is
     * returned as UTF-8 under the output device.
     */
    public Map process(String inputFormatName, String outputFormatName, String[] devices, Object input)
            throws RemoteException, javax.naming.NamingException,
            TransformException {
        Map result = new Hashtable();
        // An empty devices array throws here, before the try, so the caller receives an
        // ArrayIndexOutOfBoundsException.
        String outputDeviceName = devices[0];
        try {
            ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
            StreamErrorHandler errorHandler = new StreamErrorHandler(errorStream);

            String outputProtocolName = "rmiprotocol";

            result.put("error", new byte[0]);
            for (int i = 0; i < devices.length; i++) {
                String deviceName = devices[i];
                getLookupContext().rebind(deviceName, new ContextOutputDeviceFactory());
                result.put(deviceName, new byte[0]);
            }

            TransformContextImpl tcxt = newContext();
            try {
                // The output context is created before the run so that populateResult can read the
                // devices it collected afterwards.
                OutputContext outputContext = tcxt.createOutputContext();

                tcxt.setProperty("input.source", "BufferIn");
                tcxt.setProperty("input.format", inputFormatName);
                tcxt.setProperty("output.format", outputFormatName);
                tcxt.setProperty("output.protocol", outputProtocolName);
                tcxt.setProperty("output.device", outputDeviceName);
                RawMessage fis = toRawMessage(input);
                try {
                    processInputBatch(fis, tcxt, inputFormatName, errorHandler);
                } finally {
                    // The input source is disposed even when processing throws.
                    fis.dispose();
                }
            } catch (Throwable e) {
                for (int i = 0; i < devices.length; i++) {
                    String deviceName = devices[i];
                    getLookupContext().unbind(deviceName);
                }
                // Devices are unbound before rethrowing, so a failed run leaves none of its names
                // bound; the outer catches then turn the failure into map entries.
                throw e;
            }
            for (int i = 0; i < devices.length; i++) {
                String deviceName = devices[i];
                getLookupContext().unbind(deviceName);
            }

            errorHandler.close();
            result.put("error", errorStream.toByteArray());

            //Collect the output from contexts
            populateResult(tcxt, result);
            // The context is cleared only after its output devices have been read into the map.
            tcxt.clear();
        } catch (ValueException e) {
            String message = e.getMessage(); //The XML data
            try {
                result.put(outputDeviceName, message.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            result.put("error", new byte[0]);
        } catch (Throwable e) {
            e.printStackTrace();
            result.put(outputDeviceName, new byte[0]);
            // The error entry is a String here, not bytes; toString is used when getMessage is
            // null because a Hashtable cannot hold a null value.
            result.put("error", e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    /**
     * Runs a file through processInputBatch in batch mode, sending output to a temporary device
     * name bound to an RMI stream factory over an in-memory stream. The finally block unbinds the
     * device even when processing fails.
     */
    void processFile(String fileName, String inputFormatName, String outputFormatName)
            throws RemoteException, javax.naming.NamingException, TransformException,
            IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayOutputStream errorStream = new ByteArrayOutputStream();

        File f = new File(fileName);
        TransformErrorHandler errorHandler = new StreamErrorHandler(errorStream);

        // The name ends in a pseudo-random number from 0 to 99999, for example
        // "RMITempDevice4217".
        String outputDeviceName = "RMITempDevice" + (int) (Math.random() * 100000);
        this.startRMIOutputHandler(outputDeviceName, outputStream);
        String outputProtocolName = "rmiprotocol";
        try {
            TransformContextImpl tcxt = newContext();
            tcxt.setProperty("input.source", new File(fileName).getName());
            tcxt.setProperty("input.mode", "batch");
            tcxt.setProperty("input.format", inputFormatName);
            tcxt.setProperty("output.format", outputFormatName);
            tcxt.setProperty("output.protocol", outputProtocolName);
            tcxt.setProperty("output.device", outputDeviceName);
            FileInputSource fis= new FileInputSource(fileName);
            try {
                processInputBatch(fis, tcxt, inputFormatName, errorHandler);
            } finally {
                fis.close();
            }
        } finally {
            this.stopRMIOutputHandler(outputDeviceName);
        }
    }


  /**
   * Each output device of the context must be a ByteArrayOutputDevice, and its bytes are stored
   * under the device factory name. When the map already holds non-empty bytes for that name, the
   * new bytes are appended after a dashed separator line, so "A" then "B" yields "A", a newline,
   * the dashes, a newline, then "B". An empty array already present, as process puts for each
   * device, is simply replaced.
   */
  void populateResult(TransformContext tcxt, Map result) throws TransformException, RemoteException {
    OutputContext outcxt = tcxt.getOutputContext();
    List outputDevices = outcxt.getOutputDevices();
    for (Iterator it = outputDevices.iterator(); it.hasNext(); ) {
        ByteArrayOutputDevice bs = (ByteArrayOutputDevice) it.next();
        DeviceInfo info = bs.getDeviceInfo();
        String name;
        name = info.getDeviceFactoryName();

        byte[] toPut = bs.getAsBytes();
        byte[] existingData = (byte[])result.get(name);
        if (existingData != null && existingData.length > 0) {
            byte[] toAdd = ArrayUtils.add(existingData, "\n-------------------------------------------\n".getBytes());
            toAdd = ArrayUtils.add(toAdd, toPut);
            result.put(name, toAdd);
        } else {
            result.put(name, toPut);
        }
    }
  }

    /**
     * Call the Business Transaction to process this input.
     */
    void processBusinessTransactionInput(RawMessage is,
            TransformContext tcxt, String inputFormatName,
            TransformErrorHandler errorHandler) throws javax.naming.NamingException,
            RemoteException, TransformException {
        // A failed lookup is not caught here and propagates to the caller.
        BusinessTransaction bt = this.getLookupContext().lookupBusinessTransaction(inputFormatName);
        // Parses the input and, in Parse mode, serializes the object and throws its text as a
        // ValueException instead of handling the object. Otherwise the business transaction
        // handles the object. TransformExceptions go to the error handler, and other exceptions
        // are first wrapped in a TransformException with an empty message. The ValueException
        // clause precedes the general one so that the result escapes to process.
        try {
            NormalizedObject no;
            no = (NormalizedObject)bt.parse(is, tcxt);

            String outputFormatName = (String)tcxt.getProperty("output.format");
            if (outputFormatName != null && outputFormatName.equals("Parse")) {
                RawMessage rawMessage = bt.serializeMessage(no, tcxt);
                String output = rawMessage.getAsString();
                throw new ValueException(output);
            }
            bt.handleNormalizedObject(no, tcxt);
        } catch (TransformException e) {
            errorHandler.onError(e, tcxt);
        } catch (ValueException ex) {
            throw ex;
        } catch (Exception ex) {
            TransformException e = new TransformException("", ex);
            errorHandler.onError(e, tcxt);
        }
    }

    /**
     * Resolves inputFormatName as an input format or, failing that, as a business transaction; if
     * neither lookup succeeds, the input-format NamingException is thrown. In Parse mode the
     * parsed records are returned as XML via handleParsing; otherwise they are processed in chunks
     * of 100. TransformExceptions from parsing or processing go to the error handler instead of
     * the caller.
     */
    void processInputBatch(RawMessage is,
  		  TransformContextImpl tcxt, String inputFormatName, TransformErrorHandler errorHandler)
          throws javax.naming.NamingException, RemoteException,
          TransformException {

      InputFormat inputFormat = null;
      try {
        try {
          inputFormat = getLookupContext().lookupInputFormat(inputFormatName);
        } catch (javax.naming.NamingException e) {
            //Check if it is a business transaction and call it
            //If this fails also then throw back the first exception
            try {
                this.getLookupContext().lookupBusinessTransaction(inputFormatName);
            } catch (Exception be) {
                // Rethrows the first exception, e, and not be, so the caller sees why the input
                // format was not found.
                throw e;
            }
            processBusinessTransactionInput(is, tcxt, inputFormatName, errorHandler);
            return;
        }
        InputParser parser = inputFormat.getInputParser();
        ExternalObject[] inputObjects = parser.parseBatch(is, tcxt);
        String outputFormatName = (String)tcxt.getProperty("output.format");

        long start = System.currentTimeMillis();

        if (outputFormatName != null && outputFormatName.equals("Parse"))
        {
        	// handleParsing throws a ValueException when there are records; with none it returns
        	// and nothing is processed.
        	handleParsing(inputObjects);
        }
        else
        {   int inputLength = inputObjects.length;

        		boolean batchMode = inputFormat.isBatchMode();
        		if (batchMode) {
        			// In batch mode the batch context is created before onBatchStart, and
        			// onBatchEnd runs in the finally even when a chunk throws.
        			tcxt.createBatchContext();
        			inputFormat.onBatchStart(tcxt);
        		}
        		try {
        			int remaining = inputLength;
        			// Example: 250 records give chunks starting at 0, 100 and 200 with sizes 100,
        			// 100 and 50. Each chunk's size is subtracted whether or not its processing
        			// reported errors, so the loop ends after the last chunk.
        			while (remaining > 0) {
        				int batchSize = processInputRecordsInChunks(inputFormat, tcxt,
        				                                            inputObjects, inputLength - remaining,
        				                                            100, errorHandler);
        				remaining -= batchSize;
        			}
        		} finally {
        			if (batchMode) {
        				inputFormat.onBatchEnd(tcxt);
        			}
        		}
        	}

        long end = System.currentTimeMillis();
      } catch (TransformException e) {
          errorHandler.onError(e, tcxt);
      }
    }

    /**
     * A single record gives its full XML. Several records give the first record's header, then the
     * data of each non-null record, then the first record's trailer, concatenated. The text is
     * thrown as a ValueException, which process turns into its result; an empty array throws
     * nothing.
     */
    private void handleParsing(ExternalObject[] inputObjects) {
        if (inputObjects.length > 0) {
            StringBuffer retVal = new StringBuffer();
            if (inputObjects.length == 1) {
                String xmlOutput = inputObjects[0].toXMLString();
                retVal.append(xmlOutput);
            } else {
                DataObject header = inputObjects[0].getHeader();
                if (header != null) {
                    retVal.append(header.toXMLString());
                }
                for (int i = 0; i < inputObjects.length; i++) {
                    ExternalObject dobj = inputObjects[i];
                    if (dobj != null) {
                        String xmlOutput = dobj.getData().toXMLString();
                        retVal.append(xmlOutput);
                    }
                }
                DataObject trailer = inputObjects[0].getTrailer();
                if (trailer != null) {
                    retVal.append(trailer.toXMLString());
                }
            }
            throw new ValueException(retVal.toString());
       }
    }

    /**
     * @return the number of records that is processed in this batch.
     */
    int processInputRecordsInChunks(InputFormat inputFormat,
            TransformContext tcxt,
            ExternalObject[] inputObjects, int start, int chunkSize, TransformErrorHandler errorHandler)
            throws RemoteException, TransformException {
        //Take the chunks and process.
        int remaining = inputObjects.length - start;
        // chunkSize is clamped to what remains: starting at 200 of 250 with chunkSize 100 copies
        // 50 records.
        chunkSize = chunkSize > remaining ? remaining : chunkSize;
        ExternalObject[] batchedInput = new ExternalObject[chunkSize];
        System.arraycopy(inputObjects, start, batchedInput, 0, chunkSize);
        try {
            inputFormat.processInput(batchedInput, tcxt);
        } catch (TransformException e) {
            // A chained TransformException is reported link by link through getNextException, so
            // every error in the chain reaches the handler; the chunk still counts as processed.
            while (e != null) {
                errorHandler.onError(e, tcxt);
                e = (TransformException) e.getNextException();
            }
        }
        //Return the size we have processed for this batch
        return chunkSize;
    }


    /**
     * Binds a stream-backed RMI device factory under deviceName, replacing any existing binding.
     * Naming, remote and I/O failures become TransformExceptions with codes CLNT105, CLNT106 and
     * CLNT107, with the cause set as detail. RemoteException extends IOException, so its clause
     * must come before the IOException one.
     */
    void startRMIOutputHandler(String deviceName, OutputStream os) throws TransformException
    {
    	try {
        RMIOutputDeviceFactory impl = RMIStreamOutputDeviceFactoryImpl.createDeviceFactory(os);

        LookupContext cxt = getLookupContext();
        cxt.rebind(deviceName, impl);
    	} catch (NamingException e) {

    		TransformException te = ClientResource.createFormatted(
    				TransformException.class, "CLNT105");
    		te.setDetail(e);
    		throw te;
    	}
    	catch (RemoteException e) {
    		TransformException te = ClientResource.createFormatted(
    				TransformException.class, "CLNT106");
    		te.setDetail(e);
    		throw te;
    	} catch (IOException e) {
    		TransformException te = ClientResource.createFormatted(
    				TransformException.class, "CLNT107");
    		te.setDetail(e);
    		throw te;
        }
    }


    /**
     * A naming failure on unbind becomes a TransformException with code CLNT108 and the cause as
     * detail.
     */
    void stopRMIOutputHandler(String deviceName) throws TransformException
    {
    	try {
    		LookupContext cxt = getLookupContext();
    		cxt.unbind(deviceName);
    	} catch (NamingException e) {
    		TransformException te = ClientResource.createFormatted(
    				TransformException.class, "CLNT108");
    		te.setDetail(e);
    		throw te;
    	}
    }

    /** The properties of the call running on this thread; each transform context it creates starts with them. */
    private static final ThreadLocal<Map> callProperties = new ThreadLocal<Map>();

    /**
     * Each context starts with a copy of the current thread's call properties, added entry by
     * entry, so their keys must be Strings. Properties a method sets afterwards, such as
     * message.format in toXMLString or locationInfo in parseMessageImpl, override these. When no
     * properties overload is active the thread-local is null and nothing is copied.
     */
    private static TransformContextImpl newContext() {
        TransformContextImpl cxt = new TransformContextImpl();
        Map properties = callProperties.get();
        if (properties != null) {
            for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                cxt.setProperty((String) entry.getKey(), entry.getValue());
            }
        }
        return cxt;
    }

    /** Makes the given properties those of this thread's call and returns the ones they replace. */
    private static Map useProperties(Map properties) {
        // Returns the previous value so the wrappers can restore it in finally; nested wrapper
        // calls on one thread unwind back to the outer call's properties, and a top-level call
        // restores null.
        Map replaced = callProperties.get();
        callProperties.set(properties);
        return replaced;
    }

    public Map process(String inputFormatName, String outputFormatName, String[] devices, Object input,
            Map properties) throws RemoteException, NamingException, TransformException {
        // Installs properties for the whole call, so every newContext made by the delegate and its
        // helpers starts with them; the finally restores the earlier set even when the delegate
        // throws.
        Map replaced = useProperties(properties);
        try {
            return process(inputFormatName, outputFormatName, devices, input);
        } finally {
            useProperties(replaced);
        }
    }

    public Map processFlow(String messageFlowName, String[] devices, Object[] input, Map properties,
            boolean performance, boolean cascade) throws NamingException, TransformException, RemoteException {
        // Same scoping around processFlow; the flow run, the mapping-free device handling and
        // printOutput all use contexts built from these properties.
        Map replaced = useProperties(properties);
        try {
            return processFlow(messageFlowName, devices, input, performance, cascade);
        } finally {
            useProperties(replaced);
        }
    }

    public Map parseMessage(String messageName, boolean validate, boolean write, Object input, Map properties,
            boolean performance, boolean cascade) throws NamingException {
        // A NamingException from the message lookup still propagates, but only after the finally
        // has restored the previous properties.
        Map replaced = useProperties(properties);
        try {
            return parseMessage(messageName, validate, write, input, performance, cascade);
        } finally {
            useProperties(replaced);
        }
    }

    public Map parseMessage(String messageName, String[] validations, String[] processings, boolean persist,
            boolean write, Object input, Map properties, boolean performance, boolean cascade) throws NamingException {
        Map replaced = useProperties(properties);
        try {
            return parseMessage(messageName, validations, processings, persist, write, input, performance, cascade);
        } finally {
            useProperties(replaced);
        }
    }

    public Map mapData(String mappingName, Object input, Map properties, boolean performance, boolean cascade)
            throws RemoteException, NamingException, TransformException {
        // The parsing, both "Default" validations, the mapping and the writing each get their own
        // context, and all of them start with these properties.
        Map replaced = useProperties(properties);
        try {
            return mapData(mappingName, input, performance, cascade);
        } finally {
            useProperties(replaced);
        }
    }

    public Map mapDataMultiple(String mappingName, Object[] inputs, String[] srcTypeNames, String[] destTypeNames,
            Map properties, boolean performance, boolean cascade) throws RemoteException, NamingException, TransformException {
        Map replaced = useProperties(properties);
        try {
            return mapDataMultiple(mappingName, inputs, srcTypeNames, destTypeNames, performance, cascade);
        } finally {
            useProperties(replaced);
        }
    }

    /** A test executor of the runtime's test engine, for the caller to set up and run. */
    public TestExecutor createTestExecutor() {
        // Returns a new executor on each call, so setting up one does not affect another.
        return new TestExecutorImpl();
    }

    /**
     * The test suite in the script file, as a task that writes its output to out; args are the
     * test engine's options (tags, verbose, output folder).
     */
    public Task runScript(String script, String[] args, OutputStream out) {
        // The engine is used only to turn args into execution options; nothing here runs the
        // executor, so the returned Task does the work when the caller runs it.
        TestEngineImpl engine = new TestEngineImpl();
        engine.consumeOptions(args);
        TestExecutor executor = createTestExecutor();
        executor.setTestExecutionOptions(engine.getTestExecutionOptions());
        executor.setTestSuite(script);
        executor.setOutputStream(out);
        return executor;
    }

    /** Runs the command line of the runtime's Execute tool, writing its output to out. */
    public boolean run(String[] args, OutputStream out) {
        // Builds a new executor for each command; the boolean returned is whatever runCommand
        // reports.
        return new TestExecutorImpl().runCommand(args, out);
    }

    private static LookupContext getLookupContext() throws javax.naming.NamingException
    {
        // Every lookup in this class goes through here, with this class's own class loader passed
        // to the factory.
        return LookupContextFactory.getLookupContext(TransformRMIClientImpl.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception
    {
        // args[0] is the name the instance is bound under; called without arguments this throws
        // ArrayIndexOutOfBoundsException.
        String bindName = args[0];
        TransformRMIClientImpl rmiClient = new TransformRMIClientImpl();
        LookupContext cxt = getLookupContext();
        cxt.bind(bindName, rmiClient);
    }

    public static void exit() throws Exception {
    }

}
