/*
 * Reads and writes a field dictionary XML file whose "field-dictionary" root holds standard-group,
 * field-type and standard-version children followed by the fields of a data format. Reading parses
 * the file into a DOM and has the supplied DataFormatXML fill the given DataFormat from the root
 * element. It then pairs those fields with the header values taken by read(Document). Both writers
 * build the whole XML text in a StringBuffer, write it to the named file in one call, and wrap I/O
 * errors in SerialException.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldDictionaryInfo;
import com.ixnodor.transform.design.FieldSubDictionary;
import com.ixnodor.transform.design.FieldSubDictionaryImpl;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FieldDictionaryXML extends DesignElementXML {
	public static final String FIELD_TYPE_TAG = "field-type";
	
	public static final String FIELD_DICTIONARY_TAG = "field-dictionary";	
	
	public FieldSubDictionary readFieldDictionary(DataFormat dataFormat,
					String fileName, DataFormatXML dataFormatXML, SerializationContext cxt) throws SerialException {
		Document document;
		try {
			// Any parse or file error is rethrown as SerialException, so callers deal with a
			// single exception type.
			document = XMLUtils.createDocument(fileName);	
		} catch (Exception e) {
			throw new SerialException("Error", e); 
		}
		
		Element element = document.getDocumentElement();
		// The DataFormat is filled in place first, so the fields handed to the returned
		// sub-dictionary are the ones just read from this file.
		dataFormatXML.readDataFormat(dataFormat, element, cxt);
		FieldDictionaryInfo fieldDictionaryInfo = read(document);
		return new FieldSubDictionaryImpl(dataFormat.getFields(), fieldDictionaryInfo);
	}

	public void writeFieldDictionary(FieldsFormat fieldsFormat,
			String fileName, DataFormatXML dataFormatXML, SerializationContext cxt)
			throws SerialException {
		IMessage message = fieldsFormat.getMessage();
		String standardGroup = message.getStandardGroup();
		
		StringBuffer toRet = new StringBuffer();
		toRet.append(startTag(FIELD_DICTIONARY_TAG));
		toRet.append(tagValueIgnoreEmpty("standard-group", standardGroup));
		// This writer always stores the literal field type "default", while the other
		// writeFieldDictionary takes the type from the FieldDictionaryInfo.
		toRet.append(tagValue(FIELD_TYPE_TAG, "default"));
		toRet.append(tagValueIgnoreEmpty("standard-version", message.getStandardVersion()));
		// Fields go after the header tags and before the closing root tag, which is where
		// readFieldDictionary expects them under the root element.
		dataFormatXML.writeDataFormat(fieldsFormat.getDataFormat(), toRet, cxt);
		toRet.append(endTag(FIELD_DICTIONARY_TAG));
		
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(fileName);
			fileWriter.write(toRet.toString());
			fileWriter.close();
		} catch (IOException e) {
			throw new SerialException(e.getMessage(), e);
		} finally {
			if (fileWriter != null) {
				try {fileWriter.close();} catch (IOException ignore) {ignore.printStackTrace();}
			}
		}
	}
	
	/**
	 * Static and dependent only on the document, so it can be used without an instance; each value
	 * comes from a child of the root element.
	 */
	public static FieldDictionaryInfo read(Document doc) {
		Element root = doc.getDocumentElement();
		String fieldType = XMLUtils.getSingleChildElementValue(root, FIELD_TYPE_TAG);			
		String version = XMLUtils.getSingleChildElementValue(root, "standard-version");	
		String group = XMLUtils.getSingleChildElementValue(root, "standard-group");
	        // The constructor takes group, version, field type, which is not the order the tags
	        // appear in the file.
	        return new FieldDictionaryInfo(group, version, fieldType);
	}
	
	/**
	 * Appends the three header tags in the order group, type, version, all through tagValue,
	 * matching the tag names read(Document) looks up.
	 */
	public void write(FieldDictionaryInfo fieldDictionaryInfo, StringBuffer toRet) {
		toRet.append(tagValue("standard-group", fieldDictionaryInfo.getMessageGroup()));	
		toRet.append(tagValue(FIELD_TYPE_TAG, fieldDictionaryInfo.getFieldType()));		
		toRet.append(tagValue("standard-version", fieldDictionaryInfo.getVersion()));	
	}
	
	public void writeFieldDictionary(FieldSubDictionary fieldSubDictionary, DataFormat dataFormat,
				String fileName, DataFormatXML dataFormatXML, SerializationContext cxt) throws SerialException {	
		StringBuffer toRet = new StringBuffer();
    	
		toRet.append(startTag(FIELD_DICTIONARY_TAG));
		write(fieldSubDictionary.getFieldDictionaryInfo(), toRet);
		List list = fieldSubDictionary.getFields();
		
		// Every field of the sub-dictionary is added to the caller's dataFormat, so that object is
		// changed as a side effect of writing.
		for(int i=0; i < list.size(); i++) {
			DataField fld = (DataField)list.get(i);			
			dataFormat.addField(fld);
		}
				
		// The data format writer is made to inherit from this serializer before it appends the
		// fields to the shared buffer.
		dataFormatXML.inheritFrom(this);		
		dataFormatXML.writeDataFormat(dataFormat, toRet, cxt);	
			
		toRet.append(endTag(FieldDictionaryXML.FIELD_DICTIONARY_TAG));
		BufferedWriter bos = null;
		try {
                    bos = new BufferedWriter(new FileWriter(fileName));
                    bos.write(toRet.toString());
                    bos.close();
		} catch (IOException e) {
                    throw new SerialException(e.getMessage(), e);
		} finally{
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            throw new SerialException(e.getMessage(), e);
                        }
                    }
                }
	}
	
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.serial.xml.DesignElementXML#getRootTag()
	 */
	public String getRootTag() {
		// Same tag that both writers open and close, so checks on the root tag match the files
		// produced here.
		return FIELD_DICTIONARY_TAG;
	}

}
