/*
 * Callback interface notified when a DOM node is selected, added, or removed.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import org.w3c.dom.Node;

public interface NodeSelectionListener {
    public void nodeSelected(Node node);
    public void nodeAdded(Node node);
    public void nodeRemoved(Node node);
}
