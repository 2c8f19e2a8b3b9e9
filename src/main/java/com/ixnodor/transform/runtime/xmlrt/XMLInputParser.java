/*
 * Parses an XML message into an ExternalObject made of a header, a data and a trailer DataObject.
 * Setters record element names, classes and parser options, and the first parse lazily builds one
 * XMLTableBuilder, XMLDataObjectCreator and XMLDataObjectParser that later parses reuse. Each
 * doParse or parse0 variant applies the per-context settings, runs the builder with the parser
 * handler, then assembles the result with createExternalObject. Failures go through
 * handleParseException, which either throws them as an XMLParseException or hands the handler's
 * collected errors to the exception handler via dispatchErrors.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.CommentInfo;
import com.ixnodor.transform.runtime.CompletionException;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LocationInfoImpl;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.SectionListener;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.dom.XMLConverterRawMessage;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.QName;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * The header, data and trailer info must all be set before the first parse, because
 * initializeBuilder reads their QNames and classes without null checks.
 */
public abstract class XMLInputParser extends AbstractInputParser {
    private final static Log log = LogFactory.getRuntimeLog("xml");

    /**
     * Built by initializeBuilder together with the creator and handler below, then reused across
     * parses. Being transient, all three are null again after deserialization, and the next parse
     * rebuilds them.
     */
    transient XMLTableBuilder builder = null;
    transient XMLDataObjectCreator objectCreator = null;
    /**
     * The handler that the builder drives; after each parse, getErrors reads its collected errors
     * back from it.
     */
    transient XMLDataObjectParser parserHandler = null;
    /**
     * initializeBuilder registers these with the object creator in the order header, data,
     * trailer, which gives them indexes 0, 1 and 2; createExternalObject relies on those indexes.
     */
    ComponentInfo headerInfo;
    ComponentInfo dataInfo;
    ComponentInfo trailerInfo;
    QName rootName;
    private QName bodyTag;
    /**
     * These parser options are read only when initializeBuilder creates the builder. Changing them
     * after the first parse has no effect until a RuntimeException resets the builder.
     */
    private boolean namespaceAware = true;
    private boolean validate = false;
    private boolean schemaValidation = false;
    private boolean schemaFullChecking = false;
    /**
     * Holds the content of the DTD resource loaded by setSpecifiedDTD, or null when that resource
     * was missing or unreadable.
     */
    byte[] dtdBytes;
    private String specifiedDTD; // name of the DTD file specified by user
    private String mainSchema;
    private boolean ignoreUnrecognizedTopLevelElement;
    private boolean enableExternalEntities = false;

    protected XMLInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /**
     * Describes one message component: the element's QName, an optional flag, and the DataObject
     * class to create for that element.
     */
    protected static class ComponentInfo implements Serializable {
        private boolean optional;
        Class cls;
        QName qName;

        public ComponentInfo(QName qName, boolean optional, Class cls) {
            this.optional = optional;
            this.cls = cls;
            this.qName = qName;
        }

        public QName getQName() {
            return qName;
        }

        public Class getCls() {
            return cls;
        }

        public boolean isOptional() {
            return optional;
        }
    }

    /**
     * Each call replaces the previous descriptor. Like setDataInfo and setTrailerInfo, it only
     * takes effect if called before the builder is first built.
     */
    public void setHeaderInfo(QName qName, boolean optional, Class cls) {
        headerInfo = new ComponentInfo(qName, optional, cls);
    }

    public void setDataInfo(QName qName, boolean optional, Class cls) {
        dataInfo = new ComponentInfo(qName, optional, cls);
    }

    public void setTrailerInfo(QName qName, boolean optional, Class cls) {
        trailerInfo = new ComponentInfo(qName, optional, cls);
    }

    /**
     * Passed to the parser handler as the expected root element, but only when the builder is
     * first built; setBodyTag works the same way.
     */
    public void setRootElementName(QName qName) {
        rootName = qName;
    }

