/*
 * Generates the Java source fragments that describe XML data formats at runtime: the class chosen
 * for each format, and expressions that build field and section metadata objects.
 * prepareDataTypesInternal maps unshared ANY and ANYATTRIBUTE formats to the fixed runtime classes
 * XMLElement and XMLAttribute and hands every other format to the base class.
 * createFieldMetaInfoObject emits a constructor call, then addFieldValidations appends chained
 * setter and facet calls to the same buffer, and addEnumerationValidation gathers all enumeration
 * facets into one String array argument. createSectionMetaInfoObject builds the matching
 * constructor expression for sections, with no chained calls.
 */
package com.ixnodor.transform.design.xml.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.QualifiedName;
import com.ixnodor.transform.design.codegen.java.SharedDataFormatMap;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.xml.Compositor;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.XMLFieldType;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.regex.RegexTranslator;

import java.util.ArrayList;
import java.util.List;

public class XMLFieldsFormatCG extends FieldsFormatCG {
	
	/**
	 * The emitted expressions name runtime types such as XMLFieldMetaInfoImpl, XMLType and
	 * Compositor without a package, so wildcard imports of the two runtime packages are
	 * registered.
	 */
	protected void getImports(List imports) {
		imports.add("com.ixnodor.transform.runtime.xmlrt.*");
		imports.add("com.ixnodor.transform.runtime.xml.*");
	}
	
	protected String getMetaInfoClassName() {
		return "XMLDataObjectMetaInfoImpl";
	}

	@Override
	protected boolean canShareClassForSimilarFormats() {
		return true;
	}
	
	@Override
	protected void prepareDataTypesInternal(DataFormat nf, QualifiedName parentJavaQualifiedClassName, String className, String packageName,
			DesignSpace ds, SharedDataFormatMap dataFormatMap) throws CGException {
		// A shared format always takes the base path, even when its field type is ANY or
		// ANYATTRIBUTE.
		if (!dataFormatMap.isShared(nf)) {
			XMLDataFormat xmlDataFormat = (XMLDataFormat) nf;
			if (xmlDataFormat.getXMLFieldType() == XMLFieldType.ANY) {
				// Returning early skips the base class preparation, so no generated class exists
				// for this format; it uses the runtime class instead.
				setClassName(nf, new QualifiedName(null, "XMLElement"), "com.ixnodor.transform.runtime.xmlrt", ds);
				return;
			} else if (xmlDataFormat.getXMLFieldType() == XMLFieldType.ANYATTRIBUTE) {
				setClassName(nf, new QualifiedName(null, "XMLAttribute"), "com.ixnodor.transform.runtime.xmlrt", ds);
				return;
			}
		}
		super.prepareDataTypesInternal(nf, parentJavaQualifiedClassName, className, packageName, ds, dataFormatMap);
	}
	
	/**
	 * Assumes that the parent of the field's root format is an XMLFieldsFormat; any other parent
	 * throws a ClassCastException.
	 */
	XMLFieldsFormat getXMLFieldsFormat(DataField fld) {
		return (XMLFieldsFormat) fld.getRootFormat().getParent();
	}
	
	
	@Override
	protected String getMetaInfoProcessor(DataFormat df, DesignSpace ds) {
		// Builds the chain in a fixed order: compositor first, then type substitution, then
		// whatever the base class supplies.
		StringBuffer toRet = new StringBuffer();
		XMLDataFormat xmlDataFormat = (XMLDataFormat) df;
		Compositor compositor = xmlDataFormat.getCompositor();
		if (compositor != null) {
			// The constant is the compositor's toString upper-cased, so a compositor printing
			// "sequence" yields ".setCompositor(Compositor.SEQUENCE)".
			toRet.append(".setCompositor(").append("Compositor.").append(compositor.toString().toUpperCase()).append(")");
		}
		if (xmlDataFormat.isTypeSubsitutable()) {
			toRet.append(".setTypeSubsitutable(true)");
		}
		String metaInfoProcessor = super.getMetaInfoProcessor(df, ds);
		if (metaInfoProcessor != null) {
			toRet.append(metaInfoProcessor);
		}
		// Returns null rather than an empty string when nothing was appended, including when the
		// base class also returned null.
		if (toRet.length() > 0) {
			return toRet.toString();
		}
		return null;
	}

