/*
 * Converts an XML field layout to and from its XML design markup. Reading starts in read. It
 * checks the root tag and fills the DTD/XSD options, either from a top-level dtd child or from the
 * xml-options block. It then checks licensing and reads entity references, XML attributes,
 * namespaces and the doctype. The base class then reads sections and fields, and references
 * between formats are resolved last. Writing in writeNode emits the same groups, then the base
 * output. Per-format and per-field methods add references, compositors, XML names, node types and
 * facets.
 */
package com.ixnodor.transform.design.xml.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.FacetXML;
import com.ixnodor.transform.design.serial.xml.FieldsFormatXML;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.design.xml.BatchModeProperties;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.EntityInfo;
import com.ixnodor.transform.design.xml.MessageModeProperties;
import com.ixnodor.transform.design.xml.ModeProperties;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.TypeMappings;
import com.ixnodor.transform.design.xml.TypeSubstitutionOption;
import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.design.xml.XMLAttributeInfo;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLField;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLType;
import com.ixnodor.transform.design.xml.XMLTypes;
import com.ixnodor.transform.util.IOUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Has no per-instance state. The only shared state is the static class cache used by isXSD.
 */
public class XMLFieldsFormatXML extends FieldsFormatXML {


    /**
     * Public element names in the serialized markup. The attribute, pcdata and group tags are read
     * only as fallbacks when a field or section has no node-type child.
     */
    public static final String XML_FIELDS_TAG = "xmlfields";
    public static final String DTD_TAG= "dtd";
    public static final String XSD_TAG = "xsd";
    public static final String ATTRIBUTE_TAG = "attribute";
    public static final String PCDATA_TAG = "pcdata";
    public static final String GROUP_TAG = "group";
    public static final String BATCH_MODE_TAG = "batch";

    /**
     * Element names that the read and write sides must match exactly. Renaming one makes designs
     * written with the old name read back with defaults instead.
     */
    private static final String XML_OPTIONS = "xml-options";
    private static final String ROOT_ELEMENT_TAG = "root-tag";
    private static final String HEADER_ELEMENT_TAG = "header-tag";
    private static final String RECORD_ELEMENT_TAG = "record-tag";
    private static final String TRAILER_ELEMENT_TAG = "trailer-tag";
    private static final String BODY_ELEMENT_TAG = "body-tag";
    private static final String REPEATING_FIELD_TAG = "repeating-field";
    private static final String XML_TYPE_TAG = "xmltype";

    /**
     * Used both as an attribute name and as an element name: each entry in the namespaces block,
     * and the field-level namespace child read by readXMLName.
     */
    public static final String NAMESPACE_ATTR = "namespace";

    private static final String NAMESPACES_TAG = "namespaces";
    private static final String PREFIX_ATTR = "prefix";
    private static final String IS_ROOT_ATTR = "root";

    /**
     * Holds the name attribute for XML attributes, type substitution entries, block/allow children
     * and property elements.
     */
    private static final String NAME_ATTR = "name";
    private static final String XML_ATTRIBUTES_TAG = "xml-attributes";
    private static final String XML_ATTRIBUTE_TAG = "xml-attribute";

    private static final String DOC_TYPE_TAG = "doc-type-decl";
    private static final String VALUE_ATTR = "value";
    private static final String XML_NAME_TAG = "xml-name";

    private static final String IGNORE_FIXED_ATTRIBUTES_TAG = "ignore-fixed-attributes";
    private static final String IGNORE_FIXED_ELEMENTS_TAG = "ignore-fixed-elements";
    private static final String FIXED_VALUE_TAG = "fixed-value";
    private static final String NODE_TYPE_TAG = "node-type";
    private static final String MODEL_TAG = "model";

    private static final String SCHEMA_LOCATION_TAG = "schemaLocation";
    private static final String NO_NAMESPACE_SCHEMA_LOCATION_TAG = "noNamespaceSchemaLocation";
    private static final String REFERENCE_TAG = "ref";
    private static final String TYPE_SUBSTITUTION_TAG = "type-substitution";
    private static final String MODEL_REDUCTION_OPTIONS_TAG = "model-flattener-options";
    private static final String FLATTEN_OPTIONAL_GROUP_TAG= "flatten-optional-group";
    private static final String FLATTEN_NAMED_GROUP_TAG= "flatten-named-group";
    private static final String FLATTEN_CHOICE_TAG = "flatten-choice";
    private static final String TYPE_MAPPINGS_TAG = "type-mappings";
    private static final String TYPE_MAPPING_TAG = "type-mapping";
    private static final String TYPE_SUBSTITUTIONS_TAG = "type-substitutions";
    private static final String ALLOW_TYPE_SUBSTITUTION_TAG = "allow-type-substitution";
    /**
     * These name the child elements of each type-substitution entry, listing allowed and blocked
     * types.
     */
    private static final String ALLOWTYPE_TYPE_SUBSTITUTION_TAG="allow";
    private static final String BLOCK_TYPE_SUBSTITUTION_TAG="block";
    /**
     * These two are written only when true and read with a default of false, so leaving them out
     * means false.
     */
    private static final String IGNORE_UNRECOGNIZED_TOP_LEVEL_ELEMENT="ignore-unrecognized-top-level-element";
    private static final String REMOVE_DEFAULT_TYPE_INFO="remove-default-type-info";
    private static final String VALIDATE_TAG = "validate";
    private static final String VALIDATE_WITH_SCHEMA_TAG = "validate-with-schema";
    private static final String NILLABLE_TAG = "nillable";
    private static final String ENTITY_REFERENCES = "entity-references";
    private static final String ENTITY_REFERENCE = "entity-reference";
    private static final String NAMESPACE_AWARE = "namespace-aware";
    /**
     * Always written, and read with a default of false.
     */
    private static final String EXTERNAL_ENTITY_TAG = "enable-external-entities";