    public void setBodyTag(QName qName) {
        bodyTag = qName;
    }

    public void setSpecifiedDTD(String dtdName) {
        // The resource is looked up relative to the runtime class of this parser, so a concrete
        // subclass resolves it from its own package. A missing resource gives a null stream and so
        // leaves dtdBytes null.
        this.specifiedDTD = dtdName;
        // read the DTD resource up front
        dtdBytes = readAsBytes(getClass().getResourceAsStream(dtdName));
    }

    public String getMainSchema() {
        return mainSchema;
    }

    public void setMainSchema(String mainSchema) {
        this.mainSchema = mainSchema;
    }

    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public boolean isEnableExternalEntities() {
        return enableExternalEntities;
    }

    public void setEnableExternalEntities(boolean enableExternalEntities) {
        this.enableExternalEntities = enableExternalEntities;
    }

    /**
     * @see #setValidate(boolean)
     */
    public boolean isValidate() {
        return validate;
    }

    /**
     * Parser will validate the XML using the specified DTD
     */
    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isSchemaValidation() {
        return schemaValidation;
    }

    /**
     * Parser will validate the XML using schemas pointed by the xsi:schemaLocation attribute
     *
     * @param schemaValidation
     */
    public void setSchemaValidation(boolean schemaValidation) {
        this.schemaValidation = schemaValidation;
    }

    public boolean isSchemaFullChecking() {
        return schemaFullChecking;
    }

    public void setSchemaFullChecking(boolean schemaFullChecking) {
        this.schemaFullChecking = schemaFullChecking;
    }

    /**
     * get the value for ignoreUnrecognizedTopLevelElement.
     *
     * @return
     */
    public boolean isIgnoreUnrecognizedTopLevelElement() {
        return ignoreUnrecognizedTopLevelElement;
    }

    /**
     * set the value for ignoreUnrecognizedTopLevelElement.
     *
     * @param ignoreUnrecognizedTopLevelElement The value to be set for ignoreUnrecognizedTopLevelElement.
     */
    public void setIgnoreUnrecognizedTopLevelElement(boolean ignoreUnrecognizedTopLevelElement) {
        this.ignoreUnrecognizedTopLevelElement = ignoreUnrecognizedTopLevelElement;
    }

    /**
     * Picks the overload by the concrete input type. A string is wrapped in a StringReader, so no
     * byte decoding happens; an XMLConverterRawMessage supplies its own XMLReader; streams and any
     * other source go through the InputStream path. A null result means parsing stopped without
     * throwing.
     */
    protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {

        // StringInputSource, StreamInputSource and XMLConverterRawMessage are parsed directly.
        if ((is instanceof StringInputSource)) {
            StringInputSource stringInputSource = (StringInputSource) is;
            String s = (String) stringInputSource.getAsObject();
            return doParse(new StringReader(s), cxt);
        } else if (is instanceof StreamInputSource) {
            StreamInputSource streamInputSource = (StreamInputSource) is;
            return doParse(streamInputSource.getAsStream(), cxt);
        } else if (is instanceof XMLConverterRawMessage) {
            XMLConverterRawMessage xmlConverterRawMessage = (XMLConverterRawMessage) is;
            return doParse(xmlConverterRawMessage.getXMLReader(), cxt);
        }
        // for all other input sources, retrieve as stream and delegate to doParse(InputStream) method.
        return doParse(is.getAsStream(), cxt);
    }


    /**
     * Returns true on success. It returns false only when handleParseException returns instead of
     * throwing, which happens after a SAXFatalException has its errors dispatched or when a
     * wrapped CompletionException occurs. No encoding is passed because the Reader already yields
     * characters.
     */
    protected boolean parse0(Reader is, TransformContext cxt) throws TransformException {
        try {
            initializebuilderInstance(cxt);
            builder.parse(is, parserHandler);
            return true;
        } catch (Exception e) {
            handleParseException(e, parserHandler);
            return false;
        }
    }

