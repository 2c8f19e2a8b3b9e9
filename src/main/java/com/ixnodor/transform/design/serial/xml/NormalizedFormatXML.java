/*
 * Converts a message normalized format between its design model and XML text. Reading checks the
 * root tag, sets the base message and repairs inheritance cycles, clears the existing fields, then
 * loads namespaces, platform info, format options and the field tree; writing emits the same
 * pieces in the same order into a StringBuffer. Plain fields and sections share one field element:
 * on read they are told apart by whether the declared type is a section type, on write by whether
 * the object is a DataFieldSection, and sections recurse through readDataFormat and
 * writeDataFormat. Protected hooks with empty bodies let subclasses add per-field and per-section
 * content or change how sections are created.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.UnrecognizedFieldOption;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class exports a NormalizedFormat (of IDesignElement class) into an xml  
 * stringbuffer, or imports an xml string into the NormalizedFormat.
 * 
 */
public class NormalizedFormatXML extends DataFormatXML {

    public static final String NORMALIZED_FORMAT_TAG = "normalizedformat";
    /**
     * Older tag names are still accepted on read alongside the current ones, but the writer emits
     * only FIELDS_TAG and FIELD_TAG.
     */
    public static final String FIELDS_TAG_OLD        = "nfields";            // deprecated
    public static final String FIELD_TAG_OLD         = "nfield";             // deprecated    
    public static final String FIELDS_TAG     = "fields";
    public static final String FIELD_TAG      = "field"; 
    
    /**
     * Property key; only when its value is exactly the string "true" does writeDataFormat also
     * emit inherited fields.
     */
    public static final String COPY = "copy";
    public static final String BASE_MESSAGE    = "baseMessage";
    
    public static final String FORMAT_OPTIONS = "formatOptions";

    public String getRootTag() {
        return NORMALIZED_FORMAT_TAG;
    }
    
    /**
     * The superclass reads its part of the element first; the normalized-format content is then
     * read with NORMALIZED_FORMAT_TAG as the required root tag.
     */
    public void read(IDesignElement designElement, Element nd, SerializationContext cxt)
            throws SerialException {
        super.read(designElement, nd, cxt);
        read(designElement, nd, NORMALIZED_FORMAT_TAG, cxt);
    }

    /**
     * Reads the normalized format from the given element, which must have the
     * given root tag name.
     */
    public void read(IDesignElement designElement, Element nd, String rootName, SerializationContext cxt)
            throws SerialException {
        String name = nd.getNodeName();
        // A null node name and any mismatch both fail here, before the design element is changed
        // in any way.
        if (name == null || !name.equals(rootName))
            throw new SerialException(
                    "Error importing from XML. Expected tag '"
                            + rootName + "' found '" + name + "'");
        
        // The design element must be a MessageNormalizedFormat, or this cast throws
        // ClassCastException.
        MessageNormalizedFormat nf = (MessageNormalizedFormat) designElement;
        // Base Message
        nf.setBaseMessageName(getSingleChildElementValue(nd, BASE_MESSAGE));
        // The cycle check runs right after the base message name is set and before any fields are
        // loaded.
        nf.checkAndFixInheritanceCycle();
        
        // Existing fields are dropped so that the read replaces the field list rather than merging
        // into it.
        nf.removeAllFields();
        
        nf.setXMLTargetNamespace(readTargetNamespace(nd));
        readNamespacePrefixes(nd, nf.getXpathNamespaceManager(), "xpath-namespaces");
        // Platform code
        readPlatformInfo(nf.getRootSection(), nd, cxt);
        
        readFormatOptions(nf, nd, cxt);
        
        // Data Format
        readDataFormat(nf, nd, cxt);
    }