	protected String createFieldMetaInfoObject(DataField fld, DesignSpace ds) {
		XMLDataField xmlDataField = (XMLDataField) fld;
		String defaultValue = fld.getDefaultValue();
		// An empty default is treated as no default, so the generated argument becomes null
		// instead of an empty literal.
		if (defaultValue != null && defaultValue.length() == 0) {
			defaultValue = null;
		}
		StringBuffer fieldMetaInfoBuffer = new StringBuffer();
		String actualFldName = fld.getName();
		String fieldTypeStr = ds.getRuntimeFieldConstName(fld.getType());
		String namespace = xmlDataField.getNamespace();
		String xmlName;
		// A null XML name in the generated call marks that the field name is also the XML name.
		if (xmlDataField.isNameSameAsXMLName()) {
			xmlName = null;
		} else {
			xmlName = xmlDataField.getXMLName();
		}
		String xmlTypeName = xmlDataField.getXMLType().toString();
		// Only the first letter is raised to match the constant name, so a type printing "date"
		// becomes XMLType.Date.
		xmlTypeName = StringUtils.capitalizeFirst(xmlTypeName);
		
		// Constructor arguments in order: field name, runtime field type constant, optional flag,
		// XML name or null, namespace or null, XMLType constant, upper-cased XMLFieldType
		// constant, default value or null.
		fieldMetaInfoBuffer.append("new XMLFieldMetaInfoImpl(").append(getQuotedString(actualFldName, true));
		fieldMetaInfoBuffer.append(", ").append(fieldTypeStr);
		fieldMetaInfoBuffer.append(", ").append(fld.isOptional());
		fieldMetaInfoBuffer.append(", ").append(getQuotedStringWithNull(xmlName, true));
		fieldMetaInfoBuffer.append(", ").append(getQuotedStringWithNull(namespace, true));
		fieldMetaInfoBuffer.append(", ").append("XMLType.").append(xmlTypeName);
		fieldMetaInfoBuffer.append(", ").append("XMLFieldType.").append(xmlDataField.getXMLFieldType().toString().toUpperCase());
		fieldMetaInfoBuffer.append(", ").append(getQuotedStringWithNull(defaultValue, true));
		fieldMetaInfoBuffer.append(")");

		addFieldValidations(xmlDataField, fieldMetaInfoBuffer, ds);
		
		
		return fieldMetaInfoBuffer.toString();
	}