    /**
     * Initializes the builder and applies the settings of the TransformContext
     */
    private void initializebuilderInstance(TransformContext cxt) throws ParserConfigurationException, SAXException {
        // initializeBuilder runs first so the builder exists. The settings that follow come from
        // the context and can differ between parses, so they are reapplied on every call, unlike
        // the options fixed when the builder is built.
        initializeBuilder();
        boolean commentsEnabled = DataObjectXML.isCommentsEnabled(cxt);
        builder.setHandleComments(commentsEnabled);
        String lineFeed = DataObjectXML.getLineFeed(cxt);
        builder.setLineFeed(lineFeed);
        builder.setLocationInfo(LocationInfoImpl.isLocationInfo(cxt));
        builder.setXmlAnyMixedContent(XMLOutputWriter.readXMLAnyContent(cxt));
        boolean isFastInfoSet = DataObjectXML.isFastInfoSet(cxt);
        builder.setFastInfoSet(isFastInfoSet);
    }

    /**
     * Parses section by section, reporting each completed section to the watcher. The external
     * object is created when the first section completes, or after parsing if none completed or
     * there is no watcher. Collected errors are appended to the caller's list rather than
     * dispatched.
     */
    public ExternalObject parsePhased(InputSource is, final SectionWatcher sectionWatcher, List errors, TransformContext tcxt) throws TransformException {
        try {
            initializebuilderInstance(tcxt);
            if (sectionWatcher != null) {
                final SectionListener sectionListener = sectionWatcher.getSectionListener();
                // Wraps the watcher's current listener. Before delegating, the wrapper builds the
                // message object with core fields only and no error dispatch, so the original
                // listener already finds that object on the watcher.
                sectionWatcher.setSectionListener(new SectionListener() {

                    public boolean sectionCompleted(String sectionName, DataObject section, List childErrors) throws TransformException {
                        // create external obj on the first completed section
                        if (sectionWatcher.getMessageObject() == null) {
                            // create the external object, only do fill-up of core fields
                            ExternalObject eObj = createExternalObject(objectCreator, parserHandler, false);
                            // we also set to section watcher.
                            sectionWatcher.setMessageObject(eObj);
                        }

                        return sectionListener.sectionCompleted(sectionName, section, childErrors);
                    }
                });
            }
            parserHandler.setSectionWatcher(sectionWatcher);
            String specifiedEncoding = getSpecifiedEncoding(tcxt);
            builder.parse(is.getAsStream(), parserHandler, specifiedEncoding);

        } catch (Exception e) {
            // If handleParseException throws, the exception propagates: the errors below are not
            // added to the caller's list and no object is returned.
            handleParseException(e, parserHandler);
        }

        errors.addAll(getErrors(parserHandler));
        ExternalObject eObj = null;
        if (sectionWatcher != null) {
            eObj = (ExternalObject) sectionWatcher.getMessageObject();
        }

        // Covers the cases where no section completed or there is no watcher; the object is still
        // built without dispatching errors.
        if (eObj == null) {
            eObj = createExternalObject(objectCreator, parserHandler, false);
        }
        return eObj;
    }

    // batch parsing delegates to the phased parsing of the base class.
    protected void parseBatch0(InputSource is, MessageHandler messageHandler, TransformContext tcxt) throws TransformException {
        super.parsePhased(is, messageHandler, tcxt);
    }

    /**
     * Same true/false contract as the Reader variant, but the context's encoding is passed so the
     * builder can decode the bytes. getSpecifiedEncoding runs inside the try, so its failures also
     * go through handleParseException.
     */
    protected boolean parse0(InputStream is, TransformContext cxt) throws TransformException {
        try {
            String specifiedEncoding = getSpecifiedEncoding(cxt);
            initializebuilderInstance(cxt);
            builder.parse(is, parserHandler, specifiedEncoding);
            return true;
        } catch (Exception e) {
            handleParseException(e, parserHandler);
            return false;
        }
    }

