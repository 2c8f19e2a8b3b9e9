package com.ixnodor.transform.swing.xmlviewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

/**
 * Shows a DOM node by its kind: an element by its name, an attribute as "@name", text as
 * "#text", CDATA as "#cdata" and a comment as "#comment".
 */
public class XMLTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final Color ATTRIBUTE_COLOR = new Color(0x990033);
	private static final Color TEXT_COLOR = new Color(0x008000);

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		String text = String.valueOf(value);
		Color color = null;
		if (value instanceof Node) {
			Node node = (Node) value;
			switch (node.getNodeType()) {
			case Node.ATTRIBUTE_NODE:
				text = "@" + node.getNodeName();
				color = ATTRIBUTE_COLOR;
				break;
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
			case Node.COMMENT_NODE:
				text = node.getNodeName();
				color = TEXT_COLOR;
				break;
			default:
				text = node.getNodeName();
			}
		}
		super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
		if (color != null && !sel) {
			setForeground(color);
		}
		setIcon(null);
		return this;
	}
}
