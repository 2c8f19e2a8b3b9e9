/*
 * A DefaultTreeCellRenderer with a small empty border that follows the tree's font and enabled
 * state. One label is reused for every cell, as with Swing renderers in general.
 */
package com.ixnodor.transform.swing.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer the Designer's trees start from: the label has a little room around
 * it and takes the tree's font; subclasses set the text and icon of their nodes.
 */
public class BasicTreeCellRenderer extends DefaultTreeCellRenderer {

	public BasicTreeCellRenderer() {
		// One pixel above and below, two on the left and right.
		setBorder(new EmptyBorder(1, 2, 1, 2));
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The font and enabled state are copied from the tree on every call, so changes to the
		// tree show at the next paint and a disabled tree draws its cells disabled.
		setFont(tree.getFont());
		setEnabled(tree.isEnabled());
		return this;
	}
}
