/*
 * Walks a DOM tree depth first from the given node, writing element names, their attributes and
 * non-blank text to a PrintStream, which is standard output unless one is given. Locations come
 * from the NodeLocationMap passed in. Nodes that have no entry in it print without a location.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.util.LocationRange;

import java.io.PrintStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Prints a DOM tree, one node a line, indented by depth, each element and attribute with the
 * source location recorded for it by DOMCreator.
 */
class DOMPrinter {

    private final NodeLocationMap nodeLocationMap;
    private final PrintStream out;

    DOMPrinter(NodeLocationMap nodeLocationMap) {
        this(nodeLocationMap, System.out);
    }

    DOMPrinter(NodeLocationMap nodeLocationMap, PrintStream out) {
        this.nodeLocationMap = nodeLocationMap;
        this.out = out;
    }

    public void print(Node node) {
        print(node, "");
    }

    private void print(Node node, String indent) {
        if (node == null) {
            return;
        }
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            // A document prints as its root element at the same indent, so printing a document and
            // printing its root give the same output.
            print(((org.w3c.dom.Document) node).getDocumentElement(), indent);
            return;
        case Node.ELEMENT_NODE:
            out.println(indent + "<" + node.getNodeName() + "> " + location(node));
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attr = attributes.item(i);
                out.println(indent + "  @" + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\" " + location(attr));
            }
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                print(child, indent + "  ");
            }
            return;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            // Text is trimmed and whitespace-only nodes are dropped, so indentation in the source
            // does not produce blank lines.
            String text = node.getNodeValue().trim();
            if (text.length() > 0) {
                out.println(indent + text);
            }
            return;
        // Comments, processing instructions and other node types print nothing.
        default:
            return;
        }
    }

    private String location(Node node) {
        LocationRange locationRange = nodeLocationMap.getLocation(node);
        return locationRange == null ? "" : locationRange.toString();
    }
}
