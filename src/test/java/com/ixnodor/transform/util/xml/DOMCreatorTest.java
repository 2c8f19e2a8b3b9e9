/*
 * Checks DocumentWithLocation, which parses XML and keeps the text span of each element, so that a
 * position maps to a node and a node maps to its span. A span prints as
 * startLine:startColumn-endLine:endColumn, counted from 1, and the end is the column just past the
 * closing tag. For example, "    <item>pen</item>" starts at column 5, is 16 characters long, and
 * so ends at 21.
 */
package com.ixnodor.transform.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMCreatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsedNodesAreFoundByTheirPositionInTheText() throws Exception {
        File xml = tmp.newFile("order.xml");
        Files.write(xml.toPath(), ("<order>\n  <line qty=\"1\">\n    <item>pen</item>\n  </line>\n</order>\n")
                .getBytes(StandardCharsets.UTF_8));
        // The test only requires that DOMCreator.main finishes on this file without throwing.
        DOMCreator.main(new String[] { xml.getPath() });

        DocumentWithLocation doc = DocumentWithLocation.createFromFile(xml.getPath(), null);
        Node item = doc.getNodeAt(3, 8);
        assertEquals("item", item.getNodeName());
        assertEquals("3:5-3:21", doc.getLocation(item).toString());
        assertEquals("line", doc.getNodeAt(4, 3).getNodeName());
        assertEquals("order", ((Element) doc.getNodeAt(1, 2)).getTagName());
    }

    @Test
    public void emptyElementBeforeASiblingOfTheSameNameStartsAtItsOwnTag() throws Exception {
        // There are two identical empty tags on one line. The first one must get its own span,
        // columns 3 to 10, not the position of its twin.
        DocumentWithLocation doc = DocumentWithLocation.create("<list>\n  <item/><item/>\n</list>\n");
        assertEquals("2:3-2:10", doc.getLocation(doc.getDocument().getElementsByTagName("item").item(0)).toString());
    }
}
