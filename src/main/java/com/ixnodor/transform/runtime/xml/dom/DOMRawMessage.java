/*
 * Wraps a DOM node as a raw message whose XML is read through a SAX reader that walks that node.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.TransformException;

import org.w3c.dom.Node;
import org.xml.sax.XMLReader;

public class DOMRawMessage extends XMLConverterRawMessage {

    private Node node;

    public DOMRawMessage(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    @Override
    public Object getAsObject() throws TransformException {
        return null;
    }

    @Override
    public XMLReader getXMLReader() {
        // A new reader over the stored node is made on every call.
        return new DOM2SAX(node);
    }

}