    /**
     * Names the element that wraps every serialized XML field layout. read checks it as its first
     * step.
     */
    @Override
    public String getRootTag(){
        return XML_FIELDS_TAG;
    }

    @Override
    protected String getSectionXSDType() {
        return "XMLSectionType";
    }

    @Override
    protected String getFieldXSDType() {
        return "XMLFieldType";
    }

    /**
     * The order of steps matters. The DTD options must be filled before checkLicense, because the
     * license check reads whether a specified DTD or XSD is in use. Field content is read by
     * super.read only after the format-level settings are in place. resolveAllReferences runs
     * last, so references that readDataFormat could not resolve on its first pass can be bound
     * once every format exists.
     */
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt)
        throws SerialException{
        checkRootTag(nd, XML_FIELDS_TAG, cxt);
        XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat)designElement;
        // Top-level dtd child form. Its value "null" means no DTD. In that case neither branch
        // reads options, and the existing DTD options stay as they were.
        String dtd = getSingleChildElementValue(nd, "dtd");
        if (dtd!=null){
            if (!dtd.equals("null")){
                checkExistence(dtd, "dtd");
                //also check the batch mode option
                boolean batchMode = getSingleChildElementBooleanValue(nd, "batch", true);
                xmlFieldsFormat.setRecordMode(!batchMode);
                // The name is resolved against the cartridge.directory context property, and the
                // options are derived from that file. Any exception here is caught and dropped, so
                // reading goes on with whatever options were set before the failure.
                try {
                    dtd = XMLFieldsFormat.getEntityFileName(dtd,
                        cxt.getProperty("cartridge.directory"));
                    DTDOptions.reverseEngineerFromDTD(xmlFieldsFormat.getDTDOptions(), dtd);
                }catch(Exception ignore){}
            }
        }else{
            readDTDOptions(nd, xmlFieldsFormat.getDTDOptions());
        }
        // Can throw SerialException. In that case nothing after this point is read into the
        // layout.
        checkLicense(xmlFieldsFormat, xmlFieldsFormat.getDTDOptions(), cxt);
        readEntityReferences(nd, xmlFieldsFormat);
        readXMLAttributes(nd, xmlFieldsFormat);
        readNamespaces(nd, xmlFieldsFormat);
        readDOCType(nd, xmlFieldsFormat);
        // Sections and fields are read here. During this step readDataFormat may record format
        // references it cannot yet resolve.
        super.read(xmlFieldsFormat, nd, cxt);
        xmlFieldsFormat.resolveAllReferences();
    }

    /**
     * Cached class of XMLField, loaded lazily on the first isXSD call and then shared by all
     * instances.
     */
    private static Class xmlFieldClass = null;
    /**
     * Returns true only when a resource named "xsd" is found through XMLField's class. A relative
     * resource name resolves against that class's package directory. A ClassNotFoundException from
     * loading the class is rethrown as NoClassDefFoundError.
     */
    boolean isXSD(){
        Class c = xmlFieldClass;
        if (c == null){
            try {
                c = Class.forName("com.ixnodor.transform.design.xml.XMLField");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            xmlFieldClass = c;
        }


        if (c.getResource(XSD_TAG) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns at once unless the parent message's standard equals "xml", ignoring case. The parent
     * must be an IMessage, or the cast fails. XSD use requires both the designer's license check
     * and isXSD to pass. DTD use requires only the license check. A specified XSD or DTD without
     * support raises SerialException.
     */
    private void checkLicense(XMLFieldsFormat xmlFieldsFormat, DTDOptions dtdOptions,
                              SerializationContext cxt) throws SerialException {

        IMessage message = (IMessage)xmlFieldsFormat.getParent();
        if (!"xml".equalsIgnoreCase(message.getStandard())){
            return;
        }
        boolean xsdSupported = cxt.getDesigner().checkLicense("volante.composer.xml.xsd");
        boolean dtdSupported = cxt.getDesigner().checkLicense("volante.composer.xml.dtd");
        // &= keeps the XSD flag true only if the license check and the resource check both pass.
        xsdSupported &= isXSD();
        if ((dtdOptions.isUseSpecifiedXSD())&&(!xsdSupported)){
            throw new SerialException("License violation. License to use XSD in case of XML plugin is not available");
        }
        if (dtdOptions.isUseSpecifiedDTD()&&(!dtdSupported)){
            throw new SerialException("License violation. License to use DTD in case of XML plugin is not available");
        }
    }

    /**
     * The doctype declaration is set only when the doc-type-decl child exists. Otherwise the
     * current value is kept.
     */
    private void readDOCType(Element nd, XMLFieldsFormat xmlFieldsFormat) {
        String docType = getSingleChildElementValue(nd, DOC_TYPE_TAG);
        if (docType!=null){
            xmlFieldsFormat.setDocTypeDeclaration(docType);
        }

    }

    /**
     * Both schema locations are set from their child elements on every call, whether or not those
     * children exist. Namespace entries are appended with addNamespace and do not replace existing
     * ones. readXMLAttributes, by contrast, clears its list first.
     */
    void readNamespaces(Element xmlFieldsElm, XMLFieldsFormat fieldsFormat) {
        fieldsFormat.setSchemaLocation(getSingleChildElementValue(xmlFieldsElm, SCHEMA_LOCATION_TAG));
        fieldsFormat.setNoNamespaceSchemaLocation(getSingleChildElementValue(xmlFieldsElm,
            NO_NAMESPACE_SCHEMA_LOCATION_TAG));
        Element nd = getSingleChildElement(xmlFieldsElm, NAMESPACES_TAG);
        if (nd!=null){
            NodeList nodeList = getChildElementsByTagName(nd, NAMESPACE_ATTR);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element namespaceElm = (Element)nodeList.item(i);
                String prefix = namespaceElm.getAttribute(PREFIX_ATTR);
                String namespace = namespaceElm.getAttribute(VALUE_ATTR);
                String rootStr = namespaceElm.getAttribute(IS_ROOT_ATTR);
                // DOM returns an empty string for a missing attribute. So any value other than
                // exactly "false", for example "" or "False", leaves the namespace declared at the
                // root.
                boolean root = true; //it is default
                if (rootStr.equals("false")){
                    root = false;
                }
                fieldsFormat.addNamespace(new NamespaceInfo(namespace, prefix, root));
            }
        }
    }



    /**
     * Existing XML attributes are cleared only when the xml-attributes block is present.
     * writeXMLAttributes always writes that block, so a rewritten file replaces the list, and an
     * empty block yields an empty list.
     */
    void readXMLAttributes(Element xmlFieldsElm, XMLFieldsFormat fieldsFormat) {
        Element nd= getSingleChildElement(xmlFieldsElm, XML_ATTRIBUTES_TAG);
        if (nd!=null){
            fieldsFormat.removeAllXMLAttributes();
            NodeList nodeList = getChildElementsByTagName(nd, XML_ATTRIBUTE_TAG);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element attrElm = (Element)nodeList.item(i);
                String name = attrElm.getAttribute(NAME_ATTR);
                // A missing name or value attribute arrives as an empty string from DOM.
                String value = attrElm.getAttribute(VALUE_ATTR);
                fieldsFormat.addXMLAttribute(new XMLAttributeInfo(name, value));
            }
        }
    }

    /**
     * Each entity-reference element's text is normalized with IOUtil.fixPath and appended as an
     * EntityInfo. Paths are not resolved against the cartridge directory here, although
     * writeEntityReferences writes them relative to it.
     */
    private void readEntityReferences(Element xmlFieldsElm, XMLFieldsFormat fieldsFormat) {


        Element entityRefsElm = getSingleChildElement(xmlFieldsElm, ENTITY_REFERENCES);
        if (entityRefsElm!=null){
            NodeList refs = getChildElementsByTagName(entityRefsElm, ENTITY_REFERENCE);
            for (int i = 0; i < refs.getLength(); i++) {
                Element ref = (Element)refs.item(i);
                String entityLocation = getElementText(ref);
                entityLocation = IOUtil.fixPath(entityLocation);
                fieldsFormat.addEntityReference(new EntityInfo(entityLocation));
            }
        }
    }

    /**
     * Reads the xml-options block. Whether a DTD or XSD is in use is derived only from whether its
     * name child is present. Most flags have defaults: batch false, ignore fixed
     * attributes/elements true, validate false, namespace-aware true, external entities false, and
     * type substitution ALWAYS.
     */
    private void readDTDOptions(Element xmlFieldsElm, DTDOptions dtdOptions) {
        Element nd= getSingleChildElement(xmlFieldsElm, XML_OPTIONS);
        boolean batchMode = getSingleChildElementBooleanValue(nd, BATCH_MODE_TAG, false);
        dtdOptions.setBatchMode(batchMode);
        String dtdName = getSingleChildElementValue(nd, DTD_TAG);
        dtdOptions.setDTDName(dtdName);
        // For example, <dtd>a.dtd</dtd> present and no xsd child gives DTD name "a.dtd" with DTD
        // use on, and XSD name null with XSD use off.
        dtdOptions.setUseSpecifiedDTD(dtdName != null);
        String xsdName = getSingleChildElementValue(nd, XSD_TAG);
        dtdOptions.setXSDName(xsdName);
        dtdOptions.setUseSpecifiedXSD(xsdName!=null);
        final ModeProperties mProps;
        // Batch mode uses BatchModeProperties, which alone carries a body element. In message mode
        // any body-tag child is ignored, even though writeDTDOptions may have written one.
        if (batchMode) {
            BatchModeProperties props = new BatchModeProperties();
            props.setBodyElement(readTagQName(nd, BODY_ELEMENT_TAG));
            mProps = props;
        } else {
            MessageModeProperties props= new MessageModeProperties();
            mProps = props;
        }

        // Root, header, record and trailer apply to both modes. A missing tag yields null through
        // readTagQName.
        mProps.setRootElement(readTagQName(nd, ROOT_ELEMENT_TAG));
        mProps.setHeaderElement(readTagQName(nd, HEADER_ELEMENT_TAG));
        mProps.setRecordElement(readTagQName(nd, RECORD_ELEMENT_TAG));
        mProps.setTrailerElement(readTagQName(nd, TRAILER_ELEMENT_TAG));
        
        dtdOptions.setModeProperties(mProps);
        dtdOptions.setOldOption(false);
        dtdOptions.setIgnoreFixedAttributes(getSingleChildElementBooleanValue(nd, IGNORE_FIXED_ATTRIBUTES_TAG, true));
        dtdOptions.setIgnoreFixedElements(getSingleChildElementBooleanValue(nd, IGNORE_FIXED_ELEMENTS_TAG, true));
        // The stored value is an enum constant name, so TypeSubstitutionOption.valueOf throws
        // IllegalArgumentException for an unknown name.
        String typeSubst = getSingleChildElementValue(nd, ALLOW_TYPE_SUBSTITUTION_TAG, TypeSubstitutionOption.ALWAYS.toString());
        dtdOptions.getTypeSubstitutions().setTypeSubstitutionOption(TypeSubstitutionOption.valueOf(typeSubst));
        dtdOptions.setValidate(getSingleChildElementBooleanValue(nd, VALIDATE_TAG, false));
        dtdOptions.setValidateWithSchema(getSingleChildElementBooleanValue(nd, VALIDATE_WITH_SCHEMA_TAG, false));
        dtdOptions.setNamespaceAware(
        getSingleChildElementBooleanValue(nd, NAMESPACE_AWARE, true));
        dtdOptions.setIgnoreUnrecognizedTopLevelElement(getSingleChildElementBooleanValue(nd, IGNORE_UNRECOGNIZED_TOP_LEVEL_ELEMENT, false));
        dtdOptions.setRemoveDefaultTypeInfo(getSingleChildElementBooleanValue(nd, REMOVE_DEFAULT_TYPE_INFO, false));
        dtdOptions.setEnableExternalEntities(getSingleChildElementBooleanValue(nd, EXTERNAL_ENTITY_TAG, false));
        // The flatten flags are changed only when the model-flattener-options block exists, and
        // each defaults to true. Without the block, the current reduction options are kept.
        Element modelFlattenOptionsElm = getSingleChildElement(nd, MODEL_REDUCTION_OPTIONS_TAG);
        if (modelFlattenOptionsElm!=null){
            dtdOptions.getModelReductionOptions().setFlattenChoice(getSingleChildElementBooleanValue(modelFlattenOptionsElm, FLATTEN_CHOICE_TAG, true));
            dtdOptions.getModelReductionOptions().setFlattenOptionalGroup(getSingleChildElementBooleanValue(modelFlattenOptionsElm, FLATTEN_OPTIONAL_GROUP_TAG, true));
            dtdOptions.getModelReductionOptions().setAllowNamedGroupFlattening(getSingleChildElementBooleanValue(modelFlattenOptionsElm, FLATTEN_NAMED_GROUP_TAG, true));
        }
        readTypeMappings(nd, dtdOptions.getTypeMappings());
        readTypeSubstitutions(nd, dtdOptions.getTypeSubstitutions());
        // Properties from any earlier read are cleared before the property elements are applied,
        // so the result holds only what this block lists.
        NodeList propertyElements = getChildElementsByTagName(nd, "property");
        dtdOptions.clearProperties();
        for (int i = 0; i < propertyElements.getLength(); i++) {
            Element item = (Element)propertyElements.item(i);
            dtdOptions.setProperty(item.getAttribute(NAME_ATTR), item.getAttribute(VALUE_ATTR));
        }
        dtdOptions.setValidateWithSchema(getSingleChildElementBooleanValue(nd, VALIDATE_WITH_SCHEMA_TAG, false));        
    }

    /**
     * Only type-mapping entries present in the file are applied. writeTypeMappings writes only
     * non-default mappings, so any XML type without an entry keeps the mapping already held in
     * typeMappings.
     */
    private void readTypeMappings(Element nd, TypeMappings typeMappings) {
        Element typeMappingElm = getSingleChildElement(nd, TYPE_MAPPINGS_TAG);
        if (typeMappingElm!=null){
            NodeList mappings = getChildElementsByTagName(typeMappingElm, TYPE_MAPPING_TAG);
            for (int i = 0; i < mappings.getLength(); i++) {
                Element  mappingElm = (Element)mappings.item(i);
                String xmlTypeStr = mappingElm.getAttribute(XML_TYPE_TAG);
                String  designerTypeStr = mappingElm.getAttribute("datatype");
                XMLType xmlType = XMLTypes.getXMLType(xmlTypeStr);
                DesignerType designerType = DataTypeConstants.getDesignerType(designerTypeStr);
                typeMappings.setMapping(xmlType, designerType);
            }
        }
    }

    /**
     * Each type-substitution entry becomes a NameInfo key. Its block and allow children become
     * lists of NameInfo. A missing namespace attribute gives an empty string, not null.
     */
    private void readTypeSubstitutions(Element nd, TypeSubstitutions typeSubstitutions) {
        Element typeSubstutionsElm = getSingleChildElement(nd, TYPE_SUBSTITUTIONS_TAG);
        if (typeSubstutionsElm!=null){
            NodeList substs = getChildElementsByTagName(typeSubstutionsElm, TYPE_SUBSTITUTION_TAG);
            for (int i = 0; i < substs.getLength(); i++) {
                Element substElm =  (Element)substs.item(i);
                String name = substElm.getAttribute(NAME_ATTR);
                String namespace = substElm.getAttribute(NAMESPACE_ATTR);
                NameInfo typeInfo = new NameInfo(name, namespace);
                NodeList blocks = getChildElementsByTagName(substElm, BLOCK_TYPE_SUBSTITUTION_TAG);
                List blockList = new ArrayList();
                for (int j = 0; j < blocks.getLength(); j++) {
                    Element blockElm =(Element) blocks.item(j);
                    String blockName = blockElm.getAttribute(NAME_ATTR);
                    String blockNamespace = blockElm.getAttribute(NAMESPACE_ATTR);
                    NameInfo blockTypeInfo = new NameInfo(blockName, blockNamespace);
                    blockList.add(blockTypeInfo);
                }
                // setBlockedTypes is called only when at least one block child exists, so an entry
                // with no blocks leaves that key's blocked list untouched. The allowed list below
                // follows the same rule.
                if (blockList.size()>0){
                    typeSubstitutions.setBlockedTypes(typeInfo, blockList);
                }
                NodeList allows = getChildElementsByTagName(substElm, ALLOWTYPE_TYPE_SUBSTITUTION_TAG);
                List allowList= new ArrayList();
                for (int j = 0; j < allows.getLength(); j++) {
                    Element allowElm = (Element)allows.item(j);
                    String allowName = allowElm.getAttribute(NAME_ATTR);
                    String allowNamespace = allowElm.getAttribute(NAMESPACE_ATTR);
                    NameInfo blockTypeInfo = new NameInfo(allowName,allowNamespace);
                    allowList.add(blockTypeInfo);
                }
                if (allowList.size() > 0) {
                    typeSubstitutions.setAllowedTypes(typeInfo, allowList);
                }
            }
        }
    }

    /**
     * Returns null when the named child is absent. Otherwise returns the qualified name parsed by
     * readQName.
     */
    private static NameInfo readTagQName(Element nd, String tagName) {
        NameInfo toRet = null;
        Element elm= getSingleChildElement(nd, tagName);
        if (elm!=null){
            toRet=  readQName(elm);
        }
        return toRet;
    }

    /**
     * The element text is the local name, and the namespace attribute is the namespace. An empty
     * or missing namespace becomes null, so writeTagQName writes the plain form. For example,
     * <root-tag>Doc</root-tag> gives NameInfo("Doc", null).
     */
    private static NameInfo readQName(Element elm){
        String name = getElementText(elm);
        String namespace = elm.getAttribute(NAMESPACE_ATTR);
        if (namespace.equals("")){
            namespace=null;
        }
        return new NameInfo(name, namespace);
    }

    /**
     * The output order is xml-options, entity references, doctype, XML attributes, namespaces,
     * then the base class's sections and fields, all inside one xmlfields element.
     */
    public StringBuffer writeNode(IDesignElement elm,SerializationContext cxt){
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(XML_FIELDS_TAG));
        XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat)elm;
        // DTD and XSD names are written inside xml-options and never as a top-level dtd child. So
        // files produced here are read back through readDTDOptions, not through the
        // reverse-engineering branch.
        toRet.append(writeDTDOptions(xmlFieldsFormat.getDTDOptions(), cxt).toString());
        toRet.append(writeEntityReferences(xmlFieldsFormat, cxt));
        writeDocType(xmlFieldsFormat, toRet);
        writeXMLAttributes(xmlFieldsFormat.getXMLAttributes(), toRet);
        writeNamespaces(xmlFieldsFormat, toRet);
        super.writeNode(xmlFieldsFormat, toRet, cxt);
        toRet.append(endTag(XML_FIELDS_TAG));
        return toRet;
    }


    /**
     * After the base class reads the format, an optional ref child names another format. If it
     * resolves now, it is linked. Otherwise the name is kept as unresolved for
     * resolveAllReferences at the end of read. The type-substitution flag defaults to false. A
     * non-empty model child sets the compositor via Compositor.valueOf, which throws for an
     * unknown name. An absent or empty model keeps the current compositor.
     */
    public final void readDataFormat(DataFormat dataFmt, Element fieldsElm, SerializationContext cxt) throws SerialException {
        super.readDataFormat(dataFmt, fieldsElm, cxt);
        XMLDataFormat xmlDataFormat= (XMLDataFormat)dataFmt;
        String refName = getSingleChildElementValue(fieldsElm, REFERENCE_TAG);
        if (refName!=null){
            DataFormat refFormat = xmlDataFormat.resolveFormatReference(refName);
            if (refFormat==null){
                log.info("First pass reference failure for "+dataFmt.getQualifiedName()+", ref ="+ refName);
                xmlDataFormat.setUnresolvedReferenceFormat(refName);
            }else{
                xmlDataFormat.setReferenceFormat(refFormat);
            }
        }
        boolean typeSubst = getSingleChildElementBooleanValue(fieldsElm, TYPE_SUBSTITUTION_TAG, false);
        xmlDataFormat.setTypeSubsitutable(typeSubst);
        String composite = getSingleChildElementValue(fieldsElm, MODEL_TAG);
        if (composite!=null && composite.length() > 0){
            xmlDataFormat.setCompositor(Compositor.valueOf(composite));
        }
    }

    /**
     * A format that references another writes only the ref name, the type-substitution flag and
     * the model. The base content is skipped, so the referenced format's qualified name is the
     * only link. The compositor is always written and must be non-null, since toString is called
     * on it.
     */
    public final void writeDataFormat(DataFormat format, StringBuffer toRet, SerializationContext cxt){
        XMLDataFormat xmlDataFormat = (XMLDataFormat)format;
        if (xmlDataFormat.getReferenceFormat()!=null){
            XMLDataFormat refFormat = (XMLDataFormat)xmlDataFormat.getReferenceFormat();
            String refName = refFormat.getQualifiedName();
            toRet.append(tagValue(REFERENCE_TAG, refName));
        }
        if (xmlDataFormat.isTypeSubsitutable()){
            toRet.append(tagValue(TYPE_SUBSTITUTION_TAG, true));
        }
        Compositor compositor = xmlDataFormat.getCompositor();
        toRet.append(tagValue(MODEL_TAG, compositor.toString()));
        if (xmlDataFormat.getReferenceFormat()==null){
            super.writeDataFormat(format, toRet, cxt);
        }
    }




    /**
     * The doc-type-decl element is always written. A null declaration is written as empty text.
     */
    void writeDocType(XMLFieldsFormat fieldsFormat, StringBuffer toRet) {
        String docType = fieldsFormat.getDocTypeDeclaration();
        if (docType==null){
            docType="";
        }
        toRet.append(tagValue(DOC_TYPE_TAG, docType));
    }

    /**
     * Both schema location elements are always written. The namespaces block appears only when at
     * least one namespace exists.
     */
    void writeNamespaces(XMLFieldsFormat fieldsFormat, StringBuffer toRet) {
        List namespaces = fieldsFormat.getNamespaces();
        toRet.append(tagValue(SCHEMA_LOCATION_TAG, fieldsFormat.getSchemaLocation()));
        toRet.append(tagValue(NO_NAMESPACE_SCHEMA_LOCATION_TAG, fieldsFormat.getNoNamespaceSchemaLocation()));
        if (namespaces.size()>0){
            toRet.append(startTag(NAMESPACES_TAG));
            for (int i = 0; i < namespaces.size(); i++) {
                NamespaceInfo namespaceInfo = (NamespaceInfo)namespaces.get(i);
                // The root flag is written as "true" or "false", which matches the exact "false"
                // test in readNamespaces.
                toRet.append(tagWithAttr(NAMESPACE_ATTR,
                        VALUE_ATTR, namespaceInfo.getNamespace(),
                        PREFIX_ATTR, namespaceInfo.getPrefix(),
                        IS_ROOT_ATTR, Boolean.toString(namespaceInfo.isSpecifyAtRoot())));
            }
            toRet.append(endTag(NAMESPACES_TAG));
        }

    }

    /**
     * The xml-attributes wrapper is written even when the list is empty. That makes
     * readXMLAttributes clear any existing attributes on reread.
     */
    void writeXMLAttributes(List attributes, StringBuffer toRet) {
        toRet.append(startTag(XML_ATTRIBUTES_TAG));
        for (int i = 0; i < attributes.size(); i++) {
            XMLAttributeInfo attributeInfo = (XMLAttributeInfo)attributes.get(i);
            toRet.append(tagWithAttr(XML_ATTRIBUTE_TAG,
                    NAME_ATTR, attributeInfo.getName(),
                    VALUE_ATTR, attributeInfo.getValue()));
        }
        toRet.append(endTag(XML_ATTRIBUTES_TAG));
    }

    /**
     * Each entity location is made relative to the cartridge.directory context property. The
     * wrapper element is written even with no references.
     */
    private StringBuffer writeEntityReferences(XMLFieldsFormat xmlFieldsFormat, SerializationContext cxt) {


        String cartDir= cxt.getProperty("cartridge.directory");
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(ENTITY_REFERENCES));
        List references = xmlFieldsFormat.getEntityReferences();
        for (int i = 0; i < references.size(); i++) {
            EntityInfo entityInfo = (EntityInfo)references.get(i);
            String location= XMLFieldsFormat.getRelativePath(entityInfo.getLocation(), cartDir);
            toRet.append(tagValue(ENTITY_REFERENCE, location));
        }
        toRet.append(endTag(ENTITY_REFERENCES));
        return toRet;
    }

    /**
     * The dtd and xsd names are written only when their use flag is set. Paths are made relative
     * to cartridge.directory and wrapped in CDATA. readDTDOptions rebuilds the use flags from the
     * presence of these elements.
     */
    private StringBuffer writeDTDOptions(DTDOptions dtdOptions, SerializationContext cxt){
        StringBuffer toRet = new StringBuffer();
        toRet.append(startTag(XML_OPTIONS));        
        String cartDir= cxt.getProperty("cartridge.directory");
        if (dtdOptions.isUseSpecifiedDTD()){
            toRet.append(tagCDATAValue(DTD_TAG, XMLFieldsFormat.getRelativePath(dtdOptions.getDTDName(), cartDir)));
        }
        if (dtdOptions.isUseSpecifiedXSD()){
            toRet.append(tagCDATAValue(XSD_TAG, XMLFieldsFormat.getRelativePath(dtdOptions.getXSDName(), cartDir)));
        }
        // Batch mode is always written, because readDTDOptions relies on it to choose batch or
        // message mode properties.
        toRet.append(tagValue(BATCH_MODE_TAG, dtdOptions.isBatchMode()));

        // Each qualified name below is written only when non-null. An omitted tag reads back as
        // null.
        writeTagQName(ROOT_ELEMENT_TAG, dtdOptions.getRootElement(), toRet);

        writeTagQName(HEADER_ELEMENT_TAG, dtdOptions.getHeaderElement(), toRet);

        writeTagQName(RECORD_ELEMENT_TAG, dtdOptions.getRecordElement(), toRet);

        writeTagQName(TRAILER_ELEMENT_TAG, dtdOptions.getTrailerElement(), toRet);

        // The body element is written whenever it is non-null. readDTDOptions keeps it only when
        // batch mode is true.
        writeTagQName(BODY_ELEMENT_TAG, dtdOptions.getBodyElement(), toRet);


        toRet.append(tagValue(IGNORE_FIXED_ATTRIBUTES_TAG, dtdOptions.isIgnoreFixedAttributes()));
        toRet.append(tagValue(IGNORE_FIXED_ELEMENTS_TAG, dtdOptions.isIgnoreFixedElements()));
        toRet.append(tagValue(VALIDATE_TAG, dtdOptions.isValidate()));
        toRet.append(tagValue(VALIDATE_WITH_SCHEMA_TAG, dtdOptions.isValidateWithSchema()));  
        toRet.append(tagValue(NAMESPACE_AWARE, dtdOptions.isNamespaceAware()));
        // Written only when true. Their read default is false, so omitting them changes nothing.
        if (dtdOptions.isIgnoreUnrecognizedTopLevelElement()){
            toRet.append(tagValue(IGNORE_UNRECOGNIZED_TOP_LEVEL_ELEMENT, dtdOptions.isIgnoreUnrecognizedTopLevelElement()));
        }
        if (dtdOptions.isRemoveDefaultTypeInfo()){
            toRet.append(tagValue(REMOVE_DEFAULT_TYPE_INFO, dtdOptions.isRemoveDefaultTypeInfo()));
        }
        toRet.append(tagValue(EXTERNAL_ENTITY_TAG, dtdOptions.isEnableExternalEntities()));
        // The option is written as its enum constant name, which TypeSubstitutionOption.valueOf
        // parses on read.
        toRet.append(tagValue(ALLOW_TYPE_SUBSTITUTION_TAG, dtdOptions.getTypeSubstitutions().getTypeSubstitutionOption().toString()));
        // The flattener block is always written, so a reread always sets all three flags from it.
        toRet.append(startTag(MODEL_REDUCTION_OPTIONS_TAG));
        toRet.append(tagValue(FLATTEN_CHOICE_TAG, dtdOptions.getModelReductionOptions().isFlattenChoice()));
        toRet.append(tagValue(FLATTEN_OPTIONAL_GROUP_TAG, dtdOptions.getModelReductionOptions().isFlattenOptionalGroup()));
        toRet.append(tagValue(FLATTEN_NAMED_GROUP_TAG, dtdOptions.getModelReductionOptions().isAllowNamedGroupFlattening()));
        toRet.append(endTag(MODEL_REDUCTION_OPTIONS_TAG));
        writeTypeMappings(dtdOptions.getTypeMappings(), toRet);
        writeTypeSubstitutions(dtdOptions.getTypeSubstitutions(), toRet);
        // Each entry becomes a property element with name and value attributes. Properties is a
        // Hashtable, so the order of these elements is not fixed between writes.
        Properties properties = dtdOptions.getProperties();
        for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value= (String)entry.getValue();
            toRet.append(tagWithAttr("property", "name", key, "value", value));
        }
        toRet.append(endTag(XML_OPTIONS));
        return toRet;
    }

    /**
     * Writes nothing unless some mapping differs from its default. Otherwise it visits every known
     * XML type and writes a type-mapping element only where the current designer type is not the
     * same object as the default. For example, one changed type gives exactly one entry.
     */
    private void writeTypeMappings(TypeMappings typeMappings, StringBuffer toRet) {
        if (typeMappings.hasNonDefaultMapping()){
            toRet.append(startTag(TYPE_MAPPINGS_TAG));
            List xmlTypes = XMLTypes.getXMLTypes();
            for (int i = 0; i < xmlTypes.size(); i++) {
                XMLType xmlType =  (XMLType)xmlTypes.get(i);
                DesignerType designerType = typeMappings.getMapping(xmlType);
                DesignerType defaultDesignerType = typeMappings.getDefaultTypeMapping(xmlType);
                if (designerType!=defaultDesignerType){
                    toRet.append(tagWithAttr(TYPE_MAPPING_TAG,
                        XML_TYPE_TAG, xmlType.toString(), "datatype", designerType.toString()));
                }
            }
            toRet.append(endTag(TYPE_MAPPINGS_TAG));
        }
    }

    /**
     * Each substitutable type is written as an element with a name and an optional namespace. Its
     * block children come first, then its allow children. Either list may be null, and is then
     * skipped.
     */
    private void writeTypeSubstitutions(TypeSubstitutions typeSubstitutions, StringBuffer toRet) {
        List subtitutableTypes = typeSubstitutions.getSubtitutableTypes();
        if (subtitutableTypes.size()>0){
            toRet.append(startTag(TYPE_SUBSTITUTIONS_TAG));
            for (int i = 0; i < subtitutableTypes.size(); i++) {
                NameInfo nameInfo =  (NameInfo)subtitutableTypes.get(i);
                if (nameInfo.getNamespace()!=null){
                    toRet.append(startTagWithAttr(TYPE_SUBSTITUTION_TAG,
                        NAME_ATTR, nameInfo.getName(), NAMESPACE_ATTR, nameInfo.getNamespace()));
                }else{
                    toRet.append(startTagWithAttr(TYPE_SUBSTITUTION_TAG,
                        NAME_ATTR, nameInfo.getName()));
                }
                List blockedTypes = typeSubstitutions.getBlockedTypes(nameInfo);
                if (blockedTypes!=null){
                    for (int j = 0; j < blockedTypes.size(); j++) {
                        NameInfo info = (NameInfo)blockedTypes.get(j);
                        writeTagQNameAsAttr(BLOCK_TYPE_SUBSTITUTION_TAG, info, toRet);
                    }
                }
                List allowedTypes = typeSubstitutions.getAllowedTypes(nameInfo);
                if (allowedTypes!=null) {
                    for (int j = 0; j < allowedTypes.size(); j++) {
                        NameInfo info = (NameInfo)allowedTypes.get(j);
                        writeTagQNameAsAttr(ALLOWTYPE_TYPE_SUBSTITUTION_TAG , info, toRet);
                    }
                }
                toRet.append(endTag(TYPE_SUBSTITUTION_TAG));
            }
            toRet.append(endTag(TYPE_SUBSTITUTIONS_TAG));
        }
    }

    /**
     * Writes an empty element carrying name and namespace attributes. The namespace attribute is
     * left out when null. A null nameInfo writes nothing.
     */
    private void writeTagQNameAsAttr(String tagName, NameInfo nameInfo, StringBuffer toRet) {
        if (nameInfo!=null){
            if (nameInfo.getNamespace()==null){
                toRet.append(tagWithAttr(tagName, NAME_ATTR, nameInfo.getName()));
            }else{
                toRet.append(tagWithAttr(tagName, NAME_ATTR, nameInfo.getName(), NAMESPACE_ATTR, nameInfo.getNamespace()));
            }
        }
    }

    /**
     * Writes the name as element text and the namespace as an attribute, the layout readQName
     * parses. A null nameInfo writes nothing.
     */
    private void writeTagQName(String tagName, NameInfo nameInfo, StringBuffer toRet) {
        if (nameInfo!=null){
            if (nameInfo.getNamespace()==null){
                toRet.append(tagValue(tagName, nameInfo.getName()));
            }else{
                toRet.append(tagValueWithAttrib(tagName, nameInfo.getName(), NAMESPACE_ATTR, nameInfo.getNamespace()));
            }
        }
    }



    /**
     * For leaf XML fields, writes the XML name, XML type, node type, fixed and nillable flags
     * (only when true), and facets. For XML sections, writes only the XML name and node type. The
     * two instanceof checks are independent.
     */
    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet) {
        if (fld instanceof XMLDataField){
            XMLDataField xmlField = (XMLDataField)fld;
            writeXMLName(xmlField, toRet);
            // The field's XML type and node type must be non-null here, because toString is called
            // on each.
            toRet.append(tagValue(XML_TYPE_TAG, xmlField.getXMLType().toString()));
            toRet.append(tagValue(NODE_TYPE_TAG, xmlField.getXMLFieldType().toString()));
            if (xmlField.isFixedValue()){
                toRet.append(tagValue(FIXED_VALUE_TAG, xmlField.isFixedValue()));
            }
            if (xmlField.isNillable()){
                toRet.append(tagValue(NILLABLE_TAG, xmlField.isNillable()));
            }
            Facets facets = xmlField.getFacets();
            new FacetXML().writeFacets(this, facets, toRet);
        }

        if (fld instanceof XMLDataFieldSection){
            XMLDataFieldSection sec = (XMLDataFieldSection)fld;
            writeXMLName(sec, toRet);
            toRet.append(tagValue(NODE_TYPE_TAG, sec.getXMLFieldType().toString()));
        }
    }


    /**
     * Nothing is written when there is no namespace and the XML name equals the field name.
     * readXMLName then defaults the XML name to the field name, so the reread value is the same.
     */
    private void writeXMLName(XMLField xmlField, StringBuffer toRet){
        if ((xmlField.getNamespace()==null)&&(xmlField.isNameSameAsXMLName())) {
            return;
        }
        if (xmlField.getNamespace()!=null){
            toRet.append(tagValueWithAttrib(XML_NAME_TAG, xmlField.getXMLName(), NAMESPACE_ATTR, xmlField.getNamespace()));
        }else{
            toRet.append(tagValue(XML_NAME_TAG, xmlField.getXMLName()));
        }
    }


    /**
     * For leaf fields, a node-type child wins. Without one, the older attribute and pcdata
     * booleans are checked in that order. If both are true, the later pcdata check makes the type
     * VALUE. If neither is true, the type is ELEMENT. XMLFieldType.valueOf throws for an unknown
     * node-type name.
     */
    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm) {
        if (fld instanceof XMLDataField){
            XMLDataField xmlField = (XMLDataField)fld;
            readXMLName(xmlField, fieldElm);
            // A missing xmltype child keeps the field's current XML type.
            String xmlTypeStr = getSingleChildElementValue(fieldElm, XML_TYPE_TAG);
            if (xmlTypeStr!=null){
                xmlField.setXMLType(XMLTypes.getXMLType(xmlTypeStr));
            }
            XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
            String nodeType = getSingleChildElementValue(fieldElm, NODE_TYPE_TAG);
            if (nodeType!=null){
                xmlFieldType = XMLFieldType.valueOf(nodeType);
            }else{
                //fall back to the older boolean tags
                if (getSingleChildElementBooleanValue(fieldElm, ATTRIBUTE_TAG, false)){
                    xmlFieldType = XMLFieldType.ATTRIBUTE;
                }
                if (getSingleChildElementBooleanValue(fieldElm, PCDATA_TAG, false)){
                    xmlFieldType = XMLFieldType.VALUE;
                }
            }
            xmlField.setXMLFieldType(xmlFieldType);
            // Fixed and nillable default to false, matching writeAdditionalFieldInfo, which writes
            // them only when true.
            xmlField.setFixedValue(getSingleChildElementBooleanValue(fieldElm, FIXED_VALUE_TAG, false));
            xmlField.setNillable(getSingleChildElementBooleanValue(fieldElm, NILLABLE_TAG, false));
            new FacetXML().readFacets(this, xmlField.getFacets(), fieldElm);
        }

        if (fld instanceof XMLDataFieldSection){
            XMLDataFieldSection sec = (XMLDataFieldSection)fld;
            readXMLName(sec, fieldElm);
            // Sections default to ELEMENT. The older group boolean, when true, makes the section a
            // GROUP, but only if no node-type child exists.
            XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
            String nodeType = getSingleChildElementValue(fieldElm, NODE_TYPE_TAG);
            if (nodeType!=null){
                xmlFieldType = XMLFieldType.valueOf(nodeType);
            }else if (getSingleChildElementBooleanValue(fieldElm, GROUP_TAG, false)){
                xmlFieldType = XMLFieldType.GROUP;
            }
            sec.setXMLFieldType(xmlFieldType);
        }
    }

    /**
     * First resets the XML name to the field name. With an xml-name child, non-empty text
     * overrides the name, and a non-empty namespace attribute sets the namespace, otherwise the
     * namespace is left as it was. Without that child, the namespace is taken from a namespace
     * child element and may be set to null when that is absent.
     */
    private void readXMLName(XMLField xmlField, Element fieldElm) {
        Element xmlNameTag = getSingleChildElement(fieldElm, XML_NAME_TAG);
        xmlField.setXMLName(xmlField.getName());
        if (xmlNameTag!=null){
            String value =  getElementText(xmlNameTag);
            String namespace = xmlNameTag.getAttribute(NAMESPACE_ATTR);
            if ((value!=null) && (value.length() > 0)){
                xmlField.setXMLName(value);
            }
            if ((namespace!=null) && (namespace.length() > 0)){
                xmlField.setNamespace(namespace);
            }
        }else{
            //namespace stored as a separate child element
            String namespace = getSingleChildElementValue(fieldElm, NAMESPACE_ATTR);
            xmlField.setNamespace(namespace);
        }
    }

    /**
     * The section must be an XMLDataFieldSection, or the cast throws ClassCastException.
     * repeating-field defaults to false.
     */
    protected void readSectionAdditionalFieldInfo(DataFieldSection fld, Element fieldElm){
        XMLDataFieldSection sec = (XMLDataFieldSection)fld;
        boolean repeatingField = getSingleChildElementBooleanValue(fieldElm, REPEATING_FIELD_TAG, false);
        setRepeatingField(sec, repeatingField);
    }


    /**
     * Acts only when repeatingField is true and the section format holds exactly one field. That
     * field's node type becomes VALUE, so its content is written as element text. A non-XML field
     * is only logged. A false flag, or any other field count, changes nothing, and nothing set
     * earlier is undone.
     */
    public void setRepeatingField(XMLDataFieldSection sec, boolean repeatingField) {
        DataFormat df = sec.getSectionFormat();
        if (repeatingField){
            if (df.getFieldCount()==1){
                DataField field = df.getField(0);
                if (field instanceof XMLDataField){
                    XMLDataField rFld = (XMLDataField)field;
                    rFld.setXMLFieldType(XMLFieldType.VALUE);
                }else{
                    log.error("Unexpected field type "+field.getQualifiedName()+ ":" + field.getClass().getName());
                }
            }
        }
    }





}
