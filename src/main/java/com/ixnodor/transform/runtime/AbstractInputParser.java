/*
 * Base for parsers that turn an input source into external objects holding a header, data and
 * trailer. Subclasses implement doParse for one message. The parse methods that take a source wrap
 * it with setup, an exception handler, and teardown in a finally block. The stream and Object
 * overloads skip that setup and instead relabel any failure as an input-phase parsing exception
 * through updateException. Batch parsing defaults to a one-element array from doParse, and the
 * handler-based parseBatch passes each record to a message handler. Static helpers build readers
 * and strings with an optional encoding, and the ensureNotNull helpers raise a "Required" field
 * parsing exception for null or empty values.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class AbstractInputParser extends AbstractMessageInputParser<ExternalObject>
        implements InputParser, BatchParser {

    /**
     * Transient, so a deserialized parser has no handler and handleError throws every error.
     */
    private transient TransformErrorHandler errorHandler;

    /**
     * Recorded by setCurrentField together with currentFieldIndex; the index is -1 when no field
     * is current.
     */
    private DataObject currentObject;

    private int currentFieldIndex;

    /**
     * With a service element, the logger is the parser log named after its entity name; without
     * one it is the runtime log.
     */
    protected AbstractInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
        if (serviceElement != null) {
            String name = serviceElement.getEntityName();
            setLogger(LogFactory.getParserLog(name));
        } else {
            setLogger(LogFactory.getRuntimeLog());
        }
    }

    protected ExternalObject createExternalObjectBase(
            DataObject header, DataObject data, DataObject trailer) {
        // Every object made here carries this parser's entity name.
        return new ExternalObjectImpl(getEntityName(), header, data, trailer);
    }

    abstract public ExternalObject createExternalObject(
            DataObject header, DataObject data, DataObject trailer);

    public void setErrorHandler(TransformErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public TransformErrorHandler getErrorHandler(
            TransformErrorHandler errorHandler) {
        return this.errorHandler;
    }

    /**
     * With no handler set, the error is thrown. With a handler, the handler decides, and parsing
     * continues if onError returns normally.
     */
    protected void handleError(TransformException e, TransformContext cxt)
            throws TransformException {
        if (errorHandler != null) {
            errorHandler.onError(e, cxt);
        } else {
            throw e;
        }
    }

    abstract protected ExternalObject doParse(
            InputSource is, TransformContext cxt)
            throws TransformException;

    /**
     * setup runs before the handler is installed, and teardown runs in finally, so per-parse state
     * is released even when doParse throws.
     */
    public ExternalObject parse(InputSource is, ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException {
        initParser();
        try {
            setup(cxt);
            setExceptionHandler(exceptionHandler);
            return doParse(is, cxt);
        } finally {
            teardown(cxt);
        }
    }

    private void initParser()  {
    }

    /**
     * The parsed header, data and trailer are put into obj; an input that parses to no message
     * leaves obj as it is.
     */
    public void parse(ExternalObject obj, InputSource is, ExceptionHandler exceptionHandler, TransformContext cxt)
            throws TransformException {
        initParser();
        try {
            setup(cxt);
            setExceptionHandler(exceptionHandler);
            ExternalObject parsed = doParse(is, cxt);
            // A null result leaves obj untouched; otherwise the parsed parts are copied onto obj.
            if (parsed != null) {
                DataObjectBase.copy(parsed, obj);
            }
        } finally {
            teardown(cxt);
        }
    }

    /**
     * This overload does no setup, teardown or handler installation. Every exception, checked or
     * not, is returned as a relabelled TransformException.
     */
    final public ExternalObject parse(InputStream is, TransformContext cxt)
            throws TransformException {
        try {
            return doParse(new StreamInputSource(is), cxt);
        } catch (Exception ex) {
            throw updateException(ex);
        }
    }

    public void parseBatch(InputSource is, MessageHandler messageHandler,
                           ExceptionHandler exceptionHandler, TransformContext tcxt)
            throws TransformException {
        try {
            setup(tcxt);
            setExceptionHandler(exceptionHandler);
            parseBatch0(is, messageHandler, tcxt);
        } finally {
            teardown(tcxt);
        }
    }

    public void parseBatch(InputSource is, MessageHandler messageHandler, TransformContext tcxt)
            throws TransformException {
        try {
            setup(tcxt);
            // The draconian handler makes the first error throw.
            setExceptionHandler(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
            parseBatch0(is, messageHandler, tcxt);
        } finally {
            teardown(tcxt);
        }
    }

    public ExternalObject parsePhased(InputSource is, SectionWatcher sectionWatcher, List errors,
                                      TransformContext tcxt)
            throws TransformException {
        // Performs one full parse with the draconian handler.
        return parse(is, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
    }

    protected void parseBatch0(InputSource is, MessageHandler messageHandler, TransformContext tcxt)
            throws TransformException {
        // The whole input is parsed before the handler sees any record, so a parse failure means
        // no record is handled.
        ExternalObject[] records = doParseBatch(is, tcxt);
        for (ExternalObject record : records) {
            messageHandler.handleMessage(record, tcxt);
        }
    }

    /**
     * No setup or teardown happens here; relabelling depends on what doParseBatch does.
     */
    final public ExternalObject[] parseBatch(InputSource is, TransformContext cxt)
            throws TransformException {
        initParser();
        return doParseBatch(is, cxt);
    }

    final public ExternalObject[] parseBatch(InputStream is, TransformContext cxt)
            throws TransformException {
        initParser();
        try {
            return doParseBatch(new StreamInputSource(is), cxt);
        } catch (Exception ex) {
            throw updateException(ex);
        }
    }


    /**
     * By default one input yields exactly one record. Parsers that read several messages from one
     * input override this.
     */
    protected ExternalObject[] doParseBatch(InputSource is, TransformContext cxt)
            throws TransformException {
        try {
            // If doParse returns null, the result is a one-element array holding null.
            ExternalObject obj = doParse(is, cxt);
            return new ExternalObject[]{obj};
        } catch (Exception ex) {
            throw updateException(ex);
        }
    }


    public ExternalObject parse(Object input, TransformContext cxt)
            throws TransformException {
        if (input instanceof byte[]) {
            return parse(new ByteArrayInputStream((byte[]) input), cxt);
        }
        if (input instanceof InputStream) {
            return parse((InputStream) input, cxt);
        }

        TransformException ex = TransformException.createFormatted("SRT130", input.getClass().getName());
        throw updateException(ex);
    }


    public ExternalObject[] parseBatch(Object input, TransformContext cxt)
            throws TransformException {

        // updateException only resets phase and type on a TransformException, so exceptions
        // already relabelled by the inner calls pass through with the same values.
        try {
            if (input instanceof byte[]) {
                return parseBatch(new ByteArrayInputStream((byte[]) input), cxt);
            }

            // A String goes in as a StringInputSource, so each parser reads it as text.
            if (input instanceof String) {
                return parseBatch(new StringInputSource((String) input), cxt);
            }

            if (input instanceof InputStream) {
                return parseBatch((InputStream) input, cxt);
            }

            throw TransformException.createFormatted("SRT130", input.getClass().getName());

        } catch (Exception e) {
            throw updateException(e);
        }
    }

    protected void ensureNotNull(String value, DataObject object,
                                 int index, TransformContext cxt)
            throws TransformException {
        // An empty string counts as missing just as null does: "" and null throw, while " "
        // passes.
        if (value != null && value.length() != 0) {
            return;
        }

        try {
            String fldName = object.getFieldName(index);
            FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fldName);
            e.setFieldName(fldName);
            e.setErrorType("Required");

            throw e;
        } catch (FieldNotFoundException e) {
            throw FieldParsingException.createFormatted("SRT128");
        }
    }

    protected void ensureNotNull(String value, String fldName,
                                 TransformContext cxt)
            throws TransformException {

        if (value != null && value.length() != 0) {
            return;
        }
        FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fldName);
        e.setFieldName(fldName);
        e.setErrorType("Required");

        throw e;
    }

    protected void ensureNotNull(String value, DataObject object, int index)
            throws TransformException {
        if (value != null && value.length() != 0) {
            return;
        }

        try {
            String fldName = object.getFieldName(index);
            FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fldName);
            e.setFieldName(fldName);
            e.setErrorType("Required");

            throw e;
        } catch (FieldNotFoundException e) {
            throw FieldParsingException.createFieldParsingExceptionFormatted("SRT129");
        }
    }

    protected void ensureNotNull(String value, String fldName)
            throws TransformException {

        if (value != null && value.length() != 0) {
            return;
        }

        FieldParsingException e = FieldParsingException.createFieldParsingExceptionFormatted("SRT129", fldName);
        e.setFieldName(fldName);
        e.setErrorType("Required");
        throw e;
    }

    /**
     * Applies the same rule as ensureNotNull but returns the result instead of throwing.
     */
    protected boolean isNull(String value) throws FieldParsingException {
        if (value != null && value.length() != 0) {
            return false;
        }
        return true;
    }

    /**
     * An existing TransformException is modified in place and returned. Any other exception is
     * wrapped with the original as detail. Both end with phase Input and type Parsing.
     */
    private TransformException updateException(Exception e) {
        TransformException ex = null;

        if (e instanceof TransformException) {
            ex = (TransformException) e;
            ex.setErrorPhase("Input");
            ex.setErrorType("Parsing");
        } else {
            ex = TransformException.createFormatted("SRT131");
            ex.setDetail(e);
            ex.setErrorPhase("Input");
            ex.setErrorType("Parsing");
        }
        return ex;
    }

    public static Reader createReader(InputSource source, String encoding)
            throws TransformRuntimeException, TransformException {
        return createReader(source.getAsStream(), encoding);
    }

    public static Reader createReader(InputStream stream, String encoding)
            throws TransformRuntimeException {
        if (encoding == null) {
            // A null encoding uses the platform default charset.
            return new InputStreamReader(stream);
        }
        try {
            return new InputStreamReader(stream, encoding);
        } catch (UnsupportedEncodingException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT458");
            tre.setDetail(e);
            throw tre;
        }
    }

    public static String createString(InputSource is, String encoding)
            throws TransformException {
        // A string source returns its string directly, so the encoding is not used for it.
        if (is instanceof StringInputSource) {
            return (String) ((RawMessage) is).getAsObject();
        }
        return createString(is.getAsBytes(), encoding);
    }


    public static String createString(byte[] bytes, String encoding) {
        if (encoding == null) {
            return new String(bytes);
        }
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT458");
            tre.setDetail(e);
            throw tre;
        }
    }

    public void setCurrentField(DataObject currentObject, int currentFieldIndex) {
        this.currentObject = currentObject;
        this.currentFieldIndex = currentFieldIndex;
        if(isTraceEnabled()) {
            // Tracing happens only when the index is in range; -1 or an index past the field count
            // logs nothing.
            if(currentObject != null && currentFieldIndex != -1 &&
                    currentObject.getFieldCount() > currentFieldIndex) {
                getLogger().trace("Parsing " + currentObject.getFieldID(currentFieldIndex));
            }
        }
        if(currentObject != null && currentFieldIndex != -1 &&
                currentObject.getFieldCount() > currentFieldIndex) {
        }
    }

    /**
     * After the default fields are read, the logger is rebuilt from the service element's entity
     * name, or an empty name when there is none. The handler is reset to the draconian one, so a
     * deserialized parser throws on the first error.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        if(serviceElement != null) {
            setLogger(LogFactory.getParserLog(serviceElement.getEntityName()));
        } else {
            setLogger(LogFactory.getParserLog(""));
        }
        setExceptionHandler(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
    }
}
