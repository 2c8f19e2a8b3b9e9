package com.ixnodor.transform.swing.tree;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Shows the whole of a tree node whose label is cut off at the edge of the visible area: while
 * the mouse is over such a node, its label is drawn in a popup laid over the tree.
 */
public class OverlayListener extends MouseAdapter {

	private final JTree tree;
	private Popup popup;
	private int shownRow = -1;

	public OverlayListener(JTree tree) {
		this.tree = tree;
		tree.addMouseListener(this);
		tree.addMouseMotionListener(this);
	}

	public void mouseMoved(MouseEvent e) {
		int row = tree.getRowForLocation(e.getX(), e.getY());
		if (row == shownRow) {
			return;
		}
		hide();
		if (row < 0) {
			return;
		}
		Rectangle bounds = tree.getRowBounds(row);
		Rectangle visible = tree.getVisibleRect();
		if (bounds == null || bounds.x + bounds.width <= visible.x + visible.width) {
			return;
		}
		TreePath path = tree.getPathForRow(row);
		TreeCellRenderer renderer = tree.getCellRenderer();
		Component c = renderer.getTreeCellRendererComponent(tree, path.getLastPathComponent(),
				tree.isRowSelected(row), tree.isExpanded(row), tree.getModel().isLeaf(path.getLastPathComponent()),
				row, false);
		c.setSize(bounds.width, bounds.height);
		BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		javax.swing.SwingUtilities.paintComponent(g, c, new CellRendererPane(), 0, 0, bounds.width, bounds.height);
		g.dispose();
		Point p = new Point(bounds.x, bounds.y);
		javax.swing.SwingUtilities.convertPointToScreen(p, tree);
		popup = PopupFactory.getSharedInstance().getPopup(tree, new JLabel(new ImageIcon(image)), p.x, p.y);
		popup.show();
		shownRow = row;
	}

	public void mouseExited(MouseEvent e) {
		hide();
	}

	public void mousePressed(MouseEvent e) {
		hide();
	}

	private void hide() {
		if (popup != null) {
			popup.hide();
			popup = null;
		}
		shownRow = -1;
	}
}
