/*
 * Reads a NormalizedFormat from a parsed DTD and writes one back as a DTD document. Element names
 * come from the XML platform info of each field and section. Reading puts the parser in its mode,
 * takes the record element and replaces the format's fields with it. Writing prints an XML
 * declaration, then writeDataFormat output rooted at the root section's XML name.
 */
package com.ixnodor.transform.design.serial.dtd;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.dtd.Element;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

public class NormalizedFormatDTD extends DataFormatDTD {

    public static final String INTERNAL_FORMAT = "InternalFormat";

    public void read(IDesignElement designElement, DTDParser parser,
            SerializationContext cxt) throws SerialException {
        try {
            parser.prepareMode(false);
            Element record = parser.getRecord();
            NormalizedFormat normalizedFormat = (NormalizedFormat) designElement;
            updateFormat(normalizedFormat, record);
        } catch (Exception e) {
            if (e.getMessage() == null) {
                throw new SerialException(e.getClass().getName()
                        + ": Error in 'NormalizedFormatDTD'.");
            } else {
                throw new SerialException(e.getClass().getName() + ":"
                        + e.getMessage());
            }
        }
    }

    public void write(IDesignElement designElement, Writer writer,
            SerializationContext cxt) throws SerialException {
        try {
            NormalizedFormat normalizedFormat = (NormalizedFormat) designElement;
            PrintWriter pw = new PrintWriter(writer);
            pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // A fresh set for each write means duplicate names are suppressed only within one
            // document.
            Set elementNameSet = new HashSet();
            StringBuffer normalizedFormatRecord = new StringBuffer();
            DataFieldSection dataFieldSection = normalizedFormat.getRootSection();
            // getOrCreatePlatformSpecificInfo creates the XML info if the root section has none
            // yet.
            XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) dataFieldSection
                    .getOrCreatePlatformSpecificInfo("XML");
            writeDataFormat(normalizedFormat, normalizedFormatRecord,
                    platformSpecificInfo.getXMLName(), elementNameSet);
            pw.println(normalizedFormatRecord);
            // Closing the PrintWriter also closes the caller's writer.
            pw.close();
        } catch (Exception e) {
            if (e.getMessage() == null) {
                throw new SerialException(e.getClass().getName()
                        + " : Error in 'XMLFieldsFormatDTD'.");
            } else {
                throw new SerialException(e.getClass().getName() + " : "
                        + e.getMessage());
            }
        }
    }

    /**
     * Fields and attributes are named from their XML platform info rather than their design names.
     */
    protected String getXMLName(DataField fld) {
        XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) fld
                .getOrCreatePlatformSpecificInfo("XML");
        return platformSpecificInfo.getXMLName();
    }

    protected String getXMLName(DataFieldSection sec) {
        XMLPlatformSpecificFieldInfo platformSpecificInfo = (XMLPlatformSpecificFieldInfo) sec
                .getOrCreatePlatformSpecificInfo("XML");
        return platformSpecificInfo.getXMLName();
    }
}
