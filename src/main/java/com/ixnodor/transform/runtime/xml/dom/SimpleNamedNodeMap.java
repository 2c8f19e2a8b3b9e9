/*
 * Serves an element's attributes as a read-only DOM NamedNodeMap over a list given at
 * construction. Lookups walk the list in order and return the first match, index access is
 * bounds-checked, and every change method throws MessageDOMException.
 */
package com.ixnodor.transform.runtime.xml.dom;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

/**
 * The attributes of an element of the message view, found by name or by namespace and local
 * name. The map can't be changed.
 */
class SimpleNamedNodeMap implements NamedNodeMap {
    /**
     * Holds Node objects; the list is stored as given, not copied, so its order is the attribute
     * order seen through item, and later changes to it by its owner show through.
     */
    private final List nodes;

    /**
     * For elements with no attributes: getLength is then 0 and every lookup returns null.
     */
    SimpleNamedNodeMap() {
        this(Collections.EMPTY_LIST);
    }

    SimpleNamedNodeMap(List nodes) {
        this.nodes = nodes;
    }

    public Node getNamedItem(String name) {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node) nodes.get(i);
            if (node.getNodeName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    public Node getNamedItemNS(String namespaceURI, String localName) {
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node) nodes.get(i);
            String uri = node.getNamespaceURI();
            // A null or empty namespaceURI matches only attributes whose own namespace is null or
            // empty; for example a lookup with "" finds an attribute whose getNamespaceURI is
            // null. localName must not be null, since equals is called on it.
            boolean sameNamespace = (namespaceURI == null || namespaceURI.length() == 0)
                ? (uri == null || uri.length() == 0) : namespaceURI.equals(uri);
            if (sameNamespace && localName.equals(node.getLocalName())) {
                return node;
            }
        }
        return null;
    }

    public Node item(int index) {
        // An index out of range, negative included, gives null rather than an exception.
        return index >= 0 && index < nodes.size() ? (Node) nodes.get(index) : null;
    }

    public int getLength() {
        return nodes.size();
    }

    public Node setNamedItem(Node arg) throws DOMException {
        throw new MessageDOMException("Attributes can't be added to a message element");
    }

    public Node removeNamedItem(String name) throws DOMException {
        throw new MessageDOMException("Attributes can't be removed from a message element");
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        throw new MessageDOMException("Attributes can't be added to a message element");
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        throw new MessageDOMException("Attributes can't be removed from a message element");
    }
}
