/*
 * Builds a tree of DataObject records from SAX events, so XML text, a DOM node or a
 * caller-supplied reader can fill a preset root object. initialize picks the SAX reader, turns off
 * external entity and DTD loading, and clears per-document state. A parse overload then registers
 * this instance as handler and drives the events. startElement and endElement move currentRecord
 * into and out of sections while recordStack holds one entry per open element, and characters
 * fills a shared text buffer. Every problem found goes through onException to the configured
 * ExceptionHandler, and endDocument clears the state so initialize must run again before the next
 * document.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.CompletionException;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectUtils;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.LocationInfo;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedField;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.cache.MapImpl;
import com.ixnodor.transform.runtime.xml.dom.DOM2SAX;
import com.ixnodor.transform.util.ArrayStack;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as content, error, entity, DTD and (when comments are handled) lexical handler for
 * whichever reader parses the document; one instance holds per-document state, so it parses one
 * document at a time.
 */
public class XMLDataObjectTableBuilder extends DefaultHandler implements LexicalHandler {

    protected static Log log = LogFactory.getLog(XMLDataObjectTableBuilder.class);
    /**
     * Cached by createXMLParser, so namespace awareness is fixed by the value in effect at the
     * first initialize call.
     */
    private XMLReader plainXMLParser;
    /**
     * Created once on the first initialize with fastInfoSet set, then reused.
     */
    private XMLReader fastInfoSetParser;
    /**
     * The reader chosen by initialize; parse(InputSource) uses it, so initialize must have run
     * first.
     */
    private XMLReader xmlReader;

    /**
     * Holds one entry per open element: null for the root element and for elements with no
     * matching element field, otherwise the element's FieldMetaInfo; endElement pops exactly what
     * startElement pushed.
     */
    ArrayStack recordStack = new ArrayStack();
    /**
     * Becomes the root record at the first element; it may be swapped for a derived object when
     * derived types are allowed.
     */
    private DataObject specifiedRootObject;
    private DataObject rootRecord;
    /**
     * The record that receives field values; it moves into a section at its start tag and back to
     * the parent at its end tag.
     */
    private DataObject currentRecord;
    /**
     * Collects character data between element events; reset sets it to null, so characters must
     * not arrive before initialize creates a new buffer.
     */
    private FastStringBuffer elementValue = new FastStringBuffer(100);
    private Locator locator;
    /**
     * True while inside a field element (or an unrecognized one), so that whitespace-only text is
     * kept as part of its value.
     */
    boolean valueExpected = false;
    /**
     * Reused instance that createQName overwrites on every call; a reference to it is only valid
     * until the next element event.
     */
    private QName tempQName = new QName("", "");
    /**
     * Kept separate from tempQName so that naming attributes does not overwrite the element name
     * that checkFieldAttributes passes along for warnings.
     */
    private QName tempAttribQName = new QName("", "");
    /**
     * onException hands every reported problem to this handler; if it throws, the parse stops with
     * a SAXException.
     */
    ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
    private SectionWatcher sectionWatcher = null;
    NamespaceContextImpl namespaceContext = new NamespaceContextImpl();
    private boolean namespaceAware = true;
    private QName rootElementTag;
    /**
     * Attribute names that setAttribValue never warns about, even when the record has no matching
     * attribute field.
     */
    private static Set ignorableAttribs = new HashSet();
    /**
     * Comment texts buffered until the next element boundary, where addCommentsTo attaches them to
     * a record and empties the list.
     */
    private List comments = new ArrayList();
    private boolean handleComments;
    /**
     * When not null, fixValue replaces each newline in parsed values with this string.
     */
    private String lineFeed;
    private boolean fastInfoSet;
    private boolean allowDerivedTypes;
    /**
     * At the root start tag this option, together with the root object, recomputes both flags
     * below, overriding what their setters stored.
     */
    private UnrecognizedFieldOption unrecognizedFieldOption;
    private boolean includeUnrecognizedFields = false;
    private boolean ignoreUnrecognizedFields = false;

    private boolean secureProcessing = false;


    /**
     * Set to false on each reader used, so the parser does not fetch external general entities.
     */
    private static final String EXTERNAL_ENTITIES_FEATURE =
            "http://xml.org/sax/features/external-general-entities";

    private static final String EXTERNAL_PARAM_ENTITIES_FEATURE =
            "http://xml.org/sax/features/external-parameter-entities";

    /**
     * This feature name is specific to Apache-based parsers; readers that reject it only cause a
     * logged warning.
     */
    private static final String EXTERNAL_DTD_LOADING_FEATURE =
            "http://apache.org/xml/features/nonvalidating/load-external-dtd";

