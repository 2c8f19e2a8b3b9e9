/*
 * Serializes a message normalized format to an XML Schema document and reads one back into the
 * format. writeNode emits one element named from the root section's XML platform info and lets
 * writeDataFormat fill its body. The two writeAnnotation hooks embed the XML serialization of a
 * section or field inside xs:annotation/xs:appinfo, using the nfXML helper after copying this
 * serializer's state into it. read clears the format's fields, then walks the parsed schema's
 * first root element through the converter built by createSchemaDataFormatConverter.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSSchemaSet;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.NormalizedFormatXML;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

public class NormalizedFormatXSD extends DataFormatXSD {
	public static final int DEFAULT_STRING_LENGTH = 100;
	
	/**
	 * Helper that writes the appinfo content of annotations; if it is null, both writeAnnotation
	 * overloads write nothing.
	 */
	protected NormalizedFormatXML nfXML = new NormalizedFormatXML();
	
	/**
	 * Always returns null.
	 */
	public String getRootTag(){
		return null;
	}
	
	
	
	/**
	 * The element must be a MessageNormalizedFormat, or the cast throws ClassCastException. A
	 * non-empty target namespace makes the schema declare it as both default namespace and
	 * targetNamespace, bind xs to the XML Schema namespace and qualify local elements. Otherwise
	 * the inherited opening tag is used.
	 */
	protected String startSchema(IDesignElement elm){
		MessageNormalizedFormat nf = (MessageNormalizedFormat)elm;
		String targetNamespace = nf.getXMLTargetNamespace();
		if (StringUtils.isNotEmpty(targetNamespace)) {
			return startTagWithAttr("xs:schema", new String[]{"xmlns", targetNamespace,
					"targetNamespace", targetNamespace, "xmlns:xs",
					"http://www.w3.org/2001/XMLSchema",
					"elementFormDefault", "qualified"});
		}
		else {
			return super.startSchema(elm);
		}
	}
	
	/**
	 * Output is a start tag named after the root section's XML name, then the format body, then
	 * the closing tag. includeDetails and the context are passed unchanged to writeDataFormat.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt, boolean includeDetails) {
		try {
			StringBuffer toRet = new StringBuffer();
	
			MessageNormalizedFormat nf = (MessageNormalizedFormat) elm;
			setIndent(getIndent());
			
			DataFieldSection dataFieldSection = nf.getRootSection();
			XMLPlatformSpecificFieldInfo platformSpecificInfo = getOrCreatePlatformSpecificInfo(dataFieldSection);

			toRet.append(startElementTagWithNameAttr(platformSpecificInfo.getXMLName()));
			writeDataFormat(nf, toRet, includeDetails, cxt);

			toRet.append(endElementTag());
			return toRet;
		} catch (RuntimeException e) {
			throw e;
		}
	}


	
	
	/**
	 * Same as the three-argument overload with includeDetails false.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt){
		return writeNode(elm, cxt, false);
	}
	
	/**
	 * inheritFrom(this) runs before each write so the helper uses this serializer's current
	 * settings. The section is written with false for the include-data-format argument.
	 */
	protected void writeAnnotation(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt){
		if (nfXML != null){
			toRet.append(startAnnotationTag());
			toRet.append(startAppInfoTagWithSourceAttr("Composer"));
			nfXML.inheritFrom(this);
			boolean includeDataFormat = false;
			nfXML.writeDataFieldSection(sec, toRet, includeDataFormat, cxt);
			toRet.append(endAppInfoTag());
			toRet.append(endAnnotationTag());
		}
	}
	
	/**
	 * Same wrapping as the section overload, but for a single field.
	 */
	protected void writeAnnotation(DataField fld, StringBuffer toRet, SerializationContext cxt){
		if (nfXML != null){
			toRet.append(startAnnotationTag());
			toRet.append(startAppInfoTagWithSourceAttr("Composer"));
			nfXML.inheritFrom(this);
			nfXML.writeField(fld, toRet, cxt);
			toRet.append(endAppInfoTag());
			toRet.append(endAnnotationTag());
		}
	}
	
	/**
	 * Returning true marks this format as importable through read.
	 */
	public boolean isImportSupported() {
		return true;
	}
	public void read(IDesignElement elm, XSDParser parser, SerializationContext cxt) {
		XSSchemaSet schemaSet = parser.getSchemaSet();
		NormalizedFormat nf = (NormalizedFormat)elm;
		// Existing fields are removed first, so an import replaces the format's content rather
		// than adding to it.
		nf.removeAllFields();
		
		// The default factory casts to MessageNormalizedFormat, so a plain NormalizedFormat fails
		// here unless a subclass overrides the factory.
		SchemaDataFormatConverter schemaDataFormatConverter = createSchemaDataFormatConverter(nf);
		
		// Passing false to both setters means fixed-value attributes and elements are converted
		// too.
		schemaDataFormatConverter.setIgnoreFixedAttributes(false);		
		schemaDataFormatConverter.setIgnoreFixedElements(false);		
		// Only the first root element is converted; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		List rootElements = parser.getRootElements(schemaSet);
		if(rootElements.size()==1) {
			schemaDataFormatConverter.visit(schemaSet, (XSElementDecl) rootElements.get(0));			
		}
		else {
			schemaDataFormatConverter.visit(schemaSet, (XSElementDecl) rootElements.get(0));
		}

	
	}	
	/**
	 * Protected factory, so subclasses can supply a different converter for read.
	 */
	protected SchemaDataFormatConverter createSchemaDataFormatConverter(
			 IDesignElement elm) {
		MessageNormalizedFormat nf = (MessageNormalizedFormat)elm;
		return new InternalMessageSchemaDataFormatConverter(nf);
	}	

}
