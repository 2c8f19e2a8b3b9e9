package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.CommentInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.OperationNode;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextWrapper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.CharacterEscapeHandler;
import com.ixnodor.transform.runtime.xml.DumbEscapeHandler;
import com.ixnodor.transform.runtime.xml.UTF8EscapeHandler;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.runtime.xml.XMLWriter;
import com.ixnodor.transform.runtime.xml.XMLWriterImpl;
import com.ixnodor.transform.runtime.xml.fastinfoset.FastInfoSetXMLFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLConstants;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import javax.naming.NamingException;

import org.xml.sax.SAXException;

public class XMLOutputWriter extends OperationNode implements ErrorHandler {

    private XMLWriter xmlWriter;
    private XMLWriter fastInfoSetWriter;
    private XMLWriter writer;

    private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
    private boolean writeComments;
    private boolean removeDefaultTypeInfo;
    private boolean ignoreDefaultForNull;

    private static final String LINE_SEPARATOR = "line.separator";
    private static final String NAMESPACE_PREFIX = "namespace.prefix";
    private static final String TARGETNAMESPACE = "targetnamespace";

    //Context property naming the escape handler class to use
    private static final String XML_ESCAPE = "xml.escape";

    //Predefined value for xml.escape property
    private static final String MINIMAL = "minimal";  

    private boolean ignoreXMLDeclaration;

    private static final String XML_FRAGMENT = "xml.fragment";

    private static final String XML_ANY_MIXED = "xml.any.mixed-content";

    private TransformContext transformContext;

    private boolean xmlAnyMixedContent;

    private String escapeHandler;
    //Cached CharacterEscapeHandler instances keyed by class name
    private static Map<String,CharacterEscapeHandler> escapeHandlerMap = new HashMap<String,CharacterEscapeHandler>();



    public XMLOutputWriter(AbstractServiceElement serviceElement){
        super(serviceElement);
        if(serviceElement!=null){
            String name = serviceElement.getEntityName();
            this.setLogger(LogFactory.getSerializerLog(name));
        }else {
            this.setLogger(LogFactory.getRuntimeLog());
        }
    }

    /**
     * Get the TransformContext associated with this operation.
     * @return the TransformContext associated with this operation.
     */
    public TransformContext getTransformContext() {
        return transformContext;
    }

    protected void setup(TransformContext cxt){
        transformContext = cxt;

    }

    protected void teardown(TransformContext cxt){
        this.transformContext = null;

    }

    public void init(TransformContext tcxt){
        // Writers are cached per kind, so each init reuses the same writer and calls init on it
        // again. The options below are set on the writer, so they must come after it is created.
        this.writer = createWriter(tcxt);
        this.writer.init();
        hookupContextOptions(tcxt);
    }

    protected void hookupContextOptions(TransformContext tcxt){
        setLineSeparator(tcxt);
        setPrefixMapping(tcxt);
        setCharacterEscapeHandler(getEscapeHandler(tcxt));
        this.writeComments = DataObjectXML.isCommentsEnabled(tcxt);
        this.xmlAnyMixedContent = readXMLAnyContent(tcxt);
    }

    protected void setOutputMessage(RawMessage outputMessage){
        writer.setOutputMessage(outputMessage);
    }

    private void setLineSeparator(TransformContext tcxt){
        String sep = null;
        if(tcxt!=null){
            sep = (String)tcxt.getProperty(LINE_SEPARATOR);
        }
        writer.setLineSeparator(sep);
    }

    public static boolean readXMLAnyContent(TransformContext tcxt){
        boolean xmlAnyMixedContent = true;
        // Mixed content is on by default. Only the exact string "false" turns it off.
        if(tcxt!=null && "false".equals(tcxt.getProperty(XML_ANY_MIXED))){
            xmlAnyMixedContent = false;
        }
        return xmlAnyMixedContent;
    }

    private void setPrefixMapping(TransformContext tcxt){
        if(tcxt!=null){
            // Only the exact string "true" marks a fragment. With a null context, the flag keeps
            // its earlier value.
            boolean xmlFragment = "true".equals(tcxt.getProperty(XML_FRAGMENT));
            this.ignoreXMLDeclaration = xmlFragment;
            String mapping = (String)tcxt.getProperty(NAMESPACE_PREFIX);
            if(mapping!=null){
                // Example: "urn:x=a;root,urn:y=targetnamespace" declares prefix a for urn:x at the
                // root, and makes urn:y a preferred default-prefix namespace.
                String[] strings = StringUtils.split(mapping,',');
                for (int i = 0; i < strings.length; i++) {
                    String prefixOption = strings[i];
                    String[] prefixNS = StringUtils.split(prefixOption,"=");

                    if(prefixNS.length>1){
                        String ns = prefixNS[0];
                        String prefix = prefixNS[1];
                        String[] parts = StringUtils.split(prefix,";");
                        prefix = parts[0];
                        boolean root = false;
                        if(parts.length > 1){
                            //Optional second part: "root" maps the prefix at the root element
                            if("root".equals(parts[1])){
                                root = true;
                            }else {
                                // An unknown option is only logged. The mapping is still added as
                                // a preferred prefix.
                                this.getLogger().warn("Invalid prefix option in context " +prefixOption );
                            }
                        }

                        //"targetnamespace" stands for the empty (default) prefix
                        if(prefix.equals(TARGETNAMESPACE)){
                            prefix = "";
                        }

                        if(root){
                            startPrefixMapping(prefix, ns);
                        }else {
                            addPreferredPrefix(prefix, ns);
                        }
                    }else {
                        // An entry without "=" is logged and skipped.
                        this.getLogger().warn("Invalid prefix option in context " +prefixOption );
                    }
                }

            }
        }
    }

