/*
 * Three Records rows are built, the middle one with no Symbol, and queried through MessageDocument
 * with the JDK's default XPath implementation. The queries count matching records, read a field by
 * position and count the records that lack an element.
 */
package com.ixnodor.transform.runtime.xml.dom;

import static org.junit.Assert.assertEquals;

import com.evsano.internal.order.OrderNormalizedObject;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.NodeList;

public class MessageDocumentTest {

    /**
     * XPath validation rules run on the DOM view of a message: each field with a value is an
     * element, each record of a section an element of its own.
     */
    @Test
    public void xpathSeesTheMessageFields() throws Exception {
        OrderNormalizedObject order = new OrderNormalizedObject();
        for (int i = 0; i < 3; i++) {
            OrderNormalizedObject.Records r = (OrderNormalizedObject.Records) order.getRecords().createElement();
            order.getRecords().addElement(r);
            r.setAccount_Number("ACC-" + i);
            r.setQuantity(10 * i);
            // Row 1 gets a null Symbol, so it has no Symbol element, which is what the not(Symbol)
            // count below relies on.
            r.setSymbol(i == 1 ? null : "IBM");
        }
        MessageDocument doc = new MessageDocument(order);
        XPath xpath = XPathFactory.newDefaultInstance().newXPath();
        // Trace: the quantities are 0, 10 and 20, so only rows 1 and 2 have a Quantity child
        // greater than 5, giving two Records elements.
        NodeList big = (NodeList) xpath.evaluate("//*[Quantity > 5]", doc, XPathConstants.NODESET);
        assertEquals(2, big.getLength());
        assertEquals("Records", big.item(0).getNodeName());
        assertEquals("ACC-1", xpath.evaluate("string(/*/*[2]/*[1])", doc));
        assertEquals("1", xpath.evaluate("count(/*/*[not(Symbol)])", doc));
    }
}
