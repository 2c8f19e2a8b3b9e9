/*
 * Serializes the fields of a DataFormat, nested sections included, as XML text appended to a
 * StringBuffer, and parses such text back into new fields of a DataFormat. Writing is done in
 * fragments: to get text that readFields accepts, a caller appends startXML, then startFields,
 * then writeSection or writeField for each top-level field, then endFields, giving a dataformat
 * root with a fields child. writeSection recurses through section formats, and insertFields
 * mirrors it on reading by recursing into each section's own fields element. Every field and
 * section created while reading is collected, each section before its children, into the list
 * readFields returns.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataFormatCopier extends DesignElementXML  
{
	public static final String DATA_FORMAT_TAG = "dataformat";
	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";
	public static final String NAME_TAG  = "name";
	public static final String TYPE_TAG  = "type";
	public static final String HIDDEN_TAG  = "hidden";
	public static final String NOT_NULL_TAG = "notnull";
	public static final String DESCRIPTION_TAG = "description";
	public static final String LENGTH_TAG = "length";
	public static final String DEFAULT_VALUE_TAG = "defaultvalue";
	public static final String MIN_OCCURS_TAG = "minoccurs";
	public static final String MAX_OCCURS_TAG = "maxoccurs";
	public static final String PLATFORM_INFO_TAG = "platforminfo";
	public static final String PLATFORM_TAG = "platform";
	

	@Override
    public String getRootTag()
	{
		return null;
	}
	
	public void startXML( StringBuffer toRet )
	{
		toRet.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>")
            .append(getLineSeparator());
	}
	
	/**
	 * Opens the root element and its fields list; each call needs a matching endFields, which
	 * closes them in reverse order.
	 */
	public void startFields( StringBuffer toRet )
	{
		toRet.append(startTag(DATA_FORMAT_TAG) );
		toRet.append(startTag(FIELDS_TAG));
	}
	
	
	public void endFields( StringBuffer toRet )
	{
		toRet.append(endTag( FIELDS_TAG ));
		toRet.append(endTag( DATA_FORMAT_TAG ));
	}
	
	/**
	 * Writes a section as a field element that holds a fields element with its children, recursing
	 * for nested sections. The fields element is written even for a section with no fields, which
	 * matters because insertFields rejects a section element without one.
	 */
	public void writeSection(DataFieldSection section, StringBuffer toRet )
	{
		startSection( section, toRet );
		DataFormat sectionFormat = section.getSectionFormat() ;
		for ( int i = 0 ; i < sectionFormat.getFieldCountAvailable() ; ++i )
		{
			DataField fld = sectionFormat.getField(i);
			if ( fld instanceof DataFieldSection )
			{
				DataFieldSection subSection = (DataFieldSection)fld; 
				writeSection( subSection, toRet );
			}
			else
			{
				writeField( fld, toRet );
			}
		}
		finishSection( section, toRet );
	}

	
	
	/**
	 * writeField leaves the field element open for a section, so the children's fields element
	 * opens inside it.
	 */
	public void startSection(DataFieldSection fld, StringBuffer toRet)
	{
		writeField( fld, toRet );
		toRet.append( startTag(FIELDS_TAG) );
	}
	
	
	/**
	 * Closes the fields element opened by startSection and then the field element that writeField
	 * left open.
	 */
	public void finishSection(DataFieldSection fld, StringBuffer toRet )
	{
		toRet.append( endTag( FIELDS_TAG ) );
		toRet.append( endTag( FIELD_TAG ) );
	}
	/**
	 * Appends the XML of the given field to toRet. For a section the field tag
	 * is left open; finishSection closes it.
	 * @param fld
	 * @param toRet
	 */
	public void writeField( DataField fld, StringBuffer toRet )
	{
		// Name, type and alias name are written for every field, sections included, so
		// insertFields can tell a section from a plain field by resolving the type.
		toRet.append(startTag( FIELD_TAG ) )
			.append(tagValue(NAME_TAG, fld.getName() ) ) 
			.append(tagValue(TYPE_TAG, fld.getType().toString()))
			.append(tagCDATAValueIgnoreEmpty("detailed-name", fld.getDetailedName()))
			.append(tagCDATAValueIgnoreEmpty(DESCRIPTION_TAG, fld.getDescription())) //$NON-NLS-1$
			.append(tagValue("aliasname", fld.getAliasName()))
			;
		// Only sections carry minoccurs and maxoccurs; insertFields reads them only when the type
		// resolves to a section type.
		if ( fld instanceof DataFieldSection )
		{
			DataFieldSection sec = (DataFieldSection)fld; 
			toRet.append( tagValue( MIN_OCCURS_TAG, ""+sec.getMinOccurs() ) )
				.append( tagValue( MAX_OCCURS_TAG, ""+sec.getMaxOccurs() ) );
		} 
		else
		{
		// An empty default value is treated like a missing one and omitted.
		if ( fld.getDefaultValue() != null  && !fld.getDefaultValue().equals("") ) 
			toRet.append(tagValue(DEFAULT_VALUE_TAG, fld.getDefaultValue()));

		if (fld.isHidden() )
			toRet.append(tagValue(HIDDEN_TAG,"true"));
		// A nullable field is stored as notnull false; a non-nullable one writes no tag, and
		// insertFields then leaves the nullable setting as addField created it.
		if (fld.isNullable() )
			toRet.append(tagValue(NOT_NULL_TAG,"false"));//$NON-NLS-1$

		if ( fld.getFormat() != null )
			toRet.append(tagValue(DataFormatXML.DATE_FORMAT_TAG, fld.getFormat()));
		// A length of -1 is not written, so on reading the field keeps the length addField gave
		// it.
		if (fld.getMaximumLength() !=-1 )
			toRet.append(tagValue(LENGTH_TAG, Integer.toString(fld.getMaximumLength())));
		toRet.append(endTag( FIELD_TAG ) );
		}
		
	}
	/**
	 * Parses the reader into a DOM document and inserts the fields found under its root element
	 * into nf, starting at index, or appended when index is -1. SAX, I/O and parser setup failures
	 * are logged at debug level and rethrown wrapped in SerialException; a non-numeric minoccurs,
	 * maxoccurs or length escapes as NumberFormatException.
	 */
	public List readFields(DataFormat nf, int index, Reader reader ) throws SerialException
	{
		try
		{
			Document doc = createDocumentFromReader(reader);
			Element elm = doc.getDocumentElement();
	     	List newFields = new ArrayList();
			insertFields( nf, elm, index, newFields  );
			return newFields;
		}
		catch ( SAXException e )
		{
			log.debug("Stack Trace : " + e.getMessage(),e); //$NON-NLS-1$
			throw new SerialException("XML read error", e);
		}
		catch ( IOException e )
		{
			log.debug("Stack Trace : " + e.getMessage(),e); //$NON-NLS-1$
			throw new SerialException("XML read error", e);
		}
		catch (ParserConfigurationException e) 
        {
        	log.debug("Stack Trace : " + e.getMessage(),e); //$NON-NLS-1$
			throw new SerialException("XML read error", e);
		}
	}

	//gets all the field nodes under the node nd.
	// inserts the data formats into the format object.
	void insertFields(DataFormat nf, Element nd, int index, List newFields ) throws SerialException
	{
		// The root element and every section element need a fields child; a missing one ends the
		// import with SerialException, and fields already added to nf stay there.
		Element fields = getSingleChildElement(nd, FIELDS_TAG);
		if ( fields == null )
		{
			throw new SerialException("Error importing from XML. Expected tag 'fields' under tag 'dataformat'");
		}

		NodeList fieldList = getChildElementsByTagName(fields, FIELD_TAG);
		for ( int i = 0 ; i < fieldList.getLength() ; ++i )
		{
			Element fieldElm = (Element)fieldList.item(i);
			String fldName = getNormalizedSingleChildElementValue(fieldElm, NAME_TAG);
			String aliasName = getNormalizedSingleChildElementValue(fieldElm, "aliasname");
			String type = getNormalizedSingleChildElementValue(fieldElm, TYPE_TAG);
			String description = getSingleChildElementValue(fieldElm, DESCRIPTION_TAG);
			String detailedName = getSingleChildElementValue(fieldElm, "detailed-name");

			// Field elements without a name are skipped and use up no insertion index.
			if (fldName == null )
				continue;
			
			// Any exception while resolving the type name leaves the field typed as string.
			DesignerType designerType = DataTypeConstants.DESIGNER_STRING_TYPE;
			try {
				designerType = nf.getDesignerType(type);
			} catch (Exception e) {
			}
			if ( designerType.isSectionType() )
			{
				String minOccurs = getNormalizedSingleChildElementValue(fieldElm, MIN_OCCURS_TAG);
				String maxOccurs = getNormalizedSingleChildElementValue(fieldElm, MAX_OCCURS_TAG);
				DataFieldSection section = null;
				// With a fixed index, each top-level entry takes the next slot: index 3 with a
				// field, a section and a field places them at 3, 4 and 5, because the section's
				// children go into its own format and do not advance index.
				if ( index == -1 )
					section = nf.addSection(fldName.trim());
				else 
					section = nf.addSection(fldName.trim(), index++ );
				
				if ( minOccurs != null && !minOccurs.equals("") )
				{
					section.setMinOccurs( Integer.parseInt(minOccurs) );
				}
				if ( maxOccurs != null && !maxOccurs.equals("") )
				{
					section.setMaxOccurs( Integer.parseInt(maxOccurs) );
				}
				newFields.add( section );
				// Children are appended with -1 to the section's own format and land in newFields
				// right after the section.
				insertFields( section.getSectionFormat(), fieldElm, -1, newFields );
			}
			else
			{

			String notnullStr = getNormalizedSingleChildElementValue(fieldElm, NOT_NULL_TAG);
			String defaultValue = getSingleChildElementValue(fieldElm, DEFAULT_VALUE_TAG);
			String hiddenStr = getNormalizedSingleChildElementValue(fieldElm, HIDDEN_TAG );
			String lengthStr = getNormalizedSingleChildElementValue( fieldElm, LENGTH_TAG );
			
			DataField nfld = null;
			if ( index == -1 )
				nfld = nf.addField(fldName.trim(), designerType );
			else
			{
				nfld = nf.addField(fldName.trim(), designerType, index++ );
			}
			nfld.setAliasName(aliasName);
			if ( description != null && !description.equals("") )
				nfld.setDescription( description.trim() );
			nfld.setDetailedName(detailedName);
			if ( defaultValue != null && !defaultValue.equals("") )
				nfld.setDefaultValue( defaultValue );
			
			String dateformat = getNormalizedSingleChildElementValue(fieldElm, DataFormatXML.DATE_FORMAT_TAG);
			if ( StringUtils.isNotEmpty(dateformat) )
				nfld.setFormat(dateformat);
				
			// new Boolean(String) is true only for "true" ignoring case, so notnull "false" or any
			// other text makes the field nullable and "TRUE" makes it non-nullable.
			if ( notnullStr != null  )
			{
				Boolean bl = new Boolean( notnullStr);
				nfld.setNullable( !bl.booleanValue() );
			}
			// Same parsing: only "true" in any case hides the field; any other present value shows
			// it.
			if ( hiddenStr != null  )
			{
				Boolean bl = new Boolean( hiddenStr);
				nfld.setHidden( bl.booleanValue() );
			}
			
			// For a NormalizedField any stored length is applied, -1 included; other field kinds
			// keep their current length when -1 is read.
			if ( lengthStr != null )
			{
				int length = Integer.parseInt( lengthStr );
				if ( nfld instanceof NormalizedField )
				{
					NormalizedField normalizedField = (NormalizedField)nfld;
					try
					{
						normalizedField.setMaximumLength( length );
					}
					catch ( NumberFormatException e )
					{
						normalizedField.setMaximumLength( 100 );
					}
				}
				else
				{
					if ( length != -1 )
						nfld.setMaximumLength( length );
				}
			}
			newFields.add( nfld );
			}
		}
	}
}
