/*
 * Checks that FieldManager.setAsAnchor1 builds an anchor from a DOM parsed in memory, returns it
 * and also stores it on the field.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An anchor set on an element without text is the path from the reference node to
 * that element.
 */
public class FieldManagerTest {

    @Test
    public void anchorWithoutTextIsItsPath() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
                "<table><tr><th>Total</th><td><img src='sum.gif'/></td></tr></table>"
                        .getBytes(StandardCharsets.UTF_8)));
        Element table = doc.getDocumentElement();
        Element cell = (Element) table.getElementsByTagName("td").item(0);
        FieldInfo field = new FieldInfo("Sum");

        // The cell holds only an img element, so it has no text to anchor on; with table as the
        // reference node, the path leads down through tr to td.
        String anchor = FieldManager.setAsAnchor1(field, cell, cell, table, new AnchorProperties());

        assertEquals("tr/td", anchor);
        assertEquals(anchor, field.getAnchor1());
    }
}
