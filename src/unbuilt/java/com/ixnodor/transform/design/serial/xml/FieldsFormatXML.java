/*
 * Reads and writes a FieldsFormat as XML. The element carries a target namespace, xpath namespace
 * prefixes and platform info, followed by three required child elements for header, data and
 * trailer fields. Each of those holds "field" elements, and section fields nest their own "fields"
 * list. Reading empties all three formats and refills them through readDataFormat and readField,
 * which recurse into sections. Writing goes through writeNode, writeDataFormat, writeField and
 * writeDataFieldSection in the same order that reading expects.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Subclasses can add per-field data through the four no-op read/write hooks, and can change how
 * fields and sections are built by overriding createField and createSection.
 */
public abstract class FieldsFormatXML extends IFieldsFormatXML {

	public static final String HEADER_FIELDS_TAG		= "headerfields";
	public static final String DATA_FIELDS_TAG			= "datafields";
	public static final String TRAILER_FIELDS_TAG		= "trailerfields";
	
	public static final String DATA_TYPE_TAG			= "datatype";

	@Override
	public void read(IDesignElement designElement, Element nd,
			SerializationContext cxt) throws SerialException {
		// The base class reads its part first. The cast assumes the element passed in is a
		// FieldsFormat, and any other type fails with ClassCastException.
		super.read(designElement, nd, cxt);
		FieldsFormat fieldsFormat = (FieldsFormat)designElement;
		readXMLInfo(nd, fieldsFormat);
		readPlatformInfo(fieldsFormat.getRootSection(), nd, cxt);

		DataFormat hdrFormat = fieldsFormat.getHeaderFormat();
		DataFormat recdataFormat = fieldsFormat.getDataFormat();
		DataFormat tlrFormat = fieldsFormat.getTrailerFormat();
		// Existing fields are removed so that reading replaces the content; without this, reading
		// into a populated format would append duplicates.
		hdrFormat.removeAllFields();
		recdataFormat.removeAllFields();
		tlrFormat.removeAllFields();

		// All three wrapper elements must be present, even when empty. Note that the formats have
		// already been emptied when a missing tag raises SerialException.
		Element hdrFieldsElm = getSingleChildElement(nd, HEADER_FIELDS_TAG );
		if ( hdrFieldsElm == null ) {
			throw new SerialException( "Error in xml: '" + HEADER_FIELDS_TAG + "' tag not found" );
		}
		Element dataFieldsElm = getSingleChildElement(nd, DATA_FIELDS_TAG );
		if ( dataFieldsElm == null ) {
			throw new SerialException( "Error in xml: '" + DATA_FIELDS_TAG + "' tag not found" );
		}
		Element tlrFieldsElm = getSingleChildElement(nd, TRAILER_FIELDS_TAG );
		if ( tlrFieldsElm == null ) {
			throw new SerialException( "Error in xml: '" + TRAILER_FIELDS_TAG + "' tag not found" );
		}

		// Platform info for each root section is read before its fields, matching the order in
		// which writeNode emits it.
		readPlatformInfo(hdrFormat.getRootSection(), hdrFieldsElm, cxt);
		readPlatformInfo(recdataFormat.getRootSection(), dataFieldsElm, cxt);
		readPlatformInfo(tlrFormat.getRootSection(), tlrFieldsElm, cxt);

		readDataFormat(hdrFormat, hdrFieldsElm, cxt);
		readDataFormat(recdataFormat, dataFieldsElm, cxt);
		readDataFormat(tlrFormat, tlrFieldsElm, cxt);
	}

	public void readXMLInfo(Element nd, FieldsFormat fieldsFormat) {
		fieldsFormat.setXMLTargetNamespace(readTargetNamespace(nd));
		readNamespacePrefixes(nd, fieldsFormat.getXpathNamespaceManager(), "xpath-namespaces");
	}

	@Override
	public void readDataFormat(DataFormat dataFmt, Element fieldsElm, SerializationContext cxt) throws SerialException {
		// A null format is skipped silently rather than treated as an error.
		if ( dataFmt == null ) {
			return;
		}
		// Only child elements named "field" are taken, in document order, so the field order in
		// the format follows the XML.
		NodeList fieldList = getChildElementsByTagName(fieldsElm, "field");
		for ( int i=0; i<fieldList.getLength(); i++ ) {
			Element fieldElm = (Element)fieldList.item(i);
			readField(dataFmt, fieldElm, cxt);
		}
	}

