/*
 * Stand-in for the tree cell renderer interface of the swingextensions library (not served by any
 * registry): a renderer that, beside each node, can supply a second component, an annotation,
 * which HierarchicalTreeUI paints to the right of the node.
 */
package com.swingextensions;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public interface HierarchicalTreeCellRenderer extends TreeCellRenderer {

    /** The annotation of a node, or null when the node has none. */
    Component getTreeCellAnnotationRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus);
}
