/*
 * Generates data for a normalized format and writes records as indented XML. generateData accepts
 * either a NormalizedFormat or an InternalMessage, resolves it to the normalized format, and
 * passes it to DataFormatDataGen. writeData turns a map of field names to values into XML and
 * prints it. toXMLString wraps the map in the root section's XML element and then walks the
 * entries. List values become repeated section elements one indent level deeper. Scalar values
 * become leaf elements: dates are formatted with the field type's canonical format, binary values
 * become uppercase hex, and other values are escaped through XMLWriterUtil.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NormalizedFormatDataGen extends DataFormatDataGen {

    public NormalizedFormatDataGen() throws DataGenException {
    }
    
    @Override
    public void generateData(IDesignElement elm, OutputStream os) throws DataGenException {
        NormalizedFormat dataFormat = null;
        if(elm instanceof NormalizedFormat) {
            dataFormat = (NormalizedFormat) elm;
        } else {
            InternalMessage internalMessage = (InternalMessage) elm;
            dataFormat = internalMessage.getNormalizedFormat();
        }
        super.generateData(dataFormat, os);
    }
    /**
     * This generator only writes XML, so the XML variant simply reuses generateData.
     */
    @Override
    public void generateDataAsXML(IDesignElement elm, OutputStream os) throws DataGenException {
        generateData(elm, os);
    }

    @Override
    public void writeData(DataFormat dataFormat, Map data, PrintStream ps) {
        String xmlString = toXMLString(dataFormat, data);
        ps.print(xmlString);
    }
    
    /**
     * The root element takes its name from the root section's XML platform info and sits at depth
     * 0, while the fields inside it start at depth 1.
     */
    public static String toXMLString(DataFormat dataFormat, Map data) {
        StringBuffer toRet = new StringBuffer();
        int indent = 1;
        XMLPlatformSpecificFieldInfo info = (XMLPlatformSpecificFieldInfo) dataFormat.getRootSection().getOrCreatePlatformSpecificInfo("XML");
        toRet.append(indentStr(indent -1)).append("<").append(info.getXMLName()).append(">");
        toRet.append(lineSeparator);
        
        toRet.append(toXMLString(dataFormat, data, 1));
        
        toRet.append(indentStr(indent -1)).append("</").append(info.getXMLName()).append(">");
        toRet.append(lineSeparator);
        return toRet.toString();
        
    }

    /**
     * Elements appear in the map's iteration order, and null values produce no element. A List
     * value must belong to a field that is a DataFieldSection, and any other value is written as a
     * leaf element.
     */
    public static String toXMLString(DataFormat dataFormat, Map data, int indent) {
        StringBuffer toRet = new StringBuffer();
        for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String fieldName = (String) entry.getKey();
            Object obj = entry.getValue();
            if(obj instanceof List) {
                DataFieldSection sec = (DataFieldSection)dataFormat.getField(fieldName);
                toRet.append(toXMLString(sec, fieldName, (List)obj, indent));
            } else if(obj != null) {
                DataField fld = dataFormat.getField(fieldName);
                String xmlName = getXMLName(fld);
                toRet.append(indentStr(indent)).append("<").append(xmlName).append(">");
                // Date and Calendar values are formatted with the field type's canonical format,
                // through formatDate and formatISODate respectively, and are not passed through
                // fixXMLCharData.
                if (obj instanceof Date) {
                    String date = DataTypeConstants.formatDate((Date)obj, fld.getType().getCanonicalFormat());
                    toRet.append(date);
                } else if (obj instanceof Calendar) {
                	String date = DataTypeConstants.formatISODate((Calendar)obj, fld.getType().getCanonicalFormat());
                	toRet.append(date);
                } else {
                	// Only this branch escapes XML character data.
                	String valueString = toString(obj, fld.getType());
                	toRet.append(XMLWriterUtil.fixXMLCharData(valueString));
                }
                toRet.append("</").append(xmlName).append(">");
                toRet.append(lineSeparator);
            }
        }
        return toRet.toString();
    }
	/**
	 * The type is compared by reference with the binary designer type constant, and in that case
	 * the value must be a byte[].
	 */
	private static String toString(Object obj, DesignerType type) {
		if (type == DataTypeConstants.DESIGNER_BINARY_TYPE) {
			return binaryToHexString((byte[]) obj);
		} else {
			return obj.toString();
		}
	}
	
	private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
	/**
	 * Each byte becomes two hex digits, high nibble first. For example, 0x3C gives "3C". For -1,
	 * the shift sign-extends the value, but the & 0xF mask gives 15 for both nibbles, so the
	 * result is "FF".
	 */
	private static String binaryToHexString(byte[] data) {
		FastStringBuffer buf = new FastStringBuffer(data.length*2);
	    for (int i=0; i<data.length; i++) { 
            byte b = data[i]; 
	        buf.append(hexCode[(b >> 4) & 0xF]);
	        buf.append(hexCode[(b) & 0xF]);
	    }
	    return buf.toString();
	}
    /**
     * Each record map becomes one element named after the section's XML name, with its fields
     * written at indent + 1. For example, two records at indent 1 give two sibling elements whose
     * fields are at depth 2. An empty list writes nothing.
     */
    public static String toXMLString(DataFieldSection sec, String name, List records, int indent) {
        StringBuffer toRet = new StringBuffer();
        int count = records.size();
        String xmlName = getXMLName(sec);
        for (int i = 0; i < count; i++ ) {
            Map obj = (Map)records.get(i);
            toRet.append(indentStr(indent)).append("<").append(xmlName).append(">");
            toRet.append(lineSeparator);
            toRet.append(toXMLString(sec.getSectionFormat(), obj, indent + 1));
            toRet.append(indentStr(indent)).append("</").append(xmlName).append(">");
            toRet.append(lineSeparator);
        }
        return toRet.toString();
    }

    private static String getXMLName(DataField fld) {
        XMLPlatformSpecificFieldInfo psi = (XMLPlatformSpecificFieldInfo)fld.getOrCreatePlatformSpecificInfo("XML");
        return psi.getXMLName();
    }
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
    /**
     * A depth greater than the length of fullindent is padded as in DataFormatDataGen; a negative
     * depth throws StringIndexOutOfBoundsException.
     */
    public static String indentStr(int length){
        return DataFormatDataGen.indentStr(length);
    }
}