	/**
	 * The designer type looked up from "datatype" decides the branch. A section type builds a
	 * DataFieldSection and reads its nested fields; anything else builds a plain DataField. A
	 * missing "enabled" element defaults to true.
	 */
	public void readField(DataFormat dataFmt, Element fieldElm, SerializationContext cxt) throws SerialException {
		String fldName = getNormalizedSingleChildElementValue(fieldElm, "name");
		boolean enabled = getSingleChildElementBooleanValue(fieldElm, "enabled", true);
		String type = getNormalizedSingleChildElementValue(fieldElm, DATA_TYPE_TAG);
		DesignerType designerType = dataFmt.getDesignerType(type);
		String description = getSingleChildElementValue(fieldElm, "description");
		String detailedName = getSingleChildElementValue(fieldElm, "detailed-name");
		String aliasName = getNormalizedSingleChildElementValue(fieldElm, "aliasname");
		CommentInfo comment = CommentXML.readComment(this, fieldElm);

		if (designerType.isSectionType()){
			String minOccurs = getNormalizedSingleChildElementValue(fieldElm, "minoccurs");
			String maxOccurs = getNormalizedSingleChildElementValue(fieldElm, "maxoccurs");
			// The section is added to the format before its properties and nested fields are set.
			// Its name is trimmed, while a plain field's name is passed as read.
			DataFieldSection section = createSection(dataFmt, fldName.trim(), fieldElm);
			dataFmt.addField(section);
			section.setEnabled(enabled);
			if ( aliasName != null && !aliasName.equals("") ) {
				section.setAliasName(aliasName);
			}
			section.setComment(comment);
			// For sections, the description is trimmed and set only when non-empty; plain fields
			// take any non-null description unchanged.
			if ( description != null && !description.equals("") ) {
				section.setDescription(description.trim());
			}
			section.setDetailedName(detailedName);
			if ( minOccurs != null && !minOccurs.equals("") ) {
				// Non-integer text makes parseInt throw NumberFormatException, which is not
				// wrapped in a SerialException.
				section.setMinOccurs(Integer.parseInt(minOccurs));
			}
			if ( maxOccurs != null && !maxOccurs.equals("") ) {
				section.setMaxOccurs(Integer.parseInt(maxOccurs));
			}

			readAdditionalFieldInfo( section, fieldElm );
	
			Element fields = getSingleChildElement(fieldElm, "fields");
			// Nested fields go into the section's own format through readDataFormat, so sections
			// can contain sections to any depth.
			readDataFormat(section.getSectionFormat(), fields, cxt);
			readSectionAdditionalFieldInfo( section, fieldElm );
			readPlatformInfo(section, fieldElm, cxt);
		}
		else {
			String required = getNormalizedSingleChildElementValue(fieldElm, "required");
			String defaultvalue = getSingleChildElementValue(fieldElm, "defaultvalue");
			String dateformat = getNormalizedSingleChildElementValue(fieldElm, "dateformat");
			
			DataField fld = createField(dataFmt, fldName, designerType, fieldElm);
			dataFmt.addField(fld);

			fld.setEnabled(enabled);

			if ( aliasName != null && !aliasName.equals("") ) {
				fld.setAliasName(aliasName);
			}
			fld.setComment(comment);
			if ( description != null ) {
				fld.setDescription(description);
			}
			fld.setDetailedName(detailedName);

			if ( required != null ) {
				// anything other than "true" or "false" counts as required
				if ( !required.equals("true") && !required.equals("false") ) {
					required = "true";
				}
				// For example, "false" gives nullable true, and "yes" was rewritten to "true"
				// above, giving nullable false. If the element is missing, nullability is left
				// unchanged.
				boolean requiredBool = Boolean.valueOf(required);
				fld.setNullable(!requiredBool);
			}
			if (defaultvalue != null) {
				fld.setDefaultValue(defaultvalue);
			}
			// A date format is applied only to date or time types; for other types it is dropped
			// without error.
			if ( dateformat != null ) {
				if ( DataTypeConstants.isDateOrTimeType(designerType) ){
					fld.setFormat(dateformat);
				}
			}
			readAdditionalFieldInfo( fld, fieldElm );
			readPlatformInfo(fld, fieldElm, cxt);
		}
	}

	/**
	 * The three wrapper tags are written even when their formats have no fields, which keeps
	 * read's required-tag checks satisfied on round trip.
	 */
	protected void writeNode(IDesignElement elm, StringBuffer toRet, SerializationContext cxt) {
		FieldsFormat fieldsFormat = (FieldsFormat)elm;
		DataFormat header = fieldsFormat.getHeaderFormat();
		DataFormat record = fieldsFormat.getDataFormat();
		DataFormat trailer = fieldsFormat.getTrailerFormat();
		
		writeTargetNamespace(fieldsFormat.getXMLTargetNamespace(), toRet);
		writeNamespacePrefixes(fieldsFormat.getXpathNamespaceManager(), "xpath-namespaces", toRet, cxt);
		writePlatformInfo( fieldsFormat.getRootSection(), toRet, cxt );

		toRet.append( startTag(HEADER_FIELDS_TAG) );
		writePlatformInfo( header.getRootSection(), toRet, cxt );
		writeDataFormat(header, toRet, cxt);
		toRet.append( endTag(HEADER_FIELDS_TAG) );

		toRet.append( startTag(DATA_FIELDS_TAG) );
		writePlatformInfo( record.getRootSection(), toRet, cxt );
		writeDataFormat(record, toRet, cxt);
		toRet.append( endTag(DATA_FIELDS_TAG) );

		toRet.append( startTag(TRAILER_FIELDS_TAG) );
		writePlatformInfo( trailer.getRootSection(), toRet, cxt );
		writeDataFormat(trailer, toRet, cxt);
		toRet.append( endTag(TRAILER_FIELDS_TAG) );
	}

