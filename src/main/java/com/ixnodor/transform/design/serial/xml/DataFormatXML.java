/*
 * Base for XML serializers of a DataFormat. On write, writeFieldsSpecial wraps whatever the
 * subclass's writeDataFormat appends in a dataformat element whose type attribute is getRootTag().
 * On read, readFieldsSpecial checks that same element and calls readDataFormat only when the type
 * matches. The static and shared helpers read and write platform-specific properties, field
 * attributes, namespace prefixes and field or section start tags. Output accumulates in a
 * StringBuffer that flush can drain to a Writer. The global ADD_XSI_TYPE flag decides whether
 * start tags carry an xsi:type attribute.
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

/**
 *
 * Abstract class to be used by all dataformat serializations
 */

public abstract class DataFormatXML extends DesignElementXML {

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
	public static final String DATE_FORMAT_TAG = "dateformat";
	/**
	 * Private tag names, used only by the target-namespace and field-attribute helpers in this
	 * class.
	 */
	private static final String TARGET_NAMESPACE = "target-namespace";
	private static final String FIELD_ATTRIBUTES_TAG = "field-attributes";
	private static final String FIELD_ATTRIBUTE_TAG = "field-attribute";
	

	public static final String NAMESPACE_ATTR = "namespace";
	private static final String PREFIX_ATTR = "prefix";
	private static final String VALUE_ATTR = "value";
	public static final String XPATH_NAMESPACES = "xpath-namespaces";

	public static final String XSI_TYPE_ATTR = "xsi:type";
	public static final String UNRECOGNIZED_FIELD_OPTION = "unrecognizedFieldOption";

	public static final String FEATURE_SECURE_PROCESSING = "feature-secure-processing";

	// Attribute telling whether a field attribute is used at runtime
	public static final String RUNTIME = "runtime";
	/**
	 * Public, static and mutable, so it is shared by every serializer in the JVM: when false,
	 * field and section tags get no xsi:type even if a type name is supplied.
	 */
	public static boolean ADD_XSI_TYPE=true;

	public DataFormatXML()
	{
		super();
	}

	/**
	 * Parses the whole reader into a DOM and delegates to the Element overload. Any exception,
	 * from parsing or from readDataFormat, goes to handleDocumentException, and false is reached
	 * only if that handler returns normally.
	 */
	public boolean readFieldsSpecial(DataFormat df, Reader reader, SerializationContext cxt) throws SerialException {

		try	{
			Document doc = createDocumentFromReader(reader);
			Element elm = doc.getDocumentElement();
			return readFieldsSpecial(df, elm, cxt);
		} catch(Exception e) {
			handleDocumentException(e);
		}

		return false;
	}

	/**
	 * Subclasses append only the inner content; writeFieldsSpecial supplies the enclosing
	 * dataformat element around it.
	 */
	public abstract void writeDataFormat(DataFormat df, StringBuffer toRet, SerializationContext cxt);
	/**
	 * Called by readFieldsSpecial only after the root tag and the type attribute have both
	 * matched.
	 */
	public abstract void readDataFormat(DataFormat df, Element nd, SerializationContext cxt) throws SerialException;
	protected String readTargetNamespace(Element nd) {

		return getSingleChildElementValue(nd, TARGET_NAMESPACE);
	}

	protected void writeTargetNamespace(String namespace, StringBuffer toRet) {
		toRet.append(tagValue(TARGET_NAMESPACE,namespace));
	}

	protected void writeFieldTag(StringBuffer toRet) {
		// Uses this serializer's getFieldXSDType(), so a subclass override changes the xsi:type,
		// and a null return drops it.
		writeFieldTag(this,toRet,getFieldXSDType());
	}
	
	/**
	 * Only the start tag is appended; the caller writes the content and the closing tag. For
	 * example, fieldType "FieldType" with ADD_XSI_TYPE true gives a field start tag with
	 * xsi:type="FieldType", while a null fieldType gives a plain field start tag.
	 */
	public static void writeFieldTag(DesignElementXML xmlSerial, StringBuffer toRet, String fieldType)
	{
		if (fieldType != null && ADD_XSI_TYPE) {
			toRet.append(xmlSerial.startTagWithAttr(FIELD_TAG, XSI_TYPE_ATTR, fieldType));
		}
		else
			toRet.append(xmlSerial.startTag(FIELD_TAG));
	}

	protected void writeSectionTag(StringBuffer toRet) {
		writeSectionTag(this,toRet,getSectionXSDType());
	}