    public void readDataFormat(DataFormat nf, Element nd, SerializationContext cxt) throws SerialException {
    	if(nf instanceof NormalizedFormat) {
    	}

		// Either the current or the old tag is accepted; because this method recurses for
		// sections, every nested section element also needs its own fields child or the read
		// fails.
		Element fields = getSingleChildElement(nd, FIELDS_TAG, FIELDS_TAG_OLD);    	
        if (fields == null)
            throw new SerialException(
                    "Error importing from XML. Expected tag '"
                            + FIELDS_TAG + "' under tag '"
                            + NORMALIZED_FORMAT_TAG + "'");
        NodeList fieldList = getChildElementsByTagName(fields, FIELD_TAG, FIELD_TAG_OLD);
        for (int i = 0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);

            String fldName = getNormalizedSingleChildElementValue(fieldElm, "name");
            String aliasName = getNormalizedSingleChildElementValue(fieldElm, "aliasname");

            CommentInfo comment = CommentXML.readComment(this, fieldElm);
            String type = getNormalizedSingleChildElementValue(fieldElm, "type");
            String description = getSingleChildElementValue(fieldElm, "description");
            String detailedName = getSingleChildElementValue(fieldElm, "detailed-name");
            String hiddenStr = getNormalizedSingleChildElementValue(fieldElm, "hidden");
            // An entry lacking a name or a type is skipped silently rather than raising an error.
            if (fldName == null || type == null) {
                continue;
            }
            // The type looked up on the format decides whether the entry becomes a nested section
            // or a plain field.
            DesignerType designerType = nf.getDesignerType(type);
            if (designerType.isSectionType()) {
                String minOccurs = getNormalizedSingleChildElementValue(fieldElm, "minoccurs");
                String maxOccurs = getNormalizedSingleChildElementValue(fieldElm, "maxoccurs");
                // Sections are created through the overridable addSection hook, with surrounding
                // whitespace trimmed from the name.
                DataFieldSection section = addSection(fldName.trim(), nf, cxt);
                if (aliasName != null && !aliasName.equals("")) {
                    section.setAliasName(aliasName);
                }
                section.setComment(comment);
                if (description != null && !description.equals("")) {
                    section.setDescription(description.trim());
                }
                section.setDetailedName(detailedName);
                if (hiddenStr != null) {
                    // Boolean.valueOf yields true only for "true" in any letter case, so text such
                    // as "yes" sets hidden to false.
                    Boolean bl = Boolean.valueOf(hiddenStr);
                    section.setHidden(bl.booleanValue());
                }

                // Empty or absent occurs values leave the section's current values unchanged;
                // non-numeric text throws NumberFormatException out of the read.
                if (minOccurs != null && !minOccurs.equals("")) {
                    section.setMinOccurs(Integer.parseInt(minOccurs));
                }
                if (maxOccurs != null && !maxOccurs.equals("")) {
                    section.setMaxOccurs(Integer.parseInt(maxOccurs));
                }
                section.setParentFormat(nf);
                // Section order: the subclass hook, then the nested fields read recursively from
                // this field element, then platform info.
                readAdditionalSectionInfo(section, fieldElm, cxt);
                readDataFormat(section.getSectionFormat(), fieldElm, cxt);
                readPlatformInfo(section, fieldElm, cxt);
            } else {
                String notnullStr = getNormalizedSingleChildElementValue(fieldElm, "notnull");
                String defaultValue = getSingleChildElementValue(fieldElm, "defaultvalue");
                String lengthStr = getNormalizedSingleChildElementValue(fieldElm, "length");
                // addField must return a NormalizedField here, or the cast throws.
                NormalizedField nfld = (NormalizedField)nf.addField(fldName.trim(), designerType);
                if (aliasName != null && !aliasName.equals("")) {
                    nfld.setAliasName(aliasName);
                }
                nfld.setComment(comment);
                if (description != null && !description.equals("")) {
                    nfld.setDescription(description.trim());
                }
                nfld.setDetailedName(detailedName);
                if (defaultValue != null && !defaultValue.equals("")) {
                    nfld.setDefaultValue(defaultValue);
                }
                if (notnullStr != null) {
                    // The stored flag is the inverse of nullable: "true" makes the field
                    // non-nullable, while an absent element leaves nullability as it was.
                    nfld.setNullable(!Boolean.valueOf(notnullStr).booleanValue());
                }
                if (hiddenStr != null) {
                    Boolean bl = Boolean.valueOf(hiddenStr);
                    nfld.setHidden(bl.booleanValue());
                }
                if (lengthStr != null) {
                    // An absent length leaves the maximum unchanged; non-numeric text such as
                    // "abc" falls back to a maximum length of 100.
                    try {
                        int length = Integer.parseInt(lengthStr);
                        nfld.setMaximumLength(length);
                    } catch (NumberFormatException e) {
                        nfld.setMaximumLength(100);
                    }
                }
                readAdditionalFieldInfo(nfld, fieldElm, cxt);
                readPlatformInfo(nfld, fieldElm, cxt);
            }
        }
    }
    
    /**
     * Hook for creating a section under its parent; the default simply asks the parent format to
     * add one by name.
     */
    protected DataFieldSection addSection(String name, DataFormat parent, SerializationContext cxt) throws SerialException{
        return parent.addSection(name);
    }

    /**
     * Field hook, called after the core attributes and before platform info; empty by default.
     */
    protected void readAdditionalFieldInfo(DataField nfld, Element fieldElm, SerializationContext cxt) {
    }

    /**
     * Section hook, called before the nested fields are read; empty by default.
     */
    protected void readAdditionalSectionInfo(DataFieldSection section, Element fieldElm,SerializationContext cxt) throws SerialException {
    }
    
    /**
     * With no formatOptions element, secure processing is turned off and the unrecognized-field
     * option keeps its current value.
     */
    private void readFormatOptions(MessageNormalizedFormat nf, Element nd,SerializationContext cxt) {
        Element formatOptionsElm = XMLUtils.getSingleChildElement(nd, FORMAT_OPTIONS);
        if(formatOptionsElm == null) {
            nf.setFeatureSecureProcessing(false);
            return;
        }
        String value = XMLUtils.getSingleChildElementValue(formatOptionsElm, "unrecognizedFieldOption");
        // A non-empty value must match an UnrecognizedFieldOption constant name exactly, or
        // valueOf throws.
        if(StringUtils.isNotEmpty(value))
            nf.setUnrecognizedFieldOption(UnrecognizedFieldOption.valueOf(value));
            
        // Secure processing defaults to false when its child element is absent.
        boolean enable = XMLUtils.getSingleChildElementBooleanValue(formatOptionsElm, "feature-secure-processing", false);
        nf.setFeatureSecureProcessing(enable);
    }

    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        return writeNode(elm, NORMALIZED_FORMAT_TAG, cxt);
    }
    /**
     * Returns the normalized format as XML in a string buffer, using the
     * given root tag name.
     */
    public StringBuffer writeNode(IDesignElement elm, String rootName, SerializationContext cxt) { 
        StringBuffer toRet = new StringBuffer();        
        MessageNormalizedFormat nf = (MessageNormalizedFormat) elm;
        
        // The root element carries the design element's ID as its id attribute.
        toRet.append(startTagWithAttr(rootName, "id", elm.getDesignElementID().toString()));
        writeTargetNamespace(nf.getXMLTargetNamespace(), toRet);
        // Base Message
        toRet.append(tagValueIgnoreEmpty(BASE_MESSAGE, nf.getBaseMessageName()));
        
        writeNamespacePrefixes(nf.getXpathNamespaceManager(), "xpath-namespaces", toRet, cxt);
        // Platform code (put the platform code at the root section).
        writePlatformInfo(nf.getRootSection(), toRet, cxt);
        
        // The write order mirrors the order used in read.
        writeFormatOptions(nf, toRet, cxt);
        
        // Data Format
        writeDataFormat(nf, toRet, cxt);

        toRet.append(endTag(rootName));

        return toRet;
    }
    
    /**
     * Write this data format information to the given buffer.
     * @param nf        - the data format.
     * @param toRet     - the buffer.
     * @param cxt       - the serialization context.
     */
    public void writeDataFormat(DataFormat nf, StringBuffer toRet, SerializationContext cxt){
        toRet.append(startTag(FIELDS_TAG));
        // The COPY property is checked once and applies to this whole field list.
        boolean copy = "true".equals(getProperty(COPY));
        int fieldsCount = nf.getFieldCountAvailable();
        for (int i = 0; i < fieldsCount; i++) {
            DataField fld = nf.getField(i);
            // Unless copy is set, inherited fields are skipped, so only fields declared on this
            // format are written.
            if(fld.isInherited() && !copy){
                continue;
            }
            if (fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                // Nested sections are always written together with their own field list.
                writeDataFieldSection(sec, toRet, true, cxt);
            } else {
                writeField(fld, toRet, cxt);
            }
        }
        toRet.append(endTag(FIELDS_TAG));
    }
    
    /**
     * Type name for sections, which subclasses can override.
     */
    protected String getSectionXSDType() {
        return "InternalMessageSectionType";
    }
    
    /**
     * Type name for fields, which subclasses can override.
     */
    protected String getFieldXSDType() {
        return "InternalMessageFieldType";
    }

    public void writeField(DataField fld, StringBuffer toRet,SerializationContext cxt) {
        // writeFieldTag opens the element, and the matching endTag("field") at the end of this
        // method closes it.
        writeFieldTag(toRet);
        toRet.append(tagValue("name", fld.getName()));
        toRet.append(tagValue("type", fld.getType().toString()));
      
        toRet.append(tagValueIgnoreEmpty("aliasname", fld.getAliasName()));
        
        CommentXML.writeComment(this, fld.getComment(), toRet);
        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));
        toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));

        // The default value is written only when non-empty, which matches read ignoring empty
        // defaults.
        if (fld.getDefaultValue() != null && !fld.getDefaultValue().equals("")) {
            toRet.append(tagValue("defaultvalue", fld.getDefaultValue()));
        }

        // hidden is written only when true; on read an absent hidden element leaves the flag
        // unchanged.
        if (fld.isHidden()) {
            toRet.append(tagValue("hidden", fld.isHidden()));
        }
        
        // notnull is always written as the inverse of nullable, so a nullable field gets notnull
        // false.
        toRet.append(tagValue("notnull", !fld.isNullable()));

        // length is written only for the designer string type; for example, a string field with
        // maximum length 50 produces length 50.
        if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
            toRet.append(tagValue("length", fld.getMaximumLength()));
        }
        
        writeAdditionalFieldInfo(fld, toRet, cxt);
        
        writePlatformInfo(fld, toRet, cxt);
        toRet.append(endTag("field"));
    }

    public void writeDataFieldSection(DataFieldSection sec, StringBuffer toRet,SerializationContext cxt) {
        writeDataFieldSection(sec, toRet, true, cxt);
    }
    /**
     * With includeDataFormat false, only the section's own attributes are written, without its
     * nested fields element.
     */
    public void writeDataFieldSection(DataFieldSection sec, StringBuffer toRet,
            boolean includeDataFormat,SerializationContext cxt) {
        writeSectionTag(toRet);
        toRet.append(tagValue("name", sec.getName()));
        toRet.append(tagValue("type", sec.getType().toString()));
        
        // The alias is written whenever it is non-null, even when empty; read ignores empty
        // aliases.
        if (sec.getAliasName()!=null){
            toRet.append(tagValue("aliasname", sec.getAliasName()));
        }
        
        CommentXML.writeComment(this, sec.getComment(), toRet);
        toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", sec.getDetailedName()));
        toRet.append(tagCDATAValueIgnoreEmpty("description", sec.getDescription()));
        if (sec.isHidden()) {
            toRet.append(tagValue("hidden", sec.isHidden()));
        }

        // Occurrence bounds are always written, whatever their values.
        toRet.append(tagValue("minoccurs", sec.getMinOccurs()));
        toRet.append(tagValue("maxoccurs", sec.getMaxOccurs()));
                
        writeAdditionalSectionInfo(sec, toRet, cxt);
        
        // On write, platform info comes before the nested field list.
        writePlatformInfo(sec, toRet, cxt);
        if (includeDataFormat) {
            writeDataFormat(sec.getSectionFormat(), toRet, cxt);
        }
        toRet.append(endTag("field"));
    }

    private void writeFormatOptions(MessageNormalizedFormat nf, StringBuffer toRet, SerializationContext cxt) {            
        // Options are first collected in a separate buffer so that the wrapper element appears
        // only when at least one option differs from its default.
        StringBuilder codeBuffer = new StringBuilder();
        
        UnrecognizedFieldOption unrecognizedFieldOption = nf.getUnrecognizedFieldOption();
        // REPORT_ERROR is the default and is omitted; for example, REPORT_ERROR with secure
        // processing off writes no formatOptions element at all, and reading that back turns
        // secure processing off and keeps the option unchanged.
        if(!UnrecognizedFieldOption.REPORT_ERROR.equals(unrecognizedFieldOption)) {
            codeBuffer.append(tagValue("unrecognizedFieldOption", unrecognizedFieldOption.name()));
        }
        
        boolean featureSecureProcessing = nf.isFeatureSecureProcessing();
        if(featureSecureProcessing) {
            codeBuffer.append(tagValue("feature-secure-processing", true));
        }
        
        if(codeBuffer.length()>0) {
            toRet.append(startTag(FORMAT_OPTIONS));
            toRet.append(codeBuffer);
            toRet.append(endTag(FORMAT_OPTIONS));
        }
    }

    /**
     * Field write hook, called after the core children and before platform info; empty by default.
     */
    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet, SerializationContext cxt) {        
    }
    
    /**
     * Section write hook, called before platform info and the nested field list; empty by default.
     */
    protected void writeAdditionalSectionInfo(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {        
    }

}
