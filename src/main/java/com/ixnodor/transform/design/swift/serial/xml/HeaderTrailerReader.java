/*
 * Converts header and trailer field definitions between XML and DataFormat objects. On the read
 * side, a config stream, such as one from `getConfigAsStream`, is parsed to its root. Each field
 * under the header element becomes a DataFieldSection whose nested fields come from
 * `readFieldInfo`. Trailer fields become flat TaggedDataField or FixedLengthField objects. On the
 * write side, `writeFieldInfo` emits a fields element and recurses into sections. The inherited
 * DataFormatXML hooks are empty here, and `readHeaderTrailer` is overridden by the custom, empty
 * and SECOM readers.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.swift.FixedLengthField;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.TaggedDataField;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HeaderTrailerReader extends DataFormatXML {

	public static final String NAME_TAG = "name";
	public static final String DESCRIPTION_TAG = "description";
	public static final String DATA_TYPE_TAG = "datatype";

	public static final String MIN_OCCURS_TAG = "minoccurs";
	public static final String MAX_OCCURS_TAG = "maxoccurs";
	public static final String LENGTH_TAG = "length";
	public static final String REQUIRED_TAG = "required";
	public static final String REPEATING_TAG = "repeating";
	public static final String TAGGED_FIELD_TAG = "tag";
	public static final String FIELDS_TAG = "fields";
	public static final String FIELD_TAG = "field";

	protected static final String HEADER_TAG = "header";
	protected static final String TRAILER_TAG = "trailer";

	public void writeDataFormat(DataFormat format, StringBuffer toRet, SerializationContext cxt) {
	}

	public void readDataFormat(DataFormat format, Element nd, SerializationContext cxt) throws SerialException {
	}

	/**
	 * No-op default; each subclass reader decides where header and trailer definitions come from.
	 */
	public void readHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
	}

	public String getRootTag() {
		return null;
	}
	
	private static Element getRootElement(String fullFilePath) throws SwiftException {

		try {
			FileInputStream in = new FileInputStream(fullFilePath);
			return getRootElement(in);
		} catch (FileNotFoundException ioe) {
			throw new SwiftException(ioe.getMessage(), ioe);
		}
	}

	
	/**
	 * Parses the stream and returns the root element of the document.
	 * @param in
	 * @return
	 * @throws SwiftException
	 */
	protected static Element getRootElement(InputStream in) throws SwiftException {

		// `createDocument` parses the buffered stream. Parser, I/O and configuration failures are
		// each rethrown as SwiftException with the cause attached, so callers handle a single
		// exception type.
		try {
			BufferedInputStream reader = new BufferedInputStream(in);
					
			Document dataStreamsDocument = createDocument(reader);
			Element elm = dataStreamsDocument.getDocumentElement();
			

			return elm;
		} catch (SAXException se) {
			throw new SwiftException(se.getMessage(), se);
		} catch (IOException ioe) {
			throw new SwiftException(ioe.getMessage(), ioe);
		} catch (ParserConfigurationException pe) {
			throw new SwiftException(pe.getMessage(), pe);
		}
	}

	
	/**
	 * Get header/trailer xml configuration file as a stream.
	 * 
	 * @param fileName name of the xml file to use when giving a static
	 * implementation of a header/trailer.
	 * 
	 * @return InputStream
	 * 
	 * @throws SwiftException if resource is not available.
	 */
	public static InputStream getConfigAsStream(String fileName) throws SwiftException {

		// The path is absolute on the classpath, so a `fileName` of `secom.xml` resolves to
		// `/config/swift/header/secom.xml`.
		InputStream resourceAsStream = SwiftFieldsFormat.class.getResourceAsStream("/config/swift/header/" + fileName);
		// `getResourceAsStream` returns null instead of throwing when nothing is found, so this
		// check turns absence into a SwiftException.
		if (resourceAsStream == null){
			throw new SwiftException("Unable to locate resource " + fileName);
		}
		return resourceAsStream;
	}
	
	/**
	 * Headers and trailers share one XML layout, so both writers delegate to `writeFieldInfo`.
	 */
	public void writeHeaderInfo(DataFormat format, StringBuffer toRet, SerializationContext cxt) {
		writeFieldInfo(format, toRet, cxt);
	}

	public void writeTrailerInfo(DataFormat format, StringBuffer toRet, SerializationContext cxt) {
		writeFieldInfo(format, toRet, cxt);
	}
	
	
	/**
	 * Each field element becomes a TaggedDataField if it has a tag child and a FixedLengthField
	 * otherwise. Fields are added in document order after their platform info is read.
	 */
	public static void readFieldInfo(DataFormat dataFormat, NodeList fieldsList, SerializationContext cxt) {

			for (int i = 0; i < fieldsList.getLength(); i++) {
				Element fieldNode = (Element) fieldsList.item(i);

				String fieldName = getSingleChildElementValue(fieldNode, NAME_TAG);
				String fieldDescription = getSingleChildElementValue(fieldNode, DESCRIPTION_TAG);
				String fieldType = getSingleChildElementValue(fieldNode, DATA_TYPE_TAG);
				// A missing length element defaults to 1.
				int length = getSingleChildElementIntValue(fieldNode, LENGTH_TAG, 1);
				// `required` defaults to false, and nullable is set to its inverse, so an entry
				// without a required element yields a nullable field.
				boolean required = getSingleChildElementBooleanValue(fieldNode, REQUIRED_TAG, false);

				String tag = getSingleChildElementValue(fieldNode, TAGGED_FIELD_TAG);
				String aliasName = getSingleChildElementValue(fieldNode, "aliasname");
				
				if (tag != null){

					TaggedDataField taggedDataField = new TaggedDataField(fieldName, tag, length);
					taggedDataField.setDescription(fieldDescription);
					taggedDataField.setType(dataFormat.getDesignerType(fieldType));
					taggedDataField.setNullable(!required);
					if (aliasName != null){
						taggedDataField.setAliasName(aliasName);
					}

					DataFormatXML.readPlatformInfo(taggedDataField, fieldNode, cxt);
					dataFormat.addField(taggedDataField);
				}
				else {

					FixedLengthField fixedLengthField = new FixedLengthField(fieldName, length);
					fixedLengthField.setDescription(fieldDescription);
					fixedLengthField.setType(dataFormat.getDesignerType(fieldType));
					fixedLengthField.setNullable(!required);
					if (aliasName != null){
						fixedLengthField.setAliasName(aliasName);
					}
					
					DataFormatXML.readPlatformInfo(fixedLengthField, fieldNode, cxt);
					dataFormat.addField(fixedLengthField);
				}
			}
		}
	
	
	/**
	 * Read in a header xml and create the corresponding DataFields
	 * representing the header.
	 * @param input
	 * @param header
	 * @param cxt
	 * @throws SwiftException 
	 */
	public void readHeader(InputStream input, DataFormat header, SerializationContext cxt) throws SwiftException {

		Element elm = getRootElement(input);
		Element headerElement = getSingleChildElement(elm, HEADER_TAG);
		// If the document has no header element, the header format is left unchanged.
		if (headerElement != null){
			readHeader(headerElement, header, cxt);
		}
	}

	/**
	 * Unlike `readTrailer`, each field element here becomes a whole section through
	 * `readHeaderInfo`, one per element in document order.
	 */
	public void readHeader(Element headerElement, DataFormat header, SerializationContext cxt) {
	
		Element fieldsElm = getSingleChildElement(headerElement, FIELDS_TAG);
		if (fieldsElm != null){
			NodeList headerList = getChildElementsByTagName(fieldsElm, FIELD_TAG);
			for (int i = 0; i < headerList.getLength(); i++){
				Element headerNode = (Element)headerList.item(i);
				readHeaderInfo(headerNode, header, cxt);
			}
		}
	
	}

	/**
	 * Read in a trailer xml and create the corresponding DataFields
	 * representing the trailer.
	 * @param input
	 * @param trailer
	 * @param cxt
	 * @throws SwiftException 
	 */
	public void readTrailer(InputStream input, DataFormat trailer, SerializationContext cxt) throws SwiftException {

		Element elm = getRootElement(input);
		Element trailerElement = getSingleChildElement(elm, TRAILER_TAG);
		if (trailerElement != null){

			readTrailer(trailerElement, trailer, cxt);
		}
	}

	
	public void readTrailer(Element trailerElement, DataFormat trailer, SerializationContext cxt) {
	
		Element fieldsElm = getSingleChildElement(trailerElement, FIELDS_TAG);

		if (fieldsElm != null){
			NodeList fieldsList = getChildElementsByTagName(fieldsElm, FIELD_TAG);
			
			readFieldInfo(trailer, fieldsList, cxt);
		}

	}

	
	/**
	 * Builds one header section from a field element: the section is added by name first, then
	 * given its type, description, alias, platform info and flags, and finally its nested fields.
	 */
	private void readHeaderInfo(Element headerNode, DataFormat header, SerializationContext cxt) {

		String name = getSingleChildElementValue(headerNode, NAME_TAG);
		String type = getSingleChildElementValue(headerNode, DATA_TYPE_TAG);
		String description = getSingleChildElementValue(headerNode, DESCRIPTION_TAG);
		DataFieldSection headerSection = header.addSection(name);
		headerSection.setType(header.getDesignerType(type));
		headerSection.setDescription(description);

		boolean required = getSingleChildElementBooleanValue(headerNode, REQUIRED_TAG, false);
		boolean repeating = getSingleChildElementBooleanValue(headerNode, REPEATING_TAG, false);
		
		String aliasName = getSingleChildElementValue(headerNode, "aliasname");
		
		if (aliasName != null){
			headerSection.setAliasName(aliasName);
		}
		
		DataFormatXML.readPlatformInfo(headerSection, headerNode, cxt);
		
		// Optional is the inverse of required, so leaving out the required element makes the
		// section optional. Repeating likewise defaults to false.
		headerSection.setOptional(!required);
		
		headerSection.setRepeating(repeating);
		
		Element fieldsElement = getSingleChildElement(headerNode, FIELDS_TAG);
		
		if (fieldsElement != null){
		
			NodeList fieldsList = getChildElementsByTagName(fieldsElement, FIELD_TAG);

			// Nested fields go into the section's own format, not into the header format.
			DataFormat headerSectionFormat = headerSection.getSectionFormat();
			readFieldInfo(headerSectionFormat, fieldsList, cxt);						
		}
	}

	/**
	 * Writes a fields element even when `format` is null, which yields an empty element. Each
	 * field is written in this order: name, CDATA description, datatype, required, an optional
	 * alias, then type-specific parts and platform info.
	 */
	private void writeFieldInfo(DataFormat format, StringBuffer toRet, SerializationContext cxt) {
		
		toRet.append(startTag(FIELDS_TAG));

		if (format != null){

			int fieldsCount = format.getFieldCount();
			
			for (int i = 0; i < fieldsCount; i++) {

				DataField fld = format.getField(i);
				toRet.append(startTag(FIELD_TAG));
				toRet.append(tagValue(NAME_TAG, fld.getName()));
				toRet.append(tagCDATAValue(DESCRIPTION_TAG, fld.getDescription()));
				toRet.append(tagValue(DATA_TYPE_TAG, fld.getType().toString()));
				// Required is written as the negation of `isOptional`.
				toRet.append(tagValue(REQUIRED_TAG, !fld.isOptional()));

				if (fld.getAliasName() != null){
					toRet.append(tagValue("aliasname", fld.getAliasName()));
				}
								
				// Fixed fields add a length; tagged fields add length and tag. Sections add
				// repeating and recurse, so a section holding two fixed fields writes a nested
				// fields element containing two field elements.
				if (fld instanceof FixedLengthField) {
					toRet.append(tagValue(LENGTH_TAG, ((FixedLengthField) fld).getLength()));
				} 
				else if (fld instanceof TaggedDataField) {
					toRet.append(tagValue(LENGTH_TAG, ((TaggedDataField) fld).getLength()));
					toRet.append(tagValue(TAGGED_FIELD_TAG, ((TaggedDataField) fld).getTag()));
				}
				else if (fld instanceof DataFieldSection) {
					toRet.append(tagValue(REPEATING_TAG, fld.isRepeating()));
					writeFieldInfo(((DataFieldSection) fld).getSectionFormat(), toRet, cxt);
				}
				
				writePlatformInfo(fld, toRet, cxt);
				toRet.append(endTag(FIELD_TAG));

			}
		}
		
		toRet.append(endTag(FIELDS_TAG));
	}
}
