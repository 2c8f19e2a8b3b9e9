/*
 * Reads a stored field element whose platform info lists one platform that has no plug-in and one
 * XML platform. Checks that the unknown entry is passed over while the XML info and the field
 * attributes are still read.
 */
package com.ixnodor.transform.design.serial.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.loader.FormatManager;

public class DataFormatXMLTest {

    @Test
    public void aPlatformWithoutItsPlugInSkipsOnlyItself() throws Exception {
        Element stored = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<field><platforminfo><platform name=\"NoSuchPlugIn\"/><platform name=\"XML\"/></platforminfo>"
                        + "<field-attributes><field-attribute name=\"a\">1</field-attribute></field-attributes></field>")))
                .getDocumentElement();
        DataField field = new DataField("f", DataTypeConstants.DESIGNER_STRING_TYPE);
        DataFormatXML.readPlatformInfo(field, stored, new FormatManager.SimpleSerializationContext());
        // The XML platform, listed after the unknown one, is still attached to the field.
        assertNotNull(field.getPlatformSpecificInfo("XML"));
        // The field attributes that follow the platform info are read too: a single attribute a
        // with the value 1.
        assertEquals("[a=1]", String.valueOf(field.getFieldAttributes().getAttributes()));
    }
}
