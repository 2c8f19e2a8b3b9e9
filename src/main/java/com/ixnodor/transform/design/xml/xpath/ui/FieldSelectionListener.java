package com.ixnodor.transform.design.xml.xpath.ui;

import org.w3c.dom.Node;

/**
 * Callbacks that highlight a node as a field or an anchor, optionally scrolling to it, or clear a
 * field's highlights.
 */
public interface FieldSelectionListener {
	void htmlSetAsField(Node selection, FieldInfo fieldInfo, boolean scroll);
	void htmlSetAsAnchor(Node selection, FieldInfo fieldInfo, boolean scroll);
	void clearField(FieldInfo fieldInfo);
}
