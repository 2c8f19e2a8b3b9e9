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
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class for serializing NormalizedFormat in XML. 
 */
public class NormalizedFormatXML extends DataFormatXML {
	
	/**
	 * The XML tag for a normalized format definition.
	 */
	public static final String NORMALIZED_FORMAT_TAG = "normalizedformat";
	
	/**	 
	 * The old XML tag for the fields enclosing tag.
	 */
	public static final String FIELDS_TAG_OLD = "nfields";
	
	/**	 
	 * The old XML tag for the field tag.
	 */
	public static final String FIELD_TAG_OLD = "nfield";
	
	/**	 
	 * The new XML tag for the fields enclosing tag.
	 */
	public static final String FIELDS_TAG = "fields";
	
	/**	 
	 * The new XML tag for the field tag.
	 */
	public static final String FIELD_TAG = "field";
	
	/**
	 * {@inheritDoc}
	 */
	public String getRootTag () {
		return NORMALIZED_FORMAT_TAG;
	}
	
	/**
	 * Reads the NormalizedFormat object from its XML.
	 * @param designElement the af object.
	 * @param nd the XML element that contains the persisted NormalizedFormat.
	 * @param cxt the serialization context.
	 */
	public void read (IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
		read (designElement, nd, NORMALIZED_FORMAT_TAG, cxt);
	}

	/**
	 * Reads with a given root tag.
	 * @param designElement the af object.
	 * @param nd the XML element that contains the persisted NormalizedFormat.
	 * @param rootName the root tag.
	 * @param cxt the serialization context.
	 */
	public void read (IDesignElement designElement, Element nd, String rootName, SerializationContext cxt) throws SerialException {
		String name = nd.getNodeName();
		if (name == null || ! name.equals(rootName)){
			throw new SerialException ("Error importing from XML. Expected tag '"+rootName+"' found '"+name+"'");
		}
		MessageNormalizedFormat nf = (MessageNormalizedFormat) designElement;
		// Existing fields are cleared first, so reading into a reused object replaces its fields
		// instead of appending to them. This happens only after the root tag check passes.
		nf.removeAllFields();
		nf.setXMLTargetNamespace(readTargetNamespace(nd));
		readNamespacePrefixes(nd, nf.getXpathNamespaceManager(), "xpath-namespaces");
		readPlatformInfo(nf.getRootSection(), nd, cxt);
		readDataFormat(nf, nd, cxt);
	}
	