    /**
     * Parse a xml message
     *
     * @param is
     * @param cxt context
     * @return
     * @throws com.ixnodor.transform.runtime.TransformException
     */
    protected boolean parse0(XMLReader is, TransformContext cxt) throws TransformException {
        // Same contract as the other parse0 variants; the supplied XMLReader goes to the builder
        // together with the shared parser handler.
        try {
            initializebuilderInstance(cxt);
            builder.parse(is, parserHandler);
            return true;
        } catch (Exception e) {
            handleParseException(e, parserHandler);
            return false;
        }
    }

    /**
     * Creates the builder, object creator and parser handler only while builder is null, so they
     * are built once and reused. After a RuntimeException, handleParseException sets builder to
     * null, and the next call rebuilds all three.
     */
    protected void initializeBuilder() throws ParserConfigurationException, SAXException {
        if (builder == null) {
            builder = new XMLTableBuilder();
            ResourceEntityResolver entityResolver = null;
            // Without a specified DTD, the resolver only gets this class for resource lookup. With
            // one, it also gets the DTD name and the bytes preloaded by setSpecifiedDTD.
            if (specifiedDTD == null) {
                entityResolver = new ResourceEntityResolver(getClass());
            } else {
                entityResolver = new ResourceEntityResolver(getClass(), specifiedDTD, dtdBytes);
            }
            if (mainSchema != null) {
                entityResolver.setRootSchema(mainSchema);
            }
            builder.setEntityResolver(entityResolver);

            // The validation flags are pushed only when true, and namespace awareness only when
            // false; otherwise the builder keeps its own setting.
            if (isValidate()) {
                builder.setValidate(true);
            }
            if (isSchemaValidation()) {
                builder.setSchemaValidation(true);
            }

            if (!isNamespaceAware()) {
                builder.setNamespaceAware(false);
            }

            builder.setEnableExternalEntities(isEnableExternalEntities());
            builder.setExternalSchemaLocation(null);

            objectCreator = new XMLDataObjectCreator();
            // Registration order fixes the indexes createExternalObject reads: header is 0, data
            // is 1, trailer is 2. Only the data component is registered with the flag set to true.
            objectCreator.addDataObjectInfo(headerInfo.getQName(), headerInfo.getCls(), false);
            objectCreator.addDataObjectInfo(dataInfo.getQName(), dataInfo.getCls(), true);
            objectCreator.addDataObjectInfo(trailerInfo.getQName(), trailerInfo.getCls(), false);
            parserHandler = new XMLDataObjectParser(objectCreator);
            parserHandler.setRootElementExpected(rootName);
            parserHandler.setBodyTag(bodyTag);
            parserHandler.setIgnoreUnrecognizedTopLevelElement(isIgnoreUnrecognizedTopLevelElement());
        }
    }

    /**
     * On success, builds the external object with its errors dispatched to the exception handler.
     * Returns null when parse0 reports a stop without an exception.
     */
    protected ExternalObject doParse(InputStream is, TransformContext cxt) throws TransformException {
        if (parse0(is, cxt)) {
            return createExternalObject(objectCreator, parserHandler, true);
        }
        return null;
    }

    /**
     * Same as the InputStream variant, but for character input.
     */
    protected ExternalObject doParse(Reader is, TransformContext cxt) throws TransformException {
        if (parse0(is, cxt)) {
            return createExternalObject(objectCreator, parserHandler, true);
        }
        return null;
    }

    /**
     * Do parsing of the XMLReader and return the ExternalObject
     *
     * @param is xml message
     * @param cxt context
     * @return
     * @throws com.ixnodor.transform.runtime.TransformException
     */
    protected ExternalObject doParse(XMLReader is, TransformContext cxt) throws TransformException {
        if (parse0(is, cxt)) {
            return createExternalObject(objectCreator, parserHandler, true);
        }
        return null;
    }