    static {
        ignorableAttribs.add(XMLConstants.NO_NAMESPACE_LOCATION_ATTRIB);
        ignorableAttribs.add(XMLConstants.NAMESPACE_LOCATION_ATTRIB);
        ignorableAttribs.add(XMLConstants.TYPE_ATTRIB);
    }

    /**
     * Field names that setFieldValue lets a second value overwrite even though the field is not a
     * list type.
     */
    static final Set knownFields = new HashSet(Arrays.asList(new String[]{"Message", "Type", "Severity", "Cascadable"}));

    public XMLDataObjectTableBuilder() throws SAXException, ParserConfigurationException {
    }

    /**
     * Builds the plain SAX parser only once; later calls return the cached reader even if
     * namespace awareness has changed in the meantime.
     */
    private XMLReader createXMLParser() throws ParserConfigurationException, SAXException {

        if (plainXMLParser == null) {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(isNamespaceAware());
            plainXMLParser = factory.newSAXParser().getXMLReader();
        }
        return plainXMLParser;
    }

    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    void setAllowDerivedTypes(boolean allowDerivedTypes) {
        this.allowDerivedTypes = allowDerivedTypes;
    }

    public void setSecureProcessing(boolean secureProcessing) {
        this.secureProcessing = secureProcessing;
    }