    private XMLWriter createWriter(TransformContext tcxt) {
        //if fast info set flag is set in transform context, create Fast Info Set     
        boolean fastInfoset = DataObjectXML.isFastInfoSet(tcxt);
        if (fastInfoset) {
            if(fastInfoSetWriter == null){
                fastInfoSetWriter = createFastInfoSetWriter();
            }
            return fastInfoSetWriter;
        }
        if(xmlWriter == null){
            xmlWriter = new XMLWriterImpl();
        }
        return xmlWriter;
    }

    private XMLWriter createFastInfoSetWriter() {
        FastInfoSetXMLFactory fastInfoSetXMLFactory = new FastInfoSetXMLFactory();
        return fastInfoSetXMLFactory.createXMLWriter();
    }

    /**
     * If the type is substitutable and this flag is true, the xsi:type attribute
     * is not written when the chosen type is null or equals the field's default value.
     *
     * @return true if the default type info is not written.
     */
    public boolean isRemoveDefaultTypeInfo() {
        return removeDefaultTypeInfo;
    }

    /**
     * If the type is substitutable and this flag is true, the xsi:type attribute
     * is not written when the chosen type is null or equals the field's default value.
     *
     * @param removeDefaultTypeInfo if true, then don't write the default type info.
     */
    public void setRemoveDefaultTypeInfo(boolean removeDefaultTypeInfo) {
        this.removeDefaultTypeInfo = removeDefaultTypeInfo;
    }

    /**
     * @param ignoreDefaultForNull the flag that determines whether the default value should be ignored for null fields.
     */
    public void setIgnoreDefaultForNull(boolean ignoreDefaultForNull) {
        this.ignoreDefaultForNull = ignoreDefaultForNull;
    }

    /**
     * Sets the escape handler (a class name or "minimal") used when the
     * context does not specify one.
     * @param escapeHandler the escape handler class name or "minimal".
     */
    protected void setEscapeHandler(String escapeHandler) {
        this.escapeHandler = escapeHandler;
    }

    void setCharacterEscapeHandler(CharacterEscapeHandler characterEscapeHandler) {
        writer.setCharacterEscapeHandler(characterEscapeHandler);
    }

    protected ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Get the escape handler. Either the context determines the escape handler
     * or the default is DumbEscapeHandler.
     * @param tcxt the transform context.
     * @return the character escape handler.
     */
    protected CharacterEscapeHandler getEscapeHandler(TransformContext tcxt) {
        // Order: the context's xml.escape, then this writer's own setting, then DumbEscapeHandler.
        // With a null context, the writer's setting is not used.
        if(tcxt!=null){
            String value = (String)tcxt.getProperty(XML_ESCAPE);            
            //Fall back to the handler set on this writer
            if( value == null ){
                value = escapeHandler;
            }
            if(value!=null){
                if(value.equals(MINIMAL)){
                    return UTF8EscapeHandler.getInstance();
                }
                return getEscapeHandler(value);
            }
        }
        return DumbEscapeHandler.getInstance();
    }

    /**
     * Get the instance of a CharacterEscapeHandler by the specified className.
     * Instances are cached per class name.
     * @param className specifies the class name of the instance.
     * @return the CharacterEscapeHandler instance. If any problems occurs, the
     * DumbEscapeHandler.getInstance() is returned.
     */
    private CharacterEscapeHandler getEscapeHandler(String className) {
        // The cache is static, so one handler instance per class name is shared by every writer.
        CharacterEscapeHandler escapeHandler = escapeHandlerMap.get(className);
        try {
            if(escapeHandler==null){
                Class aClass = Class.forName(className, true, XMLOutputWriter.class.getClassLoader());
                escapeHandler = (CharacterEscapeHandler) aClass.newInstance();
                escapeHandlerMap.put(className, escapeHandler);
            }

        } catch (Exception ignored) {
            escapeHandler = DumbEscapeHandler.getInstance();
        }
        return escapeHandler;
    }

