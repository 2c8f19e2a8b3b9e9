/*
 * Covers three XML helpers. QName has a string form that reads back, and it treats a null
 * namespace like the empty one. NamespaceContextImpl keeps a stack of prefix mappings. XPathUtils
 * converts between a DOM node and an absolute path with positions counted from 1.
 */
package com.ixnodor.transform.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class NamespaceAndPathTest {

    @Test
    public void qNameStringFormReadsBackAndNullNamespaceIsEmpty() {
        // Writing a QName with toString and reading it back with valueOf must give an equal QName,
        // and a bare local name reads back with a null namespace.
        QName name = QName.valueOf(new QName("urn:a", "order").toString());
        assertEquals(new QName("urn:a", "order"), name);
        assertEquals(new QName(null, "order"), QName.valueOf("order"));
        // A null namespace and the empty namespace give the same hash.
        assertEquals(new QName("", "x").hashCode(), new QName(null, "x").hashCode());
    }

    @Test
    public void remappedPrefixIsHiddenUntilItsMappingEnds() {
        NamespaceContextImpl context = new NamespaceContextImpl();
        // a and b both map to urn:1, and then a is remapped to urn:2, which hides a's first
        // mapping.
        context.startPrefixMapping("a", "urn:1");
        context.startPrefixMapping("b", "urn:1");
        context.startPrefixMapping("a", "urn:2");
        // Because a's first mapping is hidden, b is the only visible prefix for urn:1. The default
        // prefix "" was never mapped, so its lookup gives null.
        assertEquals("b", context.getPrefix("urn:1"));
        assertEquals("urn:2", context.getNamespaceURI("a"));
        assertNull(context.getNamespaceURI(""));
        context.endPrefixMapping(2);
        // After the two most recent mappings are ended, a's mapping to urn:1 is visible again and
        // urn:2 has no prefix left.
        assertEquals("a", context.getPrefix("urn:1"));
        assertNull(context.getPrefix("urn:2"));
    }

    @Test
    public void absolutePathLeadsBackToTheSameNode() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<r><a/><b/><a><c/><c/></a></r>")));
        // The last child of r is the second a, and the last child of that a is the second c.
        Node secondC = doc.getDocumentElement().getLastChild().getLastChild();
        String path = XPathUtils.getAbsoluteNodePath(secondC);
        // Positions count only siblings of the same name, so b, which lies between the two a
        // elements, does not raise the second a above 2.
        assertEquals("/r[1]/a[2]/c[2]", path);
        // The path is resolved from the document element and begins with that element's own step,
        // r[1].
        assertSame(secondC, XPathUtils.getChildNode(doc.getDocumentElement(), path));
        // There is no third a, so a path that matches nothing gives null.
        assertNull(XPathUtils.getChildNode(doc.getDocumentElement(), "/r[1]/a[3]"));
    }
}