    public void setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption) {
        this.unrecognizedFieldOption = unrecognizedFieldOption;
    }

    public void setIncludeUnrecognizedFields(boolean includeUnrecognizedFields) {
        this.includeUnrecognizedFields = includeUnrecognizedFields;
    }

    public void setIgnoreUnrecognizedFields(boolean ignoreUnrecognizedFields) {
        this.ignoreUnrecognizedFields = ignoreUnrecognizedFields;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public SectionWatcher getSectionWatcher() {
        return sectionWatcher;
    }

    public void setSectionWatcher(SectionWatcher sectionWatcher) {
        this.sectionWatcher = sectionWatcher;
    }

    public boolean isHandleComments() {
        return handleComments;
    }

    public void setHandleComments(boolean handleComments) {
        this.handleComments = handleComments;
    }

    public String getLineFeed() {
        return lineFeed;
    }

    public void setLineFeed(String lineFeed) {
        this.lineFeed = lineFeed;
    }

    public void setFastInfoSet(boolean fastInfoSet) {
        this.fastInfoSet = fastInfoSet;
    }

    public void setSpecifiedRootObject(DataObject specifiedRootObject) {
        this.specifiedRootObject = specifiedRootObject;
    }

    /**
     * initialize replaces this buffer with a new one, so a buffer set here only lasts until the
     * next initialize.
     */
    public void setElementValue(FastStringBuffer elementValue) {
        this.elementValue = elementValue;
    }

    private String fixValue(String val) {
        return fixValue(val, lineFeed);
    }

    /**
     * Example: with lineFeed "\r\n", "a\nb" becomes "a\r\nb"; a null lineFeed returns the value
     * unchanged.
     */
    public static String fixValue(String val, String lineFeed) {
        if (lineFeed != null) {
            val = StringUtils.replace(val, "\n", lineFeed);
        }
        return val;
    }


    /**
     * Must be called before each document: it selects the reader, applies feature settings, and
     * clears the stack, records, comments and namespace context left by an earlier parse.
     */
    public void initialize(DataObject specifiedRoot, QName rootElementTag) throws SAXException, ParserConfigurationException {
        plainXMLParser = createXMLParser();
        xmlReader = plainXMLParser;
        // The Fast Infoset reader is created once, using the root object's class loader, and any
        // failure is rethrown as a SAXException.
        if (fastInfoSet) {

            if (fastInfoSetParser == null) {
                try {
                    fastInfoSetParser = createFastInfoSetParser(specifiedRoot);
                } catch (Exception e) {
                    throw new SAXException("Parser configuration exception", e);
                }
            }
            xmlReader = fastInfoSetParser;
        }


        try {
            // Parsers that do not recognize one of these features throw a SAXException, which is
            // logged as a warning instead of stopping initialization.
            xmlReader.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
            xmlReader.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
            xmlReader.setFeature(EXTERNAL_DTD_LOADING_FEATURE, false);       // to disable DTD access from external sites
        } catch (SAXException e) {
            log.warn("warning: Parser does not support feature - " + e.getLocalizedMessage());
        }

        setFeatureSecureProcessing(xmlReader);

        // A new buffer is needed because reset at the end of the previous document sets the field
        // to null.
        elementValue = new FastStringBuffer(100);
        clearValue();
        this.specifiedRootObject = specifiedRoot;
        this.rootElementTag = rootElementTag;
        recordStack.clear();
        rootRecord = null;
        currentRecord = null;
        valueExpected = false;
        namespaceContext.clear();
        comments.clear();
    }

    @Override
    public void startDocument() {

    }

    @Override
    public void endDocument() {
        // Clears the per-document state once the whole document has been read.
        reset();
    }

    /**
     * When derived types are allowed the root object is kept, leaving the possibly switched root
     * for getSpecifiedRootObject to collect after parsing.
     */
    private void reset() {
        elementValue = null;
        if (!allowDerivedTypes) {
            specifiedRootObject = null;
        }
        rootElementTag = null;
        recordStack.clear();
        rootRecord = null;
        currentRecord = null;
        valueExpected = false;
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
        namespaceContext.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) {
        namespaceContext.endPrefixMapping(prefix);
    }

    /**
     * Opens either the root, a section (moving currentRecord into it) or a field (starting value
     * collection); unknown elements push a null stack entry so that endElement stays in step.
     */
    @Override
    public void startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes attributes)
            throws SAXException {

        // This local variable refers to the shared tempQName instance, so it is only valid until
        // the next createQName call.
        QName tempQName = createQName(namespaceURI, localName, qName);
        boolean section = false;

        if (rootRecord == null) {
            // root record
            specifiedRootObject = checkTypeAndSwitchRoot(specifiedRootObject, namespaceURI, localName, qName);
            checkRootElement(tempQName);
            currentRecord = specifiedRootObject;
            rootRecord = currentRecord;
            section = true;
            // A null entry stands for the root, so the stack depth equals the element depth and
            // endElement pops nothing that could be mistaken for a field.
            recordStack.push(null);
            addCommentsTo(currentRecord, null);
            // The unrecognized-field flags are recomputed from the actual root object, so they can
            // differ per document.
            ignoreUnrecognizedFields = UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(specifiedRootObject, unrecognizedFieldOption);
            includeUnrecognizedFields = UnrecognizedFieldOptionUtils.includeUnrecognizedFields(specifiedRootObject, unrecognizedFieldOption);
        } else {
            // Returns null for unknown names or names that are not element fields, after reporting
            // them as needed; the null is still pushed.
            FieldMetaInfo fieldInfo = getElementInfo(currentRecord, tempQName);
            recordStack.push(fieldInfo);
            if (fieldInfo != null) {
                if (fieldInfo instanceof SectionMetaInfo) {
                    // Any non-whitespace text seen before this child tag is reported and
                    // discarded, because a section element carries child elements rather than
                    // text.
                    checkAndClearValue();
                    // A single nested object is taken from the parent's field as it is; for a
                    // repeating section a new element is created and appended to the section
                    // before filling.
                    if (fieldInfo.getDesignerType() == DesignerTypes.DATAOBJECT_TYPE) {
                        currentRecord = (DataObject) currentRecord.getField(fieldInfo.getIndex());
                        section = true;
                    } else {
                        DataObjectSection childSection = currentRecord.getSection(fieldInfo.getIndex());
                        DataObject elementObj = childSection.createElement();
                        childSection.addElement(elementObj);
                        currentRecord = elementObj;
                        section = true;
                    }
                    // The watcher sees the new record while it is still empty, together with any
                    // exceptions collected so far by a cascading handler.
                    if (sectionWatcher != null) {
                        sectionWatcher.onSectionStart(
                                fieldInfo.getName(), qName,
                                currentRecord,
                                getCascadedExceptions());
                    }
                } else {// non section field.
                    checkAndClearValue();
                    valueExpected = true;
                }

                // Buffered comments go on the record for section starts, or on the field's index
                // for field starts.
                if (section) {
                    addCommentsTo(currentRecord, null);
                } else {
                    addCommentsTo(currentRecord, fieldInfo);
                }
            }
        }
        // Unknown elements also get valueExpected true, so their full text can be captured as an
        // unrecognized field when the element ends.
        valueExpected = !section;

        // Only the root and section elements have their attributes read; attributes on field
        // elements are not processed.
        if (section) {
            checkFieldAttributes(attributes, tempQName);
        }
    }

    /**
     * Returns the given object unless derived types are allowed, the element's local name differs
     * from the expected root tag, and the object resolved for that name has a different message
     * name; only then is the resolved object returned and the root tag replaced.
     */
    private DataObject checkTypeAndSwitchRoot(DataObject dataObject, String namespaceURI, String localName, String qName) throws SAXException {
        try {
            if (!allowDerivedTypes) {
                return  dataObject;
            }

            if(StringUtils.equals(rootElementTag.getLocalPart(), localName)){
                return  dataObject;
            }

            DataObject element = DataObjectUtils.checkTypeAndGetObject(dataObject, localName, "xml");
            if (dataObject.getMessageName().equals(element.getMessageName())) {
                return  dataObject;
            }

            // A new QName is built instead of changing the one passed to initialize, so the
            // caller's tag object keeps its value.
            rootElementTag = new QName("", "");
            rootElementTag.set(namespaceAware ? namespaceURI : null, namespaceAware ? localName : qName);
            return  element;
        } catch (TransformException e) {
            onException(e, null, null);
            return  dataObject;
        }
    }

    /**
     * Passing a null fieldInfo attaches the comments to the record itself; otherwise they are
     * keyed by that field's index.
     */
    private void addCommentsTo(DataObject currentRecord, FieldMetaInfo fieldInfo) {
        if (handleComments && comments.size() > 0) {
            LocationInfo locationInfo = currentRecord.getLocationInfo();
            for (Iterator iterator = comments.iterator(); iterator.hasNext();) {
                String comment = (String) iterator.next();
                if (fieldInfo != null) {
                    locationInfo.addComment(fieldInfo.getIndex(), comment);
                } else {
                    locationInfo.addComment(comment);
                }
            }
            comments.clear();
        }
    }


    /**
     * Each attribute is resolved against the current record's meta info, which at this point is
     * the section just entered.
     */
    private void checkFieldAttributes(Attributes attributes, QName elementQName) throws SAXException {
        for (int i = 0; i < attributes.getLength(); i++) {
            QName tempAttribQName = createQName(attributes, i);
            setAttribValue(
                    currentRecord, tempAttribQName,
                    attributes.getValue(i),
                    elementQName);
        }
    }

    /**
     * Without namespace awareness the raw prefixed name is used with a null namespace, matching
     * how element names are built.
     */
    private QName createQName(Attributes attributes, int index) {
        if (namespaceAware) {
            tempAttribQName.set(attributes.getURI(index)
                    , attributes.getLocalName(index));
        } else {
            tempAttribQName.set(null, attributes.getQName(index));
        }

        return tempAttribQName;
    }


    private QName createQName(String namespaceURI, String localName, String qName) {
        if (namespaceAware) {
            tempQName.set(namespaceURI, localName);
        } else {
            tempQName.set(null, qName);
        }
        return tempQName;
    }

    /**
     * A mismatch is reported through onException; parsing continues unless the handler throws.
     */
    private void checkRootElement(QName qName) throws SAXException {
        if (rootElementTag != null) {
            if (!rootElementTag.equals(qName)) {
                TransformException ex =
                        new TransformException("Unexpected root element "
                                + qName + " expected " + rootElementTag);
                ex.setCascadable(false);
                onException(ex, null, null);
            }
        }
    }

    /**
     * Called just after pushing the new child, so the entry at size - 2 belongs to the parent.
     * Example: <Root>text<Child/> gives the stack [null, Child], so the parent entry is null at
     * depth 2 and SRT686 is reported unless unrecognized fields are included or ignored.
     */
    private void checkAndClearValue() throws SAXException {
        if (hasValue()) {
            if (recordStack.size() > 1) {
                FieldMetaInfo fieldInfo = (FieldMetaInfo) recordStack.get(recordStack.size() - 2);
                if (fieldInfo != null && fieldInfo.isSection()) {
                    TransformException te =
                            TransformException.createFormatted("SRT685",
                                    new Object[]{fieldInfo.getName()});
                    onException(te, getParentObject(currentRecord), fieldInfo);
                } else if(recordStack.size() == 2 && !ignoreUnrecognizedFields && !includeUnrecognizedFields){
                    TransformException te =
                            TransformException.createFormatted("SRT686");
                    onException(te, rootRecord, null);
                }
            } else if (!ignoreUnrecognizedFields && !includeUnrecognizedFields) {
                TransformException te =
                        TransformException.createFormatted("SRT686");
                onException(te, rootRecord, null);
            }
        }
        clearValue();
    }

    /**
     * Uses the owner of the record's section when it has one; otherwise any non-root record falls
     * back to the root, and the root itself has no parent.
     */
    private DataObject getParentObject(DataObject record) {
        DataObjectSection parentSection = record.getParentSection();
        DataObject parent;
        if (parentSection != null) {
            parent = parentSection.getParent();
        } else {
            if (record != rootRecord) {
                parent = rootRecord;
            } else {
                parent = null;
            }
        }
        return parent;
    }

    /**
     * Whitespace-only text counts as no value, so indentation between tags is never reported.
     */
    private boolean hasValue() {
        return elementValue.length() > 0 && !isIgnorableWhitespace(elementValue);
    }

    /**
     * Used when a section without an XML value field ends, so leftover text is reported against
     * the section's parent, or without a record when the section has no parent section.
     */
    private void checkAndClearValue(DataObject currentRecord, FieldMetaInfo fieldInfo) throws SAXException {
        if (hasValue()) {
            TransformException te =
                    TransformException.createFormatted("SRT685",
                            new Object[]{fieldInfo.getName()});
            DataObjectSection dataObjectSection = currentRecord.getParentSection();
            if (dataObjectSection != null) {
                onException(te, dataObjectSection.getParent(), fieldInfo);
            } else {
                onException(te, null, null);
            }

        }
        clearValue();
    }

    /**
     * Looks the name up as a full QName first; if that fails, a lookup by local name alone tells
     * whether the namespace is the only mismatch (SRT169A, quoting the expected name) or the name
     * is unknown (SRT169B). Either way the result is null.
     */
    private FieldMetaInfo getElementInfo(DataObject currentRecord, QName qName) throws SAXException {
        DataObjectMetaInfo dataObjectMetaInfo = currentRecord.getMetaInfo();
        FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo.getFieldMetaInfoOrNull(qName);
        if (fieldMetaInfo == null || fieldMetaInfo.getFieldXMLType() != XMLFieldType.ELEMENT) {
            FieldMetaInfo similarFieldInfo = dataObjectMetaInfo.getFieldMetaInfoOrNull(qName.getLocalPart());

            if (similarFieldInfo != null &&
                    similarFieldInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                onException(TransformException.createFormatted("SRT169A",
                        new Object[]{
                                qName.toString(),
                                similarFieldInfo.getXMLQName()
                        }),
                        currentRecord, null);

            } else {
                if (!includeUnrecognizedFields && !ignoreUnrecognizedFields) {
                    onException(TransformException.createFormatted("SRT169B",
                            qName.toString()),
                            currentRecord, null);
                }
            }
            fieldMetaInfo = null;
        }
        return fieldMetaInfo;
    }

    /**
     * Accepts only fields whose XML type is ATTRIBUTE, so an element field of the same name does
     * not match.
     */
    private FieldMetaInfo getAttributeInfo(DataObject currentRecord, QName qName) throws SAXException {
        FieldMetaInfo fieldMetaInfo = currentRecord.getMetaInfo().getFieldMetaInfoOrNull(qName);
        if (fieldMetaInfo == null || fieldMetaInfo.getFieldXMLType() != XMLFieldType.ATTRIBUTE) {
            //when the field is not recognized, report it unless unrecognized fields are included or ignored
            if (!includeUnrecognizedFields && !ignoreUnrecognizedFields) {
                onException(TransformException.createFormatted("SRT169C", qName.toString()), currentRecord, null);
            }
            fieldMetaInfo = null;
        }
        return fieldMetaInfo;
    }

    /**
     * A matched attribute is parsed into its field; otherwise it is either stored as an
     * unrecognized field flagged as an attribute, or reported unless it is ignorable or
     * unrecognized fields are ignored.
     */
    private void setAttribValue(DataObject currentRecord, QName attribQName, String value, QName elementQName) throws SAXException {
        DataObjectMetaInfo dataObjectMetaInfo = currentRecord.getMetaInfo();
        FieldMetaInfo attrFieldInfo = getAttributeInfo(currentRecord, attribQName);

        if (attrFieldInfo != null) {
            try {
                value = fixValue(value);
                setFieldValue(currentRecord, attrFieldInfo, value);
            } catch (TransformException e) {
                onException(e, currentRecord, attrFieldInfo);
            }
        } else if(includeUnrecognizedFields){
            currentRecord.processUnhandledField(
                    new UnrecognizedField(attribQName.getLocalPart(), fixValue(value), new MapImpl("attribute", "true")));
        } else if (!ignorableAttribs.contains(tempAttribQName) && !ignoreUnrecognizedFields){
            String warning = "Unrecognized attribute '" + tempAttribQName + "' in element '" + elementQName + "'";
            TransformException transformException = new TransformException(warning);
            onException(transformException, currentRecord, null);
        }
    }

    /**
     * Parses before storing, so a parse error leaves the field untouched. A field that already
     * holds a value may be set again only if it is a list type or named in knownFields; otherwise
     * SRT687 is thrown, for example when the same single-value element appears twice.
     */
    private void setFieldValue(DataObject currentRecord, FieldMetaInfo fieldInfo, String value) throws TransformException {
        DesignerType type = fieldInfo.getDesignerType();
        Object fieldVal = type.parse(value);
        if (currentRecord.isNull(fieldInfo.getIndex())) {
            currentRecord.setField(fieldInfo.getIndex(), fieldVal);
        } else {
            // Looks like field already has value.

            String fieldName = fieldInfo.getName();
            if (!knownFields.contains(fieldName) && !type.isListType()) {
                throw TransformException.createFormatted("SRT687", fieldName);
            }

            currentRecord.setField(fieldInfo.getIndex(), fieldVal);
        }
    }

    /**
     * Pops the entry pushed at the matching start tag and either completes a section, stores a
     * field's collected text, or handles an unknown element's text.
     */
    @Override
    public void endElement(String namespaceURI,
                           String localName,
                           String qName)
            throws SAXException {
        FieldMetaInfo fieldInfo = (FieldMetaInfo) recordStack.pop();
        if (fieldInfo != null) {
            if (fieldInfo instanceof SectionMetaInfo) {
                addCommentsTo(currentRecord, null);
                SectionMetaInfo secMetaInfo = (SectionMetaInfo) fieldInfo;
                DataObjectMetaInfo dataObjectMetaInfo = secMetaInfo.getDataObjectMetaInfo();
                // A section whose meta info has an XML value field gets its own text stored there;
                // if the field is already set, the new text is appended to the string form of the
                // old value.
                FieldMetaInfo pcMetaInfo = dataObjectMetaInfo.getXMLValueFieldMetaInfo();
                if (pcMetaInfo != null) {
                    try {
                        String val = getAndClearValue();
                        if (currentRecord.isNull(pcMetaInfo.getIndex())) {
                            val = fixValue(val);
                            setFieldValue(currentRecord, pcMetaInfo, val);
                        } else {
                            val = fixValue(val);
                            currentRecord.setField(pcMetaInfo.getIndex(),
                                    currentRecord.getField(pcMetaInfo.getIndex()) + val);
                        }
                    } catch (TransformException e) {
                        onException(e, currentRecord, fieldInfo);
                    }

                } else {
                    checkAndClearValue(currentRecord,
                            fieldInfo);
                }

                // A false return from the watcher stops parsing with a SAXException wrapping a
                // CompletionException; a watcher's TransformException also ends the parse, wrapped
                // in a SAXException.
                if (sectionWatcher != null) {
                    try {
                        if (!sectionWatcher.onSectionEnd(
                                secMetaInfo.getName(),
                                qName,
                                currentRecord,
                                getCascadedExceptions()
                        )) {
                            throw new SAXException(new CompletionException());
                        }
                    } catch (TransformException e) {
                        throw new SAXException(e);
                    }
                }
                // Must run after the watcher call, since the watcher is given the section record
                // that is ending.
                currentRecord = getParentObject(currentRecord);
            } else {
                // Buffered comments go to this field's index before its text is parsed and stored.
                addCommentsTo(currentRecord, fieldInfo);
                String val = getAndClearValue();
                try {
                    val = fixValue(val);
                    setFieldValue(currentRecord, fieldInfo, val);
                } catch (TransformException e) {
                    onException(e, currentRecord, fieldInfo);
                }
            }
        }
        else
        {
            // The element counts as a non-root element when the stack is still non-empty (no root
            // tag known) or when its name differs from the root tag. With
            // includeUnrecognizedFields its text is stored under the raw qName; otherwise nested
            // text is just discarded.
            if ((rootElementTag == null ? recordStack.size() > 0 : !rootElementTag.equals(createQName(namespaceURI, localName, qName))) && includeUnrecognizedFields) {
                String val = getAndClearValue();
                currentRecord.processUnhandledField(new UnrecognizedField(qName, fixValue(val)));
            } else if (recordStack.size() > 1) {
                getAndClearValue();
            }
        }
        // Cleared so that whitespace between the closing tag and the next tag is dropped by
        // characters.
        valueExpected = false;
    }

    /**
     * Fills in field identity (when both record and field are known), phase, type, cascadable flag
     * and parser position before handing the exception on. If the handler returns, parsing
     * continues; if it throws, the parse aborts.
     */
    private void onException(
            TransformException e,
            DataObject obj,
            FieldMetaInfo fieldInfo
    )
            throws SAXException {
        if (obj != null && fieldInfo != null) {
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
            exceptionHandler.onException(e);
        } catch (TransformException handlerException) {
            throw new SAXException(handlerException);
        }
    }


    /**
     * SAX may split one text node over several calls; outside a field element each chunk that is
     * entirely whitespace is dropped, while inside a field every chunk is kept.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (valueExpected) {
            elementValue.append(ch, start, length);
        } else if (!isIgnorableWhitespace(ch, start, length)) {
            elementValue.append(ch, start, length);
        }
    }

    private boolean isIgnorableWhitespace(char[] ch, int start, int length) {
        return WhiteSpaceProcessor.isWhiteSpace(ch, start, length);
    }

    private boolean isIgnorableWhitespace(FastStringBuffer s) {
        return WhiteSpaceProcessor.isWhiteSpace(s);
    }

    /**
     * Returns the collected text and empties the buffer in place, so the buffer object is reused
     * for the next element.
     */
    private String getAndClearValue() {
        String toRet = elementValue.toString();
        elementValue.setLength(0);
        return toRet;
    }

    private void clearValue() {
        if (elementValue.length() > 0) {
            elementValue.setLength(0);
        }
    }

    /**
     * Does nothing when the parser never supplied a Locator, so the exception then carries no line
     * or column.
     */
    private void updateLocation(ExceptionObject ex) {
        if (locator != null) {
            int columnNumber = locator.getColumnNumber();
            int lineNumber = locator.getLineNumber();
            updateLocation(ex, lineNumber, columnNumber);
        }
    }

    private void updateLocation(ExceptionObject ex, int lineNumber, int columnNumber) {
        ex.setContextProperty("line", lineNumber + "");
        if (columnNumber != -1) { // the Locator returns -1 when it cannot provide the column number
            ex.setContextProperty("column", columnNumber + "");
        }
    }

    /**
     * Recoverable parse errors are treated as fatal by turning them into an exception.
     */
    @Override
    public void error(SAXParseException spe) throws SAXException {
        throw new SAXException("parsing error", spe);
    }

    @Override
    public void fatalError(SAXParseException spe) throws SAXException {
        throw new SAXException("fatal parsing error. " + spe.getMessage(), spe);
    }

    @Override
    public void endCDATA() throws SAXException {

    }

    @Override
    public void endDTD() throws SAXException {

    }

    @Override
    public void startCDATA() throws SAXException {
    }

    /**
     * Only called when the lexical handler was registered, which initParserInstance does only
     * while handleComments is set.
     */
    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
        if (handleComments) {
            addComment(ch, start, length);
        }
    }

    private void addComment(char[] ch, int start, int length) {
        String comment = new String(ch, start, length);
        comments.add(comment);
    }

    @Override
    public void endEntity(String name) throws SAXException {

    }

    @Override
    public void startEntity(String name) throws SAXException {
    }

    @Override
    public void startDTD(String name, String publicId, String systemId)
            throws SAXException {
    }

    /**
     * Dispatches on the runtime type of the source; any other type, including null, is rejected
     * with a SAXException.
     */
    public void parse(Object o) throws SAXException, IOException {
        if (o instanceof InputSource) {
            parse((InputSource) o);
        } else if (o instanceof Node) {
            parse((Node) o);
        } else if (o instanceof XMLReader) {
            parse((XMLReader) o);
        } else if (o instanceof InputStream) {
            parse((InputStream) o);
        } else if (o instanceof Reader) {
            parse((Reader) o);
        } else {
            throw new SAXException("Unexpected source object for parsing");
        }
    }

    public void parse(InputStream in) throws SAXException, IOException {
        InputSource ins = new InputSource(in);
        parse(ins);
    }

    public void parse(Reader in) throws SAXException, IOException {
        InputSource ins = new InputSource(in);
        parse(ins);
    }

    /**
     * The DOM is replayed as SAX events through DOM2SAX, which is configured like any other reader
     * before parse() starts.
     */
    public void parse(Node dom) throws SAXException, IOException {
        DOM2SAX dom2SAX = new DOM2SAX(dom);
        initParserInstance(dom2SAX);
        try {
            dom2SAX.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
            dom2SAX.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
            dom2SAX.setFeature(EXTERNAL_DTD_LOADING_FEATURE, false);       // to disable DTD access from external sites
        } catch (SAXException e) {
            log.warn("warning: Parser does not support feature - "+e.getLocalizedMessage());
        }
        dom2SAX.parse();
    }

    /**
     * Parses with a null InputSource, so the given reader must produce its events without an input
     * source.
     */
    public void parse(XMLReader reader) throws SAXException, IOException {
        initParserInstance(reader);
        try {
            reader.setFeature(EXTERNAL_ENTITIES_FEATURE, false);
            reader.setFeature(EXTERNAL_PARAM_ENTITIES_FEATURE, false);
            reader.setFeature(EXTERNAL_DTD_LOADING_FEATURE, false);       // to disable DTD access from external sites
        } catch (SAXException e) {
            log.warn("warning: Parser does not support feature - "+e.getLocalizedMessage());
        }
        reader.parse((InputSource) null);
    }

    /**
     * Relies on xmlReader having been chosen by initialize.
     */
    public void parse(InputSource ins) throws SAXException, IOException {
        initParserInstance(xmlReader);
        xmlReader.parse(ins);
    }

    /**
     * Registers this instance for content, entity, error and DTD events, and as lexical handler
     * only when comments are handled; a reader that rejects the lexical property only causes an
     * error log.
     */
    private void initParserInstance(XMLReader xmlReader) {
        xmlReader.setContentHandler(this);
        xmlReader.setEntityResolver(this);
        xmlReader.setErrorHandler(this);
        xmlReader.setDTDHandler(this);
        if (handleComments) {
            try {
                //set the LexicalHandler on the XMLReader
                xmlReader.setProperty(LEXICAL_HANDLER_PROPERTY_ID, this);
            } catch (SAXException e) {
                log.error(e.getMessage(), e);
            }
        }
        setFeatureSecureProcessing(xmlReader);
    }


    /**
     * Only a cascading handler collects exceptions; any other handler yields an empty list.
     */
    List getCascadedExceptions() {
        if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {
            return ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler).getExceptions();
        }
        return Collections.EMPTY_LIST;
    }

    public void parse(File file, String dtdURL) throws SAXException, IllegalArgumentException, FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(file);
        parse(fis);
    }

    public void parse(File file) throws SAXException, FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(file);
        parse(fis);
    }

    XMLFactory fastInfoSetXMLParserFactory;

    /**
     * Builds the factory once and then creates a new reader on each call; initialize caches the
     * result in fastInfoSetParser.
     */
    private XMLReader createFastInfoSetParser(DataObject specifiedRoot) throws FactoryConfigurationError {
        XMLReader xmlReader;

        if (this.fastInfoSetXMLParserFactory == null) {
            try {
                fastInfoSetXMLParserFactory = newFastInfoSetXMLFactory(specifiedRoot);
            } catch (Exception e) {
                throw new FactoryConfigurationError(e, "Error creating Fast Infoset parser");
            }
        }
        xmlReader = fastInfoSetXMLParserFactory.createXMLReader();
        setNamespaceAwareFeature(xmlReader);
        return xmlReader;
    }

    private void setNamespaceAwareFeature(XMLReader xmlParser) {
        try {
            xmlParser.setFeature(NAMESPACES_FEATURE_ID, namespaceAware);
            if (namespaceAware) {
            }
        } catch (SAXException e) {
            log.warn("warning: Parser does not support feature (" + NAMESPACES_FEATURE_ID + ")");
        }
    }

    /**
     * When enabled, asks the reader for JAXP secure processing; a reader that does not support it
     * only causes a warning.
     */
    private void setFeatureSecureProcessing(XMLReader xmlReader) {
        if (secureProcessing) {
            try {
                xmlReader.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
                log.warn("Error setting secure features for XML parser: 'http://javax.xml.XMLConstants/feature/secure-processing'");
            }
        }
    }

    protected static final String NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";

    /**
     * Loads the factory class by name, using the root object's class loader when there is one and
     * Class.forName otherwise, and builds it with its no-argument constructor.
     */
    public static XMLFactory newFastInfoSetXMLFactory(Object specifiedRoot) throws IllegalAccessException, InstantiationException, ClassNotFoundException {

        Class factoryClass;
        ClassLoader loader = null;
        if (specifiedRoot != null) {
            loader = specifiedRoot.getClass().getClassLoader();
        }
        if (loader != null) {
            factoryClass = loader.loadClass("com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory");
        } else {
            factoryClass = Class.forName("com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory");
        }
        return (XMLFactory) factoryClass.newInstance();
    }

    protected static final String LEXICAL_HANDLER_PROPERTY_ID = "http://xml.org/sax/properties/lexical-handler";

    /**
     * Hands out the root object once and clears it, so a second call returns null until another
     * document sets it.
     */
    DataObject getSpecifiedRootObject() {
        DataObject temp = specifiedRootObject;
        specifiedRootObject = null;
        return temp;
    }
}
