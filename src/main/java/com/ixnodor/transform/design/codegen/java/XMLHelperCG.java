/*
 * Builds fragments of generated Java source that attach XML names, namespaces and field kinds to
 * generated fields and root metadata. addXMLQName appends setXMLQName, setNamespace or
 * setFieldXMLType calls for a field based on its XML platform info. generateRootMetaInfoName does
 * the same for a format's root section, and generateXMLTags declares a TARGET_NAMESPACE constant
 * in a root format's class. The special namespace value "targetnamespace" is turned into a
 * reference to that constant, so generated code reads the namespace from one place.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.IDataFormatCGProps;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;

public class XMLHelperCG {
	/**
	 * Name of the constant that generateXMLTags declares and getNamespaceLiteral refers to.
	 */
	private static final String TARGET_NAMESPACE_FIELD = "TARGET_NAMESPACE";
	private static String lineSeparator = DesignElementCG.lineSeparator;

	private static boolean isTargetNamespace(String xmlNamespace) {
		// The match is exact and case-sensitive, and a null namespace gives false.
		return "targetnamespace".equals(xmlNamespace);
	}

	static void addXMLQName(DataField fld, StringBuffer codeBuffer, DesignSpace ds) {
		addXMLQName(fld, codeBuffer, false, ds);
	}

	static void addXMLQName(DataField fld, StringBuffer codeBuffer, boolean doNotUserJustNamespace, DesignSpace ds) {
		addXMLQName(fld, fld.getRootFormat(), codeBuffer, doNotUserJustNamespace, ds);
	}

	static void addXMLQName(DataField fld,
							DataFormat rootFormat,
							StringBuffer codeBuffer,
							boolean doNotUserJustNamespace,
							DesignSpace ds) {
		XMLPlatformSpecificFieldInfo specificInfo = (XMLPlatformSpecificFieldInfo) fld
				.getPlatformSpecificInfo("XML");
		String xmlName = null;
		String namespace = null;
		if (specificInfo != null) {
			xmlName = specificInfo.getXMLName();
			namespace = specificInfo.getNamespace();
			// Attributes get no namespace: null is passed on to getNamespaceLiteral.
			if (specificInfo.getXmlFieldType() == XMLFieldType.ATTRIBUTE) {
				namespace = null;
			}
			namespace = getNamespaceLiteral(namespace, rootFormat, ds);
			codeBuffer.append(".setXMLQName(").append(DesignElementCG.getQuotedString(xmlName, true))
					.append(", ").append(namespace)
					.append(")");
			// Only non-element kinds emit setFieldXMLType, using the kind's upper-cased string
			// form as the runtime constant name.
			if (specificInfo.getXmlFieldType() != XMLFieldType.ELEMENT) {
				codeBuffer
						.append(".setFieldXMLType(com.ixnodor.transform.runtime.xml.XMLFieldType.")
						.append(specificInfo.getXmlFieldType().toString().toUpperCase())
						.append(")");
			}
		} else {
			namespace = getNamespaceLiteral("targetnamespace", rootFormat, ds);
			if (namespace != null) {
				// When set, a full QName is emitted, using the XML name of a freshly created
				// default info; otherwise only the namespace is set.
				if (doNotUserJustNamespace) {
					specificInfo = (XMLPlatformSpecificFieldInfo) fld
							.createDefaultPlatformSpecificInfo("XML");
					xmlName = specificInfo.getXMLName();
					codeBuffer.append(".setXMLQName(")
							.append(DesignElementCG.getQuotedString(xmlName, true)).append(", ")
							.append(namespace)
							.append(")");
				} else {
					codeBuffer.append(".setNamespace(").append(namespace).append(")");
				}
			}
		}
	}

	private static String getNamespaceLiteral(String xmlNamespace, DataFormat rootFormat, DesignSpace ds) {
		if (isTargetNamespace(xmlNamespace)) {
			// If a target namespace exists, the result is "<root class>.TARGET_NAMESPACE", an
			// expression rather than a quoted string.
			String targetNS = XMLPlatformSpecificFieldInfo.getTargetNamespace(rootFormat);
			if (targetNS != null) {
				IDataFormatCGProps cgProp = ds.getCodeGenProperty(rootFormat);
				String rootClassName;
				// Generic formats have no class of their own, so the constant is reached through
				// their meta-info class.
				if (cgProp.isGenericClass()) {
					rootClassName = cgProp.getMetaInfoClassName();
				} else {
					rootClassName = ds.getQualifiedClassName(rootFormat);
				}
				return rootClassName + "." + XMLHelperCG.TARGET_NAMESPACE_FIELD;
			} else {
				return null;
			}
		} else {
			// Any other namespace is emitted as a quoted literal, with null handled by
			// getQuotedStringWithNull.
			return DesignElementCG.getQuotedStringWithNull(xmlNamespace, true);
		}

	}

	/**
	 * Gives the quoted target namespace used to initialise the TARGET_NAMESPACE constant, or null
	 * when the root format has none.
	 */
	private static String getDefaultNamespaceLiteral(DataFormat rootFormat) {
		String tns = XMLPlatformSpecificFieldInfo.getTargetNamespace(rootFormat);
		if (tns != null) {
			return DesignElementCG.getQuotedString(tns, true);
		}

		return null;
	}

	static String generateRootMetaInfoName(DataFormat rootFormat, DesignSpace ds) {
		StringBuffer toRet = new StringBuffer();
		DataFieldSection rootSection = rootFormat.getRootSection();
		XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo) rootSection
				.getOrCreatePlatformSpecificInfo("XML");
		String xmlTagName = info.getXMLName();
		String xmlNamespace = info.getNamespace();
		String nsLiteral = getNamespaceLiteral(xmlNamespace, rootFormat, ds);
		// Here the namespace comes first and the tag name second in the QName constructor.
		toRet.append(".setXMLQName(")
				.append("new com.ixnodor.transform.util.xml.QName(").append(nsLiteral).append(",")
				.append(DesignElementCG.getQuotedString(xmlTagName, true))
				.append("))");
		if (info.getXmlFieldType() != XMLFieldType.ELEMENT) {
			toRet.append(".setFieldXMLType(com.ixnodor.transform.runtime.xml.XMLFieldType.")
					.append(info.getXmlFieldType().toString().toUpperCase())
					.append(")");
		}
		return toRet.toString();
	}

	static void generateXMLTags(DataFormat rootFormat, String formatName, StringBuffer instanceCheckBuffer, DesignSpace ds) {
		// Only root formats declare the constant; with no target namespace, appending the null
		// reference produces "TARGET_NAMESPACE =  null;".
		if (rootFormat.isRootFormat()) {
			String targetNS = getDefaultNamespaceLiteral(rootFormat);
			instanceCheckBuffer.append("public static final String ").append(XMLHelperCG.TARGET_NAMESPACE_FIELD)
					.append(" =  ").append(targetNS).append(";").append(lineSeparator);
		}
	}

}
