/*
 * Holds the XML settings for one designer field: an XML name, a namespace and an XMLFieldType,
 * which defaults to ELEMENT. The name lives in its own field, which the overridden
 * getPlatformSpecificName and setPlatformSpecificName use, and it is persisted under "xml-name".
 * The namespace may hold the marker "targetnamespace", which getResolvedNamespace replaces with
 * the target namespace found from the root data format. validate checks the XML name, and diff
 * compares the name and field type.
 */
package com.ixnodor.transform.design.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.util.StringUtils;

import java.util.Map;

public class XMLPlatformSpecificFieldInfo extends PlatformSpecificInfo {
	public static final String XML_PLATFORM_NAME = "XML";
	/**
	 * Property-map keys used next to the base "name" and "type" keys.
	 */
	private static final String XML_NAME = "xml-name";
	private static final String NAMESPACE = "namespace";
	private static final String XMLFIELD_TYPE = "XMLFieldType";
	String xmlName;
	
	/**
	 * Constructor for XMLPlatformSpecificFieldInfo.
	 */
	public XMLPlatformSpecificFieldInfo() {
		super(XML_PLATFORM_NAME);
	}
	public String getXMLName() {
		return xmlName;
	}
	public void setXMLName(String xmlName) {
		this.xmlName = xmlName;
	}

	/**
	 * These overrides redirect the platform-specific name to xmlName. The inherited field is not
	 * touched, and base getProperties still writes that field under "name".
	 */
	public String getPlatformSpecificName() {
		return xmlName;
	}
	
	public void setPlatformSpecificName(String platformSpecificName) {
		xmlName = platformSpecificName;
	}

	public String getNamespace() {
		return namespace;
	}
	
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	
	public XMLFieldType getXmlFieldType() {
		return xmlFieldType;
	}
	
	public void setXmlFieldType(XMLFieldType xmlFieldType) {
		this.xmlFieldType = xmlFieldType;
	}
	
	public void createDefault(DataField fld) {
		// Defaults use the field's mangled name, the target-namespace marker and ELEMENT.
		xmlName = fld.getMangledName();
		namespace = TARGET_NAMESPACE;
		xmlFieldType = XMLFieldType.ELEMENT; 
	}
	
	public void setProperties(Map props) {
		// A map without a namespace key leaves the namespace null rather than the marker. A
		// missing field type falls back to ELEMENT.
		super.setProperties(props);
		xmlName = (String)props.get(XML_NAME);
		namespace = (String) props.get(NAMESPACE);
		String s = (String) props.get(XMLFIELD_TYPE);
		if (s != null) {
			xmlFieldType = XMLFieldType.valueOf(s);
		} else {
			xmlFieldType = XMLFieldType.ELEMENT;
		}
	}
	
	public void getProperties(Map props) {
		super.getProperties(props);
		props.put(XML_NAME,xmlName);
		props.put(NAMESPACE,namespace);
		// The type is stored by name, which setProperties passes to XMLFieldType.valueOf.
		props.put(XMLFIELD_TYPE, xmlFieldType.getName());
	}
	@Override
	public void validate(PlatformInfoProvider provider, ValidationMessageListener listener) {
		// The empty check comes first, so at most one error is reported per call.
		if(StringUtils.isEmpty(getXMLName())){
			listener.validationError("PXML100", "XML Name for field cannot be empty", provider, "XML Name");
		} else if(!isValidXMLName(getXMLName())) {
			listener.validationError("PXML101", "XML Name for field is not valid", provider, "XML Name");
		}
	}
	/**
	 * Allows letters, digits, '-', '_' and '.', but not a digit, '-' or '.' first. Example:
	 * "a.b-1" passes, "1ab" fails on its first character, and "a b" fails on the space.
	 */
	private boolean isValidXMLName(String xmlName) {
		for(int i = 0; i < xmlName.length(); i++) {
			char c = xmlName.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.')) {
				return false;
			}
			if(i == 0 && (Character.isDigit(c) || c=='-' || c=='.')) {
				return false;
			}
		}
		return true;
	}
	/**
	 * These initializers run before the constructor body, so every new instance starts with the
	 * marker namespace and ELEMENT.
	 */
	String namespace = TARGET_NAMESPACE;
	XMLFieldType xmlFieldType = XMLFieldType.ELEMENT;
	
	/**
	 * Marker namespace value that means "use the root format's target namespace".
	 */
	public static final String TARGET_NAMESPACE = "targetnamespace";
	public static String getTargetNamespace(DataFormat df) {
		DataFormat rootFormat = df.getRootFormat();
		return getTargetNamespace0(rootFormat);
	}
	
	/**
	 * A MessageNormalizedFormat root gives its own target namespace. Otherwise a FieldsFormat
	 * parent of the root gives its namespace. In any other case the result is null.
	 */
	private static String getTargetNamespace0(DataFormat rootFormat) {
		if (rootFormat instanceof MessageNormalizedFormat) {
			MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat) rootFormat;
			return messageNormalizedFormat.getXMLTargetNamespace();
		} else {
			IDesignElement designElement = rootFormat.getParent();
			if (designElement instanceof FieldsFormat) {
				FieldsFormat parentFormat = (FieldsFormat) designElement;
				return parentFormat.getXMLTargetNamespace();
			}
		}
		return null;
	}
	
	/**
	 * A namespace other than the marker, including null, is returned as is.
	 */
	public String getResolvedNamespace(DataFormat df) {
		String ns = getNamespace();
		if (TARGET_NAMESPACE.equals(ns)) {
			ns = getTargetNamespace(df);
		}
		return ns;
	}
	
	public String getResolvedNamespace(DataField fld) {
		String ns = getNamespace();
		if (TARGET_NAMESPACE.equals(ns)) {
			// Same as the DataFormat overload, but starts from the field's root format.
			ns = getTargetNamespace(fld.getRootFormat());
		}
		return ns;
	}

	public void diff(PlatformSpecificInfo other,Object location1,Object location2,DiffMessageListener listener) {
		// other must be an XMLPlatformSpecificFieldInfo, or the cast throws ClassCastException.
		// Only the XML name and field type name are compared.
		XMLPlatformSpecificFieldInfo otherInfo = (XMLPlatformSpecificFieldInfo) other;
		DiffHelper.diffString(getXMLName(),otherInfo.getXMLName(), location1, location2, "XML - Name", listener,false);
		DiffHelper.diffString(getXmlFieldType().getName(), otherInfo.getXmlFieldType().getName(),location1,location2,XML_PLATFORM_NAME+" - "+"FieldType",listener,false);
	}
}
