/*
 * Builds one DataObject per repeated record element from an XML document, acting as the SAX
 * content, lexical and error handler for a plain or Fast Infoset parser, a DOM walker, or a
 * caller's reader. Callers set the options first (fast infoset, secure processing, comments,
 * unrecognized field option, derived types), then call initialize with the target section and root
 * tag, then call one parse overload. The document root element is skipped. Each record element
 * below it creates a fresh DataObject in the section, and all element events inside the record are
 * forwarded to an XMLDataObjectTableBuilder that fills it. Meanwhile recordStack and currentRecord
 * follow nesting into subsections, and errors travel through onException to the configured
 * ExceptionHandler.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectUtils;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.xml.dom.DOM2SAX;
import com.ixnodor.transform.util.ArrayStack;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLDataObjectSectionTableBuilder for parsing XML and creating different dataObjects in
 * section.
 */
@SuppressWarnings("unchecked")
public class XMLDataObjectSectionTableBuilder
        extends DefaultHandler
        implements LexicalHandler {

    /**
     * The namespaces feature id (http://xml.org/sax/features/namespaces).
     */
    private static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

    /**
     * The lexical-handler property id.
     */
    private static final String LEXICAL_HANDLER_PROPERTY_ID =
            "http://xml.org/sax/properties/lexical-handler";

    private static Log log = LogFactory.getLog(XMLDataObjectSectionTableBuilder.class);

    /**
     * Recreated on each initialize and re-initialized for every record; it receives the forwarded
     * start and end element events and the shared text buffer.
     */
    private XMLDataObjectTableBuilder dataObjectTableBuilder;
    private XMLFactory fastInfoSetXMLParserFactory;
    private XMLReader plainXMLParser;
    /**
     * The reader used by parse(InputSource): the plain parser, or the Fast Infoset parser when
     * fastInfoSet was set before initialize. It stays null until initialize runs.
     */
    private XMLReader xmlReader;
    private XMLReader fastInfoSetParser;

    private NamespaceContextImpl namespaceContext = new NamespaceContextImpl();
    /**
     * Receives every error raised through onException; if it throws, the error stops parsing,
     * otherwise parsing goes on after the report.
     */
    private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    /**
     * Holds one entry per open element inside the current record, either its FieldMetaInfo or null
     * for the record element itself and unknown elements. It is created when a record starts and
     * set to null when it empties at the record's end.
     */
    private ArrayStack recordStack;

    private DataObjectSection specifiedRootObject;
    /**
     * Type template for the record element, created from the section on the first element below
     * the root; its XML local name decides which elements start a new record.
     */
    private DataObject dataObject;
    /**
     * The object whose fields the current element belongs to; it moves down into subsections on
     * start and back up to the parent on end.
     */
    private DataObject currentRecord;
    /**
     * Top-level record being filled; null between records, which is what lets the next matching
     * element start a new one.
     */
    private DataObject instanceRecord;

    /**
     * Shared text buffer for the current element; it is handed by reference to the table builder
     * and cleared here only when the next element starts.
     */
    private FastStringBuffer elementValue = new FastStringBuffer(100);
    private List<String> comments = new ArrayList<>();

    private QName rootElementTag;
    /**
     * Reused for every element name, so the QName returned by createQName is overwritten by the
     * next call and must not be kept.
     */
    private QName tempQName = new QName("", "");
    private Locator locator;

    private String lineFeed;
    /**
     * qName of the first element seen; while it is null the next startElement is treated as the
     * document root and skipped.
     */
    private String dataObjSecRootElementTag;

    private boolean namespaceAware = true;
    private boolean valueExpected = false;
    private boolean handleComments;
    private boolean fastInfoSet;

    private boolean allowDerivedTypes;
    private UnrecognizedFieldOption unrecognizedFieldOption;
    /**
     * Both flags are recomputed from dataObject and unrecognizedFieldOption whenever the template
     * or a record is created; either one suppresses the unknown-element and stray-text reports.
     */
    private boolean includeUnrecognizedFields = false;
    private boolean ignoreUnrecognizedFields = false;
    private boolean secureProcessing = false;

    /**
     * Returns an instance of the FastInfoSetXMLFactory using the class loader directly.
     *
     * @param specifiedRoot object whose class loader is used to load the factory, if any
     * @return an instance of the FastInfoSetXMLFactory, or <code>null</code> if it cannot be created
     * @exception TransformException declared for callers
     */
    public static XMLFactory newFastInfoSetXMLFactory(
            Object specifiedRoot)
            throws TransformException {
        // Any exception during lookup or instantiation makes this return null, which
        // createFastInfoSetParser turns into a configuration error.
        try {

            ClassLoader loader = null;
            // The class loader of the root object's class is preferred, so the factory resolves in
            // the same loader as the data classes.
            if (specifiedRoot != null) {
                loader = specifiedRoot.getClass().getClassLoader();
            }
            Class aClass;
            if (loader != null) {
                aClass = loader.loadClass("com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory");
            } else {
                aClass = Class.forName("com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory");
            }
            return (XMLFactory) aClass.newInstance();
        } catch (Exception e) {
            new TransformException(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns if process comments.
     *
     * @return <code>true</code> if processed comments.
     */
    public boolean isHandleComments() {
        return handleComments;
    }

    /**
     * Sets if process comments.
     *
     * @param handleComments <code>true</code> if should process comments.
     */
    public void setHandleComments(boolean handleComments) {
        this.handleComments = handleComments;
    }

    /**
     * @param in InputStream to parse from.
     * @throws TransformException when InputSource parsing fails
     * Parse the given <code>InputStream</code>.
     */
    public void parse(InputStream in) throws TransformException {
        // Wraps the stream and delegates to parse(InputSource), which needs initialize to have set
        // xmlReader.
        InputSource ins = new InputSource(in);
        try {
            parse(ins);
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Parse the given <code>Reader</code>.
     *
     * @param in Reader to parse from.
     * @throws TransformException when InputSource parsing fails
     *
     */
    public void parse(Reader in) throws TransformException {
        InputSource ins = new InputSource(in);
        try {
            parse(ins);
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Parse the given <code>Node</code>.
     *
     * @param dom the DOM node to parse.
     * @throws TransformException when InputSource parsing fails
     */
    public void parse(Node dom) throws TransformException {
        // DOM2SAX is used as an XMLReader that replays the DOM tree as SAX events into this
        // handler.
        DOM2SAX dom2SAX = new DOM2SAX(dom);
        initParserInstance(dom2SAX);
        try {
            dom2SAX.parse();
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Parse the given <code>XMLReader</code>.
     *
     * @param reader XMLReader to parse from.
     * @exception TransformException when XMLReader parsing fails
     */
    public void parse(XMLReader reader) throws TransformException {
        initParserInstance(reader);
        try {
            // The reader gets a null InputSource, so it must supply its own input.
            reader.parse((InputSource) null);
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Parse the given <code>InputSource</code>.
     *
     * @param ins InputSource to parse from.
     * @exception TransformException when InputSource parsing fails
     */
    public void parse(InputSource ins) throws TransformException {

        // xmlReader is null until initialize runs; calling this earlier fails with a
        // NullPointerException before the try block wraps errors.
        initParserInstance(xmlReader);
        try {
            xmlReader.parse(ins);
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Init the XMLParser
     *
     * @param xmlReader the reader to register this handler with
     */
    private void initParserInstance(XMLReader xmlReader) {
        // Registers this object for every handler role, so the same instance must not be parsing
        // two documents at once.
        xmlReader.setContentHandler(this);
        xmlReader.setEntityResolver(this);
        xmlReader.setErrorHandler(this);
        xmlReader.setDTDHandler(this);
        // The lexical handler, needed for comment events, is registered only when comments are
        // wanted; a reader that rejects it is logged and parsing continues without comments.
        if (handleComments) {
            try {
                xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY_ID, (Object)this);
            } catch (SAXException e) {
                log.error(e);
            }
        }
        setFeatureSecureProcessing(xmlReader);
    }

    /**
     * object could be InputSource/Node/XMLReader/InputStream/Reader.
     *
     * @param source the source to parse
     * @throws TransformException when the source type is not supported or parsing fails
     */
    public void parse(Object source) throws TransformException {
        // Dispatches on the runtime type in a fixed order; an InputStream or Reader ends up in
        // parse(InputSource) through its own overload.
        if (source instanceof InputSource) {
            parse((InputSource) source);
        } else if (source instanceof Node) {
            parse((Node) source);
        } else if (source instanceof XMLReader) {
            parse((XMLReader) source);
        } else if (source instanceof InputStream) {
            parse((InputStream) source);
        } else if (source instanceof Reader) {
            parse((Reader) source);
        } else {
            // Any other type, including null, is reported as a TransformException that wraps a
            // SAXException.
            SAXException saxException = new SAXException("Unexpected source object for parsing");
            throw new TransformException(saxException.getMessage(), saxException);
        }
    }

    /**
     * Returns the line feed.
     *
     * @return the lineFeed
     */
    public String getLineFeed() {
        return lineFeed;
    }

    /**
     * Sets the line feed.
     *
     * @param lineFeed the lineFeed to set
     */
    public void setLineFeed(String lineFeed) {
        this.lineFeed = lineFeed;
    }

    public void setFastInfoSet(boolean fastInfoSet) {
        this.fastInfoSet = fastInfoSet;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Sets the secure feature for the XML Reader
     * @param secureProcessing the secure feature to set
     */
    public void setSecureProcessing(boolean secureProcessing) {
        this.secureProcessing = secureProcessing;
    }

    private XMLReader createFastInfoSetParser(DataObjectSection specifiedRoot)
            throws FactoryConfigurationError {
        // The factory is loaded once and cached, so later parsers come from the same class loader
        // as the first root.
        if (fastInfoSetXMLParserFactory == null) {
            try {
                XMLFactory xmlFactory =
                        newFastInfoSetXMLFactory(specifiedRoot);
                if (xmlFactory == null) {
                    // A missing factory is forced into the catch block so it surfaces as the same
                    // FactoryConfigurationError as a loading failure.
                    throw new NullPointerException();
                }
                fastInfoSetXMLParserFactory = xmlFactory;
            } catch (Exception e) {
                throw new FactoryConfigurationError(e,
                        "Error creating Fast InfoSet parser");
            }
        }

        XMLReader xmlReaderObj = fastInfoSetXMLParserFactory.createXMLReader();
        setNamespaceAwareFeature(xmlReaderObj);
        return xmlReaderObj;
    }

    /**
     * set namespaceAwareFeature
     * @param xmlParser the parser to configure
     */
    private void setNamespaceAwareFeature(XMLReader xmlParser) {
        try {
            // If the parser rejects the namespaces feature, the failure is logged and the parser
            // is used with its default setting.
            xmlParser.setFeature(NAMESPACES_FEATURE_ID, namespaceAware);
        } catch (SAXException e) {
            log.warn(
                    "warning: Parser does not support feature (" +
                    NAMESPACES_FEATURE_ID + ")");
            log.error(e);
        }
    }

    /**
     * To initialize the handler.
     *
     * @exception TransformException when Initialization fails
     */
    public void initialize(DataObjectSection specifiedRoot, QName rootElementTag)
            throws TransformException {
        // The plain SAX parser is built once and reused by every later initialize, so namespace
        // awareness is fixed when it is first created.
        try {
            plainXMLParser = createXMLParser();
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
        xmlReader = plainXMLParser;

        // The Fast Infoset parser is created only when requested and is then cached; its
        // configuration errors are rethrown as a TransformException wrapping a SAXException.
        if (fastInfoSet) {
            if (fastInfoSetParser == null) {
                try {
                    fastInfoSetParser =
                            createFastInfoSetParser(specifiedRoot);
                } catch (Exception e) {
                    SAXException saxException =
                            new SAXException("Parser configuration exception", e);
                    throw new TransformException(saxException.getMessage(), saxException);
                }
            }
            xmlReader = fastInfoSetParser;
        }
        // Secure processing is applied here and again in initParserInstance, which also covers
        // DOM2SAX and caller-supplied readers.
        setFeatureSecureProcessing(xmlReader);
        elementValue = new FastStringBuffer(100);
        clearValue();

        specifiedRootObject = specifiedRoot;
        try {
            // A new table builder per initialize keeps state from an earlier document out of the
            // new one.
            dataObjectTableBuilder = new XMLDataObjectTableBuilder();
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
        this.rootElementTag = rootElementTag;
        // Per-document state is reset so the handler can be reused; the first element of the next
        // document is again treated as the root.
        if (recordStack != null) {
            recordStack.clear();
        }
        dataObject = null;
        currentRecord = null;
        dataObjSecRootElementTag = null;
        valueExpected = false;
        namespaceContext.clear();
        comments.clear();
    }

    /**
     * Checks the rootElement.
     *
     * @param qName as parameter.
     * @exception SAXException when rootElement is not matched
     */
    private void checkRootElement(QName qName) throws SAXException {
        // A null rootElementTag accepts any root; otherwise a mismatch is reported as
        // non-cascadable with both names in the message.
        if ((rootElementTag != null) && !rootElementTag.equals(qName)) {
            TransformException ex = new TransformException("Unexpected root element " + qName +
                    " expected " + rootElementTag);
            ex.setCascadable(false);
            onException(ex, null, null);
        }
    }

    /**
     * createXMLParser.
     *
     * @return XMLReader
     * @exception ParserConfigurationException
     * @exception SAXException
     */
    private XMLReader createXMLParser()
            throws ParserConfigurationException, SAXException {
        // Lazily builds the JAXP SAX parser only once, taking namespace awareness from the
        // namespaceAware field.
        if (plainXMLParser == null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(isNamespaceAware());
            plainXMLParser = factory.newSAXParser().getXMLReader();
        }
        return plainXMLParser;
    }

    /**
     * Returns true if the parser is namespace aware.
     *
     * @return boolean
     */
    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    private void setFeatureSecureProcessing(XMLReader xmlReader) {
        // When the reader does not recognise or support the feature, a warning is logged and
        // parsing goes on without it.
        if (secureProcessing) {
            try {
                xmlReader.setFeature(
                        XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
                log.warn(
                        "Error setting secure features for XML parser: '" +
                                XMLConstants.FEATURE_SECURE_PROCESSING + "'");
            }
        }
    }

    /**
     * clearValue.
     */
    private void clearValue() {
        // Truncates in place so the buffer keeps its capacity, which matters because the same
        // buffer is shared with the table builder.
        if (elementValue.length() > 0) {
            elementValue.setLength(0);
        }
    }

    /**
     * startDTD.
     *
     * @param name as name.
     * @param publicId is the publicID.
     * @param systemId is the systemID.
     * @exception SAXException
     */
    public void startDTD(String name, String publicId, String systemId)
            throws SAXException {
        // do nothing
    }

    /**
     * endDTD.
     *
     * @exception SAXException
     */
    public void endDTD() throws SAXException {
        // do nothing
    }

    /**
     * startEntity.
     *
     * @param name as name.
     * @exception SAXException
     */
    public void startEntity(String name) throws SAXException {
        // do nothing
    }

    /**
     * endEntity.
     *
     * @param name as name.
     * @exception SAXException
     */
    public void endEntity(String name) throws SAXException {
        // do nothing
    }

    /**
     * startCDATA.
     *
     * @exception SAXException
     */
    public void startCDATA() throws SAXException {
        // do nothing
    }

    /**
     * endCDATA.
     *
     * @exception SAXException
     */
    public void endCDATA() throws SAXException {
        // do nothing
    }

    /**
     * comment.
     *
     * @param ch comment characters as parameter.
     * @param start of character array.
     * @param length of character array.
     * @exception SAXException
     */
    public void comment(char[] ch, int start, int length)
            throws SAXException {
        // Comment text is kept only when handleComments is set, even if the lexical handler was
        // registered earlier.
        if (handleComments) {
            addComment(ch, start, length);
        }
    }

    /**
     * addComment.
     *
     * @param ch comment characters as parameter.
     * @param start of character array.
     * @param length of character array.
     */
    private void addComment(char[] ch, int start, int length) {
        // Each comment event becomes one string appended in arrival order; initialize clears the
        // list.
        String comment = new String(ch, start, length);
        comments.add(comment);
    }

    // QName

    /**
     * createQName.
     *
     * @param namespaceURI as parameter.
     * @param localName as parameter.
     * @param qName is the QName.
     */
    private QName createQName(String namespaceURI,
                              String localName,
                              String qName) {
        // Namespace-aware parsing keys elements by URI and local name; otherwise the raw qName is
        // the local part with no namespace, so prefixes matter.
        if (namespaceAware) {
            tempQName.set(namespaceURI, localName);
        } else {
            tempQName.set((String) null, qName);
        }
        return tempQName;
    }

    /**
     * checkAndClearValue checks if the ElementValue has values. if it has and ignore and include option
     * is not specified, onException throws the TransformException else clears elementValue and
     * readies the elementValue for new data.
     * @throws SAXException
     */
    private void checkAndClearValue() throws SAXException {
        // Non-whitespace text still buffered when a new element starts is stray mixed content; it
        // is reported with code SRT686 unless unrecognized fields are ignored or included. For
        // example, in a record like <a>x<b/></a>, the x is still buffered when b starts.
        if (hasValue() && !ignoreUnrecognizedFields && !includeUnrecognizedFields) {
            TransformException te = TransformException.createFormatted("SRT686");
            onException(te, null, null);
        }
        clearValue();
    }

    /**
     * startElement.
     *
     * @param uri is the namespace URI.
     * @param localName local name.
     * @param qName is the QName.
     * @param attributes is the XML attribute object.
     * @exception SAXException
     */
    public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes attributes) throws SAXException {

        // The first element is the document root: its name is recorded and no record or field
        // handling happens for it.
        if (dataObjSecRootElementTag == null) {
            dataObjSecRootElementTag = qName;

            checkAndClearValue();
            return;
        }
        // The first element below the root fixes the record type, which may be switched to a
        // derived type chosen by the element's local name.
        if (dataObject == null) {
            dataObject = checkTypeAndSwitchDataObject(specifiedRootObject.createElement(), localName);
            ignoreUnrecognizedFields = UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(dataObject,
                    unrecognizedFieldOption);
            includeUnrecognizedFields = UnrecognizedFieldOptionUtils.includeUnrecognizedFields(dataObject,
                    unrecognizedFieldOption);
        }
        checkAndClearValue();
        // A new record starts only when the element's local name matches the template and no
        // record is open; elements with the same name nested inside a record are treated as
        // fields.
        if (StringUtils.equals(dataObject.getXMLQName().getLocalPart(), localName) && instanceRecord == null) {
            // The record is a fresh element from the section, added to it right away and then used
            // to initialize the table builder with its own XML name.
            currentRecord = checkTypeAndSwitchDataObject(specifiedRootObject.createElement(), localName);
            recordStack = new ArrayStack();
            instanceRecord = currentRecord;
            specifiedRootObject.add(currentRecord);
            ignoreUnrecognizedFields = UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(dataObject,
                    unrecognizedFieldOption);
            includeUnrecognizedFields = UnrecognizedFieldOptionUtils.includeUnrecognizedFields(dataObject,
                    unrecognizedFieldOption);
            try {
                dataObjectTableBuilder.setSecureProcessing(secureProcessing);
                dataObjectTableBuilder.initialize(currentRecord, currentRecord.getXMLQName());
                dataObjectTableBuilder.setUnrecognizedFieldOption(unrecognizedFieldOption);
                dataObjectTableBuilder.setSpecifiedRootObject(currentRecord);
            } catch (ParserConfigurationException e) {
                // Only a ParserConfigurationException is caught and logged; the record then stays
                // in the section and parsing continues.
                log.error("Error Initializing DataObjectTableBuilder ", e);
            }
        }
        QName elementQName = createQName(uri, localName, qName);

        // Trace for root list, record rec and field a: rec pushes null because its name equals the
        // record's, a pushes its FieldMetaInfo, so the stack is [null, a] until a ends.
        if (currentRecord != null) {
            FieldMetaInfo fieldMetaInfo = getElementInfo(currentRecord, elementQName);
            if (fieldMetaInfo != null) {
                recordStack.push(fieldMetaInfo);
                updateCurrentRecordForSection(fieldMetaInfo);
            } else {
                recordStack.push(null);
            }
            dataObjectTableBuilder.startElement(uri, localName, qName, attributes);
        } else {
            // Elements outside any open record, such as a second kind of element below the root,
            // are reported as invalid.
            onException(new TransformException("Invalid element " + qName), null, null);
        }
    }

    private DataObject checkTypeAndSwitchDataObject(DataObject dataObject, String localName)
            throws SAXException {
        try {
            // The object is kept when derived types are off or when its XML local name already
            // matches the element; otherwise DataObjectUtils is asked for the subtype matching
            // that name.
            if (!allowDerivedTypes || StringUtils.equals(dataObject.getXMLQName().getLocalPart(), localName)) {
                return dataObject;
            }
            return DataObjectUtils.checkTypeAndGetObject(dataObject, localName, "xml");
        } catch (TransformException e) {
            // If the handler lets the error pass, parsing goes on with the original object.
            onException(e, null, null);
        }
        return dataObject;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // DataObject building
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns true if there is a value.
     *
     * @return boolean
     */
    private boolean hasValue() {
        // Whitespace-only text does not count as a value, so indentation between elements never
        // triggers the stray-text report.
        return (elementValue.length() > 0) && !isIgnorableWhitespace(elementValue);
    }

    /**
     * updateCurrentRecordForSection updates current record
     * @param fieldMetaInfo meta info of the element just started
     */
    private void updateCurrentRecordForSection(FieldMetaInfo fieldMetaInfo) {
        // Only section fields change the current record; for plain fields currentRecord stays the
        // same and the table builder stores the value.
        if ((fieldMetaInfo instanceof SectionMetaInfo)) {
            if (fieldMetaInfo.getDesignerType() == DesignerTypes.DATAOBJECT_TYPE) {
                // A nested DataObject field is entered directly by its field index.
                currentRecord = (DataObject) currentRecord.getField(fieldMetaInfo.getIndex());
            } else {
                DataObjectSection childSection = currentRecord.getSection(fieldMetaInfo.getIndex());
                // For a repeated section, a new element of the child section becomes the current
                // record for the nested fields.
                currentRecord = childSection.createElement();
            }
        }
    }

    /**
     * getElementInfo
     * @param currentRecord the record the element belongs to
     * @param qName the element name
     * @return the element's field meta info, or <code>null</code> if it is not a known element field
     * @throws SAXException
     */
    private FieldMetaInfo getElementInfo(DataObject currentRecord, QName qName) throws SAXException {
        // The lookup is skipped for the record element itself and when no record is open, which is
        // why those elements get a null stack entry.
        if ((!currentRecord.getXMLQName().equals(qName)) && (instanceRecord != null)) {
            DataObjectMetaInfo dataObjectMetaInfo = currentRecord.getMetaInfo();
            FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo.getFieldMetaInfoOrNull(qName);
            // An exact qualified match counts only when the field is mapped to an XML element, so
            // attribute-mapped fields with the same name are not taken.
            if (fieldMetaInfo != null && fieldMetaInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                return fieldMetaInfo;
            }
            // A match on the local name alone means the namespace differs; this is reported with
            // code SRT169A carrying the found and expected names.
            FieldMetaInfo similarFieldInfo = dataObjectMetaInfo.getFieldMetaInfoOrNull(qName.getLocalPart());
            if (similarFieldInfo != null && similarFieldInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                onException(
                        TransformException.createFormatted("SRT169A",
                                new Object[]{qName.toString(), similarFieldInfo.getXMLQName()}), currentRecord, null);
            } else if (!ignoreUnrecognizedFields && !includeUnrecognizedFields) {
                onException(TransformException.createFormatted("SRT169B",
                        qName.toString()), currentRecord, null);
            }
        }
        return null;
    }

    /**
     * onException.
     *
     * @param e exception as parameter.
     * @param obj Dataobject as parameter.
     * @param fieldInfo field information as parameters.
     * @exception SAXException
     */
    private void onException(TransformException e,
                             DataObject obj,
                             FieldMetaInfo fieldInfo) throws SAXException {
        // Field id and name are attached only when both the object and its field info are given.
        if ((obj != null) && (fieldInfo != null)) {
            int index = fieldInfo.getIndex();
            e.setFieldID(obj.getFieldID(index));
            String qName = obj.getQualifiedName(index);
            e.setFieldName(qName);
        }
        e.setErrorPhase("Input");
        e.setErrorType("Parsing");
        e.setCascadable(true);
        updateLocation(e);
        try {
            // A TransformException rethrown by the handler is wrapped in a SAXException so it can
            // leave the SAX callback; the parse methods then wrap it again as a
            // TransformException.
            exceptionHandler.onException(e);
        } catch (TransformException e1) {
            throw new SAXException(e1);
        }
    }

    /**
     * updateLocation.
     *
     * @param ex exception as parameter.
     */
    private void updateLocation(ExceptionObject ex) {
        if (locator != null) {
            // Location is added only when the parser supplied a Locator.
            int columnNumber = locator.getColumnNumber();
            int lineNumber = locator.getLineNumber();
            updateLocation(ex, lineNumber, columnNumber);
        }
    }

    /**
     * updateLocation.
     *
     * @param ex as parameter.
     * @param lineNumber of the record.
     * @param columnNumber of the record.
     */
    private void updateLocation(ExceptionObject ex,
                                int lineNumber,
                                int columnNumber) {
        ex.setContextProperty("line", Integer.toString(lineNumber));
        // A column number of -1 means the parser does not know the column, so only the line is
        // recorded.
        if (columnNumber != -1) {
            ex.setContextProperty("column", Integer.toString(columnNumber));
        }
    }

    // DocumentHandler methods

    /**
     * setDocumentLocator.
     *
     * @param locator parameter.
     */
    public void setDocumentLocator(Locator locator) {
        // Kept so later errors can report the parser's current line and column.
        this.locator = locator;
    }

    /**
     * isIgnorableWhitespace.
     *
     * @param ch is the character array.
     * @param start position.
     * @param length of the character array.
     * @return boolean
     */
    private boolean isIgnorableWhitespace(char[] ch, int start, int length) {
        return WhiteSpaceProcessor.isWhiteSpace(ch, start, length);
    }

    /**
     * isIgnorableWhitespace.
     *
     * @param buffer the buffer to check
     */
    private boolean isIgnorableWhitespace(FastStringBuffer buffer) {
        return WhiteSpaceProcessor.isWhiteSpace(buffer);
    }

    /**
     * characters.
     *
     * @param ch is the character array.
     * @param start position.
     * @param length of the character array.
     * @throws SAXException
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // valueExpected is false unless set elsewhere, so by default text chunks made only of
        // whitespace are dropped and other chunks are appended whole, including their own
        // whitespace.
        if (valueExpected) {
            elementValue.append(ch, start, length);
        } else {
            if (!isIgnorableWhitespace(ch, start, length)) {
                elementValue.append(ch, start, length);
            }
        }
    }

    /**
     * endElement.
     *
     * @param uri is the namespace URI.
     * @param localName local name.
     * @param qName is the QName.
     * @exception SAXException
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Every end event inside a record pops exactly one entry, matching the push in
        // startElement, which keeps the stack depth equal to the element nesting.
        if ((recordStack != null) && (recordStack.size() > 0)) {
            FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) recordStack.pop();
            if (fieldMetaInfo != null) {
                // Ending a section field climbs currentRecord back to its parent before the end
                // event is forwarded.
                if (fieldMetaInfo instanceof SectionMetaInfo) {
                    currentRecord = getParentObject(currentRecord);
                }
                dataObjectTableBuilder.setElementValue(elementValue);
                dataObjectTableBuilder.endElement(uri, localName, qName);
            } else if (includeUnrecognizedFields ){
                dataObjectTableBuilder.setElementValue(elementValue);
                dataObjectTableBuilder.endElement(uri, localName, qName);
            }
        }
        // An empty stack means the record element has just closed: record state is dropped so the
        // next matching element starts a new record.
        if ((recordStack != null) && (recordStack.size() == 0)) {
            instanceRecord = null;
            recordStack = null;
            // With derived types each record may have its own type, so the template is cleared and
            // the next record's name chooses it again.
            if (allowDerivedTypes) {
                dataObject = null;
            }
            currentRecord = null;
        }
    }

    /**
     * getParentObject
     * @param record the record whose parent is looked up
     * @return the parent record, or <code>null</code> for the instance record itself
     */
    private DataObject getParentObject(DataObject record) {
        // A record inside a section goes back to the section's owner; a nested object without a
        // section goes back to the top-level record, and the top-level record itself has no
        // parent.
        DataObjectSection parentSection = record.getParentSection();
        DataObject parent;
        if (parentSection != null) {
            parent =  parentSection.getParent();
        } else if (record != instanceRecord) {
            parent = instanceRecord;
        } else {
            parent = null;
        }
        return parent;
    }

    /**
     * Must be set before parsing starts, since the first record element uses it to choose its
     * type.
     */
    void setAllowDerivedTypes(boolean allowDerivedTypes) {
        this.allowDerivedTypes = allowDerivedTypes;
    }

    /**
     * @param unrecognizedFieldOption the unrecognizedFieldOption to set
     */
    public void setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption) {
        this.unrecognizedFieldOption = unrecognizedFieldOption;
    }
}
