/*
 * Converts a message format to XML and back. writeNode opens the root tag and writes the standard
 * details and IP info, then the fields format, the validation rules and the aspects, and closes
 * the root tag last so each section nests inside it. read follows the same order; for several
 * details it accepts both the hyphenated tags and the capitalised tags that writeFormatDetails
 * emits. Subclasses supply the fields serializer and the tag names. The nested FormatFileReader is
 * a SAX handler that parses a format file only up to its fields section and turns that header into
 * a MessageFormatInfo.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.AbstractMessage;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IPManager;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.HexBinary;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class MessageFormatXML extends com.ixnodor.transform.design.serial.xml.DesignElementXML {

    /**
     * Name of the root-tag attribute that carries the standard name; writeFormatDetails writes it,
     * and readFormatDetails and FormatFileReader.startElement read it.
     */
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String STANDARD_TAG = "standard"; //$NON-NLS-1$
    public static final String STANDARD_NAME_TAG = "standard-name"; //$NON-NLS-1$
    public static final String STANDARD_VERSION_TAG= "standard-version"; //$NON-NLS-1$
    public static final String STANDARD_VERSION_RELEASE_QUALIFIER_TAG= "standard-release-qualifier"; //$NON-NLS-1$
    public static final String STANDARD_DETAILED_NAME_TAG = "standard-detailed-name"; //$NON-NLS-1$
    public static final String STANDARD_CATEGORY_TAG = "standard-category"; //$NON-NLS-1$
    public static final String STANDARD_GROUP_TAG = "standard-group"; //$NON-NLS-1$
        
    
    /**
     * writeFormatDetails emits these capitalised tags, while the readers look for the hyphenated
     * or lowercase tags first and fall back to these.
     */
    public static final String DESCRIPTION = "Description"; //$NON-NLS-1$
    public static final String DESCRIPTIVE_NAME = "DescriptiveName"; //$NON-NLS-1$
    public static final String CATEGORY = "Category"; //$NON-NLS-1$

    protected static Log log = LogFactory.getLog(MessageFormatXML.class);

    public MessageFormatXML() {

    }    

    /**
     * The end tag is appended last because writeFormatDetails leaves the root start tag open; the
     * fields, rules and aspects written in between become its children. A non-MessageFormat
     * element fails the cast.
     */
    public StringBuffer writeNode(IDesignElement elm,
            SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        MessageFormat mf = (MessageFormat)elm;
        writeFormatDetails(mf, toRet, cxt);
        toRet.append(writeFieldsFormat(mf, cxt));
        toRet.append(writeAllValidationRules(this, mf, cxt));
        writeAllAspects(this, mf, toRet, cxt);
        toRet.append(endTag(getRootTag()));
        return (toRet);
    }

    protected StringBuffer writeFieldsFormat(MessageFormat mf, SerializationContext cxt)
    throws SerialException {
        FieldsFormat format = mf.getFieldsFormat();
        // A new serializer is created on each call and tied to this one with inheritFrom before it
        // writes the fields format.
        com.ixnodor.transform.design.serial.xml.DesignElementXML xml = createFieldsFormatXML();
        xml.inheritFrom(this);
        return xml.writeNode(format, cxt);
    }

    /**
     * Use inside writeNode() only.
     * @return the serializer for the fields format.
     * @see #writeFieldsFormat(MessageFormat, SerializationContext)
     */
    protected abstract com.ixnodor.transform.design.serial.xml.DesignElementXML createFieldsFormatXML();

    
    /**
     * The standard name appears twice, as the root's name attribute and as a standard-name
     * element. The standard and standard-name elements are written even when empty, while the
     * other details are dropped when empty. The detailed name goes out as CDATA under
     * DescriptiveName and the category under Category.
     */
    protected void writeFormatDetails(MessageFormat messageFormat, StringBuffer toRet, 
            SerializationContext cxt) {
        toRet.append(startTagWithAttr(getRootTag(), NAME, messageFormat.getStandardName()));
        toRet.append(tagValue(STANDARD_TAG, messageFormat.getStandard()));
        toRet.append(tagValue(STANDARD_NAME_TAG, messageFormat.getStandardName())); 
        toRet.append(tagValueIgnoreEmpty(STANDARD_VERSION_TAG, messageFormat.getStandardVersion())); 
        toRet.append(tagValueIgnoreEmpty(STANDARD_VERSION_RELEASE_QUALIFIER_TAG, 
                messageFormat.getStandardReleaseQualifier())); 
        toRet.append(tagCDATAValueIgnoreEmpty(DESCRIPTIVE_NAME, messageFormat.getStandardDetailedName())); 
        toRet.append(tagValueIgnoreEmpty(CATEGORY, messageFormat.getStandardCategory())); 
        toRet.append(tagValueIgnoreEmpty(STANDARD_GROUP_TAG, messageFormat.getStandardGroup()));
        if (!StringUtils.isEmpty(messageFormat.getDescription())) {
            toRet.append(tagValue(DESCRIPTION, messageFormat.getDescription())); 
        }
        IPManagerXML.writeIP(this, messageFormat.getIPManager(), 
                toRet, cxt);
    }

    public void read(IDesignElement elm,
            Element nd, SerializationContext cxt)
    throws SerialException {
        // The root tag is checked before anything is copied into the element, so a document of the
        // wrong kind leaves it unchanged.
        checkRootTag(nd, cxt);
        MessageFormat mf = (MessageFormat)elm;
        readFormatDetails(mf, nd, cxt);        
        readFieldsFormat(nd, mf, cxt);       
        readAllValidationRules(mf, nd, cxt);
        readAllAspects(mf,nd,cxt);
    }

    /**
     * The name attribute is required: an absent attribute, or one that is blank after trimming,
     * aborts the read with a SerialException.
     */
    private void readFormatDetails(MessageFormat messageFormat, Element nd, 
            SerializationContext cxt) throws SerialException {
        String name = nd.getAttribute(NAME);
        if (name == null || name.trim().equals("")) { //$NON-NLS-1$
            throw new SerialException("Error in xml: 'name' attribute is not found or empty"); //$NON-NLS-1$
        }
        messageFormat.setStandardName(name);
        
        String desc = getSingleChildElementValue(nd, "description"); //$NON-NLS-1$
        String standard = getSingleChildElementValue(nd, STANDARD_TAG);
        String standardVersion = getSingleChildElementValue(nd, STANDARD_VERSION_TAG);
        String standardReleaseQualifier = getSingleChildElementValue(nd, STANDARD_VERSION_RELEASE_QUALIFIER_TAG);
        String detailedName = getSingleChildElementValue(nd, STANDARD_DETAILED_NAME_TAG);
        String category = getSingleChildElementValue(nd, STANDARD_CATEGORY_TAG);
        if (desc == null) {
            desc = getSingleChildElementValue(nd, DESCRIPTION);
        }
        if (detailedName == null) {
            detailedName = getSingleChildElementValue(nd, DESCRIPTIVE_NAME);
        }
        if (category == null) {
            category = getSingleChildElementValue(nd, CATEGORY);
        }
        // An absent description keeps the existing value. The setters below receive null when
        // their tag is missing, so those values are overwritten.
        if (desc != null) messageFormat.setDescription(desc);
        messageFormat.setStandardDetailedName(detailedName);
        messageFormat.setStandard(standard);
        messageFormat.setStandardVersion(standardVersion);
        messageFormat.setStandardReleaseQualifier(standardReleaseQualifier);
        messageFormat.setStandardCategory(category);        
        // The group has no fallback tag.
        String group = getSingleChildElementValue(nd, STANDARD_GROUP_TAG);     
        messageFormat.setStandardGroup(group);
        IPManagerXML.readIP(messageFormat.getIPManager(), nd, cxt);
    }
    
    protected void readFieldsFormat(Element nd, MessageFormat messageFormat, 
            SerializationContext cxt) throws SerialException {
        FieldsFormat fieldsFormat = messageFormat.getFieldsFormat();
        // The element is located with the subclass's getFieldsTag, which must match the tag that
        // the fields serializer writes.
        Element fldsElm = DesignElementXML.getSingleChildElement(nd, getFieldsTag());
        com.ixnodor.transform.design.serial.xml.DesignElementXML ffxml = createFieldsFormatXML();
        ffxml.read(fieldsFormat, fldsElm, cxt);
    }

    /**
     * Use inside readFieldsFormat() only.
     * @return the (root) tag name for the fields.
     * @see #readFieldsFormat(Element, MessageFormat, SerializationContext)
     */
    protected abstract String getFieldsTag();

    /**
     * Writes all FieldsValidationRules of this message format into the StringBuffer.
     * @param cxt
     */
    protected static StringBuffer writeAllValidationRules(DesignElementXML xml, MessageFormat mf, 
            SerializationContext cxt) {
        // Each rules set is written by its own serializer, in list order. An empty list yields an
        // empty buffer.
        StringBuffer retVal = new StringBuffer();
        List list = mf.getValidationRulesList();
        for (int i = 0; i < list.size(); i++) {
            com.ixnodor.transform.design.FieldsValidationRules fvr = (com.ixnodor.transform.design.FieldsValidationRules)list.get(i);
            FieldsValidationRulesXML fvrxml = new FieldsValidationRulesXML();
            fvrxml.inheritFrom(xml);
            retVal.append(fvrxml.writeNode(fvr, cxt));
        }
        return retVal;
    }
    
    /**
     * This method reads all validation rules of the message format.
     * @param cxt
     */
    protected static void readAllValidationRules(MessageFormat mf, Element nd,
            SerializationContext cxt) throws SerialException {
        
        // The first validationrules element fills the rules object the message format already
        // holds. Each later one gets a new rules object, built against the fields format and added
        // to the message. For example, three elements fill the existing object and add two more;
        // with none, the existing rules are left untouched.
        FieldsValidationRules fvr = mf.getValidationRules();
        NodeList list = DesignElementXML.getChildElementsByTagName(nd, "validationrules"); //$NON-NLS-1$
        for (int i = 0; i < list.getLength(); i++) {
            Element vrElm = (Element)list.item(i);
            FieldsValidationRulesXML fvrxml = new FieldsValidationRulesXML();
            FieldsValidationRules rules;
            if (i == 0) {
                rules = fvr;
            } else {
                rules = AbstractMessage.createValidationRules(mf.getFieldsFormat());
                mf.addValidation(rules);
            }
            fvrxml.read(rules, vrElm, cxt);
        }        
    }
    
    public static void readAllAspects(IMessage bt,Element miscElm,
            SerializationContext cxt) throws SerialException {
        // Every child element is examined. Children without a type attribute, such as the detail
        // tags, are skipped.
        NodeList otherElements = getChildElements(miscElm);
        for (int i = 0; i < otherElements.getLength(); i++) {
            Element elmnt = (Element)otherElements.item(i);            
            String designElementType = elmnt.getAttribute("type"); //$NON-NLS-1$
            if (StringUtils.isEmpty(designElementType)) {
                continue;
            }
            // Validation rules are read separately by readAllValidationRules. Any type containing
            // "mapping" is skipped too.
            if (designElementType.equals("validationrules") || //$NON-NLS-1$
                    designElementType.indexOf("mapping") != -1) { //$NON-NLS-1$
                continue;// do not read msg level mapping rules
            }
            // The context must be a CartridgeSerializationContext. Types the cartridge designer
            // does not know are ignored without a message.
            Designer.DesignElementInfo info = ((CartridgeSerializationContext)cxt).
                getCartridgeDesigner().getDesignElementInfo(designElementType);                
            if (info != null) {
                try {
                    IDesignElement otherElm = info.newInstance();
                    // The parent is set before the read, so the aspect's serializer can reach the
                    // message.
                    otherElm.setParent((IDesignElement) bt);
                    DesignElementXML designXML = (DesignElementXML)
                    cxt.getSerialManager().getDesignElementSerializer(otherElm, 
                    "xml"); //$NON-NLS-1$
                    designXML.read(otherElm, elmnt, cxt);
                    bt.addAspect(otherElm);
                } catch (DesignerException e) {
                    // A DesignerException only skips this aspect and is logged. A SerialException
                    // from the read propagates.
                    log.warn(e);
                }
            }                
        }
    }

    public static void writeAllAspects(DesignElementXML xml,IMessage msg,
            StringBuffer target, SerializationContext cxt)
    throws SerialException {

        // Write a single list of aspects
        List aspects = new ArrayList(msg.getAspects());
        // Nothing is written when the message has no aspects.
        if (aspects.size() > 0) {
            DesignElementXMLUtils.writeElementCollection(xml, aspects, target, cxt);
        }
    }

    /**
     * SAX handler built on the older HandlerBase callbacks. Its fields carry the values collected
     * between startElement, characters and endElement. Parsing is aborted on purpose by throwing a
     * SAXException at the stop tag, with completed set so the abort can be told apart from a real
     * error. One instance can be reused for several files in turn, because readFile calls init
     * first.
     */
    abstract protected static class FormatFileReader extends HandlerBase {
        private SAXParser parser;

        String elementName;

        /**
         * Collects character data for the current element; endElement clears it after each
         * element.
         */
        protected StringBuffer elementValue = new StringBuffer();

        String formatName;

        String version;
        
        private String standardVersionQualifier;

        String category;

        String description;

        String detailedName;

        String standard;

        protected String group;

        /**
         * True only once the stop tag has been reached. read uses it to swallow the deliberate
         * abort, and getFormatInfo uses it to decide between building a result and returning null.
         */
        boolean completed = false;

        /**
         * Set once the first element has been checked against the root tag.
         */
        boolean rootCompleted = false;
        
        IPManager ipManager = new IPManager();
        
        private String owner;
        private String id;
        private String signatureStr;

        
        public FormatFileReader() throws SAXException,
        ParserConfigurationException {
            // The parser is created once per reader and reused by every read call.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external general entities are not resolved
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            parser = factory.newSAXParser();
        }

        /**
         * Resets the header values and flags so nothing from a previously read file leaks into the
         * next result.
         */
        protected void init() {
            elementName = null;
            elementValue = new StringBuffer();
            formatName = null;
            category = null;
            standard = null;
            version = null;
            standardVersionQualifier = null;
            description = null;
            detailedName = null;
            group = null;
            completed = false;
            rootCompleted = false;
            ipManager = new IPManager();
        }
        
        public void startDocument() {

        }

        /**
         * The first element must be the root tag, otherwise the parse fails with completed false
         * and read rethrows. The root's name attribute becomes the format name. Of the later
         * elements, only the stop tag matters here: it sets completed and throws to end the parse
         * early.
         */
        public void startElement(String qName, AttributeList attributes)
        throws SAXException {

            elementName = qName;

            if (!rootCompleted) {
                if (isRootTag(elementName)) {
                    formatName = attributes.getValue(NAME);
                    rootCompleted = true;
                    return;
                } else {
                    completed = false;
                    throw new SAXException("Unexpected root " + elementName); //$NON-NLS-1$
                }
            }

            if (isStopTag(elementName)) {
                completed = true;
                throw new SAXException(""); //throw this exception so that parsing stops immediately //$NON-NLS-1$
            }
        };

        protected boolean isStopTag(String elementName) {
            return elementName.equals(getStopTag());
        }
        
        protected boolean isRootTag(String elementName) {
            return elementName.equals(getRootTag());
        }

        /**
         * Default implementation returns the result of getFieldsTag().
         * @return the tag that stops the parsing process.
         * @see #getFieldsTag()
         */
        protected String getStopTag() {
            // With this default the parse stops at the fields section, so header tags placed after
            // it are never seen.
            return getFieldsTag();
        }
        
        /**
         * Used by the default getStopTag() implementation.
         * @return the tag name of the fields section.
         */
        protected abstract String getFieldsTag();

        protected abstract String getRootTag();

        /**
         * The standard comes from the field rather than a parameter, and it is only set when a
         * standard tag was seen; otherwise the value left by createFormatInfoImpl stands.
         */
        protected MessageFormatInfo createFormatInfo(String formatName,
                String version, String detailedName, String category,
                String description,IPManager ipManager, String group) {
            MessageFormatInfo info = createFormatInfoImpl(formatName, version,
                    detailedName, category, description);
            info.setIPManager(ipManager);
            info.setGroup(group);
            if (standard != null) {
                info.setStandard(standard);
            }
            return info;
        }
        
        protected abstract MessageFormatInfo createFormatInfoImpl(
                String formatName, 
                String version, String detailedName, String category, 
                String description);

        public void endElement(String qName) throws SAXException {
            if (elementValue != null) {
                // Empty values are ignored, except for ip-info. Its own text is normally just
                // whitespace, since the endElement calls of its child tags cleared the buffer.
                // When both the old and the new tag of a pair appear, the one that ends later
                // wins.
                String val = elementValue.toString().trim();
                if (val.length() > 0 || qName.equals("ip-info")) { //$NON-NLS-1$
                    if (qName.equals(DESCRIPTION) || qName.equals("description")) { //$NON-NLS-1$
                        description = val;
                    } else if (qName.equals(DESCRIPTIVE_NAME) || 
                            qName.equals(STANDARD_DETAILED_NAME_TAG)) {
                        detailedName = val;
                    } else if (qName.equals(STANDARD_VERSION_TAG)) {
                            version = val;
                    } else if (qName.equals(STANDARD_VERSION_RELEASE_QUALIFIER_TAG)) {
                        standardVersionQualifier = val;
                    } else if (qName.equals(STANDARD_GROUP_TAG)) {
                        group = val;
                    } else if (qName.equals(CATEGORY) || 
                            qName.equals(STANDARD_CATEGORY_TAG)) {
                        category = val;
                    } else if (qName.equals(STANDARD_TAG)) {
                        standard = val;
                    } else if (qName.equals("owner")) { //$NON-NLS-1$
                        owner = val;
                    } else if (qName.equals("id")) { //$NON-NLS-1$
                        id = val;
                    } else if (qName.equals("signature")) { //$NON-NLS-1$
                        signatureStr = val;
                    } else if (qName.equals("ip-info")) { //$NON-NLS-1$
                        // The collected signature text is hex-decoded to bytes before being stored
                        // with owner and id; an entry without one gets a null signature.
                        byte signature[] = signatureStr == null ? null : HexBinary.toBinary(signatureStr);
                        ipManager.addIP(owner, id, signature);
                        signatureStr = null;
                    } 
                }
                elementValue.setLength(0);
            }
        }

        /**
         * SAX may deliver an element's text in several chunks, so the chunks are appended rather
         * than assigned.
         */
        public void characters(char ch[], int start, int length)
        throws SAXException {
            elementValue.append(ch, start, length);
        }

        public void error(SAXParseException spe) throws SAXException {
            // Recoverable parse errors are turned into failures as well. Since completed is still
            // false, read rethrows them.
            throw new SAXException("parsing error", spe); //$NON-NLS-1$
        }

        public void fatalError(SAXParseException spe) throws SAXException {
            log.debug("Stack Trace : " + spe.getMessage(), spe); //$NON-NLS-1$
            throw new SAXException("fatal parsing error", spe); //$NON-NLS-1$
        }

        /**
         * Read the XML from the input stream and extract Message format
         * information. If no message format information was found, null is
         * returned.
         * 
         * @param in
         *            InputStream from which the XML is to be read
         * @param dtdURL
         *            system id of the input, used to resolve relative references
         * @return A MessageFormatInfo instance.
         * @throws SAXException
         * @throws IOException
         */
        public MessageFormatInfo read(InputStream in, String dtdURL) throws SAXException,
                IOException {
            InputSource ins = new InputSource(in);
            // The system id lets relative references in the document, such as a DTD, be resolved
            // against the file's location.
            ins.setSystemId(dtdURL);
            try {
                parser.parse(ins, this);
            } catch (SAXException e) {
                // if parsing was stopped in the expected manner, handle the
                // SAXException here
                if (!completed) {
                    throw e;
                }
            }
            return getFormatInfo();
        }

        MessageFormatInfo getFormatInfo() {
            if (completed) {
                MessageFormatInfo formatInfo = createFormatInfo(formatName,
                        version, detailedName, category, description, ipManager, group);
                // The release qualifier is set after creation because createFormatInfo has no
                // parameter for it.
                formatInfo.setStandardReleaseQualifier(standardVersionQualifier);
                return formatInfo;
            } else {
                return null;
            }
        }
        
        /**
         * Read the MessageformatInfo from the specified file. If no valid
         * information exists, null is returned.
         * 
         * @param file
         * @return MessageformatInfo
         * @throws SAXException
         * @throws IOException
         * @throws SerialException
         */
        public MessageFormatInfo readFile(File file) throws SAXException,
                IOException, SerialException {
            // init runs before opening the file. The stream is closed in the finally block even
            // when parsing throws.
            init();
            InputStream fis = DesignerProt.createFileInputStream(file.getAbsolutePath());
            try {
                return read(fis, file.toURL().toExternalForm());
            } finally {
                fis.close();
            }
        }

    }
}
