/*
 * Base class for serializers that store a DataFormat in XML, each subclass naming its variant
 * through getRootTag and supplying writeDataFormat and readDataFormat. writeFieldsSpecial wraps
 * the subclass output in a dataformat element whose type attribute holds that root tag, and
 * readFieldsSpecial reads an element back only when the attribute matches, so each subclass
 * accepts only text tagged with its own root tag. Static helpers emit field and section start tags
 * with an optional xsi:type and read and write platform properties and field attributes, while an
 * instance pair handles namespace prefix lists.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.design.platform.PlatformInfoProvider;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class DataFormatXML extends DesignElementXML  
{
    public static final String DATA_FORMAT_TAG = "dataformat";
    public static final String ALIAS_NAME_TAG = "aliasname";
	public static final String NAME_TAG = "name";
	public static final String TYPE_TAG = "type";
	public static final String HIDDEN_TAG = "hidden";
	public static final String NOT_NULL_TAG = "notnull";
	public static final String REQUIRED_TAG = "required";
	public static final String LENGTH_TAG = "length";
	public static final String DEFAULT_VALUE_TAG = "defaultvalue";
	public static final String MIN_OCCURS_TAG = "minoccurs";
	public static final String MAX_OCCURS_TAG = "maxoccurs";
	public static final String PLATFORM_INFO_TAG = "platforminfo";
	public static final String PLATFORM_TAG = "platform";
	public static final String ENABLED_TAG = "enabled";
	public static final String FIELD_TAG = "field";
	public static final String FIELDS_TAG = "fields";
	/**
	 * Also used by DataFormatCopier to write and read a field's format.
	 */
	public static final String DATE_FORMAT_TAG = "dateformat";
	private static final String TARGET_NAMESPACE = "target-namespace";
	private static final String FIELD_ATTRIBUTES_TAG = "field-attributes";
	private static final String FIELD_ATTRIBUTE_TAG = "field-attribute";
	public static final String NAMESPACE_ATTR = "namespace";
	private static final String PREFIX_ATTR = "prefix";

	
	private static final String VALUE_ATTR = "value";
	public static final String XPATH_NAMESPACES = "xpath-namespaces";
	
	public static final String XSI_TYPE_ATTR = "xsi:type";

	public static final String RUNTIME = "runtime";

	/**
	 * Read by writeFieldTag and writeSectionTag; setting it false drops the xsi:type attribute
	 * from every field tag those two methods write afterwards.
	 */
	public static boolean ADD_XSI_TYPE = true;

	public abstract void writeDataFormat(DataFormat df, StringBuffer toRet,
			SerializationContext cxt);

	public abstract void readDataFormat(DataFormat df, Element nd,
			SerializationContext cxt) throws SerialException;

	/**
	 * Any failure, whether parsing or a SerialException from the element overload, goes to
	 * handleDocumentException; false is returned only if that call comes back without throwing.
	 */
	public boolean readFieldsSpecial( DataFormat df, Reader reader, SerializationContext cxt ) throws SerialException
	{
		try
		{
	        Document doc = createDocumentFromReader(reader);
			Element elm = doc.getDocumentElement();

			return readFieldsSpecial( df, elm, cxt );
		}
	    catch ( Exception e )
	    {
	        handleDocumentException( e);
	        return false;
	    }
	}
	
	protected String readTargetNamespace( Element nd )
	{
		return getSingleChildElementValue(nd, TARGET_NAMESPACE);
	}
	protected void writeTargetNamespace( String namespace, StringBuffer toRet )
	{
		toRet.append( tagValue( TARGET_NAMESPACE, namespace ) );

	}
	protected void writeFieldTag( StringBuffer toRet )
	{
		writeFieldTag( this, toRet, getFieldXSDType() );
	}
	
	/**
	 * Fields and sections share the field element name and differ only in the xsi:type value; the
	 * attribute is left out when xsiType is null or ADD_XSI_TYPE is false.
	 */
	public static void writeFieldTag( DesignElementXML designElementXML, StringBuffer toRet, String xsiType )
	{
		if ( xsiType != null && ADD_XSI_TYPE )
			toRet.append( designElementXML.startTagWithAttr( FIELD_TAG, XSI_TYPE_ATTR, xsiType ) );
		else
			toRet.append( designElementXML.startTag(FIELD_TAG ) );

	}
	protected void writeSectionTag( StringBuffer toRet )
	{
		writeSectionTag( this, toRet, getSectionXSDType() );
	}
	
	public static void writeSectionTag( DesignElementXML designElementXML, StringBuffer toRet, String xsiType )
	{
		if ( xsiType != null && ADD_XSI_TYPE )
			toRet.append( designElementXML.startTagWithAttr( FIELD_TAG, XSI_TYPE_ATTR, xsiType ) );
		else
			toRet.append( designElementXML.startTag(FIELD_TAG ) );
	}
	/**
	 * Subclasses can override this and getFieldXSDType to change the xsi:type, or return null to
	 * omit it.
	 */
	protected String getSectionXSDType()
	{
		return "SectionType";
	}
	protected String getFieldXSDType()
	{
		return "FieldType";
	}
	/**
	 * checkRootTag runs first against the dataformat tag. A missing type attribute reads as an
	 * empty string under DOM, so it matches no non-empty root tag and false is returned without
	 * reading anything.
	 */
	public boolean readFieldsSpecial( DataFormat df, Element nd, SerializationContext cxt ) throws SerialException
	{
		checkRootTag(nd, DATA_FORMAT_TAG, cxt);
		String type = nd.getAttribute("type");//$NON-NLS-1$
		if ( type.equals( getRootTag() ) )
		{
			readDataFormat( df, nd, cxt );
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Produces the element readFieldsSpecial accepts: a dataformat element with type set to
	 * getRootTag, around whatever writeDataFormat appends.
	 */
	public StringBuffer writeFieldsSpecial( DataFormat df, SerializationContext cxt ) throws SerialException
	{
		StringBuffer toRet = new StringBuffer();
		toRet.append(startTagWithAttr(DATA_FORMAT_TAG, "type", getRootTag() ) );
		writeDataFormat(df, toRet, cxt );
		toRet.append(endTag(DATA_FORMAT_TAG));			
		return toRet;
	}
	/**
	 * The buffer is cleared only after a successful write, so it can be reused for the next chunk;
	 * on IOException it keeps its content and the error is wrapped in SerialException.
	 */
	public static void flush( Writer writer, StringBuffer buffer ) throws SerialException
	{
		try
		{
			writer.write( buffer.toString() );
			buffer.setLength(0);
		}
		catch ( IOException e )
		{
			throw new SerialException("Unexpected IOExceptiom", e);
		}
	
	}
	
	/**
	 * Each platform element's name attribute is passed to the provider to create the entry, which
	 * then gets that element's properties.
	 */
	public static void readPlatformInfo( PlatformInfoProvider provider, Element nd, SerializationContext cxt )
	{
		Element platformInfoElm = getSingleChildElement(nd, PLATFORM_INFO_TAG);
	        if ( platformInfoElm != null )
		{
		NodeList platformList = getChildElementsByTagName( platformInfoElm, PLATFORM_TAG );
		for ( int i  = 0 ; i < platformList.getLength() ; ++i )
		{
			Element platformElm = (Element)platformList.item( i );
			
			String platformName = platformElm.getAttribute("name");//$NON-NLS-1$
			PlatformSpecificInfo info = provider.createPlatformSpecificInfo(platformName);
			Map props = new SequencedHashMap();
			readProperties(platformElm, props );
			info.setProperties( props );
			provider.setPlatformSpecificInfo(info);
		}
		}
		
		// Field attributes are replaced only when a field-attributes element exists; without one
		// the provider's current attributes stay as they are.
		Element fieldAttributesElm = getSingleChildElement(nd, FIELD_ATTRIBUTES_TAG);
        if ( fieldAttributesElm != null )
		{
		NodeList fieldAttribList = getChildElementsByTagName( fieldAttributesElm, FIELD_ATTRIBUTE_TAG );

		FieldAttributes fieldAttributes = provider.getFieldAttributes();
		
		// remove existing attributes before reading
		fieldAttributes.removeAll();
		for ( int i  = 0 ; i < fieldAttribList.getLength() ; ++i )
		{
			Element fieldAttribElm = (Element)fieldAttribList.item( i );
			
			String attribName = fieldAttribElm.getAttribute("name");//$NON-NLS-1$
			// Boolean.valueOf is true only for "true" in any case; an absent runtime attribute
			// reads as an empty string and gives false, matching writePlatformInfo, which writes
			// the attribute only for runtime attributes.
			boolean runtime = Boolean.valueOf(fieldAttribElm.getAttribute(RUNTIME)).booleanValue();
			fieldAttributes.addAttribute(attribName, getElementText(fieldAttribElm), runtime );
		}
		}
	}
	
	
	/**
	 * The manager is cleared even when the tag is absent, so an empty list, which
	 * writeNamespacePrefixes does not write at all, reads back as no namespaces. Each child
	 * element named namespace supplies a prefix and a value attribute.
	 */
	public void readNamespacePrefixes(Element elm, NamespaceManager namespaceManager, String tag ) 
	{
		Element nd = getSingleChildElement( elm, tag);
		namespaceManager.clear();
		if ( nd != null )
		{
			NodeList nodeList = getChildElementsByTagName( nd, NAMESPACE_ATTR );
			for ( int i = 0 ; i < nodeList.getLength() ; ++i )
			{
				Element namespaceElm = (Element)nodeList.item(i);
				String prefix = namespaceElm.getAttribute(PREFIX_ATTR);
				String namespace = namespaceElm.getAttribute(VALUE_ATTR);
				namespaceManager.addNamespace( new NamespaceInfo( namespace, prefix ) );
			}
		}
	}
	
	/**
	 * Writes nothing when there are no namespaces; otherwise one namespace element per entry, in
	 * list order, with value and prefix attributes.
	 */
	public void writeNamespacePrefixes( NamespaceManager namespaceManager, String tag, StringBuffer buffer, SerializationContext cxt )
	{
		List namespaces = namespaceManager.getNamespaces();
		if ( namespaces.size() > 0 )
		{
			buffer.append( startTag( tag ) );
			for ( int i = 0 ; i < namespaces.size() ; ++i )
			{
				NamespaceInfo namespaceInfo = (NamespaceInfo)namespaces.get(i);
				buffer.append( 
						tagWithAttr(
							NAMESPACE_ATTR, 
							VALUE_ATTR, 
							namespaceInfo.getNamespace(),
							PREFIX_ATTR,
							namespaceInfo.getPrefix() ) 
						   );
			}
			buffer.append( endTag ( tag ) );
		}
	}
	/**
	 * The platforminfo block appears only when platforms are defined, each platform element naming
	 * its platform in a name attribute and listing the properties collected from its
	 * PlatformSpecificInfo.
	 */
	public void writePlatformInfo( PlatformInfoProvider provider, StringBuffer buffer, SerializationContext cxt )
	{
		String[] platforms = provider.getDefinedPlatforms(); 
		if ( platforms.length > 0 )
		{
			buffer.append(startTag(PLATFORM_INFO_TAG));
			for ( int j = 0 ; j < platforms.length ; ++j )
					{
							String platform = platforms[j];
							buffer.append(startTagWithAttr(PLATFORM_TAG, NAME_TAG, platform));
					
							PlatformSpecificInfo info = provider.getPlatformSpecificInfo(platform);
							Map props = new SequencedHashMap();
							info.getProperties( props );
							writeProperties(buffer, props );
							buffer.append(endTag(PLATFORM_TAG));
					}
			buffer.append(endTag(PLATFORM_INFO_TAG));
		}
		FieldAttributes fieldAttributes = provider.getFieldAttributes();
		List list = fieldAttributes.getAttributes();
		if ( list != null && list.size() > 0 )
		{
			buffer.append( this.startTag( FIELD_ATTRIBUTES_TAG ));
			for ( int j = 0 ; j < list.size() ; ++j )
			{
				FieldAttributes.FieldAttribute fieldAttribute =  (FieldAttributes.FieldAttribute)list.get(j);
				// Non-runtime attributes omit the runtime attribute, which readPlatformInfo then
				// reads as false.
				if ( !fieldAttribute.isRuntime() )
					buffer.append( tagValueWithAttrib( FIELD_ATTRIBUTE_TAG, fieldAttribute.getValue(), "name", fieldAttribute.getName() ) );
				else
					buffer.append( tagValueWithAttrib( FIELD_ATTRIBUTE_TAG, fieldAttribute.getValue(), "name", fieldAttribute.getName(),"runtime", Boolean.toString(fieldAttribute.isRuntime()) ) );

			}
			buffer.append( this.endTag( FIELD_ATTRIBUTES_TAG ));

		}
	}
}
