/*
 * Base for external messages that carry many messages in one input. It parses such input into an
 * array or section of data objects and serializes arrays or sections back into one raw message. It
 * also handles parsing, serializing and validating a single message. Batch parsing uses a copy of
 * the configured parser made for each call, and batch writing uses a copy of the configured writer
 * wrapped in a batch writer. Single-message output is built from header, data and trailer parts
 * made by the shared writer field. Methods ending in 2 run inside OperationExecutor with its
 * exception handler and return a Result; the others use the draconian handler.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.OutputMessageDevice;
import com.ixnodor.transform.runtime.log.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBatchMessage extends BaseMessage implements
        BatchMessage {

    
    /**
     * Template parser. getBatchParser builds a copy of it for each static parse, while the
     * instance parse methods use this object directly.
     */
    protected BatchParser parser;
    /**
     * Validator used by validate when no name is given.
     */
    protected ExternalMessageValidationRules defaultValidator;
    /**
     * Named validators; adding a name a second time replaces the earlier validator.
     */
    Map validators = new HashMap();

    /**
     * Shared writer that produces the single-message header, data and trailer parts;
     * getBatchWriter copies it for batch output.
     */
    protected BatchOutputWriter writer;
    String messageName;
    MessageInfo messageInfo;

    protected AbstractBatchMessage (String messageName) {
        super(messageName, "External Message");
        this.messageName = messageName;
        setLogger(LogFactory.getMessageLog(this, messageName));
    }

    protected void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    @Override
    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void addValidator(String name, ExternalMessageValidationRules validator) {
        validators.put(name, validator);
    }

    protected java.util.Collection getValidators() {
        // Returns the map's live values view, not a snapshot.
        return validators.values();
    }

    protected OperationNode getParserNode() {
        // Assumes the parser is also an OperationNode; a ClassCastException is thrown otherwise.
        return (OperationNode) parser;
    }

    public DataObject createObject() {
        return createExternalObject();
    }
    
    abstract public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer);
    
    public DataObject[] parseBatch(InputSource is, TransformContext cxt)
        throws TransformException {
        onStartOperation();
        return parseBatchImpl(is, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
    }
        
    public Result<DataObject[]> parseBatch2(
        final InputSource is, final TransformContext cxt)
        throws TransformException, RemoteException {
            return OperationExecutor.execute(
                    this,
                    new CascadedOperation<DataObject[]>() {
                        public DataObject[] run(ExceptionHandler exceptionHandler)
                            throws TransformException, RemoteException {
                                return parseBatchImpl(is, exceptionHandler, cxt);
                        }
                    }
            );
    }

    public DataObject[] parseBatchImpl(InputSource is, ExceptionHandler exceptionHandler,
    		TransformContext cxt) throws TransformException {
    	try {
    		// The static parse collects every message into a section, and toArray keeps the parse
    		// order. A RemoteException is rewrapped so callers see only TransformException.
    		DataObjectSection sec = parse(this, is, exceptionHandler, cxt);
    		return sec.toArray(new DataObject[sec.size()]);
		} catch(RemoteException e) {
			throw new TransformException(e.getMessage(), e);
		}
    }

    public RawMessage serializeBatch(DataObject[] messageObject, TransformContext cxt)
        throws TransformException, RemoteException {
        onStartOperation();
        return serializeBatchImpl(messageObject, 
        		ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
    }

    RawMessage serializeBatchImpl(DataObject[] messageObject, 
    		ExceptionHandler exceptionHandler, TransformContext cxt) 
    			throws TransformException, RemoteException {
        TransformContext tcxt = cxt;
        // Output goes to a device with empty device info, and the result is read back with
        // getMessage once the device is closed.
        OutputMessageDevice device =
        	new OutputMessageDevice(new DeviceInfo("","","",null));
        // This is normally a fresh writer copy; see getBatchWriter for when the shared writer is
        // used instead.
        BatchWriter writer = getBatchWriter();
        writer.startBatch(device, tcxt);

        // Each element must be an ExternalObject, or a ClassCastException is thrown. An empty
        // array still writes the batch start and end.
        for (DataObject dataObject : messageObject) {
            writer.writeMessage((ExternalObject) dataObject, device, tcxt);
        }
        
        // endBatch must run before close, and getMessage must run after close, so the batch
        // trailer is in the returned message.
        writer.endBatch(device, tcxt);
        device.close();
        return device.getMessage();
    }
    
    public Result serializeBatch2(
        final DataObject[] messageObject, final TransformContext cxt)
        throws TransformException, RemoteException {
        return OperationExecutor.execute(
                this,
                new CascadedOperation() {
                    public Object run(ExceptionHandler exceptionHandler)
                        throws TransformException, RemoteException {
                            return serializeBatchImpl(messageObject, exceptionHandler, cxt);
                    }
                }
        );
    }
    
    public void parse(
    		InputSource source,
    		MessageHandler messageHandler,
    		TransformContext cxt) 
    	throws TransformException {
        this.onStartOperation();
        parse(source, messageHandler, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
    }

    public void parse(
    		InputSource source,
    		MessageHandler messageHandler,
    		ExceptionHandler exceptionHandler,
    		TransformContext cxt) 
    	throws TransformException {
        this.onStartOperation();
        trace("parse");
        // Enter and exit bracket the parse, and the finally block runs exit even when parsing
        // throws.
        onOperationEnter(parseOperationInfo, "input", source, cxt);
        try {
            // Uses the parser field itself, not a copy from getBatchParser.
            parser.parseBatch(source, messageHandler, exceptionHandler, cxt);
        } finally {
            onOperationExit(parseOperationInfo);
        }
    }

    public static DataObjectSection parse(BatchMessage batchMessage, InputSource source,
        TransformContext cxt) throws TransformException, RemoteException {
        return parse(batchMessage, source, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
    }
        
    public static DataObjectSection parse(BatchMessage batchMessage, InputSource source, 
    	ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException, RemoteException {
        // The section has a null parent and holds one element per parsed message, in order.
        final DataObjectSection sec = 
        	new DataObjectSectionImpl2(null, "ExternalObjects");

        // A new parser is built for each call, so parser state is not shared between calls unless
        // the copy fails.
        BatchParser batchParser = batchMessage.getBatchParser();

        batchParser.parseBatch(source,
                new MessageHandler() {

                    public boolean handleMessage(DataObject obj, TransformContext cxt) {
                        // The parent section is set before the object is added; the handler
                        // returns true for every message.
                        obj.setParentSection(sec);
                        sec.addElement(obj);
                        return true;
                    }
                }, exceptionHandler, cxt);
        return sec;
    }

    @Override
    public DataObject parse(InputSource source, TransformContext cxt) throws TransformException {
        // All parsed objects are kept, but only the first is returned; input that yields none
        // gives null.
        final List objects = new ArrayList();
        parse(source, new MessageHandler() {
            public boolean handleMessage(DataObject obj, TransformContext cxt) throws TransformException {
                objects.add(obj);
                return true;
            }
        }, cxt);
        return (DataObject) getFirstElement(objects);
    }

    private Object getFirstElement(List objects) {
        // Example: an empty list gives null, and a list [a, b] gives a.
        return objects.size() > 0 ? objects.get(0) : null;
    }

    @Override
    public DataObject parse(byte[] source, TransformContext cxt) throws TransformException {
        return parse(new ByteArrayInputSource(source), cxt);
    }

    @Override
    public Result<DataObject> parse2(final InputSource source, final TransformContext cxt) throws RemoteException {
        // Same as parse(InputSource, TransformContext), but the exception handler comes from the
        // executor.
        return OperationExecutor.execute(this, new CascadedOperation<DataObject>() {
            public DataObject run(ExceptionHandler exceptionHandler) throws TransformException {
                final List<DataObject> objects = new ArrayList<DataObject>();
                parse(source, new MessageHandler() {
                    public boolean handleMessage(DataObject obj, TransformContext cxt) throws TransformException {
                        objects.add(obj);
                        return true;
                    }
                }, exceptionHandler, cxt);
                return (DataObject) getFirstElement(objects);
            }
        });
    }

    @Override
    public Result<DataObject> parse2(byte[] source, TransformContext cxt) throws RemoteException {
        return parse2(new ByteArrayInputSource(source), cxt);
    }
    
    public abstract ExternalObject createExternalObject();

    /**
     * Final wrapper that brackets the protected validate with enter and exit calls, using the
     * draconian handler.
     */
    public final void validate(DataObject obj, TransformContext cxt) throws TransformException {
       this.onStartOperation();
       trace("validate");
       onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
       try {
    	   validate(obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
       } finally {
           onOperationExit(validateOperationInfo);
       }
    }
    
    public final void validate(String name,
    	DataObject obj, TransformContext cxt) throws TransformException {
        this.onStartOperation();
        trace("validate");
        onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
        try {
    	    validate(name, obj, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        } finally {
            onOperationExit(validateOperationInfo);
        }    	
    }

    public byte[] serializeImpl(DataObject obj, TransformContext cxt) throws TransformException, RemoteException {
       this.onStartOperation();
       trace("serialize");
       onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
       try {
           // When the "message.format" property is "xml" in any letter case, the object's XML text
           // is returned, encoded with the platform default charset by getBytes().
           String messageFormat = (String) cxt.getProperty("message.format");

           if ("xml".equalsIgnoreCase(messageFormat)) {
        	   return obj.toXMLString().getBytes();
           }

          // Otherwise the object is converted and split into header, data and trailer parts, each
          // serialized separately.
          ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);

          Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
          Object dataPart = serializeData(externalObject.getData(), cxt);
          Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);

          // Part order in the array is header, data, trailer.
          Object[] output = {headerPart, dataPart, trailerPart};

          // The encoding is the context's "encoding" property, or getDefaultEncoding() when that
          // property is absent.
          OutputMessageDevice device = new OutputMessageDevice(createDeviceInfo(cxt, getEncoding(cxt)));

          AbstractOutputFormat.writeToDevice(output, device);
          device.close();
          // The device is closed before its bytes are read.
          return device.getMessage().getAsBytes();
       } finally {
           onOperationExit(serializeOperationInfo);
       }
    }

    public byte[] serialize(DataObject obj, TransformContext cxt) throws TransformException, RemoteException {
       this.onStartOperation();
       trace("serialize");
       return serializeImpl(obj, cxt);
    }
    
    public Result serialize2(final DataObject obj,
         final TransformContext cxt)
         throws RemoteException {
        onStartOperation();
        trace("serialize", "2");
        return OperationExecutor.execute(
                this,
                new CascadedOperation() {
                    public Object run(ExceptionHandler exceptionHandler)
                          throws TransformException, RemoteException {
   	                        return serializeImpl(obj, cxt);
                      }
                  }
        );
    }

    /**
     * Writes to the caller's device and does not close it, so the caller owns the device's
     * lifetime.
     */
    public void serialize(DataObject obj, OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException {
        onOperationEnter(serializeOperationInfo, "messageObj", obj, cxt);
        try {
            ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
            Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
            Object dataPart = serializeData(externalObject.getData(), cxt);
            Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);
            Object[] output = {headerPart, dataPart, trailerPart};
            OutputDevice device = outputDevice;
            AbstractOutputFormat.writeToDevice(output, device);
        } finally {
            onOperationExit(serializeOperationInfo);
        }
    }

    /**
     * Returns the resource as bytes.
     *
     * @param name the resource name.
     * @return the resource as a byte array.
     * @throws TransformException if resource does not exist.
     */
    public byte[] getResource(String name) throws TransformException, RemoteException {

        return AbstractMessage.getResource(getClass(), name);
    }

    public Object startBatch(DataObject obj, TransformContext cxt)
    	throws TransformException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
        Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
        // Returns a one-element array that wraps the header's three-part array; endBatch does the
        // same for the trailer.
        return new Object[]{headerPart};
    }

    public Object endBatch(DataObject obj, TransformContext cxt)
    	throws TransformException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
        Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);
        return new Object[]{trailerPart};
    }
    
    public Result<DataObject> validate2(final DataObject obj,
            final TransformContext cxt)
            throws RemoteException {
                this.onStartOperation();
                trace("validate", "2");
                // Enter is recorded before the executor runs and exit in the finally block. The
                // Result carries a null value, because validation produces no object.
                onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
                try {
                    return OperationExecutor.execute(
                            this,
                            new CascadedOperation<DataObject>() {
                                public DataObject run(ExceptionHandler exceptionHandler)
                                      throws TransformException {
                                      validate(obj, exceptionHandler, cxt);
                                      return null;
                                  }
                              }
                    );
                } finally {
                    onOperationExit(validateOperationInfo);
                }
     }
    
    public Result<DataObject> validate2(final String name, final DataObject obj, final TransformContext cxt)
        throws RemoteException {
            this.onStartOperation();
            trace("validate", "2");
            onOperationEnter(validateOperationInfo, "messageObj", obj, cxt);
            try {
                return OperationExecutor.execute(
                        this,
                        new CascadedOperation<DataObject>() {
                            public DataObject run(ExceptionHandler exceptionHandler)
                                  throws TransformException {
                                  validate(name, obj, exceptionHandler, cxt);
                                  return null;
                              }
                          }
                );
            } finally {
                onOperationExit(validateOperationInfo);
            }
    }
    
    public Object serializeHeader(DataObject header, TransformContext cxt)
			throws TransformException {
		// Header output is start-message, header, body-start. With serializeTrailer's body-end,
		// trailer, end-message and the data part between them, a full message nests in that order.
		Object[] messageParts = new Object[3];
		messageParts[0] = writer.writeStartMessage();
		messageParts[1] = writer.writeHeader(header, cxt);
		messageParts[2] = writer.writeBodyStart();

		return messageParts;
	}

	public Object serializeTrailer(DataObject trailer, TransformContext cxt)
			throws TransformException {
		Object[] messageParts = new Object[3];
		messageParts[0] = writer.writeBodyEnd();
		messageParts[1] = writer.writeTrailer(trailer, cxt);
		messageParts[2] = writer.writeEndMessage();
		return messageParts;
	}

    public BatchWriter getBatchWriter() {
        onStartOperation();
        try {
            Class writerClass = writer.getClass();
            // Requires a public constructor that takes an AbstractServiceElement, and this message
            // is passed as its argument.
            Constructor constructor = writerClass.getConstructor(new Class[]{AbstractServiceElement.class});

            // Create a new instance of the writer by passing this node as a parameter
            BatchOutputWriter newWriter = (BatchOutputWriter) constructor.newInstance(new Object[]{this});
            
            return new BatchWriterImpl(newWriter, getDefaultEncoding());
        } catch (InstantiationException ex) {
            // Each of the four reflection failures is logged, and the method falls back to
            // wrapping the shared writer field. Other exceptions, such as a failed cast,
            // propagate.
            getLogger().error(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            getLogger().error(ex.getMessage(), ex);
        } catch (NoSuchMethodException ex) {
            getLogger().error(ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            getLogger().error(ex.getMessage(), ex);
        }

        return new BatchWriterImpl(writer, getDefaultEncoding());
    }

    /**
     * Unlike getBatchWriter, this does not call onStartOperation. On any of the four reflection
     * failures it logs and returns the template parser itself.
     */
    public BatchParser getBatchParser() {
        try {
            Class parserClass = parser.getClass();
            Constructor constructor = parserClass.getConstructor(new Class[]{AbstractServiceElement.class});

            // Create a new instance of the parser by passing this node as a parameter
            BatchParser newParser = (BatchParser) constructor.newInstance(new Object[]{this});

            return newParser;
        } catch (InstantiationException ex) {
            getLogger().error(ex.getMessage(), ex);
        } catch (NoSuchMethodException ex) {
            getLogger().error(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            getLogger().error(ex.getMessage(), ex);
        } catch (IllegalAccessException ex) {
            getLogger().error(ex.getMessage(), ex);
        }

        return parser;
    }

    protected Object serializeData(DataObject record, TransformContext cxt)
        throws TransformException {
        return writer.writeData(record, cxt);
    }

    protected void validate(DataObject obj, ExceptionHandler exceptionHandler,
    		TransformContext cxt) throws TransformException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
        // Always validates against defaultValidator.
        AbstractExternalMessage.executeValidation(defaultValidator, externalObject, exceptionHandler, cxt);
    }
    
    protected void validate(
    		String name, 
    		DataObject obj, 
    		ExceptionHandler exceptionHandler,
    		TransformContext cxt) 
    			throws TransformException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
        Validator validator = (Validator) validators.get(name);
        // An unknown name throws an unchecked TransformRuntimeException that names both the
        // validator and the message, before any validation runs.
        if(validator == null) {
        	throw new TransformRuntimeException("Validator by name '" +
        		name + "' is not defined for the message '" +
        		getMessageName() + "'");
        }        
        AbstractExternalMessage.executeValidation(validator, externalObject, exceptionHandler, cxt);
    }
        
    private void checkWriter() {
        if (writer == null) {
        	throw TransformRuntimeException.createFormatted("SRT662", getMessageName());
        }
    }
    
    protected static DeviceInfo createDeviceInfo(TransformContext tcxt, 
    		String encoding) throws TransformException {
    	return AbstractOutputFormat.createDeviceInfo(tcxt, encoding);
    }
    
    protected String getEncoding(TransformContext cxt) {
         // Example: an "encoding" property of "UTF-8" is used as given; without it,
         // getDefaultEncoding() decides, which is null here unless a subclass overrides it.
         String encoding = (String) cxt.getProperty("encoding");
         if(encoding == null) {
             encoding = getDefaultEncoding();
         }
         return encoding;
    }
    
    protected String getDefaultEncoding() {
        // Returns null in this class, so the encoding stays null unless the context or a subclass
        // supplies one.
        return null;
    }

    public String getMessageName() {
        return messageName;
    }

    public static RawMessage serialize(BatchMessage batchMessage, DataObjectSection sec,
        TransformContext cxt) throws TransformException, RemoteException {
        
        // "output.device" is set to an empty string in the context before the device info is built
        // from that context.
        cxt.setProperty("output.device", ""); //$NON-NLS-1$
        DeviceInfo deviceInfo = createDeviceInfo(cxt, null);
        
        OutputMessageDevice device = new OutputMessageDevice(deviceInfo);
        serialize(batchMessage, sec, device, cxt);
        RawMessage output = device.getMessage();
        return output;
    }

    public static Result serialize2(BatchMessage batchMessage, DataObjectSection sec,
        TransformContext cxt) throws TransformException, RemoteException {
        
        cxt.setProperty("output.device", ""); //$NON-NLS-1$
        DeviceInfo deviceInfo = createDeviceInfo(cxt, null);
        
        OutputMessageDevice device = new OutputMessageDevice(deviceInfo);
        serialize(batchMessage, sec, device, cxt);
        RawMessage output = device.getMessage();
        // Same output as serialize, wrapped in a Result with a null second argument.
        return new Result(output, null);
    }

    public static void serialize(final BatchMessage batchMessage, final DataObjectSection sec,
        OutputDevice device, TransformContext cxt) throws TransformException, RemoteException {
        
        // Uses the given message's batch writer. Each section element is cast to ExternalObject
        // and written in index order, and this static overload closes the device when done.
        BatchWriter writer = batchMessage.getBatchWriter();
        writer.startBatch(device, cxt);
        
        for(int i = 0; i < sec.getElementCount(); i++) {
            ExternalObject externalObject = (ExternalObject) sec.getElement(i);
            writer.writeMessage(externalObject, device, cxt);
        }
        
        writer.endBatch(device, cxt);
        device.close();
    }

    public RawMessage serializeMessage(DataObject obj, TransformContext cxt) throws TransformException, RemoteException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
    	Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
       	Object dataPart = serializeData(externalObject.getData(), cxt);
       	Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);
            
       	Object[] output = {headerPart, dataPart, trailerPart};
       	// The three parts are converted into a raw message using the context's encoding.
       	return AbstractExternalMessage.convertOutputToMessage(output, cxt, getEncoding(cxt));
    }

    public void serializeMessage(DataObject obj, RawMessage outputRawMessage, TransformContext cxt) throws TransformException, RemoteException {
        ExternalObject externalObject = AbstractExternalMessage.toExternalObject(obj);
    	Object headerPart = serializeHeader(externalObject.getHeader(), cxt);
       	Object dataPart = serializeData(externalObject.getData(), cxt);
       	Object trailerPart = serializeTrailer(externalObject.getTrailer(), cxt);
            
       	Object[] output = {headerPart, dataPart, trailerPart};
       	// Writes the three parts into the raw message the caller supplies, instead of creating a
       	// new one.
       	AbstractRawMessage.writeObject(outputRawMessage, output);
    }

    public Result serializeMessage2(final DataObject obj, final TransformContext cxt)
        throws RemoteException {
        onStartOperation();
        trace("serialize", "2");
        return OperationExecutor.execute(
                this,
                new CascadedOperation() {
                    public Object run(ExceptionHandler exceptionHandler)
                            throws TransformException, RemoteException {
                                return serializeMessage(obj, cxt);
                        }
                }
        );
    
    }

    public Result<DataObject> serializeMessage2(final DataObject obj, final RawMessage output, final TransformContext cxt)
        throws RemoteException {
        onStartOperation();
        trace("serialize", "2");
        return OperationExecutor.execute(
                this,
                new CascadedOperation<DataObject>() {
                    public DataObject run(ExceptionHandler exceptionHandler)
                            throws TransformException, RemoteException {
                                serializeMessage(obj, output, cxt);
                                return null;
                        }
                }
        );
    
    }

	@Override
	public PhasedParser getPhasedParser() throws RemoteException {
		// Both phased accessors always throw RemoteException; this class has no phased parser or
		// writer.
		throw new RemoteException("Phased parsing is not supported");
	}

	@Override
	public PhasedWriter getPhasedWriter() throws RemoteException {
		throw new RemoteException("Phased serialization is not supported");
	}
}