    void throwXMLParseException(SAXParseException sax) throws XMLParseException {
        Exception e = sax.getException();
        if (e == null) {
            e = sax;
        }
        XMLParseException nxpe = XMLResource.createXMLParseExceptionFormatted("XML100", new Object[]{e.getMessage()});
        if (sax.getLineNumber() != -1) {
            nxpe.setLineNumber(sax.getLineNumber());
        }
        if (sax.getColumnNumber() != -1) {
            nxpe.setOffset(sax.getColumnNumber());
        }

        nxpe.setDetail(e);
        throw nxpe;
    }

    /**
     * Either throws or returns, and a return makes parse0 return false. The SAXParseException
     * check must come before the generic SAXException branch: it is a subclass of SAXException,
     * and its line and column would otherwise be lost.
     */
    protected void handleParseException(Exception e, XMLDataObjectParser xmlDataObjectParser) throws TransformException {
        // a SAXFatalException is dispatched through the collected errors instead of being translated
        // to an XMLParseException.
        if (e instanceof TransformException) {
            throw (TransformException) e;
        } else if (e instanceof SAXFatalException) {
            // The handler has already collected this failure, so its error list is dispatched
            // instead of a new exception being built.
            handleErrors(xmlDataObjectParser);
            return;
        } else if (e instanceof SAXWrapperException) {
            SAXWrapperException wrapper = (SAXWrapperException) e;
            Throwable throwable = wrapper.getDetail();
            // A wrapped CompletionException ends the parse quietly. Any other wrapped cause is run
            // through this method again, so a wrapped SAXParseException still keeps its line and
            // column.
            if (throwable instanceof CompletionException) {
                // do nothing
            } else
                handleParseException((Exception) throwable, xmlDataObjectParser);
            return;
        } else if (e instanceof SAXParseException) {
            throwXMLParseException((SAXParseException) e);
        }
        if (e instanceof SAXException) {
            // the nested exception may not be a parse exception;
            // we look deep in, find the actual cause and report that.
            SAXException sax = (SAXException) e;
            Exception ex = sax.getException();
            if (ex instanceof SAXParseException) {
                throwXMLParseException((SAXParseException) ex);
            } else if (ex != null) {
                XMLParseException nxpe = XMLResource.createXMLParseExceptionFormatted("XML100", new Object[]{ex.getMessage()});
                nxpe.setDetail(ex);
                throw nxpe;
            }

            // With no nested exception, the SAXException's own message is reported.
            XMLParseException nxpe = XMLResource.createXMLParseExceptionFormatted("XML100", new Object[]{e.getMessage()});
            nxpe.setDetail(e);
            throw nxpe;
        } else if (e instanceof RuntimeException) {
            // on runtime failures we reset the table builder to null.
            builder = null;
        }
        // Reached by a RuntimeException or any other exception that is not a SAXException. After a
        // RuntimeException the builder has been dropped, so the next parse starts with a fresh
        // builder, creator and handler.
        XMLParseException nxpe = XMLResource.createXMLParseExceptionFormatted("XML100", new Object[]{e.getMessage()});
        nxpe.setDetail(e);
        throw nxpe;
    }

    /**
     * Reads the whole stream and closes it. It returns null when the stream is null, when reading
     * fails, and also when closing fails, because the return in the finally block replaces a
     * successfully read result.
     */
    protected byte[] readAsBytes(InputStream is) {
        byte[] bytes = null;
        if (is == null) {
            return bytes;
        }
        try {
            bytes = IOUtil.readStream(is);
        } catch (IOException e) {
            // an unreadable resource yields null
            bytes = null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                return null;
            }
        }

