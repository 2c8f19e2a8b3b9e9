/*
 * Three Records rows with quantities 0, 10 and 20 are viewed as a DOM through MessageDocument, and
 * an XPathValidation rule checks each one. Only the row whose quantity is 0 breaks "Quantity > 5".
 * Its node path is then checked to name that row.
 */
package com.ixnodor.transform.runtime.xml;

import static org.junit.Assert.assertEquals;

import com.evsano.internal.order.OrderNormalizedObject;
import com.ixnodor.transform.runtime.xml.dom.MapNamespaceContext;
import com.ixnodor.transform.runtime.xml.dom.MessageDocument;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Node;

/**
 * An XPath validation rule finds the records that break it. The rule needs an XPath factory for
 * the DOM model, which the build names because the Saxon XPath jar's service file is refused by
 * this JDK's service loader (without it the rule would pass every record).
 */
public class XPathValidationTest {

    @Test
    public void ruleReportsTheRecordsThatBreakIt() throws Exception {
        OrderNormalizedObject order = new OrderNormalizedObject();
        for (int i = 0; i < 3; i++) {
            OrderNormalizedObject.Records r = (OrderNormalizedObject.Records) order.getRecords().createElement();
            order.getRecords().addElement(r);
            r.setAccount_Number("ACC-" + i);
            r.setQuantity(10 * i);
        }
        // Every Records element under the root is tested against "Quantity > 5". The namespace map
        // is empty, which is enough because the names carry no prefix.
        XPathValidation validation = new XPathValidation("/*/Records", "Quantity > 5", "too small", "MinQuantity",
            "E1", "error", false, new MapNamespaceContext(new HashMap()));
        // The result lists the nodes for which the rule's test fails.
        List failed = validation.executeXPathValidation(new MessageDocument(order));
        assertEquals(1, failed.size());
        String path = XPathValidationSupportImpl.getNodePath((Node) failed.get(0));
        // XPath positions start at 1, so "Records[1]" is the first row, the one with quantity 0.
        assertEquals(path, "Records[1]", path.substring(path.lastIndexOf('/') + 1));
    }
}
