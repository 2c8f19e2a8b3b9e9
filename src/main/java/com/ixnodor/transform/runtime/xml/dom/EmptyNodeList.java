/*
 * One shared list of length zero that returns null for any index, given out by nodes that have no
 * children.
 */
package com.ixnodor.transform.runtime.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A node list with no nodes.
 */
final class EmptyNodeList implements NodeList {
    static final EmptyNodeList EMPTY = new EmptyNodeList();

    private EmptyNodeList() {
    }

    public Node item(int index) {
        return null;
    }

    public int getLength() {
        return 0;
    }
}
