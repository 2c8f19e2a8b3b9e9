/*
 * Stand-in for the tree UI of the swingextensions library (not served by any registry): the basic
 * tree UI that also paints, right of each node, the annotation that a HierarchicalTreeCellRenderer
 * supplies for it.
 */
package com.swingextensions.plaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import com.swingextensions.HierarchicalTreeCellRenderer;

public class HierarchicalTreeUI extends BasicTreeUI {

    /** Space between a node and its annotation, in pixels. */
    private static final int GAP = 8;

    protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
            TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
        super.paintRow(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
        if (!(tree.getCellRenderer() instanceof HierarchicalTreeCellRenderer)
                || (editingComponent != null && editingRow == row)) {
            return;
        }
        HierarchicalTreeCellRenderer renderer = (HierarchicalTreeCellRenderer) tree.getCellRenderer();
        boolean selected = tree.isRowSelected(row);
        boolean focused = tree.hasFocus() && row == getLeadSelectionRow();
        Component annotation = renderer.getTreeCellAnnotationRendererComponent(tree,
                path.getLastPathComponent(), selected, isExpanded, isLeaf, row, focused);
        if (annotation == null) {
            return;
        }
        int x = bounds.x + bounds.width + GAP;
        int width = Math.max(0, tree.getWidth() - x);
        Dimension size = annotation.getPreferredSize();
        if (width > 0) {
            rendererPane.paintComponent(g, annotation, tree, x, bounds.y,
                    Math.min(width, size.width), bounds.height, true);
        }
    }
}