	/**
	 * Sections use the same field element name as fields, so only the xsi:type value (SectionType
	 * by default) tells them apart in the output.
	 */
	public static void writeSectionTag(DesignElementXML xmlSerial, StringBuffer toRet, String sectionType)
	{
		if (sectionType != null && ADD_XSI_TYPE) {
			toRet.append(xmlSerial.startTagWithAttr(FIELD_TAG, XSI_TYPE_ATTR, sectionType));
		}
		else
			toRet.append(xmlSerial.startTag(FIELD_TAG));
	}


	/**
	 * Default xsi:type names; overriding either one changes the attribute written by the matching
	 * instance helper.
	 */
	protected String getSectionXSDType()
	{
		return "SectionType";
	}
	protected String getFieldXSDType()
	{
		return "FieldType";
	}

	public boolean readFieldsSpecial(DataFormat df, Element nd, SerializationContext cxt)
			throws SerialException {

			// Runs before the type check, so a wrong root element is handled by checkRootTag
			// rather than returning false.
			checkRootTag(nd,DATA_FORMAT_TAG,cxt);

			// The DOM getAttribute returns an empty string for a missing attribute, so a
			// dataformat element without a type simply returns false. An element with type="X",
			// read by a serializer whose root tag is "Y", also returns false without reading
			// anything.
			String type = nd.getAttribute(TYPE_TAG);
			if (type.equals(getRootTag())) {
					readDataFormat(df,nd,cxt);
						return true;
				}
			return false;
		}

	public StringBuffer writeFieldsSpecial(DataFormat df, SerializationContext cxt)
			throws SerialException {

		StringBuffer toRet = new StringBuffer();
		// Produces the dataformat start tag, the subclass content and then the end tag, in a new
		// buffer on every call.
		toRet.append(startTagWithAttr(DATA_FORMAT_TAG,TYPE_TAG,getRootTag()));
		writeDataFormat(df,toRet,cxt);
		toRet.append(endTag(DATA_FORMAT_TAG));
		return toRet;
	}
	
	public static void flush(Writer writer, StringBuffer buffer) throws SerialException {
		try {
			writer.write(buffer.toString());
			// The buffer is cleared only after a successful write, so it can be reused for the
			// next chunk; on IOException its contents are left in place.
			buffer.setLength(0);
		} catch (IOException e) {
			throw new SerialException("Unexpected IOExceptiom", e);
		}
	}

	/**
	 * Makes two independent passes, platform-info and then field-attributes, and either element
	 * may be absent. Each platform's properties go into a fresh SequencedHashMap that is handed to
	 * the provider's PlatformSpecificInfo.
	 */
	public static void readPlatformInfo(PlatformInfoProvider infoProvider, Element nd, SerializationContext cxt) {
		Element platformInfoElm = getSingleChildElement(nd, PLATFORM_INFO_TAG);

		if (platformInfoElm != null) {
			NodeList platformList = getChildElementsByTagName(platformInfoElm, PLATFORM_TAG);
			for (int i = 0; i < platformList.getLength(); i++) {
				Element platformElm = (Element) platformList.item(i);
				String platformName = platformElm.getAttribute("name");

				PlatformSpecificInfo platformInfo = infoProvider.createPlatformSpecificInfo(platformName);
				if (platformInfo != null) {
					Map props = new SequencedHashMap();
					readProperties(platformElm, props);
					platformInfo.setProperties(props);
					infoProvider.setPlatformSpecificInfo(platformInfo);
				} else {
					// The context property marks that the warning was already given, so only the
					// first unknown platform per context is logged, and the stored message names
					// that platform.
					if (cxt.getProperty("PlatformAttributeError") == null) {
						String msg = "Unable to read platform attributes of type '" + platformName
								+ "' for Internal Message . This may be because you don't have the corresponding plug-in installed or is not licensed.";
						log.warn(msg);
						cxt.setProperty("PlatformAttributeError", msg);
					}
					// Only this platform is skipped; the remaining platforms and field attributes are still read.
					continue;
				}
			}
		}

		// When this element is present, the provider's field attributes are replaced wholesale by
		// removeAll, even if the element has no children. When it is absent, the existing
		// attributes are kept.
		Element fieldAttributesElm = getSingleChildElement(nd, FIELD_ATTRIBUTES_TAG);
		if (fieldAttributesElm != null) {
			NodeList fieldAttribList = getChildElementsByTagName(fieldAttributesElm, FIELD_ATTRIBUTE_TAG);
			FieldAttributes fieldAttributes = infoProvider.getFieldAttributes();
			fieldAttributes.removeAll();
			for (int i = 0; i < fieldAttribList.getLength(); i++) {
				Element fieldAttribElm = (Element) fieldAttribList.item(i);
				String attribName = fieldAttribElm.getAttribute("name");
				// The runtime attribute defaults to false when not mentioned.
				boolean runtime = Boolean.valueOf(fieldAttribElm.getAttribute(RUNTIME)).booleanValue();
				fieldAttributes.addAttribute(attribName, getElementText(fieldAttribElm), runtime);
			}
		}
	}

