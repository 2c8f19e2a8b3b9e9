/*
 * A Records section with two rows is turned into XML by DataObjectXML.toXMLString. The same
 * DataObjectSectionXmlParserImpl instance then parses that XML twice, each time into a fresh empty
 * section. Both passes must give the same two rows.
 */
package com.ixnodor.transform.runtime.xml;

import static org.junit.Assert.assertEquals;

import com.evsano.internal.order.OrderNormalizedObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.TransformContextImpl;

import java.io.StringReader;

import org.junit.Test;

public class XMLDataObjectSectionTableBuilderTest {

    /**
     * A section written as XML reads back, and the same parser reads the next document alike.
     */
    @Test
    public void oneParserReadsSectionAfterSection() throws Exception {
        OrderNormalizedObject order = new OrderNormalizedObject();
        for (int i = 0; i < 2; i++) {
            OrderNormalizedObject.Records r = (OrderNormalizedObject.Records) order.getRecords().createElement();
            order.getRecords().addElement(r);
            r.setAccount_Number("ACC-" + i);
            // Row 0 gets account ACC-0 and quantity 0, and row 1 gets ACC-1 and quantity 1.
            r.setQuantity(i);
        }
        String xml = DataObjectXML.toXMLString(order.getRecords(), 1);
        DataObjectSectionXmlParserImpl parser = new DataObjectSectionXmlParserImpl();
        for (int pass = 0; pass < 2; pass++) {
            // A fresh section on each pass ensures the count of 2 comes from this parse alone and
            // not from rows left over from the last pass.
            DataObjectSection read = new OrderNormalizedObject().getRecords();
            parser.parse(read, new StringReader(xml), new TransformContextImpl());
            assertEquals(2, read.getElementCount());
            // Field index 0 holds the account number, so element 1 must read "ACC-1".
            assertEquals("ACC-1", read.getElement(1).getField(0));
        }
    }
}