        return bytes;
    }

    /**
     * True only for a null reference; any non-null string, even an empty or blank one, counts as
     * present.
     */
    protected boolean isNull(String value) throws FieldParsingException {
        if (value == null)
            return true;
        return false;
    }

    /**
     * A header or trailer missing from the parse is created empty at index 0 or 2, while the data
     * at index 1 may stay null. Errors are dispatched only when handleErrors is true; phased
     * parsing passes false and reports them through the caller's list instead. Any exception here
     * dispatches the collected errors and yields null, whatever handleErrors is.
     */
    public ExternalObject createExternalObject(XMLDataObjectCreator objectCreator, XMLDataObjectParser parserHandler, boolean handleErrors) throws TransformException {
        List errors = getErrors(parserHandler);

        try {
            DataObject header = objectCreator.getObject(0);
            if (header == null) {
                header = objectCreator.createObject(0);
            }
            DataObject trailer = objectCreator.getObject(2);
            if (trailer == null) {
                trailer = objectCreator.createObject(2);
            }
            DataObject data = objectCreator.getObject(1);
            ExternalObject externalObject = createExternalObject(header, data, trailer);
            if (handleErrors && errors != null) {
                dispatchErrors(errors);
            }
            // we move all comments from the data object to the external object.
            if (data != null) {
                CommentInfo commentInfo = data.getLocationInfo().getComment();
                if (commentInfo != null) {
                    List comments = commentInfo.getComments();
                    for (int i = 0; i < comments.size(); i++) {
                        String comment = (String) comments.get(i);
                        externalObject.getLocationInfo().addComment(comment);
                    }
                    // Emptying the data object's comment list leaves the comments only on the
                    // external object.
                    commentInfo.removeAll();
                }
            }
            return externalObject;
        } catch (Exception e) {
            dispatchErrors(errors);
        }
        return null;

    }

    protected DataObject createEmptyHeader() {
        return null;
    }

    protected DataObject createEmtpyTrailer() {
        return null;
    }

    /**
     * Dispatches the errors captured while parsing a document to the exception handler.
     *
     * @throws com.ixnodor.transform.runtime.TransformException
     */
    public void dispatchErrors(List errors) throws TransformException {
        // Uses the handler returned by getExceptionHandler, so this parser's configured handler
        // decides between the draconian and per-error paths below.
        dispatchErrors(errors, getExceptionHandler());
    }

    /**
     * A draconian handler gets at most one call. An empty list gives no call, a one-element list
     * holding a TransformException passes that exception itself, and any other list becomes one
     * TransformException built from the whole list; for example, two collected errors become one
     * exception. Any other handler gets one call per ExceptionObject entry.
     */
    public static void dispatchErrors(List errors, ExceptionHandler exceptionHandler) throws TransformException {
        if (exceptionHandler instanceof ExceptionHandler.DraconianExceptionHandler) {
            // for the draconian exception handler all errors are reported as one exception.
            if (errors.size() > 0) {
                // a single TransformException is reported as is
                if (errors.size() == 1 && errors.get(0) instanceof TransformException) {
                    TransformException te = (TransformException) errors.get(0);
                    exceptionHandler.onException(te);
                } else {
                    TransformException te = new TransformException(errors);
                    exceptionHandler.onException(te);
                }
            }
            return;
        }

        Object err;
        for (int i = 0; i < errors.size(); i++) {
            err = errors.get(i);
            // only exception objects are dispatched; anything else is logged
            if (err instanceof ExceptionObject) {
                exceptionHandler.onException((ExceptionObject) err);
            } else {
                log.error("Unexpected error " + err);
            }
        }
    }

    /**
     * Gets errors from parserhandler and dispatches
     *
     * @param xmlDataObjectParser the handler of the parsed elements
     *
     * @throws com.ixnodor.transform.runtime.TransformException
     */
    public void handleErrors(XMLDataObjectParser xmlDataObjectParser) throws TransformException {
        List e = getErrors(xmlDataObjectParser);
        dispatchErrors(e);
    }

    /**
     * Returns the handler's error list as it stands; createExternalObject checks it for null
     * before dispatching when handleErrors is set.
     */
    public static List getErrors(XMLDataObjectParser xmlDataObjectParser) throws TransformException {
        List errors = xmlDataObjectParser.getErrors();
        return errors;
    }

}