	public void readNamespacePrefixes(Element xsdElement, NamespaceManager prefixManager, String tagName) {

		Element namespaceListElm = getSingleChildElement(xsdElement,tagName);
		// Clearing happens before the presence check, so a missing list element leaves the manager
		// empty rather than unchanged.
		prefixManager.clear();
		if (namespaceListElm != null) {
			NodeList nodeList = getChildElementsByTagName(namespaceListElm, NAMESPACE_ATTR);
			for (int i = 0; i < nodeList.getLength(); i++) {
				Element nsElm = (Element) nodeList.item(i);
				String prefix = nsElm.getAttribute(PREFIX_ATTR);
				// A namespace element lacking prefix or value yields an empty string for it in the
				// NamespaceInfo.
				String namespace = nsElm.getAttribute(VALUE_ATTR);
				prefixManager.addNamespace(new NamespaceInfo(namespace, prefix));
			}
		}
	}

	/**
	 * Mirror of readNamespacePrefixes: each entry becomes a namespace element with value and
	 * prefix attributes. Nothing at all is written when the manager is empty, and reading that
	 * back clears the manager, which restores the same empty state.
	 */
	public void writeNamespacePrefixes(NamespaceManager prefixManager, String tagName, StringBuffer buffer,
			SerializationContext cxt) {

		List namespaces = prefixManager.getNamespaces();

		if (namespaces.size() > 0) {
			buffer.append(startTag(tagName));
			for (Object namespace : namespaces) {
				NamespaceInfo namespaceInfo = (NamespaceInfo) namespace;
				buffer.append(tagWithAttr(NAMESPACE_ATTR, VALUE_ATTR, namespaceInfo.getNamespace(), PREFIX_ATTR,
						namespaceInfo.getPrefix()));
			}
			buffer.append(endTag(tagName));
		}
	}

	/**
	 * Writes the platform-info element (omitted when no platforms are defined) and then field
	 * attributes, in the layout readPlatformInfo expects.
	 */
	public void writePlatformInfo(PlatformInfoProvider infoProvider, StringBuffer buffer, SerializationContext cxt) {

		String[] platforms = infoProvider.getDefinedPlatforms();
		if (platforms.length > 0) {
			buffer.append(startTag(PLATFORM_INFO_TAG));
			for (String platform : platforms) {
				buffer.append(startTagWithAttr(PLATFORM_TAG, "name", platform));

				PlatformSpecificInfo platformInfo = infoProvider.getPlatformSpecificInfo(platform);
				Map props = new SequencedHashMap();
				// getProperties fills the supplied map, which writeProperties then emits as
				// children of the platform element for readProperties to restore.
				platformInfo.getProperties(props);

				writeProperties(buffer, props);
				buffer.append(endTag(PLATFORM_TAG));
			}
			buffer.append(endTag(PLATFORM_INFO_TAG));
		}

		FieldAttributes fieldAttributes = infoProvider.getFieldAttributes();
		List list = fieldAttributes.getAttributes();
		// With a null or empty list no field-attributes element is written. Reading such output
		// back therefore leaves the provider's existing field attributes untouched instead of
		// clearing them.
		if (list != null && list.size() > 0) {
			buffer.append(startTag(FIELD_ATTRIBUTES_TAG));
			for (Object aList : list) {
				FieldAttributes.FieldAttribute fieldAttribute = (FieldAttributes.FieldAttribute) aList;
				// The runtime attribute is only written when it differs from the default (false)
				if (!fieldAttribute.isRuntime()) {
					buffer.append(tagValueWithAttrib(FIELD_ATTRIBUTE_TAG, fieldAttribute.getValue(), "name", fieldAttribute.getName()));
				} else {
					buffer.append(tagValueWithAttrib(FIELD_ATTRIBUTE_TAG, fieldAttribute.getValue(), "name",
							fieldAttribute.getName(), RUNTIME, Boolean.toString(fieldAttribute.isRuntime())));
				}
			}
			buffer.append(endTag(FIELD_ATTRIBUTES_TAG));
		}
	}
}