    /**
     * Set the indention level.
     */
    public void setIndent(int indent) {
        writer.setIndent(indent);
    }

    public Object getOutput() {
        return writer.getOutput();
    }

    protected void cleanupBuffers() {
        writer.cleanupBuffers();
    }

    public void writeXMLHeaderDeclaration(String xmlDecl) {
       // These declaration writes are dropped when xml.fragment is set. writeTopLevelHeader is not
       // affected.
       if(!ignoreXMLDeclaration) {
            writer.writeXMLDeclaration(xmlDecl);
       }
    }

    public void writeXMLHeaderVersionEncoding(String version, String encoding) {
        if(!ignoreXMLDeclaration) {
            writer.writeXMLDeclaration(version, encoding);
        }
    }

    public void writeXMLDeclaration(String xmlDecl) {
        if(!ignoreXMLDeclaration){
         writer.writeXMLDeclaration(xmlDecl);
        }
    }

    public void writeTopLevelHeader(String docType) {
        writer.writeTopLevelHeader(docType);
    }

    public void startPrefixMapping(String newPrefix, String value) {
        try {
            writer.startPrefixMapping(newPrefix, value);
        } catch (SAXException e) {
            this.getLogger().error(e.getMessage(), e);
        }
    }

    public void addPreferredPrefix(String newPrefix, String value){
        writer.addPreferredPrefix(newPrefix, value);
    }


    public void writeAttribute(QName qName, String value) {
        writer.writeAttribute(qName, value);
    }

    protected void startRootElement(ExternalObject root, QName qName) {
        // Object comments are written before the start tag, so they sit outside the element.
        if (root != null) {
            writeElementObjectComments(root);
        }
        writer.startElement(qName);
    }

    protected void startElement(QName qName){
        writer.startElement(qName);
    }

    protected void endElement(){
        writer.endElement();
    }