	/**
	 * Appends chained calls to an already built constructor expression, one per facet in list
	 * order; facet names not matched below, including "enumeration", are passed over in the loop.
	 */
	private static void addFieldValidations(XMLDataField xmlDataField, StringBuffer fieldMetaInfoBuffer, DesignSpace ds) {
		if (xmlDataField.isFixedValue()) {
			fieldMetaInfoBuffer.append(".setFixedValue(true)");
		}
		if (xmlDataField.isNillable()) {
			fieldMetaInfoBuffer.append(".setNillable(true)");
		}
		List facets = xmlDataField.getFacets().getFacets();
		for (int i = 0; i < facets.size(); i++) {
			Facet facet = (Facet) facets.get(i);
			if (facet.getName().equals("length")) {
				Facet.Length lfacet= (Facet.Length) facet;
				fieldMetaInfoBuffer.append(".addLengthFacet(").append(lfacet.getLength()).append(")");
			} else if (facet.getName().equals("minLength")) {
				Facet.MinLength lfacet= (Facet.MinLength) facet;
				fieldMetaInfoBuffer.append(".addMinLengthFacet(").append(lfacet.getLength()).append(")");
			} else if (facet.getName().equals("maxLength")) {
				Facet.MaxLength lfacet= (Facet.MaxLength) facet;
				fieldMetaInfoBuffer.append(".addMaxLengthFacet(").append(lfacet.getLength()).append(")");
			} else if (facet.getName().equals("pattern")) {
				Facet.Pattern lfacet= (Facet.Pattern) facet;
				String value = lfacet.getValue();
				// The translation result is thrown away and serves only as a syntax check; on a
				// RegexSyntaxException the error is logged, the pattern facet is left out, and
				// generation goes on with the next facet.
				try {
					RegexTranslator.translate(value, false);
					fieldMetaInfoBuffer.append(".addPatternFacet(").append(getQuotedString(value, true)).append(")");
				} catch (RegexTranslator.RegexSyntaxException e) {
					log.error(new StringBuffer("Error in regex pattern ").append(value).append(" for field ").append(xmlDataField.getQualifiedName()).toString(), e);
				}
			} else if (facet.getName().equals("whiteSpace")) {
				Facet.WhiteSpace lfacet= (Facet.WhiteSpace) facet;
				// The whitespace mode is emitted as its integer ordinal, not as a constant name.
				fieldMetaInfoBuffer.append(".addWhitespaceFacet(").append(lfacet.getWhitespace().getOrdinal()).append(")");
			} else if (facet.getName().equals("minInclusive")) {
				fieldMetaInfoBuffer.append(".addMinInclusiveFacet(").append(getLiteral(xmlDataField, facet, ds)).append(")");
			} else if (facet.getName().equals("maxInclusive")) {
				fieldMetaInfoBuffer.append(".addMaxInclusiveFacet(").append(getLiteral(xmlDataField, facet, ds)).append(")");
			} else if (facet.getName().equals("minExclusive")) {
				fieldMetaInfoBuffer.append(".addMinExclusiveFacet(").append(getLiteral(xmlDataField, facet, ds)).append(")");
			} else if (facet.getName().equals("maxExclusive")) {
				fieldMetaInfoBuffer.append(".addMaxExclusiveFacet(").append(getLiteral(xmlDataField, facet, ds)).append(")");
			} else if (facet.getName().equals("fractionDigits")) {
				Facet.FractionDigits lfacet= (Facet.FractionDigits) facet;
				fieldMetaInfoBuffer.append(".addFractionDigitsFacet(").append(lfacet.getLength()).append(")");
			} else if (facet.getName().equals("totalDigits")) {
				Facet.TotalDigits lfacet= (Facet.TotalDigits) facet;
				fieldMetaInfoBuffer.append(".addTotalDigitsFacet(").append(lfacet.getLength()).append(")");
			}
		}

		// Enumerations are looked for only when the field has at least one facet; the helper scans
		// the full facet list a second time.
		if (facets.size() > 0) {
			addEnumerationValidation(xmlDataField, fieldMetaInfoBuffer, ds);
		}
	}

	
	/**
	 * Bound values are always emitted as quoted string literals, whatever the field's type; the
	 * field and design space arguments are not read.
	 */
	static String getLiteral(XMLDataField xmlDataField, Facet facet, DesignSpace ds) {
		return getQuotedString(facet.getValue(), true);
	}

	
	static void addEnumerationValidation(XMLDataField xmlDataField, StringBuffer fieldMetaInfoBuffer, DesignSpace ds) {
		List facets = xmlDataField.getFacets().getFacets();
		List enumValues = new ArrayList();
		for (int i = 0; i < facets.size(); i++) {
			Facet facet = (Facet) facets.get(i);
			if (facet.getName().equals("enumeration")) {
				enumValues.add(facet.getValue());
			}
		}

		// With no enumeration facets nothing is appended.
		if (enumValues.size() > 0) {
			ds.getLanguageType(xmlDataField);
			fieldMetaInfoBuffer.append(".addEnumerationFacet(");
			fieldMetaInfoBuffer.append("new String[] {");

			// Values keep facet order and are comma-separated, so enumerations "A" and "B" give
			// ".addEnumerationFacet(new String[] {"A", "B"})".
			for (int c = 0; c < enumValues.size(); c++) {
				String enumValue = (String) enumValues.get(c);
				if (c > 0) {
					fieldMetaInfoBuffer.append(", ");
				}
				fieldMetaInfoBuffer.append(getQuotedString(enumValue, true));
			}
			fieldMetaInfoBuffer.append("}");
			fieldMetaInfoBuffer.append(")");
			return;
		}		
	}
	
	protected String createSectionMetaInfoObject(String sectionMetaInfoCode, DataFieldSection sec, DesignSpace ds) {
		XMLDataFieldSection xmlDataFieldSection = (XMLDataFieldSection) sec;
		StringBuffer fieldMetaInfoBuffer = new StringBuffer();
		String actualFldName = sec.getName();
		String xmlName;
		if (xmlDataFieldSection.isNameSameAsXMLName()) {
			xmlName = null;
		} else {
			xmlName = xmlDataFieldSection.getXMLName();
		}
		String namespace = xmlDataFieldSection.getNamespace();
		// Arguments in order: the caller's section metadata code, section name, minOccurs,
		// maxOccurs, XML name or null when equal to the name, namespace or null, and the
		// upper-cased XMLFieldType constant.
		fieldMetaInfoBuffer.append("new XMLSectionMetaInfoImpl(").append(sectionMetaInfoCode).append(", ").append(getQuotedString(actualFldName, true));
		fieldMetaInfoBuffer.append(", ").append(sec.getMinOccurs()).append(", ").append(sec.getMaxOccurs());
		fieldMetaInfoBuffer.append(", ").append(getQuotedStringWithNull(xmlName, true));
		fieldMetaInfoBuffer.append(", ").append(getQuotedStringWithNull(namespace, true));
		fieldMetaInfoBuffer.append(", ").append("XMLFieldType.").append(xmlDataFieldSection.getXMLFieldType().toString().toUpperCase());
		fieldMetaInfoBuffer.append(")");
		return fieldMetaInfoBuffer.toString();
	}
	
}
