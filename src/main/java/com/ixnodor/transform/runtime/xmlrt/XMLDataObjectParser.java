/*
 * Builds DataObject trees from a stream of XML start, end, text and comment events, guided by the
 * XML metadata attached to each object type, and collects every error and warning raised along the
 * way. Open elements form a chain of ElementState entries: each start pushes one and each end pops
 * one. A start event is matched, in order, as a field of the current object, a child section, a
 * wildcard (handed to an AnyHandler) or a new top-level object from the ObjectCreator. End events
 * set field and value text, validate the finished object, and pass each completed top-level object
 * to the creator with the errors raised since it was created. init must run before each document's
 * events; the SectionWatcher, if set, is told when each section starts and ends.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.CompletionException;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.FieldValueException;
import com.ixnodor.transform.runtime.LocationInfo;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.WhiteSpaceProcessor;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.NamespaceContext;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XMLEventListener implementation that populates objects based on the
 * events received.
 */
public class XMLDataObjectParser implements XMLEventListener, ErrorHandler {

    /**
     * Top of the open-element chain, linked through getPrevious. It is null before the first
     * element of a document.
     */
    private ElementState currentState;

    /**
     * Every error and warning of the current parse, in the order raised. The list is shared with
     * SectionWatcher callbacks and returned by getErrors. add logs an error with a stack trace
     * when given null, but still stores the null.
     */
    List errorList = new ArrayList() {
        @Override
        public boolean add(Object o) {
            if(o == null){
                Exception exception = new Exception("Adding null");
                LogFactory.getRuntimeLog("xml").error(exception.getMessage(), exception);
            }
            return super.add(o);
        }
    };

    /**
     * Nil flag taken from the nil attribute of the latest field or object start. It is reset to
     * false before that element's attributes are read and checked when the element ends.
     */
    private boolean nilled;
    private ObjectCreator objectCreator;
    private Locator locator;
    private QName bodyTag;
    private QName rootElement;
    private boolean isRootElementExpected;
    private DocumentContext cxt;
    /**
     * Non-null while inside ANY wildcard content. Start and end events go to it until
     * endAnyElement returns false.
     */
    AnyHandler anyHandler;
    /**
     * One mutable QName reused by both createQName overloads. The value they return is overwritten
     * by the next call, so callers must compare or copy it before building another.
     */
    private QName tempAttribQName = new QName("", "");
    boolean namespaceAware;
    /**
     * Size of errorList when the latest top-level object was created. objectCompleted uses it to
     * cut out that object's errors.
     */
    private int lastExceptionCount;
    /**
     * Attribute names, filled in the static block, that are skipped without an
     * unrecognized-attribute warning.
     */
    private static Set ignorableAttribs = new HashSet();
    /**
     * Comment text buffered by onComment until the next element start or end attaches it to an
     * object.
     */
    private List comments = new ArrayList();
    private boolean handleComments;
    private String lineFeed;
    private boolean ignoreUnrecognizedTopLevelElement;
    private boolean recordLocationInfo;
    SectionWatcher sectionWatcher;
    private boolean xmlAnyMixedContent;

    /**
     * The objectCreator decides which elements start top-level objects, and it receives each
     * completed one.
     */
    public XMLDataObjectParser(ObjectCreator objectCreator) {
        this.objectCreator = objectCreator;
    }

    public boolean isHandleComments() {
        return handleComments;
    }

    /**
     * init overwrites this with the DocumentContext value, so a value set here lasts only until
     * the next init.
     */
    public void setHandleComments(boolean handleComments) {
        this.handleComments = handleComments;
    }

    public String getLineFeed() {
        return lineFeed;
    }

    /**
     * Like handleComments, init replaces this from the DocumentContext. A null value leaves line
     * breaks as parsed.
     */
    public void setLineFeed(String lineFeed) {
        this.lineFeed = lineFeed;
    }

    public boolean isIgnoreUnrecognizedTopLevelElement() {
        return ignoreUnrecognizedTopLevelElement;
    }

    /**
     * Unlike the options read in init, this flag keeps its value across documents.
     */
    public void setIgnoreUnrecognizedTopLevelElement(boolean ignoreUnrecognizedTopLevelElement) {
        this.ignoreUnrecognizedTopLevelElement = ignoreUnrecognizedTopLevelElement;
    }

    public SectionWatcher getSectionWatcher() {
        return sectionWatcher;
    }

    /**
     * Sets the given <tt>sectionWatcher</tt> as the XMLSectionWatcher to be used
     * when an element is completed being parsed.
     *
     * @param xmlSectionWatcher The sectionWatcher to set.
     */
    public void setSectionWatcher(SectionWatcher xmlSectionWatcher) {
        this.sectionWatcher = xmlSectionWatcher;
    }

    /**
     * Records the error count before asking the creator, so errors raised from here until
     * objectCompleted are credited to this object. The result is null when qName does not start a
     * top-level object.
     */
    private DataObject createObject(QName qName) {
        lastExceptionCount = errorList.size();
        return objectCreator.createObject(qName);
    }

    /**
     * Example: 3 errors existed at creation and 5 exist now, so subList(3,5) yields the last two.
     * They are copied into a new list, so later additions to errorList do not change what the
     * creator got. With no new errors, the shared empty list is passed.
     */
    private void objectCompleted(DataObject currentObj) {
        int endExceptionCount = errorList.size();
        List objectErrors = Collections.EMPTY_LIST;
        if (endExceptionCount > lastExceptionCount) {
            objectErrors = errorList.subList(lastExceptionCount, endExceptionCount);
            objectErrors = new ArrayList(objectErrors);
        }
        objectCreator.objectCompleted(currentObj, objectErrors);
    }

    private boolean isKeyTag(QName qName) {
        return objectCreator.isMatchingElement(qName);
    }

