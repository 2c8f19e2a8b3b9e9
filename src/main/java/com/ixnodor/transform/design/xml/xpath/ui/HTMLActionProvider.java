package com.ixnodor.transform.design.xml.xpath.ui;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.w3c.dom.Node;

/**
 * Supplies context-menu actions for a node at a point in a component; this base version returns a
 * new empty list on each call.
 */
public class HTMLActionProvider {
	public List getContextMenuActions(FieldManager fieldManager, Node node, Node selectedNode, JComponent component, Point point) {
		return new ArrayList();
	}
}
