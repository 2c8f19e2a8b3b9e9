/*
 * Builds an XML Schema complexType for a DataFormat by appending to a StringBuffer. Enabled fields
 * that have no XML info, or whose XML type is ELEMENT or GROUP, go into a sequence. Enabled
 * ATTRIBUTE fields are written after the sequence. Sections recurse into a nested element holding
 * their own complexType. A field whose XML type is VALUE is never written itself; its presence
 * only switches the complexType start tag. The two annotation hooks do nothing here and are
 * protected so that subclasses can override them.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.XMLFieldType;

public class DataFormatXSD extends DesignElementXSD {
	
	public static final String COMPOSER = "Composer";
	
	public void writeDataFormat(DataFormat nf, StringBuffer toRet, boolean includeDetails, SerializationContext cxt)
	{
		// The VALUE field is looked up only to pick the start tag; neither child writer emits a
		// field of that type.
		DataField valueField = getValueField( nf );
		if ( valueField == null ) {
			toRet.append( startComplexTypeTag() );
		} else {
			toRet.append( startComplexTypeTag( true ) );
		}
		
		
		toRet.append( startSequenceTag() );
		writeChildElements( nf, toRet, includeDetails, cxt );
		toRet.append( endSequenceTag() );
		// Attributes come after the sequence, as XSD requires attribute declarations to follow the
		// content model inside a complexType.
		writeChildAttributes( nf, toRet, includeDetails, cxt );

		toRet.append( endComplexTypeTag() );
	}
	
	public void writeChildElements( DataFormat nf, StringBuffer toRet, boolean includeDetails, SerializationContext cxt)
	{
		int fieldsCount = nf.getFieldCount();

		 for ( int i = 0 ; i < fieldsCount;  ++i) {
			 DataField fld = nf.getField(i);
			 if ( fld.isEnabled() ) {
				 XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo)fld.getPlatformSpecificInfo( "XML" );
				 // A field with no XML info is treated as an element here but skipped by
				 // writeChildAttributes; writeField then creates its info through
				 // getOrCreatePlatformSpecificInfo.
				 if ( info == null || 
						 info.getXmlFieldType() == XMLFieldType.ELEMENT || 
						 info.getXmlFieldType() == XMLFieldType.GROUP ) {
					 if (fld instanceof DataFieldSection ) {
						 writeDataFieldSection( (DataFieldSection)fld, toRet, includeDetails, cxt );
					 }  else {
						 writeField( fld, toRet, includeDetails, cxt);
					 }
				 }
			 }
		 }
	}
	
	public void writeChildAttributes( DataFormat nf, StringBuffer toRet, boolean includeDetails, SerializationContext cxt)
	{
		int fieldsCount = nf.getFieldCount();

		 for ( int i = 0 ; i < fieldsCount;  ++i) {
			 DataField fld = nf.getField(i);
			 XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo)fld.getPlatformSpecificInfo( "XML" );
			 if ( fld.isEnabled() && info != null && info.getXmlFieldType() == XMLFieldType.ATTRIBUTE ) {
				 writeField( fld, toRet, includeDetails, cxt);
			 }
		 }
	}
	
	/**
	 * Returns the first field whose XML type is VALUE, whether or not it is enabled, or null if
	 * there is none.
	 */
	DataField getValueField(DataFormat nf) {
		int fieldsCount = nf.getFieldCount();

		 for ( int i = 0 ; i < fieldsCount;  ++i) {
			 DataField fld = nf.getField(i);
			 XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo)fld.getPlatformSpecificInfo( "XML" );
			 
			 if ( info != null && info.getXmlFieldType() == XMLFieldType.VALUE ) {
				 return fld;
			 }
		 }
		 return null;
	}
	
	private void writeDataFieldSection( DataFieldSection sec, StringBuffer toRet, boolean includeDetails, SerializationContext cxt)
	{
		XMLPlatformSpecificFieldInfo platformSpecificFieldInfo = getOrCreatePlatformSpecificInfo( sec );
		// The section element carries the section's min and max occurs, and its body is produced
		// by recursing into writeDataFormat, so nesting depth follows the depth of the sections.
		toRet.append( startElementTagWithNameAttr(platformSpecificFieldInfo.getXMLName(), sec.getMinOccurs(), sec.getMaxOccurs()) );
		if (includeDetails) {
			writeAnnotation( sec, toRet, cxt);
		}
		DataFormat nf = sec.getSectionFormat();
		writeDataFormat(nf, toRet, includeDetails, cxt);
		toRet.append( endElementTag() );
	}
	
	protected XMLPlatformSpecificFieldInfo getOrCreatePlatformSpecificInfo( DataField fld ) 
	{
		return (XMLPlatformSpecificFieldInfo)fld.getOrCreatePlatformSpecificInfo( "XML" );
	}
	
	private void writeField( DataField fld, StringBuffer toRet, boolean includeDetails, SerializationContext cxt)
	{
		DesignerType fieldType = fld.getType();
		String xsdType = DesignerToXSDTypeConverter.getXSDType( fieldType );
		// When there is a restriction, the start tag omits the type attribute because the type
		// comes from the nested simpleType written below.
		boolean hasFieldRestriction = hasFieldRestriction( fld );
		XMLPlatformSpecificFieldInfo platformSpecificFieldInfo = getOrCreatePlatformSpecificInfo( fld );
		
		if ( platformSpecificFieldInfo.getXmlFieldType() == XMLFieldType.ELEMENT ) {
			toRet.append( getFieldStartElementTag( platformSpecificFieldInfo.getXMLName(), xsdType, fld.isOptional(), hasFieldRestriction ) );
		} else if (platformSpecificFieldInfo.getXmlFieldType() == XMLFieldType.ATTRIBUTE ) {
			toRet.append( getFieldStartAttributeTag( platformSpecificFieldInfo.getXMLName(), xsdType, fld.isOptional(), hasFieldRestriction));
		}
		
		if (includeDetails) {
			writeAnnotation( fld, toRet, cxt);
		}

		// Only string-typed fields reach writeFieldRestriction. For example, a string field with
		// maximum length 20 gets a start tag without a type and a nested maxLength 20 restriction.
		// With -1 it gets type "string" and nothing nested.
		if (xsdType.equals("string") ) {
			writeFieldRestriction( fld, toRet);
		}
		
		if ( platformSpecificFieldInfo.getXmlFieldType() == XMLFieldType.ELEMENT ) {
			toRet.append( endElementTag() );
		} else if (platformSpecificFieldInfo.getXmlFieldType() == XMLFieldType.ATTRIBUTE ) {
			toRet.append( endAtttributeTag() );
		}
		
	}
	
	/**
	 * Empty hooks, called only when includeDetails is true.
	 */
	protected void writeAnnotation( DataFieldSection sec, StringBuffer toRet, SerializationContext cxt  )
	{
		// nop
	}
	
	protected void writeAnnotation( DataField fld, StringBuffer toRet, SerializationContext cxt  )
	{
		// nop
	}
	
	private boolean hasFieldRestriction( DataField fld )
	{
		DesignerType fieldType = fld.getType();
		// A char field is always restricted, and writeFieldRestriction gives it a maximum length
		// of 1.
		if ( fieldType.equals( DataTypeConstants.DESIGNER_CHAR_TYPE ) ) {
			return true;
		}  else if ( fieldType.equals( DataTypeConstants.DESIGNER_STRING_TYPE ) ){
			int maxLength = fld.getMaximumLength();
			// -1 means no maximum length
			if ( maxLength != -1 ) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	private void writeFieldRestriction( DataField fld, StringBuffer toRet )
	{
		DesignerType fieldType = fld.getType();
		
		if ( fieldType.equals( DataTypeConstants.DESIGNER_CHAR_TYPE ) ) {
			toRet.append( getMaxLengthRestriction( 1 ).toString() );
		} else if ( fieldType.equals( DataTypeConstants.DESIGNER_STRING_TYPE ) ){
			int maxLength = fld.getMaximumLength();
			if ( maxLength != -1 ) {
				toRet.append( getMaxLengthRestriction( maxLength ).toString() );
			}
		} else {
			log.error( "Designer type " + fieldType + " is not handled for restriction.");
		}
	}
	
	/**
	 * Nests a maxLength facet inside a restriction of base string, inside a simpleType.
	 */
	public StringBuffer getMaxLengthRestriction( int maxLength )
	{
		StringBuffer toRet = new StringBuffer();
		toRet.append( startSimpleTypeTag() );
		toRet.append( startRestrictionTagWithBaseAttr( "string" ) );
		toRet.append( maxLengthTagWithValueAttr( maxLength ) );
		toRet.append( endRestrictionTag() );
		toRet.append( endSimpleTypeTag() );
		return toRet;
	}
	
	
	public String getFieldStartElementTag( String elementName, String xsdType, boolean optional, boolean hasFieldRestiction)
	{
		// Optional elements get minOccurs 0 and maxOccurs 1; required ones use the tag variant
		// without occurs arguments.
		if ( hasFieldRestiction ) {
			if (optional) {
				return startElementTagWithNameAttr( elementName, 0, 1 );
			}
			return startElementTagWithNameAttr( elementName );
		} else {
			if (optional) {
				return startElementTagWithNameAndTypeAttr( elementName, xsdType, 0, 1 );
			}
			return startElementTagWithNameAndTypeAttr( elementName, xsdType );
		}
	}
	
	public String getFieldStartAttributeTag( String elementName, String xsdType, boolean optional, boolean hasFieldRestiction)
	{
		// For attributes the optional flag is passed straight to the helper instead of being
		// turned into occurs values.
		if ( hasFieldRestiction ) {
			return startAttributeTagWithNameAttr( elementName, optional );
		} else {
			return startAttributeTagWithNameAndTypeAttr( elementName, xsdType, optional );
		}
	}
}