	/**
	 * Reads the DataFormat from an XML element.
	 */
	public void readDataFormat (DataFormat nf, Element nd, SerializationContext cxt) throws SerialException {
		boolean isNormalized = nf instanceof NormalizedFormat;
		Element fields = null;
		// Both the current and the old tag names are accepted, so files written with
		// nfields/nfield still load.
		fields = getSingleChildElement(nd, FIELDS_TAG, FIELDS_TAG_OLD);
		if (fields == null)
			throw new SerialException ("Error importing from XML. Expected tag '"+ FIELDS_TAG + "' under tag '"+ NORMALIZED_FORMAT_TAG + "'");
		NodeList fieldList = getChildElementsByTagName(fields,  FIELD_TAG, FIELD_TAG_OLD);
		for (int i=0; i<fieldList.getLength(); i++) {
			Element fieldElm = (Element) fieldList.item(i);
			String fldName = getNormalizedSingleChildElementValue(fieldElm, "name");
			String aliasName = getNormalizedSingleChildElementValue(fieldElm, "aliasname");
			CommentInfo comment = CommentXML.readComment (this, fieldElm);
			String type = getNormalizedSingleChildElementValue(fieldElm, "type");
			String description = getSingleChildElementValue(fieldElm, "description");
			String detailedName = getSingleChildElementValue (fieldElm, "detailed-name");
			String hiddenStr = getNormalizedSingleChildElementValue(fieldElm, "hidden");
			// A field element missing its name or its type is skipped without any error.
			if (fldName != null && type != null) {
				DesignerType designerType = nf.getDesignerType(type);
				if (designerType.isSectionType()) {
					String minOccurs = getNormalizedSingleChildElementValue(fieldElm, "minoccurs");
					String maxOccurs = getNormalizedSingleChildElementValue(fieldElm, "maxoccurs");
					DataFieldSection section = nf.addSection(fldName.trim());
					if (aliasName != null && !aliasName.equals("")) {
						section.setAliasName(aliasName);
					}
					section.setComment(comment);
					if (description != null && !description.equals("")) {
						section.setDescription(description.trim());
					}
					// The detailed name is kept exactly as read and may be null. The description
					// is trimmed and set only when non-empty.
					section.setDetailedName(detailedName); //without trim
					if (hiddenStr != null) {
						Boolean hidden = Boolean.valueOf(hiddenStr);
						section.setHidden(hidden);
					}
					if (minOccurs != null && !minOccurs.equals("")) {
						// A non-numeric occurrence count throws an unchecked NumberFormatException
						// out of the read. A bad length, by contrast, falls back to 100.
						section.setMinOccurs(Integer.parseInt(minOccurs)); 
					}
					if (maxOccurs != null && !maxOccurs.equals("")) {
						section.setMaxOccurs(Integer.parseInt(maxOccurs)); 
					}
					// The parent link is set before the additional-info hook and the nested read,
					// so both run on a section already attached to nf.
					section.setParentFormat(nf);
					readAdditionalSectionInfo(section, fieldElm, cxt);
					// The recursive read looks for the section's own fields child, so every
					// section element needs one or SerialException is thrown.
					readDataFormat(section.getSectionFormat(), fieldElm, cxt);
					readPlatformInfo(section, fieldElm, cxt);
				}
				else {
					String notnullStr = getNormalizedSingleChildElementValue(fieldElm, "notnull");
					String defaultValue = getSingleChildElementValue(fieldElm, "defaultvalue");
					String lengthStr = getNormalizedSingleChildElementValue(fieldElm, "length");
					NormalizedField nf2 = (NormalizedField) nf.addField(fldName.trim(), designerType);
					if (aliasName != null && !aliasName.equals("")) {
						nf2.setAliasName(aliasName);
					}
					nf2.setComment(comment);
					if (description != null && !description.equals("")) {
						nf2.setDescription(description.trim());
					}
					nf2.setDetailedName(detailedName); //without trim
					if (defaultValue != null && !defaultValue.equals("")) {
						nf2.setDefaultValue(defaultValue);
					}
					// When notnull is absent, nullability stays as addField left it.
					if (notnullStr != null) {
						Boolean notNull = Boolean.valueOf(notnullStr);
						nf2.setNullable(!notNull.booleanValue());
					}
					if (hiddenStr != null) {
						Boolean hidden = Boolean.valueOf(hiddenStr);
						nf2.setHidden(hidden);
					}
					// A missing length leaves the field's default untouched. An unparseable one
					// becomes 100.
					if (lengthStr != null) {
						try {
							int length = Integer.parseInt(lengthStr);
							nf2.setMaximumLength(length);
						}
						catch (NumberFormatException e) {
	                        nf2.setMaximumLength(100);                     
	                    }
					}
					readAdditionalFieldInfo (nf2, fieldElm, cxt);
					readPlatformInfo(nf2, fieldElm, cxt);
				}
			}
		}				
	}

	/**
	 * Allows subclasses to read some additional field info
	 */
	protected void readAdditionalFieldInfo (DataField nfld, Element fieldElm, SerializationContext cxt) {
		// nothing by default
	}

	/**
	 * Allows subclasses to read some additional section info
	 */
	protected void readAdditionalSectionInfo (DataFieldSection section, Element fieldElm, SerializationContext cxt) throws SerialException {
		// nothing by default
	}
	
	/**
	 * Creates an XML string representation of the MessageNormalizedFormat (without XML header).
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) { 
		return writeNode (elm, NORMALIZED_FORMAT_TAG, cxt);		
	}

	/**
	 * Writes the element with a given root tag
	 * @param elm the element to be written
	 * @param rootName the given root tag
	 * @param cxt the serialization context
	 */
	public StringBuffer writeNode(IDesignElement elm, String rootName, SerializationContext cxt) { 
		try {
			StringBuffer toRet = new StringBuffer();	
			MessageNormalizedFormat nf = (MessageNormalizedFormat) elm;	
			// rootName must match the tag later given to read, which rejects any other root.
			toRet.append(startTag(rootName));
			writeTargetNamespace (nf.getXMLTargetNamespace(), toRet);
			writeNamespacePrefixes (nf.getXpathNamespaceManager(), "xpath-namespaces", toRet, cxt);
			writePlatformInfo(nf.getRootSection(), toRet, cxt);
			writeDataFormat(nf, toRet, cxt);
			toRet.append(endTag(rootName));
			return toRet;
		}
		catch (RuntimeException e) {
			throw e;
		}
	}
	
