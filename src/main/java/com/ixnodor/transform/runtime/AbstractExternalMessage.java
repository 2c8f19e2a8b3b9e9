/*
 * Parses raw input into an ExternalObject and serializes it back, choosing the format from the
 * context property "message.format". No property, or a value that is not recognized, uses the
 * configured parser or writer. "xml" and "json", in any case, use the XML and JSON support
 * helpers. A value accepted by isVolanteFormat uses DataObjectIO's byte form. Validation runs
 * either the default validator or a named one, and names found by lookup are cached in the
 * validators map. Output encoding comes from the context property "encoding", or else from
 * getDefaultEncoding.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.io.DataObjectIO;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

public abstract class AbstractExternalMessage extends AbstractMessage implements ExternalMessage {

    /**
     * Joins the message name and rule name in lookup names; "PAY" with rule "strict" becomes
     * "PAY__strict".
     */
    public static final String MESSAGE_VALIDATION_SEPARATOR = "__";

    protected InputParser parser;

    protected ExternalMessageValidationRules defaultValidator;

    /**
     * Maps rule name to validator. It is filled by addValidator and also by getValidatorByName
     * after a successful lookup.
     */
    Map validators = new HashMap();

    protected SimpleOutputWriter writer;
    
    /**
     * Both helpers are created at construction and keep a reference to this message.
     */
    MessageXMLSupport messageXMLSupport = new MessageXMLSupport(this);
    
    MessageJSONSupport messageJSONSupport = new MessageJSONSupport(this);

    protected AbstractExternalMessage(String messageName) {
        super(messageName, "External Message");
    }

    /**
     * The configured parser must also be an OperationNode, or the cast fails.
     */
    protected OperationNode getParserNode() {
        return (OperationNode) parser;
    }

    public void addValidator(String name, ExternalMessageValidationRules validator) {
        validators.put(name, validator);
    }
    
    protected Collection getValidators() {
        return validators.values();
    }

    public DataObject createObject() {
        return createExternalObject();
    }

    public BatchParser getBatchParser() {
        // The parser class must implement BatchParser, or the cast of the copy fails.
        return (BatchParser) getParserCopy();
    }

    public PhasedParser getPhasedParser() throws RemoteException {
        return (PhasedParser) getParserCopy();
    }

    public PhasedWriter getPhasedWriter() throws RemoteException {
        return (PhasedWriter) getWriterCopy();
    }

    /**
     * Needs a public constructor taking AbstractServiceElement, which is passed this message. If
     * reflection fails, the error is logged and the shared parser instance is returned instead of
     * a copy.
     */
    public InputParser getParserCopy() {
        try {
            Class parserClass = parser.getClass();
            Constructor constructor = parserClass.getConstructor(new Class[]{AbstractServiceElement.class});
            return (InputParser) constructor.newInstance(this);
        } catch (InstantiationException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            getLogger().error(e.getMessage(), e);
        }
        return parser;
    }

    public SimpleOutputWriter getWriterCopy() {
        // onStartOperation runs before the copy is made. If reflection fails, null is returned
        // rather than the shared writer.
        onStartOperation();
        try {
            Class writerClass = writer.getClass();
            Constructor constructor = writerClass.getConstructor(new Class[]{AbstractServiceElement.class});
            return (SimpleOutputWriter) constructor.newInstance(this);
        } catch (InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            getLogger().error(e.getMessage(), e);
        }
        return null;
    }


    public abstract ExternalObject createExternalObject();

    public abstract ExternalObject createExternalObject(DataObject section1, DataObject section2, DataObject section3);

    protected DataObject parse(InputSource source, ExceptionHandler handler, TransformContext cxt) throws TransformException {
        // cxt must not be null, since the format property is read before any branch is chosen.
        String messageFormat = (String) cxt.getProperty("message.format");
        final ExternalObject obj;
        if (messageFormat == null) {
            obj = parser.parse(source, handler, cxt);
        } else if ("xml".equalsIgnoreCase(messageFormat)) {
            obj = createExternalObject();
            messageXMLSupport.parse(obj, handler, source, cxt);
        } else if ("json".equalsIgnoreCase(messageFormat)) {
            obj = createExternalObject();
            messageJSONSupport.parse(obj, handler, source, cxt);
        } else if (isVolanteFormat(messageFormat)) {
            obj = createExternalObject();
            // Reads the whole input as bytes and fills the new object from DataObjectIO's form.
            DataObjectIO.parse(obj, source.getAsBytes());
        } else {
            obj = parser.parse(source, handler, cxt);
        }
        return obj;
    }

    /**
     * Null input raises SRT660, and a non-external object raises SRT661 with its class name.
     */
    public static ExternalObject toExternalObject(DataObject obj) {
        if (obj instanceof ExternalObject) {
            return (ExternalObject) obj;
        } else {
            if (obj == null) {
                throw TransformRuntimeException.createFormatted("SRT660");
            } else {
                throw TransformRuntimeException.createFormatted("SRT661", obj.getClass().getName());
            }
        }
    }

    protected void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        ExternalObject externalObject = toExternalObject(obj);
        // Uses defaultValidator, which must be set for this call to run.
        executeValidation(defaultValidator, externalObject, exceptionHandler, cxt);
    }

    protected void validate(String name, DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        ExternalObject externalObject = toExternalObject(obj);
        Validator validator = getValidatorByName(name);
        executeValidation(validator, externalObject, exceptionHandler, cxt);
    }

    /**
     * A RemoteException from the validator is rethrown as a TransformException with the same
     * message and cause.
     */
    public static void executeValidation(Validator validator, ExternalObject externalObject, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        try {
            validator.validate(externalObject, exceptionHandler, cxt);
        } catch (RemoteException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Checks the local map first and falls back to a naming lookup. If both fail, a runtime
     * exception names the rule and the message.
     */
    private Validator getValidatorByName(String name) {
        Validator validator = (Validator) validators.get(name);
        if (validator == null) {
            validator = lookupValidator(getMessageName(), name);
            if (validator == null) {
                throw new TransformRuntimeException("Validator by name '"+name+"' is not defined for the message '"+getMessageName()+"'");
            }
            //If we are here then a validator was found. Now add it to the validator collection so that next
            // time we retrieve it from there.
            validators.put(name, validator);
        }

        return validator;
    }

    static Validator lookupValidator(String messageName, String name) {
        try {
            LookupContext lookupContext = LookupContextFactory.getLookupContext();
            Validator validator = lookupContext.lookupValidation(getMessageValidationName(messageName, name));
            return validator;
        } catch (NamingException e) {
            // Returning null here lets getValidatorByName decide that the rule is undefined.
            return null; // If a message validator is not configured then it's not an error.
        }
    }

    /**
     * Returns the message validation name. Constructs the message validation name by
     * concatenating the message name and the rule name with a separator.
     *
     * @param messageName The name of the message.
     * @param ruleName The name of the validation rule.
     * @return The calculated name.
     */
    static String getMessageValidationName(String messageName, String ruleName) {
        return messageName + MESSAGE_VALIDATION_SEPARATOR + ruleName;
    }

    public void serialize(DataObject obj, OutputDevice device, TransformContext cxt) throws RemoteException, TransformException {
        // Uses DRACONIAN_EXCEPTION_HANDLER, and the result must be a RawInputMessage. The device
        // gets a single write and is then closed.
        RawInputMessage rawInputMessage = (RawInputMessage) serializeMessage(obj, DRACONIAN_EXCEPTION_HANDLER, cxt);
        device.write(rawInputMessage);
        device.close();
    }

    protected RawMessage serializeMessage(DataObject obj, com.ixnodor.transform.runtime.ExceptionHandler exceptionHandler, com.ixnodor.transform.runtime.TransformContext cxt) throws TransformException {
        // The conversion runs first, so a non-external object fails before any format is chosen,
        // even on the xml, json and byte paths that use obj directly.
        ExternalObject externalObject = toExternalObject(obj);

        String messageFormat = (String) cxt.getProperty("message.format");
        RawMessage rawMessage;
        if (messageFormat == null) {
            rawMessage = serializeMessageImpl(externalObject, exceptionHandler, cxt);
        } else if ("xml".equalsIgnoreCase(messageFormat)) {
            rawMessage = messageXMLSupport.write(obj, exceptionHandler, cxt);
        } else if ("json".equalsIgnoreCase(messageFormat)) {
            rawMessage = messageJSONSupport.write(obj, exceptionHandler, cxt);
        } else if (isVolanteFormat(messageFormat)) {
            rawMessage = new ByteArrayInputSource(DataObjectIO.serialize(obj));
        } else {
            rawMessage = serializeMessageImpl(externalObject, exceptionHandler, cxt);
        }
        return rawMessage;
    }

    /**
     * Writes into the caller's rawMessage instead of creating one, and follows the same format
     * dispatch as the other overload.
     */
    protected void serializeMessage(DataObject obj, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        ExternalObject externalObject = toExternalObject(obj);

        String messageFormat = (String) cxt.getProperty("message.format");
        if (messageFormat == null) {
            serializeMessageImpl(externalObject, rawMessage, exceptionHandler, cxt);
        } else if ("xml".equalsIgnoreCase(messageFormat)) {
        	messageXMLSupport.write(obj, rawMessage, exceptionHandler, cxt);
        } else if ("json".equalsIgnoreCase(messageFormat)) {
            messageJSONSupport.write(obj, rawMessage, exceptionHandler, cxt);
        } else if (isVolanteFormat(messageFormat)) {
            rawMessage.append(DataObjectIO.serialize(obj));
        } else {
            serializeMessageImpl(externalObject, rawMessage, exceptionHandler, cxt);
        }
    }

    /**
     * A writer must be configured, and the object must belong to this message, before writing.
     */
    private RawMessage serializeMessageImpl(ExternalObject externalObject, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        checkWriter();
        checkMessageType(externalObject);

        Object output = writer.write(externalObject, exceptionHandler, cxt);
        RawMessage outputMessage = convertOutputToMessage(output, cxt, getEncoding(cxt));
        return outputMessage;
    }

    private void serializeMessageImpl(ExternalObject externalObject, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        checkWriter();
        checkMessageType(externalObject);

        // A SimpleOutputWriter2 writes straight into the target. Any other writer produces an
        // object that is then converted and written into the target.
        if (writer instanceof SimpleOutputWriter2) {
            SimpleOutputWriter2 simpleOutputWriter2 = (SimpleOutputWriter2) writer;
            simpleOutputWriter2.write(externalObject, rawMessage, exceptionHandler, cxt);
        } else {
            Object output = writer.write(externalObject, exceptionHandler, cxt);
            convertOutputToMessage(output, rawMessage, cxt, getEncoding(cxt));
        }
    }

    /**
     * A name mismatch raises SRT663 with the object's message name and this message's name.
     */
    void checkMessageType(ExternalObject externalObject) throws TransformException {
        String messageName = externalObject.getMessageName();
        if (!getMessageName().equals(messageName)) {
            throw TransformException.createFormatted("SRT663", new Object[]{messageName, getMessageName()});
        }
    }

    public static void convertOutputToMessage(Object output, RawMessage outputMessage, TransformContext cxt, String encoding) throws TransformException {
        // The encoding is set only when it is non-empty, and it is set before the output is
        // written.
        if (StringUtils.isNotEmpty(encoding)) {
            outputMessage.setEncoding(encoding);
        }
        AbstractRawMessage.writeObject(outputMessage, output); //throws TransformException
    }

    public static RawMessage convertOutputToMessage(Object output, TransformContext cxt, String encoding) throws TransformException {
        RawMessage toRet;
        // An array is written part by part into a memory message that gets the encoding in its
        // constructor. Single values are wrapped by type; for example, the String "abc" becomes a
        // StringInputSource. An unsupported type raises SRT425.
        if (output instanceof Object[]) {
            MemoryRawOutputMessage memoryRawOutputMessage = new MemoryRawOutputMessage(encoding);
            Object[] messageParts = (Object[]) output;
            writeParts(messageParts, memoryRawOutputMessage);
            toRet = memoryRawOutputMessage;
        } else {
            if (output instanceof byte[]) {
                toRet = new ByteArrayInputSource((byte[]) output);
            } else if (output instanceof String) {
                toRet = new StringInputSource((String) output);
            } else if (output instanceof StringBuffer || output instanceof FastStringBuffer) {
                toRet = new StringInputSource(output.toString());
            } else if (output instanceof char[]) {
                toRet = new StringInputSource(new String((char[]) output));
            } else if (output instanceof RawMessage) {
                toRet = (RawMessage) output;
            } else {
                throw TransformException.createFormatted("SRT425", output.getClass().getName());
            }

            // Only the single-value branch sets the encoding here, because the array branch
            // already passed it to the constructor.
            if (StringUtils.isNotEmpty(encoding)) {
                toRet.setEncoding(encoding);
            }
        }
        return toRet;
    }

    /**
     * Flattens nested arrays depth-first and skips nulls. For example, {"a", null, {"b","c"}}
     * writes a, then b, then c.
     */
    private static void writeParts(Object[] messageParts, MemoryRawOutputMessage memoryRawOutputMessage) throws TransformException {
        for (Object messagePart : messageParts) {
            if (messagePart != null) {
                if (messagePart instanceof Object[]) {
                    writeParts((Object[]) messagePart, memoryRawOutputMessage);
                } else {
                    memoryRawOutputMessage.write(messagePart);
                }
            }
        }
    }

    private void checkWriter() {
        if (writer == null) {
            throw TransformRuntimeException.createFormatted("SRT662", getMessageName());
        }
    }

    protected DeviceInfo createDeviceInfo(TransformContext tcxt) throws TransformException {
        return AbstractOutputFormat.createDeviceInfo(tcxt, getEncoding(tcxt));
    }

    protected final String getEncoding(TransformContext tcxt) {
        // The context property takes priority; when it is absent, getDefaultEncoding is used, and
        // a null result means no encoding is applied to outputs.
        String encoding = (String) tcxt.getProperty("encoding");
        if (encoding == null) {
            encoding = getDefaultEncoding();
        }
        return encoding;
    }

    /**
     * Subclasses override this to supply an encoding when the context gives none.
     */
    protected String getDefaultEncoding() {
        return null;
    }
}
