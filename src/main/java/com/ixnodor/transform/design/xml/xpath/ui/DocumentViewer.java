/*
 * Operations a document view offers: access to its Document, and selecting, deselecting and
 * scrolling to a given node.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface DocumentViewer {
	public Document getDocument();
	public void selectNodeImpl(Node node);
	public void scrollToNodeImpl(Node node);
	public void removeSelectionImpl(Node node);
}