    @Override
    public void init(DocumentContext cxt) {
        // Must run before each document's events. It resets all per-document state and rereads the
        // options from the context. rootElement, bodyTag, ignoreUnrecognizedTopLevelElement and
        // the watcher itself are kept.
        this.cxt = cxt;
        objectCreator.init();
        // The next start event is checked against rootElement as the document root.
        isRootElementExpected = true;
        currentState = null;
        nilled = false;
        errorList.clear();
        namespaceAware = cxt.isNamespaceAware();
        handleComments = cxt.isHandleComments();
        xmlAnyMixedContent = cxt.isXMLAnyMixedContent();
        lineFeed = cxt.getLineFeed();
        recordLocationInfo = cxt.isLocationInfo();
        lastExceptionCount = 0;
        anyHandler = null;
        comments.clear();
        if (sectionWatcher != null) {
            sectionWatcher.clear();
        }
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    @Override
    public void endDocument() {
    }

    /**
     * Kept across init. A null value accepts any root element.
     */
    public void setRootElementExpected(QName rootElementExpected) {
        this.rootElement = rootElementExpected;
    }

    @Override
    public void onError(SAXParseException e) {
        // Parser-level errors become XML101 exception objects tied to no object. Their location
        // therefore comes from the current locator.
        ExceptionObject ex =
            XMLResource.createExceptionDataObject("XML101",
                new Object[]{e.getMessage()});
        onError(ex, null, null);
    }

    @Override
    public void onComment(String comment) {
        if (handleComments) {
            comments.add(comment);
        }
    }

    /**
     * With a field, buffered comments are stored under that field's index; otherwise they go on
     * the object itself. The buffer is cleared afterwards so each comment attaches once. With
     * handleComments false the buffer is never filled.
     */
    private void addCommentsTo(DataObject currentRecord, XMLNodeMetaInfo fieldInfo) {
        if (handleComments) {
            if (comments.size() > 0) {
                LocationInfo locationInfo = currentRecord.getLocationInfo();
                for (int i = 0; i < comments.size(); i++) {
                    String comment = (String) comments.get(i);
                    if (fieldInfo != null) {
                        locationInfo.addComment(fieldInfo.getIndex(), comment);
                    } else {
                        locationInfo.addComment(comment);
                    }
                }
            }
            comments.clear();
        }
    }

    /**
     * Start and end are both set to the current parser position. updateLocationInfoEnd later moves
     * the end, so an element whose end is never reached still has a one-point span. This relies on
     * setDocumentLocator having supplied a locator.
     */
    private void updateLocationInfoStart(DataObject currentRecord, XMLNodeMetaInfo fieldInfo) {

        if (recordLocationInfo) {
            LocationInfo locationInfo = currentRecord.getLocationInfo();
            if (fieldInfo != null) {
                LocatorImpl startLocation = new LocatorImpl(locator.getLineNumber(), locator.getColumnNumber());
                startLocation.setEndLine(locator.getLineNumber());
                startLocation.setEndColumn(locator.getColumnNumber());
                locationInfo.setFieldLocation(fieldInfo.getIndex(), startLocation);

            } else {

                LocatorImpl startLocation = new LocatorImpl(locator.getLineNumber(), locator.getColumnNumber());
                startLocation.setEndLine(locator.getLineNumber());
                startLocation.setEndColumn(locator.getColumnNumber());
                locationInfo.setLocation(startLocation);
                
            }

        }
    }

    /**
     * Reuses the locator stored at the element's start, or begins one at the current position if
     * none was stored. The end comes from textLocation when the element had non-empty text;
     * otherwise it is the parser's position at the end event. Example: <a>hi</a> ends where the
     * text "hi" ends.
     */
    private void updateLocationInfoEnd(DataObject currentRecord, XMLNodeMetaInfo fieldInfo, String val,
        com.ixnodor.transform.runtime.Locator textLocation) {
        if (recordLocationInfo) {
            LocationInfo fieldLocationInfo = currentRecord.getLocationInfo();
            if (fieldInfo != null) {
                LocatorImpl startLocation = (LocatorImpl) fieldLocationInfo.getFieldLocation(fieldInfo.getIndex());
                if (startLocation == null) {
                    startLocation = new LocatorImpl(locator.getLineNumber(), locator.getColumnNumber());

                }
                if (!StringUtils.isEmpty(val) && textLocation != null) {
                    startLocation.setEndLine(textLocation.getEndLine());
                    startLocation.setEndColumn(textLocation.getEndColumn());
                } else {
                    startLocation.setEndLine(locator.getLineNumber());
                    startLocation.setEndColumn(locator.getColumnNumber());
                }
                fieldLocationInfo.setFieldLocation(fieldInfo.getIndex(), startLocation);
            } else {
                LocatorImpl startLocation = (LocatorImpl) fieldLocationInfo.getLocation();
                if (startLocation == null) {
                    startLocation = new LocatorImpl(locator.getLineNumber(), locator.getColumnNumber());
                }
                if (!StringUtils.isEmpty(val) && textLocation != null) {
                    startLocation.setEndLine(textLocation.getEndLine());
                    startLocation.setEndColumn(textLocation.getEndColumn());
                } else {
                    startLocation.setEndLine(locator.getLineNumber());
                    startLocation.setEndColumn(locator.getColumnNumber());
                }
                fieldLocationInfo.setLocation(startLocation);
            }

        }
    }

    /**
     * Returns the live list, not a copy, and init clears it.
     */
    public List getErrors() {
        return errorList;
    }

    /**
     * Returns whether the text content of this element should be collected. value is text seen
     * before this start tag, so it belongs to the enclosing element, not to qName.
     */
    @Override
    public boolean startElement(QName qName, String value, Attributes attributes)
        throws SAXException {

        // Inside wildcard content every start goes to the any handler, and text is always wanted.
        if (anyHandler != null) {
            anyHandler.startAnyElement(qName, value, attributes);
            return true;
        }

        boolean valueExpected = false;
        boolean isThisRootElement = false;
        // Only a document's first element is checked. checkRootElement throws on a mismatch, which
        // stops the parse.
        if (isRootElementExpected) {
            checkRootElement(qName);
            isRootElementExpected = false;
            isThisRootElement = true;
        }

        // Mixed content: text before a child tag goes into the enclosing object's value field, or
        // produces an illegal-character-data warning.
        if (value.length() > 0) {
            updateSectionValue(qName, currentState, value);
        }
        boolean section = false;
        boolean field = false;
        DataObject elementObj = null;
        XMLNodeMetaInfo nodeFieldInfo = null;

        // With an element open, qName is looked up among the fields of the current object. The
        // lookup also records an unrecognized or unexpected warning when the strict match fails.
        if (currentState != null) {
            nodeFieldInfo = getNextElementFieldInfo(qName);
            if (nodeFieldInfo == null) {
                elementObj = null;
            } else if (nodeFieldInfo instanceof XMLSectionMetaInfo) {
                XMLSectionMetaInfo sectionInfo = (XMLSectionMetaInfo) nodeFieldInfo;
                // An ANY section hands all its content to a new AnyHandlerImpl and returns without
                // pushing a state. endElement then clears anyHandler without popping, which keeps
                // pushes and pops paired.
                if (sectionInfo.getXMLFieldType() == XMLFieldType.ANY) {
                    DataObjectSection anySection = currentState.
                        getCurrentObject().getSection(sectionInfo.getIndex());
                    AnyHandlerImpl anyHandlerImpl = new AnyHandlerImpl(anySection,
                        qName, attributes);
                    anyHandlerImpl.setMixedContent(xmlAnyMixedContent);
                    anyHandler = anyHandlerImpl;
                    return true;
                }
                // A child section gets a new element object, appended in document order before its
                // attributes are read.
                DataObjectSection childSection = currentState.
                    getCurrentObject().getSection(sectionInfo.getIndex());

                elementObj = childSection.createElement();
                childSection.addElement(elementObj);
                section = true;
            } else {
                // match found its one valid field in the current element's structure
                valueExpected = true;
                field = true;
            }
        }

        // Nothing matched inside the current object, or no element is open. In that case the
        // creator is asked whether qName starts a new top-level object.
        if (!((currentState != null) && (field || section))) {
            // element didn't match any field in the current element's structure
            // check if it matches a key tag
            elementObj = createObject(qName);
            if (elementObj != null) {
                section = true;
            } else {
                // no object or field matches qName, 
                // its a top level unrecognized element so add warning
                if (!isThisRootElement && !isBodyTag(qName) && (currentState == null ||
                    currentState.getDataObject() == null)) {
                    addUnrecognizedTopLevelElementWarning(qName);
                }
            }
        }

        // A field element pushes a state that shares the current object, so its end event can set
        // the field on that object.
        if (field) {
            currentState =
                currentState.createNext(currentState.getCurrentObject(), nodeFieldInfo);
            addCommentsTo(currentState.getCurrentObject(), nodeFieldInfo);
            if (recordLocationInfo) {
                updateLocationInfoStart(currentState.getCurrentObject(), nodeFieldInfo);
            }
            // Attributes of a field element are only checked for nil and unknown names. They never
            // populate fields.
            checkFieldAttributes((XMLFieldMetaInfo)nodeFieldInfo, qName, attributes);
        } else {
            // A state is pushed even when elementObj is null, so every start has a matching pop in
            // endElement.
            createElementState(qName, elementObj, nodeFieldInfo);
            if (elementObj != null) {
                populateAttributes(elementObj, qName, attributes);

                DataObject currentObject = currentState.getCurrentObject();
                XMLDataObjectMetaInfo secMetaInfo =
                    (XMLDataObjectMetaInfo) currentObject.
                    getMetaInfo();
                // substituteType may replace the state just pushed. In that branch valueExpected
                // stays false.
                if (secMetaInfo.isTypeSubsitutable()) {
                    substituteType(attributes, qName, secMetaInfo);
                } else {
                    valueExpected = secMetaInfo.isValueExpected();
                }
                addCommentsTo(elementObj, null);
                if (recordLocationInfo){
                    updateLocationInfoStart(elementObj, null);
                }
                if (sectionWatcher != null) {
                    sectionWatcher.onSectionStart(secMetaInfo.getName(),
                        qName, currentObject, errorList);
                }
            }

        }

        return valueExpected;
    }

    /**
     * Always false until setBodyTag has supplied a name.
     */
    private boolean isBodyTag(QName qName) {
        if (bodyTag != null && bodyTag.equals(qName)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the type attribute and resolves it to a QName, then stores it in the object's type
     * attribute field. It then replaces the state pushed for the element with one for the
     * substitute section of that name.
     */
    private void substituteType(Attributes attributes, QName qName,
        XMLDataObjectMetaInfo dataMetaInfo) throws SAXException {
        String namespaceURI = XMLConstants.TYPE_ATTRIB.getNamespaceURI();
        String localPart = XMLConstants.TYPE_ATTRIB.getLocalPart();
        String typeValue = attributes.getValue(namespaceURI, localPart);
        // The call loads the type attribute's name into tempAttribQName, which the lookup below
        // reads.
        createQName(namespaceURI, localPart, localPart);
        XMLFieldMetaInfo attrFieldInfo =
            dataMetaInfo.getAttributeFieldInfo(tempAttribQName);
        try {
            QName resolvedName = null;
            // With no or empty type text, the attribute's default is parsed with QName.valueOf.
            // With no default either, XML116 is recorded and the element keeps its original state.
            if (StringUtils.isEmpty(typeValue)) {
                if (attrFieldInfo.getDefaultValue() == null) {
                    ExceptionObject ex =
                        XMLResource.createExceptionDataObject(
                        "XML116",
                        new Object[]{XMLConstants.TYPE_ATTRIB});
                    onError(ex, currentState.getCurrentObject(),
                        attrFieldInfo);
                    return;
                }
                resolvedName = QName.valueOf((String) attrFieldInfo.
                    getDefaultValue());
            } else {
                // A prefixed value is resolved through the namespace context in scope. A parse
                // failure is a TransformException, caught at the end of this method.
                resolvedName = resolveQName(typeValue);
            }

            if (attrFieldInfo != null) {
                try {
                    // The stored value is the resolved name in string form; the raw attribute text
                    // is passed as well.
                    attrFieldInfo.setField(currentState.getCurrentObject(),
                        resolvedName.toString(),
                        typeValue, this);
                } catch (TransformException e) {
                    onError(e, currentState.getCurrentObject(), attrFieldInfo);
                }
            }

            // The substitute is looked up by resolved name among the element fields of the
            // original type's metadata.
            XMLNodeMetaInfo substitute =
                dataMetaInfo.
                getElementFieldInfo(resolvedName);

            if (substitute instanceof XMLSectionMetaInfo) {
                XMLSectionMetaInfo xmlSubstituteSectionMetaInfo =
                    (XMLSectionMetaInfo) substitute;

                // The substitute object is created in that section of the object made for the
                // original element, and the element's attributes are applied to it.
                DataObjectSection childSection = 
                    currentState.getCurrentObject().
                    getSection(xmlSubstituteSectionMetaInfo.getIndex());
                DataObject elementObj = childSection.createElement();
                childSection.addElement(elementObj);
                populateAttributes(elementObj, qName, attributes);
                // discard the state created for the original type
                currentState = currentState.getPrevious();
                // The state for the original element was popped first, so endElement's single pop
                // removes this replacement and leaves the chain aligned.
                createElementState(qName, elementObj,
                    xmlSubstituteSectionMetaInfo);
            } else {
                // no matching substitute type; report the elements that could appear here
                expectedElements = new ArrayList();
                int fieldCount = dataMetaInfo.getFieldCount();
                for (int i = 0; i < fieldCount; i++) {
                    XMLNodeMetaInfo info =
                        (XMLNodeMetaInfo) dataMetaInfo.getFieldMetaInfo(i);
                    if (info.getXMLFieldType() == XMLFieldType.ELEMENT ||
                        info.getXMLFieldType() == XMLFieldType.GROUP ||
                        info.getXMLFieldType() == XMLFieldType.ANY) {
                        expectedElements.add(info.getQName());
                    }
                }
                String expected = getExpectedNamesStr(expectedElements);
                XMLParseException e =
                    new XMLParseException("Unrecognized type " + resolvedName + "." + expected);
                onError(e, null, null);
            }
        } catch (TransformException e) {
            onError(e, currentState.getCurrentObject(), null);
        }
    }

    /**
     * val is the text delivered with this end event, and textLocation is its span when known.
     */
    @Override
    public void endElement(QName qName, String val, com.ixnodor.transform.runtime.Locator textLocation)
        throws SAXException {
        if (anyHandler != null) {

            // endAnyElement returns false when the wildcard element itself closes. That ends
            // wildcard mode; ends of nested elements keep it.
            if (!anyHandler.endAnyElement(qName, val)) {
                anyHandler = null;
            }
            return;
        }
        // The state is always popped, even for an unrecognized element with no object, mirroring
        // the unconditional push in startElement.
        ElementState elementState = currentState;
        if (elementState.getCurrentObject() != null) {
            XMLNodeMetaInfo nodeFieldInfo =
                elementState.getCurrentElementFieldInfo();
            // Field states and section states are told apart by their metadata type. Comments and
            // the end location are recorded before the value is set, so errors from setting it can
            // use the field location.
            if (nodeFieldInfo instanceof XMLFieldMetaInfo) {
                addCommentsTo(elementState.getCurrentObject(), nodeFieldInfo);
                if (recordLocationInfo) {
                    updateLocationInfoEnd(elementState.getCurrentObject(), nodeFieldInfo, val, textLocation);
                }
                finishFieldElement(qName, elementState, nodeFieldInfo, val);
            } else {
                addCommentsTo(elementState.getCurrentObject(), null);
                if (recordLocationInfo) {
                    updateLocationInfoEnd(elementState.getCurrentObject(), null, val, textLocation);
                }                
                finishSectionElement(qName, elementState, val);
            }
        }
        currentState = currentState.getPrevious();
    }

    /**
     * A field that already holds a value means the element repeated. XML107 is recorded, and the
     * first value is kept.
     */
    private void finishFieldElement(QName qName, ElementState elementState,
        XMLNodeMetaInfo nodeFieldInfo, String val) {
        XMLFieldMetaInfo fieldInfo = (XMLFieldMetaInfo) nodeFieldInfo;
        DataObject currentObj = elementState.getCurrentObject();
        try {
            if (!currentObj.isNull(nodeFieldInfo.getIndex())) {
                unexpectedRepeatingField(currentObj, fieldInfo);
            } else {
                // QName-typed text is resolved now, while the element's namespace declarations are
                // still in scope.
                if (fieldInfo.getXMLType() == XMLType.QName) {
                    val = resolveQName(val).toString();
                }
                // A nilled field is left unset. Any text it carries is reported with warning
                // XML121.
                if (nilled) {
                    if (val != null && val.length() > 0) {
                        addNilledFieldWithValueWarning(qName, currentObj,
                            fieldInfo);
                    }
                } else {
                    setElementFieldValue(currentObj, fieldInfo, val);
                }
            }
        } catch (TransformException e) {
            onError(e, currentObj, nodeFieldInfo);
        }
    }

    /**
     * Empty or null text on a field with a default stores the default, with its toString as the
     * raw text. Example: default 5 and text "" give field 5 and raw "5". Any other text has its
     * line feeds converted, then is parsed from the string.
     */
    private void setElementFieldValue(DataObject currentObj,
        XMLFieldMetaInfo fieldInfo, String val) throws TransformException {
        if ((val == null || val.length() == 0) &&
            fieldInfo.getDefaultValue() != null) {
            Object defValue = fieldInfo.getDefaultValue();
            fieldInfo.setField(currentObj, defValue, defValue.toString(), this);
        } else {
            val = fixValue(val);
            fieldInfo.setFieldAsString(currentObj, val, this);
        }
    }

    private String fixValue(String val) {
        return fixValue(val, lineFeed);
    }

    /**
     * Replaces each "\n" with lineFeed, and returns val unchanged when lineFeed is null. Example:
     * lineFeed "\r\n" turns "a\nb" into "a\r\nb".
     */
    public static String fixValue(String val, String lineFeed) {
        if (lineFeed != null) {
            val = StringUtils.replace(val, "\n", lineFeed);
        }
        return val;
    }

    /**
     * Scratch list shared by finishSectionElement and substituteType.
     */
    List expectedElements = new ArrayList();

    static {
        // These names never cause unrecognized-attribute warnings, whether on field elements or on
        // object elements.
        ignorableAttribs.add(XMLConstants.NO_NAMESPACE_LOCATION_ATTRIB);
        ignorableAttribs.add(XMLConstants.NAMESPACE_LOCATION_ATTRIB);
        ignorableAttribs.add(XMLConstants.TYPE_ATTRIB);
        ignorableAttribs.add(XMLConstants.EMTPY_ATTRIB);
        ignorableAttribs.add(XMLConstants.XML_SPACE_ATTRIB);
    }

    /**
     * Finishes the object of a section or top-level element: value text, constraint checks and
     * defaults. It then hands the object to the creator or watcher.
     */
    private void finishSectionElement(QName qName, ElementState elementState, String val) {
        if (!elementState.finish(expectedElements)) {
            expectedElements.clear();
            addMissingMandatoryElements(expectedElements, elementState);
        }
        DataObject currentObj = elementState.getRootObject();
        XMLDataObjectMetaInfo secMetaInfo =
            (XMLDataObjectMetaInfo) currentObj.
            getMetaInfo();
        XMLFieldMetaInfo pcMetaInfo =
            secMetaInfo.getValueFieldMetaInfo();
        try {
            // A nilled object sets its value field to null and warns if text came with it. An
            // empty field is set through the default rule; otherwise the text is appended to what
            // updateSectionValue stored. Example: earlier "ab" plus end text "cd" gives "abcd".
            if (pcMetaInfo != null) {
                if (nilled) {
                    pcMetaInfo.setFieldAsString(currentObj, null, this);
                    if (val != null && val.length() > 0) {
                        addNilledFieldWithValueWarning(qName, currentObj,
                            pcMetaInfo);
                    }
                } else {
                    if (currentObj.isNull(pcMetaInfo.getIndex())) {
                        setElementFieldValue(currentObj, pcMetaInfo, val);
                    } else {
                        // append to the value already set
                        val = fixValue(val);
                        pcMetaInfo.setFieldAsString(currentObj, (currentObj.getField(pcMetaInfo.getIndex()) + val), this);
                    }
                }
            } else {
                // Without a value field, non-whitespace text is a warning, while whitespace
                // between child elements is ignored.
                if (val.length() > 0 && !WhiteSpaceProcessor.isWhiteSpace(val)) {
                    addElementWithIllegalCharacterDataWarning(qName,
                        secMetaInfo.hasElements(), currentObj, null);
                }
            }
            // Constraints and defaults run only after all children and text are in, so they see
            // the whole object. Failures are recorded without an object.
            secMetaInfo.validateElementConstraints(currentObj, true, this);
            secMetaInfo.applyDefaultValues(currentObj, this);
        } catch (TransformException e) {
            onError(e, null, null);
        }
        // Only objects outside any parent section, which are the ones from createObject, go to the
        // creator. Nested objects reach it through their parent.
        if (currentObj.getParentSection() == null) {
            objectCompleted(currentObj);
        }
        if (sectionWatcher != null) {
            try {
                // A false answer from the watcher stops the parse with a wrapped
                // CompletionException. A TransformException from the watcher is wrapped and
                // rethrown the same way.
                if (!sectionWatcher.onSectionEnd(secMetaInfo.getName(), qName,
                    currentObj, errorList)) {
                    throw new SAXWrapperException(new CompletionException());
                }
            } catch (TransformException e) {
                throw new SAXWrapperException(e);
            }
        }
    }

    /**
     * Applies the value-field rules of finishSectionElement to text that arrives before a child
     * start tag. Unlike there, an empty field takes the text directly, with no default check. With
     * no open element or object the text is dropped.
     */
    private void updateSectionValue(QName qName, ElementState elementState, String val) {
        if (elementState == null) {
            return;
        }
        DataObject currentObj = elementState.getRootObject();
        if (currentObj == null) {
            return;
        }
        XMLDataObjectMetaInfo dataMetaInfo =
            (XMLDataObjectMetaInfo) currentObj.
            getMetaInfo();
        XMLFieldMetaInfo pcMetaInfo =
            dataMetaInfo.getValueFieldMetaInfo();
        try {
            if (pcMetaInfo != null) {
                if (nilled) {
                    if (val != null && val.length() > 0) {
                        addNilledFieldWithValueWarning(qName, currentObj,
                            pcMetaInfo);
                    }
                } else {
                    if (currentObj.isNull(pcMetaInfo.getIndex())) {
                        val = fixValue(val);
                        pcMetaInfo.setFieldAsString(currentObj, val, this);
                    } else {
                        // append to the value already set
                        val = fixValue(val);
                        pcMetaInfo.setFieldAsString(currentObj, (currentObj.getField(pcMetaInfo.getIndex()) + val), this);
                    }
                }
            } else {
                if (val.length() > 0 && !WhiteSpaceProcessor.isWhiteSpace(val)) {
                    addElementWithIllegalCharacterDataWarning(getCurrentElementName(),
                        dataMetaInfo.hasElements(), currentObj, null);
                }
            }
        } catch (TransformException e) {
            // The failure is credited to the current element's field.
            onError(e, currentObj, elementState.getCurrentElementFieldInfo());
        }
    }

    /**
     * True inside wildcard content, or when the current element's metadata says it carries text.
     */
    @Override
    public boolean isValueExpected() {

        if (anyHandler != null) {
            return true;
        }

        if (currentState != null) {
            XMLNodeMetaInfo nodeFieldInfo =
                currentState.getCurrentElementFieldInfo();

            if (nodeFieldInfo != null && nodeFieldInfo.isValueExpected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws TransformException when the text cannot be parsed as a QName against the in-scope
     * namespaces.
     */
    private QName resolveQName(String qName) throws TransformException {
        return XMLConverter.theInstance.parseQName(qName, getNamespaceContext());
    }

    /**
     * Reads from the DocumentContext set by init, so it must not be called before init.
     */
    public NamespaceContext getNamespaceContext() {
        return cxt.getNamespaceContext();
    }

    /**
     * The strict match comes first. If it fails and qName does not start its own object, warning
     * XML125 is built and two looser lookups are tried. If one of them matches, the element is
     * still handled as that field, but the message says "Unexpected" instead of "Unrecognized".
     * The warning is placed at the current parser position.
     */
    private XMLNodeMetaInfo getNextElementFieldInfo(QName qName) {
        XMLNodeMetaInfo nodeMetaInfo =
            currentState.getNextElementFieldInfo(qName);
        if (nodeMetaInfo == null && !isKeyTag(qName)) {
            ExceptionObject err = createUnrecognizedElementWarning(qName);
            // err is null when no object is open. The top-level warning in startElement covers
            // that case, so the looser lookups are skipped.
            if (err != null) {
                nodeMetaInfo =
                    currentState.matchNextElementFieldInfo(qName);
                if (nodeMetaInfo == null) {
                    nodeMetaInfo = currentState.matchElementFieldInfo(qName);
                }
                if (nodeMetaInfo != null) {
                    err.setMessage(StringUtils.
                        replace(err.getMessage(), "Unrecognized", "Unexpected"));
                }
                DataObject currentObject = currentState.getCurrentObject();
                onError(err, currentObject, null, true);
            }
        }
        return nodeMetaInfo;
    }

    private void createElementState(QName qName, DataObject elementObj,
        XMLNodeMetaInfo nodeFieldInfo) {
        // Later states chain onto the current one. The first state of a document also records the
        // root element's QName.
        if (currentState != null) {
            currentState =
                currentState.createNext(elementObj, nodeFieldInfo);
        } else {
            currentState = new ElementState(null, elementObj, nodeFieldInfo);
            currentState.setRootQName(qName);
        }
    }

    private QName getCurrentElementName() {
        if (currentState != null) {
            return currentState.getCurrentElementName();
        }
        // Gives messages a name argument even when no element is open.
        return new QName("");
    }

    /**
     * With no expected root set, any root is accepted. A mismatch records XML117, and the error is
     * marked non-cascadable after onError had set it cascadable. A SAXFatalException then ends the
     * parse.
     */
    private void checkRootElement(QName qName) throws SAXException {
        if (rootElement != null && !rootElement.equals(qName)) {
            ExceptionObject ex =
                XMLResource.createExceptionDataObject(
                "XML117", new Object[]{qName, rootElement});
            onError(ex, null, null);
            ex.setCascadable(false);
            throwFatalException();

        }
    }

    /**
     * Resets nilled so a previous element's nil does not leak into this one. The nil attribute is
     * honoured only on nillable fields; elsewhere it gives XML122. Ignorable names are skipped,
     * and every other attribute gives XML123.
     */
    private void checkFieldAttributes(XMLFieldMetaInfo nodeFieldInfo,
        QName elementQName, Attributes attributes) {
        nilled = false;
        int length = attributes.getLength();
        if (length == 0) {
            return;
        }
        for (int i = 0; i < attributes.getLength(); i++) {
            QName tempAttribQName = createQName(attributes, i);
            if (tempAttribQName.equals(XMLConstants.NIL_ATTRIB)) {
                if (!nodeFieldInfo.isNillable()) {
                    addNotANillableFieldWarning(elementQName);
                } else {
                    String attrValue = attributes.getValue(i);
                    handleNilAttrib(attrValue, elementQName,
                        currentState.getCurrentElementParentObject(),
                        currentState.getCurrentElementFieldInfo());
                }
            } else if (!ignorableAttribs.contains(tempAttribQName)) {
                addUnrecognizedAttributeWarning(tempAttribQName, elementQName);
            }
        }
    }

    /**
     * nilled becomes the parsed boolean. An unparsable value records XML118 with the raw text and
     * leaves nilled false after the reset.
     */
    private void handleNilAttrib(String attrValue, QName elementQName,
        DataObject obj, XMLNodeMetaInfo nodeMetaInfo) {
        try {
            nilled = XMLConverter._parseBoolean(attrValue);
        } catch (FieldParsingException e) {
            ExceptionObject ex = XMLResource.createExceptionDataObject(
                "XML118",
                new Object[]{e.getMessage(), elementQName});
            ex.setFieldValue(attrValue);
            onError(ex, obj, nodeMetaInfo);
        }
    }

    /**
     * Each attribute is tried, in order, as a declared attribute field, the nil attribute, or a
     * wildcard-attribute section; anything else gets a warning. Attribute constraints are
     * validated even when there are no attributes, so missing required ones are still reported.
     */
    private void populateAttributes(DataObject elementObj, QName elementQName,
        Attributes attributes) throws SAXException {
        nilled = false;
        int length = attributes.getLength();
        if (length > 0) {
            XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)
                elementObj.getMetaInfo();
            for (int i = 0; i < length; i++) {
                String attrValue = attributes.getValue(i);
                QName tempAttribQName = createQName(attributes, i);
                XMLFieldMetaInfo attrFieldInfo =
                    metaInfo.getAttributeFieldInfo(tempAttribQName);
                if (attrFieldInfo != null) {
                    try {
                        //TODO See if we need to do a lineFeed here
                        attrValue = fixValue(attrValue);
                        attrFieldInfo.setFieldAsString(elementObj, attrValue,
                            this);
                    } catch (TransformException e) {
                        onError(e, elementObj, attrFieldInfo);
                    }
                } else if (tempAttribQName.equals(XMLConstants.NIL_ATTRIB)) {

                    handleNilAttrib(attrValue, elementQName, elementObj, null);

                } else if (!ignorableAttribs.contains(tempAttribQName)) {

                    XMLSectionMetaInfo anyAttrFieldInfo =
                        metaInfo.getAnyAttribute(tempAttribQName);
                    if (anyAttrFieldInfo != null) {
                        DataObjectSection anyAttrSec =
                            elementObj.getSection(anyAttrFieldInfo.getIndex());
                        // An attribute accepted by a wildcard is stored as an XMLAttribute element
                        // with its local name, namespace and unconverted value.
                        XMLAttribute attrElm = new XMLAttribute(anyAttrSec);
                        attrElm.setName(tempAttribQName.getLocalPart());
                        attrElm.setValue(attrValue);
                        attrElm.setNamespace(
                            tempAttribQName.getNamespaceURI());
                        anyAttrSec.addElement(attrElm);
                    } else {
                        // if xsi:type exists, then attributes within the type will be
                        // handled in substituteType method. 
                        // don't give warning about these attributes yet.
                        if (!metaInfo.isTypeSubsitutable()) {
                            addUnrecognizedAttributeWarning(tempAttribQName,
                                elementQName);
                        }
                    }
                }
            }

        }
        validateAttributeConstraints(elementObj);
    }

    /**
     * Failures are credited to the object as a whole, not to any one field.
     */
    private void validateAttributeConstraints(DataObject elementObj) {
        try {
            XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)
                elementObj.getMetaInfo();
            metaInfo.validateAttributeConstraints(elementObj, this);
        } catch (TransformException e) {
            onError(e, elementObj, null);
        }
    }

    /**
     * Namespace-aware parsing uses the namespace URI and local name. Otherwise the raw qualified
     * name is used with a null namespace, so prefixed names compare exactly as written.
     */
    private QName createQName(Attributes attributes, int index) {
        if (namespaceAware) {
            tempAttribQName.set(attributes.getURI(index),
                attributes.getLocalName(index));
        } else {
            tempAttribQName.set(null, attributes.getQName(index));
        }
        return tempAttribQName;
    }

    private QName createQName(String namespaceURI, String localName,
        String qName) {
        if (namespaceAware) {
            tempAttribQName.set(namespaceURI, localName);
        } else {
            tempAttribQName.set(null, qName);
        }
        return tempAttribQName;
    }

    private void unexpectedRepeatingField(DataObject currentObj,
        XMLFieldMetaInfo fieldInfo)
        throws FieldValueException {
        // The message names the qualified name of the field already holding a value and the
        // repeated element's QName.
        XMLParseException e = XMLResource.createXMLParseExceptionFormatted(
            "XML107",
            new Object[]{
                currentObj.getQualifiedName(fieldInfo.getIndex()),
                fieldInfo.getQName()});

        onError(e, currentObj, fieldInfo);

    }

    /**
     * Records one XML119 for each name, with the current element's name, credited to the parent
     * object's field for this element.
     */
    private void addMissingMandatoryElements(List expectedElements,
        ElementState elementState) {
        for (int i = 0; i < expectedElements.size(); i++) {
            QName name = (QName) expectedElements.get(i);
            ExceptionObject ex = XMLResource.createExceptionDataObject(
                "XML119", new Object[]{
                    name,
                    getCurrentElementName()
                });
            onError(ex, elementState.getCurrentElementParentObject(),
                elementState.getCurrentElementFieldInfo());
        }
    }

    /**
     * Returns null when no object is open, so getNextElementFieldInfo records nothing.
     */
    private ExceptionObject createUnrecognizedElementWarning(QName qName) {
        if (currentState == null || currentState.getDataObject() == null) {
            // there's no object created,
            // we've already added unrecognized top level element warning
            return null;
        }
        List expectedElements = new ArrayList();
        currentState.getExpectedElementsInfo(expectedElements);

        String additionalWarn;
        if (expectedElements.size() > 0) {
            additionalWarn = getExpectedNamesStr(expectedElements);
        } else {
            // Suffix used when the current position accepts no child elements.
            additionalWarn = " No Elements expected here.";
        }
        ExceptionObject warning =
            XMLResource.createExceptionDataObject(
            "XML125",
            new Object[]{
                qName,
                getCurrentElementName(),
                additionalWarn});
        return createWarningObject(warning);
    }

    /**
     * Suppressed entirely by ignoreUnrecognizedTopLevelElement. When a state is open, the warning
     * is attached to the nearest object in the chain, if there is one.
     */
    private void addUnrecognizedTopLevelElementWarning(QName elementQName) {
        if (!ignoreUnrecognizedTopLevelElement) {
            ExceptionObject warning =
                XMLResource.createExceptionDataObject(
                "XML124", new Object[]{elementQName});
            DataObject currentObject = null;
            if (currentState != null) {
                currentObject = getAncestorDataObject();
            }
            onError(createWarningObject(warning), currentObject, null);
        }

    }

    /**
     * Walks from the top state toward the bottom and stops at the first state with an object.
     * Returns null if none has one. It requires currentState to be non-null.
     */
    private DataObject getAncestorDataObject() {
        ElementState currentState = this.currentState;
        DataObject currentObject = currentState.getCurrentObject();
        while (currentObject == null) {
            currentState = currentState.getPrevious();
            if (currentState == null) {
                break;
            }
            currentObject = currentState.getCurrentObject();
        }
        return currentObject;
    }

    /**
     * Builds a message suffix with a leading space, ready to append to a sentence. Example: [a, b]
     * gives " Expected one of 'a', 'b'", [a] gives " Expected element 'a'", and an empty list
     * gives "". Duplicate names are kept.
     */
    static String getExpectedNamesStr(List expectedElements) {
        String expected = "";
        if (expectedElements.size() > 1) {
            List expectedSet =
                new ArrayList(expectedElements);
            expected += " Expected one of ";
            Iterator iterator = expectedSet.iterator();
            while (iterator.hasNext()) {
                QName name = (QName) iterator.next();

                // Only the local part is shown; showing prefixes would need
                // the namespace declarations in scope.
                expected += "'" + name.getLocalPart() + "'";
                if (iterator.hasNext()) {
                    expected += ", ";
                }
            }
        } else if (expectedElements.size() == 1) {
            expected += " Expected element ";
            QName name = (QName) expectedElements.get(0);
            expected += "'" + name.getLocalPart() + "'";
        }
        return expected;
    }

    /**
     * XML122 is credited to the parent object's field for the current element.
     */
    private void addNotANillableFieldWarning(QName elementQName) {
        ExceptionObject warning =
            XMLResource.createExceptionDataObject(
            "XML122", new Object[]{elementQName});

        onError(createWarningObject(warning),
            currentState.getCurrentElementParentObject(),
            currentState.getCurrentElementFieldInfo());
    }

    private void addNilledFieldWithValueWarning(QName elementQName,
        DataObject dataObject, XMLNodeMetaInfo xmlFieldMetaInfo) {
        ExceptionObject warning =
            XMLResource.createExceptionDataObject(
            "XML121", new Object[]{elementQName});
        onError(createWarningObject(warning), dataObject, xmlFieldMetaInfo);
    }

    private void addElementWithIllegalCharacterDataWarning(QName elementQName,
        boolean hasElements, DataObject parent, XMLNodeMetaInfo nodeMetaInfo) {
        ExceptionObject warning;

        // XML120A is used when the object's type has child elements and XML120B when it has none.
        // Both are recorded as warnings.
        if (hasElements) {
            warning = XMLResource.createExceptionDataObject(
                "XML120A",
                new Object[]{elementQName});
        } else {
            warning = XMLResource.createExceptionDataObject(
                "XML120B",
                new Object[]{elementQName});
        }
        warning.setSeverity("warn");
        onError(warning, parent, nodeMetaInfo);
    }

    private void addUnrecognizedAttributeWarning(QName attribQName,
        QName elementQName) {
        ExceptionObject warning = XMLResource.createExceptionDataObject(
            "XML123", new Object[]{attribQName, elementQName});
        onError(createWarningObject(warning),
            currentState.getCurrentElementParentObject(),
            currentState.getCurrentElementFieldInfo());
    }

    /**
     * Changes the given object in place and returns that same instance.
     */
    private ExceptionObject createWarningObject(ExceptionObject
        exceptionObject) {
        exceptionObject.setSeverity("warn");
        return exceptionObject;
    }

    @Override
    public void onError(ExceptionObject e, DataObject obj,
        XMLNodeMetaInfo nodeMetaInfo) {
        onError(e, obj, nodeMetaInfo, false);
    }

    /**
     * useCurrent true skips the stored object and field locations and takes the parser's current
     * position.
     */
    public void onError(ExceptionObject e, DataObject obj,
        XMLNodeMetaInfo nodeMetaInfo, boolean useCurrent) {
        // With both object and field, the error names that field. With only an object, its id and
        // name are used, each only if non-empty.
        if (nodeMetaInfo != null && obj != null) {
            int index = nodeMetaInfo.getIndex();
            e.setFieldID(obj.getFieldID(index));
            String qName = obj.getQualifiedName(index);
            e.setFieldName(qName);
        } else if (obj != null) {
            String id = obj.getID();
            if (StringUtils.isNotEmpty(id)) {
                e.setFieldID(id);
            }
            String qName = obj.getQualifiedName();
            if (StringUtils.isNotEmpty(qName)) {
                e.setFieldName(qName);
            }
        }

        e.setErrorPhase("Input");
        e.setErrorType("Parsing");
        // Every error recorded here is cascadable; checkRootElement resets this afterwards for its
        // fatal case.
        e.setCascadable(true);
        updateLocation(e, obj, nodeMetaInfo, useCurrent);

        // The error is appended only after its identifiers and location are filled in.
        errorList.add(e);
    }

    void throwFatalException() throws SAXException {
        // The message is empty because the real error is already in errorList.
        throw new SAXFatalException("");
    }

    private void updateLocation(ExceptionObject ex, DataObject obj,
        XMLNodeMetaInfo nodeMetaInfo, boolean useCurrent) {
        // A stored field location is preferred, then the object's own location, then the parser's
        // current position. Without a locator, no position is added.
        if (!useCurrent) {
            // Prefer the field location, then the element location,
            // then the current locator position.
            if (obj != null && nodeMetaInfo != null) {
                com.ixnodor.transform.runtime.Locator fieldLocator =
                    obj.getLocationInfo().getFieldLocation(nodeMetaInfo.getIndex());
                if (fieldLocator != null) {
                    updateLocation(ex, fieldLocator.getLine(), fieldLocator.getColumn());
                    return;
                }
            }
            if (obj != null) {
                com.ixnodor.transform.runtime.Locator fieldLocator = obj.getLocationInfo().getLocation();
                if (fieldLocator != null) {
                    updateLocation(ex, fieldLocator.getLine(), fieldLocator.getColumn());
                    return;
                }
            }
        }
        if (locator != null) {
            int columnNumber = locator.getColumnNumber();
            int lineNumber = locator.getLineNumber();
            updateLocation(ex, lineNumber, columnNumber);
        }

    }

    private void updateLocation(ExceptionObject ex, int lineNumber,
        int columnNumber) {
        // The line is always recorded. A column of -1, which a SAX Locator reports when the column
        // is unknown, is left out.
        ex.setContextProperty("line", lineNumber + "");
        if (columnNumber != -1) {
            ex.setContextProperty("column",
                columnNumber + "");
        }
    }

    /**
     * An element with this name is not reported as an unrecognized top-level element. The name is
     * kept across init.
     */
    public void setBodyTag(QName bodyTag) {
        this.bodyTag = bodyTag;
    }
}
