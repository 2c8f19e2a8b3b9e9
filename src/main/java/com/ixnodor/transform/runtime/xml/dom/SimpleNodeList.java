/*
 * Holds a fixed run of nodes as a DOM NodeList; item returns null for an index out of range
 * instead of throwing.
 */
package com.ixnodor.transform.runtime.xml.dom;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A fixed list of nodes.
 */
class SimpleNodeList implements NodeList {
    private final List nodes;

    SimpleNodeList(Node... nodes) {
        // Arrays.asList wraps the varargs array, so the list has a fixed size.
        this.nodes = Arrays.asList(nodes);
    }

    SimpleNodeList(List nodes) {
        this.nodes = nodes;
    }

    public Node item(int index) {
        return index >= 0 && index < nodes.size() ? (Node) nodes.get(index) : null;
    }

    public int getLength() {
        return nodes.size();
    }
}