	@Override
	public void writeDataFormat( DataFormat format, StringBuffer toRet, SerializationContext cxt  ) {
		// A null format writes nothing.
		if ( format != null ) {
			int fieldsCount = format.getFieldCount();
			for ( int i=0; i< fieldsCount; i++ ) {
				DataField fld = (DataField)format.getField(i);
				// Sections are dispatched to writeDataFieldSection, which calls back into this
				// method for their nested formats.
				if ( fld instanceof DataFieldSection ) {
					writeDataFieldSection((DataFieldSection)fld, toRet, cxt);
				} else {
					writeField( fld, toRet, cxt  );
				}
			}
		}
	}

	public void writeField( DataField fld, StringBuffer toRet, SerializationContext cxt  ) {
		writeFieldTag(toRet);
		
		writeBasicFieldProperties(fld, toRet);

		// "required" is always written as the negation of nullable, so a nullable field writes
		// "false", and readField turns that back into nullable true.
		toRet.append( tagValue("required", "" + !(fld.isNullable()) ));
		toRet.append( tagCDATAValueIgnoreEmpty("defaultvalue", fld.getDefaultValue()) );
		// The format is written whenever it is non-null, even for non-date types, although
		// readField ignores it for those types.
		if ( fld.getFormat() != null ) {
			toRet.append( tagValue("dateformat", fld.getFormat()) );
		}

		writeAdditionalFieldInfo( fld, toRet );
		writePlatformInfo( fld, toRet, cxt );

		toRet.append( endTag("field") );
	}

	/**
	 * Writes the tags in the same order that readField's section branch consumes them: basic
	 * properties, occurrence bounds, the field hook, the nested "fields" list, the section hook,
	 * then platform info.
	 */
	public void writeDataFieldSection( DataFieldSection fld, StringBuffer toRet, SerializationContext cxt ) {
		writeSectionTag( toRet );
		
		writeBasicFieldProperties(fld, toRet);
		
		DataFieldSection sec = fld;
		DataFormat dataformat = sec.getSectionFormat();
		// Min and max occurs are always written, so a round trip always sets both.
		toRet.append( tagValue("minoccurs", sec.getMinOccurs()) );
		toRet.append( tagValue("maxoccurs", sec.getMaxOccurs()) );
		writeAdditionalFieldInfo(sec, toRet);
		toRet.append( startTag("fields" ) );
		writeDataFormat( dataformat, toRet, cxt );
		toRet.append( endTag("fields") );
		writeSectionAdditionalFieldInfo(sec, toRet);
		writePlatformInfo( fld, toRet, cxt );
		toRet.append( endTag("field") );
	}

	private void writeBasicFieldProperties(DataField fld, StringBuffer toRet) {
		toRet.append( tagValue("name", fld.getName() ) );
		
		// "enabled" is written only when false, because readField treats a missing tag as true.
		if ( !fld.isEnabled() ) {
			toRet.append(tagValue("enabled", "false"));
		}
		
		toRet.append( tagValue(DATA_TYPE_TAG, fld.getType().toString()) );
		toRet.append( tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()) );
		toRet.append( tagCDATAValueIgnoreEmpty("description", fld.getDescription()) );
		// An empty alias is still written here, but readField ignores an empty alias when reading.
		if ( fld.getAliasName() != null ) {
			toRet.append( tagValue("aliasname", fld.getAliasName()) );
		}
		CommentXML.writeComment(this, fld.getComment(), toRet);
	}

	/**
	 * Empty by default; subclasses override this and the three hooks below in matching read/write
	 * pairs.
	 */
	protected void writeAdditionalFieldInfo( DataField fld, StringBuffer toRet ) {;}

	protected void writeSectionAdditionalFieldInfo( DataFieldSection fld, StringBuffer toRet ) {;}

	protected void readAdditionalFieldInfo( DataField fld, Element fieldElm ) {;}

	protected void readSectionAdditionalFieldInfo( DataFieldSection fld, Element fieldElm ) {;}

	/**
	 * fieldElm is unused here and is passed so that overrides can use the element when building
	 * the field.
	 */
	protected DataField createField(DataFormat df, String fldName, DesignerType type, Element fieldElm){
		return (DataField)df.createField(fldName, type); 
	}
	
	protected DataFieldSection createSection(DataFormat df, String secName, Element fieldElm) {
		return df.createSection(secName);
	}
	
}