    protected void writeRecord(DataObject obj, QName qName, TransformContext cxt) throws TransformException {
        if(obj == null){
            return;
        }
        try{
            XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)obj.getMetaInfo();
            validateChild(obj);
            if(qName != null){
                writeElementObjectComments(obj);
                writer.startElement(qName, metaInfo.isMixedContent());                
            }
            // Attributes go before the value and the child elements, because they belong to the
            // start tag still open on the writer.
            if(metaInfo.hasAttributes()){
                writeAttributes(obj, cxt);
            }
            if(metaInfo.hasValueField()||metaInfo.hasElements()){
                if(metaInfo.hasValueField()){
                    writeValue(obj, cxt);
                }
                writeElements(obj, metaInfo, cxt);
            }

        } finally {
            // endElement runs whenever qName is non-null, even when writing the content throws. A
            // null qName is a group, and its content goes straight into the parent element.
            if(qName != null){
                writer.endElement();
            }
        }
    }

    private void validateChild(DataObject obj) throws TransformException {
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
        Compositor compositor = metaInfo.getCompositor();
        // The checks apply only to a type-substitutable choice. Other compositors are left to the
        // constraint checks in writeElements and writeAttributes.
        if(compositor == Compositor.CHOICE && metaInfo.isTypeSubsitutable()){
            //Check if any of the fields has value
            XMLNodeMetaInfo nodeWithValue =XMLDataObjectMetaInfoImpl.checkChoiceConstraint(obj, this);
            //None of the fields has value, raise an error
            if(nodeWithValue == null){
                ExceptionObject ex = XMLResource.createExceptionDataObject("XML110A", new Object[]{obj.getQualifiedName()});
                // If the exception handler does not throw, the checks go on with nodeWithValue
                // null.
                onError(ex, obj, null);
            }

            //If the type is substituted, make sure the _type field matches the
            //corresponding grammar for the substituted type. Also, we might need
            //to set the value here, hence some duplication with the field type
            //checking here.
            if(metaInfo.isTypeSubsitutable()){
                checkTypeSubstitutionType(obj, nodeWithValue);
            }

        }
    }


    private void checkTypeSubstitutionType(DataObject obj, XMLNodeMetaInfo nodeWithValue) throws TransformException {
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
        XMLFieldMetaInfo typeAttrFieldInfo = metaInfo.getAttributeFieldInfo(XMLConstants.TYPE_ATTRIB);
        // Returns null both when no type is set and when the type name is unknown. For an unknown
        // name it first reports XML111, so if the handler does not throw, the else branch then
        // overwrites the field with the name of the child that holds a value.
        XMLNodeMetaInfo substituteChild = getSubstitutedChildInfo(metaInfo, obj);
        if(substituteChild != null){
            // An explicit type must name the same choice child that holds the value. For example,
            // a type naming child A while only child B is filled reports XML108.
            if(nodeWithValue != null && nodeWithValue != substituteChild){
            //The field with a value doesn't match xsi:type
            ExceptionObject ex =XMLResource.createExceptionDataObject("XML108",
                    new Object[]{substituteChild.getQName(), nodeWithValue.getQName()});
            onError(ex, obj,  typeAttrFieldInfo);
            }
        }else {   
            //It doesn't have a type, set it
            QName typeStr = nodeWithValue != null ? nodeWithValue.getQName() : substituteChild != null ? substituteChild.getQName() : null;
            if(typeStr != null){
                // The name is stored with QName.toString, and getSubstitutedChildInfo reads it
                // back with QName.valueOf.
                obj.setField(typeAttrFieldInfo.getIndex(), typeStr.toString());
            }            
        }
    }


    private XMLNodeMetaInfo getSubstitutedChildInfo(XMLDataObjectMetaInfo metaInfo, DataObject obj) throws TransformException {
        //If child is substituted, types needs to be matched
        XMLFieldMetaInfo typeAttrFieldInfo = metaInfo.getAttributeFieldInfo(XMLConstants.TYPE_ATTRIB);
        String typeName = (String)obj.getField(typeAttrFieldInfo.getIndex());
        if(typeName == null){
            return null;
        }
        //Check if the real field is present with the typeName
        QName typeQName = QName.valueOf(typeName);
        int fieldCount = metaInfo.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            XMLNodeMetaInfo info = (XMLNodeMetaInfo) metaInfo.getFieldMetaInfo(i);
            XMLFieldType xmlFieldType = info.getXMLFieldType();
            //Ignore attributes
            if(xmlFieldType == XMLFieldType.ATTRIBUTE || xmlFieldType == XMLFieldType.ANYATTRIBUTE ){
                continue;
            }
            if(info.getQName().equals(typeQName)){
                return info;
            }
        }
        //If we get here, its an illegal type name, raise an error
        ExceptionObject ex = XMLResource.createExceptionDataObject("XML111", new Object[]{typeName});
        onError(ex, obj, typeAttrFieldInfo);
        return null;
    }


    private void writeElements(DataObject obj, XMLDataObjectMetaInfo metaInfo, TransformContext cxt) throws TransformException {
        int fldCount = metaInfo.getFieldCount();
        metaInfo.validateElementConstraints(obj, false, this);
        for (int i = 0; i < fldCount; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if(fieldInfo instanceof XMLSectionMetaInfo){
                writeSection(obj, (XMLSectionMetaInfo)fieldInfo, cxt);
            }else {
                writeField(obj, (XMLFieldMetaInfo)fieldInfo);
            }
        }
    }

    public void writeSection(DataObject obj, XMLSectionMetaInfo sectionMetaInfo, TransformContext cxt)throws TransformException {
        DataObjectSection sec = obj.getSection(sectionMetaInfo.getIndex());
        writeElementComments(obj, sectionMetaInfo);
        for (int si = 0; si <sec.getElementCount(); si++) {
            DataObject secObj = sec.getElement(si);
            // ELEMENT wraps each entry in the section's name, GROUP writes entries inline, and ANY
            // writes raw trees or external messages. Other field types write nothing.
            if(sectionMetaInfo.getXMLFieldType()==XMLFieldType.ELEMENT){
                writeRecord(secObj, sectionMetaInfo.getQName(), cxt);
            }else if(sectionMetaInfo.getXMLFieldType()==XMLFieldType.GROUP){
                writeRecord(secObj, null, cxt);
            }else if(sectionMetaInfo.getXMLFieldType()==XMLFieldType.ANY){
                if(secObj instanceof XMLElement){
                    writeAnyElement((XMLElement)secObj, cxt, xmlAnyMixedContent);
                }else {
                    writeAnyElement(secObj, cxt);
                }
            }
        }

    }

    public void writeField(DataObject obj, XMLFieldMetaInfo xmlFieldMetaInfo)throws TransformException {
        if(xmlFieldMetaInfo.getXMLFieldType()==XMLFieldType.ELEMENT){
            writeElementComments(obj, xmlFieldMetaInfo);
            String value = formatValue(obj, xmlFieldMetaInfo);
            // A null value with no default leaves a nillable element as an empty element with
            // xsi:nil="true". A null value in a non-nillable element writes nothing, though its
            // comments are already written.
            if(value!= null){
                writer.writeElement(xmlFieldMetaInfo.getQName(), value, xmlFieldMetaInfo.getCDATAOption());
            }else if(xmlFieldMetaInfo.isNillable()){
                writer.startElement(xmlFieldMetaInfo.getQName());
                writeAttribute(XMLConstants.NIL_ATTRIB, "true");
                writer.endElement();
            }
        }
    }

    private void writeElementComments(DataObject obj, XMLNodeMetaInfo xmlFieldMetaInfo) {
        if(writeComments){
            List comments = CommentInfo.getFieldComments(obj, (FieldMetaInfo)xmlFieldMetaInfo);
            if(comments!=null){
                for (int j = 0; j < comments.size(); j++) {
                    String comment = (String)comments.get(j);
                    if(!StringUtils.isEmpty(comment)){
                        writer.writeComment(comment);
                    }
                }
            }
        }
    }

    private void writeElementObjectComments(DataObject obj) {
        if(writeComments){
            List  comments = CommentInfo.getObjectComments(obj);
            if(comments!=null){
                for (int j = 0; j < comments.size(); j++) {
                    String comment = (String)comments.get(j);
                    if(!StringUtils.isEmpty(comment)){
                        writer.writeComment(comment);
                    }
                }
            }
        }
    }

    /**
     * Writes an external object in an any section by serializing its message.
     * @param xmlElement the element to write.
     * @param cxt the transform context.
     */
    public void writeAnyElement(DataObject xmlElement, TransformContext cxt) throws TransformException {
        // Only external objects are written. Any other non-XMLElement entry in an any section is
        // silently skipped.
        if(xmlElement instanceof ExternalObject) {
            try {
                TransformContextWrapper wrapper = new TransformContextWrapper(cxt);
                // Sets xml.fragment on a wrapper, not on cxt itself. This class reads that
                // property to skip the XML declaration of the nested output.
                wrapper.setProperty(XML_FRAGMENT, "true");
                ExternalObject externalObject = (ExternalObject)xmlElement;
                String messageName = externalObject.getMessageName();
                ExternalMessage externalMessage = LookupContextFactory.getLookupContext().lookupExternalMessage(messageName);
                RawMessage rawMessage = externalMessage.serializeMessage(xmlElement, wrapper);
                // The nested message is serialized on its own and inserted as text into this
                // output.
                writer.insertText(rawMessage.getAsString());                
            } catch (RemoteException e) {
               throw new TransformException("RemoteException", e);
            } catch (NamingException e) {
                throw new TransformException(e.getMessage(), e);
            }
        }
    }

    public void writeAnyElement(XMLElement xmlElement, TransformContext cxt, boolean mixedContent){
        String name = xmlElement.getName();
        String namespace = xmlElement.getNamespace();
        String value = xmlElement.getValue();
        // An entry with no name is a text node. Only its value is written, and it has no
        // attributes or children.
        if(name == null){
            if(value!=null){
                writer.writeValue(value);
            }
            return;
        }
        writer.startElement(new QName(namespace, name), xmlElement.getPrefix(), mixedContent);
        // attributes
        DataObjectSection atribs = xmlElement.getAttributes();
        for (int i = 0; i < atribs.getElementCount() ; i++) {
            XMLAttribute attrib = (XMLAttribute)atribs.getElement(i);
            QName qName = new QName(attrib.getNamespace(), attrib.getName());
            writer.writeAttribute(qName, attrib.getPrefix(), attrib.getValue());
        }

        // subelements
        DataObjectSection subElements = xmlElement.getSubelements();
        for (int i = 0; i < subElements.getElementCount(); i++) {
            DataObject subElement = subElements.getElement(i);
            // Recursive. Every subelement must be an XMLElement, or the cast fails with
            // ClassCastException.
            writeAnyElement((XMLElement)subElement, cxt, mixedContent);
        }
        writer.endElement();
    }

    private String formatValue(DataObject obj, XMLFieldMetaInfo xmlFieldMetaInfo) throws TransformException {
        String value = xmlFieldMetaInfo.getFieldAsString(obj, this);
        // This check runs before the default is filled in. Otherwise a null type would be replaced
        // by the default and written out, even with removeDefaultTypeInfo set.
        if(isXSIType(xmlFieldMetaInfo)){
            XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
            if(metaInfo.isTypeSubsitutable() && removeDefaultTypeInfo){
                //Tests if the typeName equals default
                //If its the default type, don't write it out because
                //the reader will take it as default anyways.
                String typeValue = (String)obj.getField(xmlFieldMetaInfo.getIndex());
                if(typeValue == null || typeValue.equals(xmlFieldMetaInfo.getDefaultValue())){
                    return null;
                }
            }
        }
        if(value == null){
            Object defaultValue = xmlFieldMetaInfo.getDefaultValue();
            // The default is used only when the field is null. ignoreDefaultForNull leaves a null
            // field null, so its attribute or element is omitted.
            if(defaultValue != null && !ignoreDefaultForNull){
                value = xmlFieldMetaInfo.formatValue(defaultValue);
            }
        }
        //We do special formatting of QNames to make sure the namespaces
        //resolve properly
        if(value!=null && xmlFieldMetaInfo.getXMLType() == XMLType.QName){
            QName attribQName = QName.valueOf(value);
            String namespace = attribQName.getNamespaceURI();
            String prefix = "";
            if(StringUtils.isNotEmpty(namespace)){
                prefix = writer.getOrCreatePrefix(namespace, false);
                writer.writeLocalPrefixes();
            }
            value = XMLConverter.theInstance.printQName(prefix, attribQName.getLocalPart());
        }
        return value;
    }

    private boolean isXSIType(XMLFieldMetaInfo xmlFieldMetaInfo) {
        // Matches on local name only, so any attribute with the local name of TYPE_ATTRIB, in any
        // namespace, is treated as the type.
        return xmlFieldMetaInfo.getXMLFieldType() == XMLFieldType.ATTRIBUTE &&
                xmlFieldMetaInfo.getName().equals(XMLConstants.TYPE_ATTRIB.getLocalPart());
    }


    private void writeAttributes(DataObject obj, TransformContext cxt) throws TransformException {
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)obj.getMetaInfo();
        metaInfo.validateAttributeConstraints(obj, this);
        int fldCount = metaInfo.getFieldCount();
        for (int i = 0; i < fldCount; i++) {
            XMLNodeMetaInfo fieldInfo = (XMLNodeMetaInfo)metaInfo.getFieldMetaInfo(i);
            if(fieldInfo.getXMLFieldType()==XMLFieldType.ATTRIBUTE){
                String value = formatValue(obj, (XMLFieldMetaInfo)fieldInfo);
                if(value != null){
                    QName qName = fieldInfo.getQName();
                    writer.writeAttribute(qName, value);
                }
            }else if(fieldInfo.getXMLFieldType()==XMLFieldType.ANYATTRIBUTE){
                // For an any-attribute field, the field index is used as the section index.
                DataObjectSection anyAttrSection = obj.getSection(i);
                for (int j = 0; j < anyAttrSection.getElementCount(); j++) {
                    XMLAttribute xmlAttribute = (XMLAttribute)anyAttrSection.getElement(j);
                    // Any-attribute entries with no name are skipped.
                    if(xmlAttribute.getName() != null){
                        QName qName =  new QName(xmlAttribute.getNamespace(), xmlAttribute.getName());
                        writer.writeAttribute(qName, xmlAttribute.getValue());
                    }
                }
            }
        }
    }

    private void writeValue(DataObject obj, TransformContext cxt) throws FieldNotFoundException, TransformException {
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)obj.getMetaInfo();
        XMLFieldMetaInfo valueFieldMeta = metaInfo.getValueFieldMetaInfo();
        if(valueFieldMeta != null){
            String value = formatValue(obj, valueFieldMeta);
            if(value!=null){
                writer.writeValue(value, valueFieldMeta.getCDATAOption());
            }else if(valueFieldMeta.isNillable()) {
                writeAttribute(XMLConstants.NIL_ATTRIB, "true");
            }else if(!valueFieldMeta.isOptional()){
                int index = valueFieldMeta.getIndex();
                ExceptionObject ex =XMLResource.createExceptionDataObject("XML115",
                        new Object[]{valueFieldMeta.getQName(),
                                obj.getQualifiedName(index)});
                onError(ex,obj, valueFieldMeta);
            }
        }
    }

    public void requiredFieldMissing(DataObject obj, int index)throws TransformException {
        // Always throws, whatever exception handler is set.
        throw XMLResource.createXMLWriteExceptionFormatted("XML106", obj.getQualifiedName(index) );
    }

    @Override
    public void onError(ExceptionObject e, DataObject obj, XMLNodeMetaInfo nodeMetaInfo)
            throws TransformException {
        // Errors are given a field id and name when a node is known, and otherwise only the
        // object's id and name. The handler decides whether writing stops.
        if(nodeMetaInfo!=null && obj!=null){
            int index = nodeMetaInfo.getIndex();
            e.setFieldID(obj.getFieldID(index));
            String qName = obj.getQualifiedName(index);
            e.setFieldName(qName);
        }else if(obj!=null){            
            String qName = obj.getQualifiedName();
            e.setFieldID(obj.getID());
            e.setFieldName(qName);
        }
        e.setErrorPhase("Output");
        e.setErrorType("Output Writing");
        e.setCascadable(true);
        getExceptionHandler().onException(e);
    }

    /**
     * This is used for marking the object with a property indicating that the
     * the object has already been serialized.
     */
    static class ElementEntry{

        /**
         * Creating an entry marks the object in the batch at once, under the batch id, before any
         * of it is written. The section loop then skips it on resume, whether it finished or was
         * the one being resumed.
         */
        ElementEntry(DataObject obj, QName qName, String batchId) {
            this.obj = obj;
            this.qName = qName;
            obj.setProperty(batchId, this);

        }
        @Override
        public String toString() {
            String fieldName = fieldIndex >= 0 ? this.obj.getFieldName(fieldIndex) : "unknown field";
            return "ElementEntry{" +
                    fieldName +
                    '}';
        }

        static boolean isObjectSerialized(DataObject obj, String batchId){
            return obj.getProperty(batchId) != null;
        }

        DataObject obj;
        QName qName;

        public int getFieldIndex() {
            return fieldIndex;
        }

        public void setFieldIndex(int fieldIndex) {
            this.fieldIndex = fieldIndex;
        }

        public int getElementIndex() {
            return elementIndex;
        }

        public void setElementIndex(int elementIndex) {
            this.elementIndex = elementIndex;
        }

        //track current fragmentation state
        private int fieldIndex = -1;
        private int elementIndex = -1;
    }


    /**
     * Holds the stack of partly written entries of a batch.
     */
   static class BatchInfo {
        boolean batchStarted;
        boolean batchFinished;
        ExternalObject externalObjectBatch;
        private Stack stack = new Stack();
        /**
         * Random per batch, so marks left on objects by one batch do not hide those objects from
         * another batch.
         */
        String batchId = UUID.randomUUID().toString();

        void push(ElementEntry obj){
            stack.push(obj);
        }

        ElementEntry pop(){
            return (ElementEntry)stack.pop();

        }

        void clear(){
            this.stack.clear();
        }

        public boolean hasEntries(){
            return stack.size() > 0;
        } 
        
    }

    /**
     * Resumes writing the entries left on the batch stack.
     * @param batchInfo tracks the processed state.
     * @return false if writing was suspended again, true when completed.
     */
    public boolean continueWrite(BatchInfo batchInfo, TransformContext cxt) throws TransformException {
        // Each popped entry is pushed again by writeRecordSL. A completed entry pops itself, and
        // the next loop pass then resumes its parent from the saved field index.
        while (batchInfo.hasEntries()) {
            ElementEntry elementEntry = batchInfo.pop();
            boolean status = writeRecordSL(elementEntry, cxt, batchInfo);
            if(!status){
                //suspend writing
                return false;
            }
        }
        return true;
    }


    protected boolean writeRecordSL(DataObject obj, QName qName, TransformContext cxt, BatchInfo batchInfo)
                                                                    throws TransformException {
        return writeRecordSL(new ElementEntry(obj, qName, batchInfo.batchId), cxt, batchInfo);
    }


    /**
     * Writes a record so that writing can be suspended and resumed. The entry
     * keeps track of the cursor state, e.g. whether the element start was
     * already written.
     *
     * @return false if writing was suspended, true otherwise
     * @throws TransformException
     */
    protected boolean writeRecordSL(ElementEntry elementEntry,  TransformContext cxt, BatchInfo batchInfo)throws TransformException {
        DataObject obj = elementEntry.obj;
        QName qName = elementEntry.qName;
        //push on stack prior to processing an element, if incomplete
        //processing needs to resume from here.
        batchInfo.push(elementEntry);
        if (obj == null) {
            return true;
        }
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
        //Write the element start only on the first visit
        if (elementEntry.getFieldIndex() < 0) {            
            onSectionStart(obj);            
            validateChild(obj);
            if (qName != null) {
                writeElementObjectComments(obj);
                writer.startElement(qName, metaInfo.isMixedContent());
            }
            if (metaInfo.hasAttributes()) {
                writeAttributes(obj, cxt);
            }
            if (metaInfo.hasValueField() || metaInfo.hasElements()) {
                if (metaInfo.hasValueField()) {
                    writeValue(obj, cxt);
                }
            }
            
        }
        boolean status = writeElementsSL(elementEntry, cxt, batchInfo);
        if (!status) {
            return false;
        }        
        if (qName != null) {
            writer.endElement();
        }
        // This pops this entry, pushed above, before the section watcher is asked. When the
        // watcher stops the batch, this record is already complete and closed, and only its
        // ancestors remain on the stack.
        batchInfo.pop();
        // A false from the watcher is the only source of suspension here. Each enclosing level
        // returns false in turn without writing its end tag.
        boolean sectionContinue = onSectionEnd(obj);
        if(sectionContinue){
          return true;
        }else {
          return false;
        }
    }




    /**
     * Writes the fields of the entry starting at its current field index,
     * which is kept so that writing can resume at the suspended section.
     * @return false if writing was suspended, true otherwise
     * @throws TransformException
     */
    private boolean writeElementsSL(ElementEntry elementEntry, TransformContext cxt, BatchInfo batchInfo) throws TransformException {
        DataObject obj = elementEntry.obj;
        XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo) obj.getMetaInfo();
        int fldCount = metaInfo.getFieldCount();
        if(elementEntry.getFieldIndex() < 0){
            elementEntry.setFieldIndex(0);
        }
        int i = elementEntry.getFieldIndex();
        for (; i < fldCount; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldInfo instanceof XMLSectionMetaInfo) {
                boolean status = writeSectionSL(elementEntry, (XMLSectionMetaInfo) fieldInfo, cxt, batchInfo);
                if(!status){
                    //suspend here because we're in the middle of serializing the element's section
                    metaInfo.validateElementConstraints(obj, i, false,  this);
                    // Saves the section's field index. On resume, non-section fields before i are
                    // not written again, while this section is scanned again.
                    elementEntry.setFieldIndex(i);
                    return false;
                }
            } else {
                writeField(obj, (XMLFieldMetaInfo) fieldInfo);
            }
        }
        // Reached only when every field is written. fieldIndex is then set to the field count, so
        // a later visit writes no fields.
        metaInfo.validateElementConstraints(obj, false, this);
        elementEntry.setFieldIndex(fldCount);
        return true;
    }



    /**
     * Writes the elements of a section so that writing can be suspended and
     * resumed. Elements already serialized in this batch are skipped.
     * @param elementEntry keeps the state of the element fragmentation
     * @param sectionMetaInfo associates the section, determines the type
     * @param cxt the transform context
     * @return false if writing was suspended, true otherwise
     * @throws TransformException
     */
    public boolean writeSectionSL(ElementEntry elementEntry, XMLSectionMetaInfo sectionMetaInfo,
                                          TransformContext cxt, BatchInfo batchInfo) throws TransformException {
        DataObject obj = elementEntry.obj;
        DataObjectSection sec = obj.getSection(sectionMetaInfo.getIndex());
        // elementIndex is negative only on the first visit, so the field comments are written once
        // and not again on resume.
        if(elementEntry.getElementIndex() < 0){
            writeElementComments(obj, sectionMetaInfo);
            elementEntry.setElementIndex(0);
        }
        int elementCount = sec.getElementCount();
        // This always scans from the first element. On resume, elements already written or resumed
        // are skipped through the batch marker, not through elementIndex.
        for (int i = 0; i < elementCount; i++) {
            DataObject secObj = sec.getElement(i);
            //element already serialized in this batch, skip it
            if (ElementEntry.isObjectSerialized(secObj, batchInfo.batchId)) {
                continue;
            }
            XMLFieldType xmlFieldType = sectionMetaInfo.getXMLFieldType();
            if(xmlFieldType == XMLFieldType.ELEMENT || xmlFieldType == XMLFieldType.GROUP){
                QName qName = xmlFieldType == XMLFieldType.ELEMENT  ? sectionMetaInfo.getQName() : null;
                boolean status = writeRecordSL(new ElementEntry(secObj, qName, batchInfo.batchId), cxt, batchInfo);
                if(!status){
                    //update the count to point beyond the current element and return
                    //false signifying in mid processing.
                    elementEntry.setElementIndex(i + 1);
                    return false;
                }
            }else if(sectionMetaInfo.getXMLFieldType()==XMLFieldType.ANY){
                if(secObj instanceof XMLElement){
                    writeAnyElement((XMLElement)secObj, cxt, xmlAnyMixedContent);
                }else {
                    writeAnyElement(secObj, cxt);
                }
            }
        }
        elementEntry.setElementIndex(elementCount);
        return true;
    }

    //Notified at the start and end of each record section
    SectionWatcher sectionWatcher;

    /**
     * Fires a section start event.
     * @param obj
     */
    protected void onSectionStart(DataObject obj) {
        if(sectionWatcher!=null){
            ExceptionHandler exceptionHandler = getExceptionHandler();
            List exceptions = null;
            // The collected exceptions are passed only for a cascading handler, and otherwise
            // null.
            if(exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler){
                ExceptionHandler.CascadingExceptionHandler ceh = (ExceptionHandler.CascadingExceptionHandler)exceptionHandler;
                exceptions = ceh.getExceptions();
            }
            sectionWatcher.onSectionStart(obj.getMetaInfo().getName(), null, obj, exceptions);
        }
    }

    /**
     * Fires the section end event. A sectionwatcher might indicate early termination
     * by returning false.
     * @param obj
     * @return true to continue processing, false to terminate
     * @throws TransformException
     */
    protected boolean onSectionEnd(DataObject obj) throws TransformException {
        if(sectionWatcher!=null){
            ExceptionHandler exceptionHandler = getExceptionHandler();
            List exceptions = null;
            if(exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler){
                ExceptionHandler.CascadingExceptionHandler ceh = (ExceptionHandler.CascadingExceptionHandler)exceptionHandler;
                exceptions = ceh.getExceptions();
            }
            String sectionName = obj.getMetaInfo().getName();
            return sectionWatcher.onSectionEnd(sectionName, null, obj, exceptions);
        }
        return true;
    }    

    /**
     * Named values for the boolean results of continueWrite and writeRecordSL.
     */
    public static final boolean COMPLETED = true;
    public static final boolean STOPPED = false;
    

    public SectionWatcher getSectionWatcher() {
        return sectionWatcher;
    }

    public void setSectionWatcher(SectionWatcher sectionWatcher) {
        this.sectionWatcher = sectionWatcher;
    }    

}