	/**
	 * Writes the information relevant to the XML data format object without the root tag
	 * @param nf the normalized data format object to be persisted
	 * @param toRet the result buffer
	 */
	public void writeDataFormat (DataFormat nf, StringBuffer toRet, SerializationContext cxt) {
		toRet.append(startTag(FIELDS_TAG));
		// Inherited fields are skipped, so only fields declared on this format are written.
		int fieldsCount = nf.getFieldCountAvailable();
		for (int i=0; i< fieldsCount; i++) {
			DataField fld = (DataField) nf.getField(i);
			if (fld.isInherited())
				continue;
			if (fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				writeDataFieldSection (sec, toRet, true, cxt);					
			}
			else {
				writeField(fld, toRet, cxt);
			}				
		}
		toRet.append(endTag(FIELDS_TAG));
	}
	
	/**
	 * Returns the XSD type used for sections.
	 */
	protected String getSectionXSDType () {
		return "InternalMessageSectionType";
	}
	
	/**
	 * Returns the XSD type used for fields.
	 */
	protected String getFieldXSDType () {
		return "InternalMessageFieldType";
	}
	
	/**
	 * Writes a flat datafield to XML
	 */
	public void writeField (DataField fld, StringBuffer toRet, SerializationContext cxt) {
		writeFieldTag(toRet);
		toRet.append(tagValue("name", fld.getName()));
		toRet.append(tagValue("type", fld.getType().toString()));
		toRet.append(tagValueIgnoreEmpty("aliasname", fld.getAliasName()));
		CommentXML.writeComment(this, fld.getComment(), toRet);
		toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()));
		toRet.append(tagCDATAValueIgnoreEmpty("description", fld.getDescription()));
		// Empty and null defaults are both omitted, and the reader ignores empty values, so both
		// read back as unset.
		if (fld.getDefaultValue() != null && !fld.getDefaultValue().equals("")) {
			toRet.append(tagValue("defaultvalue", fld.getDefaultValue()));
		}
		if (fld.isHidden()) {
			// hidden is written only when true. On read, an absent tag leaves the default.
			toRet.append(tagValue("hidden", fld.isHidden()));
		}
		// notnull is always written, so a round trip sets nullability explicitly.
		toRet.append(tagValue("notnull", ! fld.isNullable()));
		// Only string fields carry a length. Other types keep their default length on read.
		if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
			toRet.append(tagValue("length", fld.getMaximumLength()));
		}
		writeAdditionalFieldInfo (fld, toRet, cxt);
		writePlatformInfo(fld, toRet, cxt);
		toRet.append(endTag(FIELD_TAG));
		
	}
	
	/**
	* Writes a non-flat datafield section to XML
	 */
	public void writeDataFieldSection (DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
		writeDataFieldSection (sec, toRet, true, cxt);
	}
	
	/**
	 * Writes a datafield section to XML, optionally including its data format
	 */
	public void writeDataFieldSection (DataFieldSection sec, StringBuffer toRet, boolean includeDataFormat, SerializationContext cxt) {
		writeSectionTag(toRet);
		toRet.append(tagValue("name", sec.getName()));
		toRet.append(tagValue("type", sec.getType().toString()));
		if (sec.getAliasName() != null) {
			toRet.append(tagValue("aliasname", sec.getAliasName()));
		}
		CommentXML.writeComment(this, sec.getComment(), toRet);
		toRet.append(tagCDATAValueIgnoreEmpty("detailed-name", sec.getDetailedName()));
		toRet.append(tagCDATAValueIgnoreEmpty("description", sec.getDescription()));
		if (sec.isHidden()) {
			toRet.append(tagValue("hidden", sec.isHidden()));
		}
		toRet.append(tagValue("minoccurs", sec.getMinOccurs()));
		toRet.append(tagValue("maxoccurs", sec.getMaxOccurs()));
		// The additional section info goes before platform info and nested fields.
		// NestedDataFormatXML writes its reference and empty fields pair here.
		writeAdditionalSectionInfo (sec, toRet, cxt);
		writePlatformInfo(sec, toRet, cxt);
		if (includeDataFormat) {
			// The section format must be a NormalizedFormat. NestedDataFormatXML passes false here
			// for sections that reference another format.
			writeDataFormat((NormalizedFormat)sec.getSectionFormat(), toRet, cxt);
		}
		toRet.append(endTag(FIELD_TAG));
	}

	/**
	 * Allows subclasses to write some additional field info
	 */
	protected void writeAdditionalFieldInfo (DataField fld, StringBuffer toRet, SerializationContext cxt) {
		// nothing by default
	}

	/**
	 * Allows subclasses to write some additional section info
	 */
	protected void writeAdditionalSectionInfo (DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
		// nothing by default
	}
	
}
