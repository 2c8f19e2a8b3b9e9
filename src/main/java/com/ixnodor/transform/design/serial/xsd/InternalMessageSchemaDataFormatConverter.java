/*
 * Converts an XML Schema into an internal message format. Group sections are tagged with XMLType
 * and compositor properties so ModelSimplifier can later recognise and flatten them, and
 * fixReferences runs that simplifier. Fields built from attributes are marked ATTRIBUTE in their
 * XML platform info, and value fields are marked VALUE. maxLength facets are copied onto
 * normalized fields, and the target namespace is recorded on the message format. XML Schema
 * built-in type names are mapped to designer types through a static table.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSType;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.xml.XMLFieldType;

import java.util.HashMap;
import java.util.Map;

public class InternalMessageSchemaDataFormatConverter extends SchemaDataFormatConverter {

	/**
	 * These property keys and the GROUP value are read back by ModelSimplifier to tell group
	 * sections from element sections.
	 */
	public static final String XMLTYPE="XMLType";
	public static final String XML_COMPOSITOR="XMLCompositor";
	public static final String XMLTYPE_GROUP="GROUP";
    private MessageNormalizedFormat targetDataFormat;

    public InternalMessageSchemaDataFormatConverter(MessageNormalizedFormat targetDataFormat)
    {
        super(targetDataFormat);
        this.targetDataFormat = targetDataFormat;
    }

    protected DataFieldSection createGroupSection(String preferredName, int minOccurs, int maxOccurs, XSModelGroup.Compositor comp) {
		DataFieldSection groupSection = super.createGroupSection(preferredName, minOccurs, maxOccurs, comp);
		groupSection.getSectionFormat().setProperty(XMLTYPE, XMLTYPE_GROUP);
		// ModelSimplifier.isChoice compares this stored string with "choice" to detect choice
		// groups.
		groupSection.getSectionFormat().setProperty(XML_COMPOSITOR, comp.toString());
		return groupSection;
	}
	
	/**
	 * Instead of resolving references, this override runs ModelSimplifier's three passes over the
	 * given format.
	 */
	protected void fixReferences(DataFormat format) {
		ModelSimplifier simplifier = new ModelSimplifier();
		simplifier.removeRedundantModelGroups(format);		
	}
	
	@Override
	protected void addFacet(DataField fld, XSFacet facet) {
		if(fld instanceof DataFieldSection) {
			DataFieldSection section = (DataFieldSection)fld;
			
		}
		if(fld instanceof NormalizedField) {
			NormalizedField xmlDataField =	(NormalizedField)fld;
			// Only the maxLength facet is copied, and only onto NormalizedField instances; every
			// other facet is ignored.
			if(facet.getName().equals("maxLength")) {
				try {
					// A value such as "20" sets a maximum length of 20. A non-numeric value throws
					// NumberFormatException, an IllegalArgumentException, which is swallowed, so
					// the field keeps its previous maximum length.
					int length = Integer.parseInt(facet.getValue().toString());
					xmlDataField.setMaximumLength(length);
				}
				catch(IllegalArgumentException e) {
					
				}
				
			}
		}
	}
	
	
	@Override
	protected void addNamespace(String targetNamespace, String prefix) {
		if(targetNamespace == null || targetNamespace.equals("")) {
			return;
		}
		// Only the "targetnamespace" prefix is stored on the message format; namespaces under any
		// other prefix are dropped.
		if(prefix.equals("targetnamespace")) {
			targetDataFormat.setXMLTargetNamespace(targetNamespace);
		}
	}
	
	/**
	 * Looks up a built-in type by its local name, so "nonNegativeInteger" gives the int type.
	 * Names missing from the table return null.
	 */
	public DesignerType getDesignerType(String xmlType)
	{
		DesignerType type = (DesignerType)typeMapping.get(xmlType);
		return type;

	}
	
	protected DataField createField(XSAttributeUse use, DataFormat currentFormat)
	{

		// A null from the parent is passed straight through. Otherwise the attribute field's XML
		// info is set to ATTRIBUTE and stored back on the field.
		DataField fld = super.createField(use, currentFormat);
		if(fld == null) {
			return null;
		}
		use.getDecl().getType();
		
		XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) fld.getOrCreatePlatformSpecificInfo("XML");
		platformSpecificInfo.setXmlFieldType(XMLFieldType.ATTRIBUTE);

        fld.setPlatformSpecificInfo(platformSpecificInfo);
		
		return fld;
	}	
	
	
	protected DataField createField(ElementInfo elementInfo, XSType type, DataFormat currentFormat, boolean valueType) {
		XSElementDecl element = elementInfo.getElement();

		// A repeating element that is not a value type becomes a repeating section named after the
		// element, holding one string field named "Value" marked VALUE, whatever the element's own
		// type. For example, element "Tag" with 0..5 occurrences gives section Tag with 0..5 and
		// child Value.
		if(elementInfo.isRepeating() && !valueType) { // repeating single element becomes a section with a value field
			String name =  elementInfo.getName();
			DataFieldSection sec = currentFormat.createSection(name);
			DataFormat sectionFormat = sec.getSectionFormat();
			DataField fld = sectionFormat.createField("Value", DataTypeConstants.DESIGNER_STRING_TYPE);

			XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) fld.getOrCreatePlatformSpecificInfo("XML");
			platformSpecificInfo.setXmlFieldType(XMLFieldType.VALUE);
            fld.setPlatformSpecificInfo(platformSpecificInfo);
			sectionFormat.addField(fld);
			 
			sec.setRepeating(true); 
			sec.setMinOccurs(elementInfo.getMinOccurs());
			sec.setMaxOccurs(elementInfo.getMaxOccurs());
			currentFormat.addField(sec);
			return sec;
		}
		else { //simple element
			DataField fld = super.createField(elementInfo, type, currentFormat, valueType);
			// With ignoreFixedElements set, an element that has a fixed value yields null rather
			// than a field.
			if(element.getFixedValue() != null) {
				if(ignoreFixedElements) {
					return null;
				}
			}
			// A value-type field is renamed "Value", made required and marked VALUE, matching the
			// child field built for repeating elements above.
			if(valueType) {
				XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) fld.getOrCreatePlatformSpecificInfo("XML");
				platformSpecificInfo.setXmlFieldType(XMLFieldType.VALUE);
				fld.setName("Value");
				fld.setOptional(false);

                fld.setPlatformSpecificInfo(platformSpecificInfo);
			}			
			return fld;
		}
	}	


	/**
	 * Keyed by XML Schema local type names. Several integer kinds (byte, short, int,
	 * nonNegativeInteger and positiveInteger) all collapse to the designer int type, and decimal
	 * maps to double.
	 */
	static Map typeMapping = new HashMap();
	
	static {
		
		typeMapping.put("string", DataTypeConstants.DESIGNER_STRING_TYPE);
		typeMapping.put("int", DataTypeConstants.DESIGNER_INT_TYPE);
		typeMapping.put("nonNegativeInteger", DataTypeConstants.DESIGNER_INT_TYPE);
		typeMapping.put("positiveInteger", DataTypeConstants.DESIGNER_INT_TYPE);
		typeMapping.put("decimal", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
		typeMapping.put("date", DataTypeConstants.DESIGNER_DATE_ONLY_TYPE);
		typeMapping.put("time", DataTypeConstants.DESIGNER_TIME_ONLY_TYPE);
		typeMapping.put("dateTime",DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
		typeMapping.put("double", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
		typeMapping.put("float", DataTypeConstants.DESIGNER_FLOAT_TYPE);
		typeMapping.put("byte", DataTypeConstants.DESIGNER_INT_TYPE);
		typeMapping.put("short", DataTypeConstants.DESIGNER_INT_TYPE);
		typeMapping.put("boolean", DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
		typeMapping.put("hexBinary", DataTypeConstants.DESIGNER_BINARY_TYPE);
	}

}
